package cn.com.torreren.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the app's single-layout list adapters. Every row is inflated from itemLayoutId and filled
 * by convert; a notifyItemChanged with a payload goes to refreshItem instead, for a partial update
 * of the bound row. A tap on a row reports the row's item and position to the OnItemClickListener.
 *
 * The collection given to the constructor is kept by reference, so a caller that changes it and
 * calls notifyDataSetChanged sees the change. refresh replaces the items with a copy of the given
 * collection.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    protected Context context;
    private final RecyclerView recyclerView;
    private Collection<T> realDatas;
    private final int itemLayoutId;
    private boolean isScrolling;
    private final LayoutInflater inflater;
    private OnItemClickListener listener;
    // Listeners set through setViewOnClickListner, by position and then by view id.
    private final SparseArray<SparseArray<View.OnClickListener>> viewClickListeners = new SparseArray<>();

    public BaseRecyclerAdapter(RecyclerView recyclerView, Collection<T> datas, int itemLayoutId) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        this.realDatas = datas == null ? new ArrayList<T>() : datas;
        this.itemLayoutId = itemLayoutId;
        this.inflater = LayoutInflater.from(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    /**
     * Fills a freshly bound row from its item.
     */
    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    /**
     * Partial update of a bound row, reached by notifyItemChanged(position, payload) with the
     * payloads collected since the last bind.
     */
    public abstract void refreshItem(BaseRecyclerHolder holder, T item, int position, List<Object> payloads, boolean isScrolling);

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(itemLayoutId, parent, false);
        return new BaseRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, final int position, List<Object> payloads) {
        final T item = getItemAt(position);
        if (payloads == null || payloads.isEmpty()) {
            convert(holder, item, position, isScrolling);
        } else {
            refreshItem(holder, item, position, payloads, isScrolling);
        }
        applyViewClickListeners(holder, position);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return realDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given items instead of the current ones. A copy is kept, so later structural
     * changes to the given collection (or to a list it is a view of) do not reach the adapter
     * until the next refresh. Null shows an empty list.
     */
    public void refresh(Collection<T> datas) {
        realDatas = datas == null ? new ArrayList<T>() : new ArrayList<T>(datas);
        viewClickListeners.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets a click listener on the view with viewId in the row at position: at once if that row is
     * on screen, and again whenever the row is bound, until the next refresh.
     */
    public void setViewOnClickListner(int viewId, int position, View.OnClickListener listener) {
        SparseArray<View.OnClickListener> byView = viewClickListeners.get(position);
        if (byView == null) {
            byView = new SparseArray<>();
            viewClickListeners.put(position, byView);
        }
        byView.put(viewId, listener);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof BaseRecyclerHolder) {
            View view = ((BaseRecyclerHolder) holder).getView(viewId);
            if (view != null) {
                view.setOnClickListener(viewClickDelegate(holder, viewId));
            }
        }
    }

    private void applyViewClickListeners(BaseRecyclerHolder holder, int position) {
        SparseArray<View.OnClickListener> byView = viewClickListeners.get(position);
        if (byView == null) {
            return;
        }
        for (int i = 0; i < byView.size(); i++) {
            View view = holder.getView(byView.keyAt(i));
            if (view != null) {
                view.setOnClickListener(viewClickDelegate(holder, byView.keyAt(i)));
            }
        }
    }

    private View.OnClickListener viewClickDelegate(final RecyclerView.ViewHolder holder, final int viewId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseArray<View.OnClickListener> byView = viewClickListeners.get(holder.getAdapterPosition());
                View.OnClickListener l = byView == null ? null : byView.get(viewId);
                if (l != null) {
                    l.onClick(v);
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private T getItemAt(int position) {
        if (realDatas instanceof List) {
            return ((List<T>) realDatas).get(position);
        }
        Iterator<T> iterator = realDatas.iterator();
        for (int i = 0; i < position; i++) {
            iterator.next();
        }
        return iterator.next();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object data, int position);
    }
}
