/*
 * Watches a RecyclerView's touch stream through a lazily made GestureDetector without consuming
 * it, and turns a single tap on a row into onItemClick. A tap counts only when the adapter is a
 * BaseItemAdapter, a row lies under the finger, the row is not the header, and the point misses
 * every visible child that has its own click listener.
 */
package listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import itemadapter.BaseItemAdapter;

/**
 * 单击RecyclerView的一行时回调onItemClick(数据位置，不含头部)。点在已注册点击的子控件上时不回调，
 * 那个点击由子控件自己处理。
 */
public abstract class ItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void onItemClick(BaseItemAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null) {
            // It is created on first touch, because the Context comes from the RecyclerView passed
            // in.
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return onSingleTap(e);
                }
            });
        }
        // Saved for onSingleTap, which only receives the MotionEvent.
        recyclerView = rv;
        gestureDetector.onTouchEvent(e);
        // Returning false never intercepts, so scrolling and the rows' own click handling carry
        // on.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean onSingleTap(MotionEvent e) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof BaseItemAdapter)) {
            return false;
        }
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null || isOnClickableChild(child, e.getX(), e.getY())) {
            return false;
        }
        BaseItemAdapter adapter = (BaseItemAdapter) recyclerView.getAdapter();
        int adapterPosition = recyclerView.getChildAdapterPosition(child);
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return false;
        }
        // The header row gives a negative data position and is skipped, e.g. adapter position 0
        // with a header becomes -1.
        int position = adapterPosition - adapter.getHeaderCount();
        if (position < 0 || position >= adapter.getData().size()) {
            return false;
        }
        onItemClick(adapter, child, position);
        return true;
    }

    /**
     * 触点(RecyclerView坐标)是否落在view里某个设置了点击监听的子控件上
     */
    private boolean isOnClickableChild(View view, float x, float y) {
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View childView = group.getChildAt(i);
            if (childView.getVisibility() != View.VISIBLE) {
                continue;
            }
            Rect rect = new Rect(0, 0, childView.getWidth(), childView.getHeight());
            // Child bounds are local to the child. Offsetting maps them into RecyclerView
            // coordinates, the same space as the event's x and y.
            recyclerView.offsetDescendantRectToMyCoords(childView, rect);
            if (rect.contains((int) x, (int) y)
                    && (childView.hasOnClickListeners() || isOnClickableChild(childView, x, y))) {
                return true;
            }
        }
        return false;
    }
}
