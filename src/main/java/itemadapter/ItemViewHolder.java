/*
 * View holder that caches findViewById results per id in a SparseArray and offers chained setters.
 * addOnClickListener sends a child's clicks to the owning BaseItemAdapter, which converts them to
 * data positions.
 */
package itemadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private BaseItemAdapter adapter;

    public ItemViewHolder(View view) {
        super(view);
    }

    void setAdapter(BaseItemAdapter adapter) {
        this.adapter = adapter;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            // A failed lookup stores null, which reads as a cache miss, so that id is searched
            // again on the next call.
            views.put(viewId, view);
        }
        return view;
    }

    public ItemViewHolder setText(int viewId, CharSequence value) {
        TextView view = (TextView) getView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * 子控件的点击交给适配器的ItemChildClickListener，位置为数据位置
     */
    public ItemViewHolder addOnClickListener(int viewId) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time. NO_POSITION means the holder is not
                    // bound to a current position, so the click is dropped.
                    if (adapter != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        adapter.onItemChildClick(v, getAdapterPosition());
                    }
                }
            });
        }
        return this;
    }
}
