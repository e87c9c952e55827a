/*
 * Wraps another RecyclerView adapter and, while hasMore is true, appends one footer row after the
 * wrapped items. Positions below the wrapped count go straight to the wrapped adapter. The footer
 * position gets its own view type, is built from footerView or footerLayoutId, and fires
 * OnLoadMoreListener when bound, so loading starts as the footer scrolls into view. Grid and
 * staggered layouts are made to give the footer a full row.
 */
package com.elnoren.mobile.note.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 支持底部加载更多的Adapter
 * <p/>
 */
public class FooterLoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved view type for the footer; if the wrapped adapter returned this same value, its rows
     * would be built as footers.
     */
    public static final int LOAD_MORE_VIEW_TYPE = Integer.MAX_VALUE - 2;

    private RecyclerView.Adapter wrappedAdapter;
    private boolean hasMore;
    private OnLoadMoreListener loadMoreListener;
    private View footerView;
    private int footerLayoutId;

    public FooterLoadMoreAdapter(RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    /**
     * Changes the count by one without notifying, so the caller must notify the RecyclerView
     * afterward.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private boolean isLoadMorePosition(int position) {
        // With 10 wrapped items and hasMore true, position 10 is the footer. With hasMore false,
        // no position counts as the footer.
        return hasMore && position >= wrappedAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return LOAD_MORE_VIEW_TYPE;
        } else {
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOAD_MORE_VIEW_TYPE) {
            // A supplied footerView takes precedence over footerLayoutId, so only one of them
            // needs setting.
            return null != footerView ?
                    CommonViewHolder.create(parent.getContext(),
                            footerView) : CommonViewHolder.inflate(parent.getContext(),
                    parent,
                    footerLayoutId);
        } else {
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            if (loadMoreListener != null) {
                // Binding the footer is the load trigger: every time it is bound again, for
                // example after a notify, onLoadMore fires again.
                loadMoreListener.onLoadMore();
            }
        } else {
            wrappedAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        SpanSizeHelper.attachSpanSize(wrappedAdapter, recyclerView, new SpanSizeHelper.SpanSizeCallback() {
            @Override
            public int resolveSpanSize(GridLayoutManager gridLayoutManager,
                                       GridLayoutManager.SpanSizeLookup wrappedSpanSizeLookup,
                                       int position) {
                if (isLoadMorePosition(position)) {
                    // The footer spans the full grid width. Other rows keep the wrapped adapter's
                    // span lookup, or 1 when it has none.
                    return gridLayoutManager.getSpanCount();
                } else if (wrappedSpanSizeLookup != null) {
                    return wrappedSpanSizeLookup.getSpanSize(position);
                } else {
                    return 1;
                }
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        wrappedAdapter.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so the footer is widened through its layout params
        // when it attaches.
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            applyFullSpan(holder);
        }
    }

    private void applyFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer only while hasMore is true.
        return wrappedAdapter.getItemCount() + (hasMore ? 1 : 0);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public FooterLoadMoreAdapter setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // A null argument is ignored, so an existing listener cannot be cleared through this
        // setter.
        if (onLoadMoreListener != null) {
            this.loadMoreListener = onLoadMoreListener;
        }
        return this;
    }

    public FooterLoadMoreAdapter setFooterView(View footerView) {
        this.footerView = footerView;
        return this;
    }

    public FooterLoadMoreAdapter setFooterLayoutId(int footerLayoutId) {
        this.footerLayoutId = footerLayoutId;
        return this;
    }
}
