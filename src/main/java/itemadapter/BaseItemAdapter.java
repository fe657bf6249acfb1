/*
 * Generic single-layout RecyclerView adapter: subclasses fill each row in convert, while the base
 * keeps the data list, an optional header at adapter position 0, click routing and load-more
 * state. Adapter and data positions differ by getHeaderCount(), and every callback and range
 * notification converts between them. Binding the last data row calls autoLoadMore, which fires
 * once until loadMoreComplete or loadMoreFail clears loading. loadMoreEnd blocks it until
 * setNewData. Holders are always plain ItemViewHolder instances linked back to this adapter for
 * child clicks.
 */
package itemadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter with one layout per row, an optional header above the rows, row and child
 * clicks, and load-more. Positions given to the listeners and to getItem are data positions, so
 * the header is not counted.
 */
public abstract class BaseItemAdapter<T, K extends ItemViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private int layoutResId;
    /**
     * The list is stored as given, so callers of getData and this adapter share the same list.
     */
    private List<T> data;
    private View headerView;

    private OnItemClickListener onItemClickListener;
    private ItemChildClickListener onItemChildClickListener;
    private LoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loading; // 正在加载更多
    private boolean loadMoreEnd; // 没有更多了，直到setNewData

    public BaseItemAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes an empty one, so size() and addAll never need a null check.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public T getItem(int position) {
        if (position >= 0 && position < data.size()) {
            return data.get(position);
        }
        return null;
    }

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        // Resetting both flags lets a refreshed list page again, even after an earlier end or a
        // load still in flight.
        loading = false;
        loadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        int start = data.size();
        data.addAll(newData);
        // The inserted range is shifted by the header. With a header and 10 rows, adding 4
        // notifies adapter positions 11 to 14.
        notifyItemRangeInserted(start + getHeaderCount(), newData.size());
    }

    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(position + getHeaderCount());
    }

    public void addHeaderView(View header) {
        headerView = header;
        // This is a full refresh because the header count may change between 0 and 1, which shifts
        // every row.
        notifyDataSetChanged();
    }

    /**
     * 头部个数(0或1)，适配器位置减去它就是数据位置
     */
    public int getHeaderCount() {
        return headerView == null ? 0 : 1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(ItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
    }

    public void loadMoreComplete() {
        loading = false;
    }

    public void loadMoreEnd(boolean gone) {
        loading = false;
        loadMoreEnd = true;
    }

    public void loadMoreFail() {
        // Like loadMoreComplete, a failure leaves loadMoreEnd false, so binding the last row again
        // retries the load.
        loading = false;
    }

    @Override
    public int getItemCount() {
        return data.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderCount() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return createHolder(headerView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final K holder = createHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, because a position captured at creation goes
                // stale after inserts or removals. NO_POSITION (-1) minus the header is negative
                // and fails the range check.
                int position = holder.getAdapterPosition() - getHeaderCount();
                if (onItemClickListener != null && position >= 0 && position < data.size()) {
                    onItemClickListener.onItemClick(BaseItemAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        int dataPosition = position - getHeaderCount();
        convert(holder, data.get(dataPosition));
        // Only the final data row triggers loading. With 10 rows that is data position 9, which is
        // adapter position 10 when a header is shown.
        if (dataPosition == data.size() - 1) {
            autoLoadMore();
        }
    }

    @SuppressWarnings("unchecked")
    private K createHolder(View view) {
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.setAdapter(this);
        return (K) holder;
    }

    /**
     * 最后一行绑定时请求加载更多；post到RecyclerView，不在布局过程中回调
     */
    private void autoLoadMore() {
        // The loading flag suppresses repeat calls while the last row is rebound during the same
        // load.
        if (loadMoreListener == null || loading || loadMoreEnd) {
            return;
        }
        loading = true;
        if (recyclerView == null) {
            loadMoreListener.onLoadMore();
            return;
        }
        // Posting defers onLoadMore until after the current layout pass, because RecyclerView
        // refuses adapter changes made while it computes a layout.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // This is checked again because the listener may be replaced with null before the
                // posted task runs.
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 由ItemViewHolder.addOnClickListener注册的子控件点击
     */
    void onItemChildClick(View view, int adapterPosition) {
        // Uses the same header offset and bounds check as row clicks.
        int position = adapterPosition - getHeaderCount();
        if (onItemChildClickListener != null && position >= 0 && position < data.size()) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseItemAdapter adapter, View view, int position);
    }

    public interface ItemChildClickListener {
        void onItemChildClick(BaseItemAdapter adapter, View view, int position);
    }
}
