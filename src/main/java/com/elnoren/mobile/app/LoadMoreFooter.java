/*
 * Footer view for a SwipeMenuRecyclerView that shows the load-more state as a hint text and a
 * spinner. The list drives it through the LoadMoreView callbacks: it is armed with a listener,
 * shows loading, then finishes with or without more data. A tap on the footer asks the stored
 * listener for the next page, but only while the last finish reported more data.
 */
package com.elnoren.mobile.app;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class LoadMoreFooter extends RelativeLayout implements View.OnClickListener, SwipeMenuRecyclerView.LoadMoreView {

    /**
     * Set by onLoadFinish.
     */
    public final static int STATE_IDLE = 0;

    /**
     * Set by onLoading and exposed through getStatus.
     */
    public final static int STATE_LOADING = 1;

    private int status;

    /**
     * Starts false, so taps do nothing until onLoadFinish reports more data.
     */
    private boolean hasMore;

    private ProgressBar progressBar;

    private View contentView;

    private TextView hintView;

    private SwipeMenuRecyclerView.LoadMoreListener loadMoreListener;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The inflated layout starts with the spinner hidden and the has-more hint shown, and the
     * whole footer is its own click listener.
     */
    public LoadMoreFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.footer_load_more, this);
        setOnClickListener(this);
        contentView = findViewById(R.id.content_view);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        progressBar.setVisibility(GONE);
        hintView = (TextView) findViewById(R.id.tv_hint);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    public int getStatus() {
        return status;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void hideContent() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    public void showContent() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onLoading() {
        status = STATE_LOADING;
        progressBar.setVisibility(VISIBLE);
        hintView.setText(R.string.public_list_loading_hint);
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        //do nothing
    }

    /**
     * Only the true case re-shows the content. A false result keeps whatever visibility
     * hideContent may have set, and only the hint text changes.
     */
    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        status = STATE_IDLE;
        this.hasMore = hasMore;
        progressBar.setVisibility(GONE);
        if (hasMore) {
            hintView.setText(R.string.public_list_has_more_hint);
            showContent();
        } else {
            hintView.setText(R.string.public_list_no_more_hint);
        }
    }

    /**
     * Stores the listener used by onClick; hasMore is left as it is, so a fresh footer still
     * ignores taps at this point.
     */
    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener listener) {
        this.loadMoreListener = listener;
        progressBar.setVisibility(GONE);
        hintView.setText(R.string.public_list_has_more_hint);
    }

    /**
     * Also blocks repeat taps after a finish without more data.
     */
    @Override
    public void onClick(View view) {
        if (loadMoreListener != null && isHasMore()) {
            loadMoreListener.onLoadMore();
        }
    }
}
