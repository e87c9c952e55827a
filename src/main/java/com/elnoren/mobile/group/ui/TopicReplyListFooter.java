/*
 * Footer for a topic reply list with three states: a load-more text, a loading row and a no-more
 * text. setLoadMoreEnable chooses between load more and no more. Tapping the footer while it is
 * idle and enabled calls startLoading, which sets STATE_LOADING, calls
 * TopicReplyFooterListener.onLoadMore and shows the loading row. reset returns the footer to idle
 * and reapplies the last enable flag.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class TopicReplyListFooter extends RelativeLayout {

    public static final int STATE_IDLE = 0;

    public static final int STATE_LOADING = 1;

    private Context context;

    private View footerView;

    /**
     * Holds STATE_IDLE or STATE_LOADING; only reset and startLoading set it.
     */
    private int state;

    private boolean loadMoreEnable;

    private TextView loadMoreText;

    private RelativeLayout loadingLayout;

    private TextView noMoreText;

    private int footerHeight;

    private TopicReplyFooterListener listener;

    public static interface TopicReplyFooterListener {

        void onLoadMore();
    }

    public TopicReplyListFooter(Context context) {
        super(context);
        init(context);
    }

    public TopicReplyListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicReplyListFooter(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        footerView = LayoutInflater.from(context).inflate(
                R.layout.topic_reply_list_footer, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(footerView, params);
        bindViews(footerView);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole footer is the tap target, so the state check stops a second onLoadMore
                // while a load is running; a disabled footer ignores taps.
                if (listener != null && state != STATE_LOADING) {
                    if (isLoadMoreEnable()) {
                        startLoading();
                    }
                }
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        footerHeight = getHeight();
                        getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    }
                });
    }

    private void bindViews(View view) {
        loadMoreText = (TextView) view.findViewById(R.id.tvLoadMore);
        loadMoreText.setVisibility(View.GONE);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rlLoading);
        loadingLayout.setVisibility(View.GONE);
        noMoreText = (TextView) view.findViewById(R.id.tvNoMore);
        noMoreText.setVisibility(View.GONE);
    }

    public void reset() {
        state = STATE_IDLE;
        // Reapplies the stored flag, so after a load the footer shows load more again, or the
        // no-more text when disabled.
        setLoadMoreEnable(loadMoreEnable);
    }

    public int getState() {
        return state;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
        // Both secondary rows are hidden first, so afterwards exactly one of load more or no more
        // is visible.
        loadingLayout.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        if (enable) {
            loadMoreText.setVisibility(View.VISIBLE);
        } else {
            loadMoreText.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            noMoreText.setVisibility(View.VISIBLE);
        }
    }

    public void setNoMoreText(String text) {
        noMoreText.setText(text);
    }

    public void startLoading() {
        state = STATE_LOADING;
        // The listener must be set when this is called directly. The views switch to the loading
        // row after the callback returns, so any visibility the listener sets synchronously is
        // replaced by the loading state.
        listener.onLoadMore();

        loadMoreText.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void setLoadMoreText(String text) {
        loadMoreText.setText(text);
    }

    public void setTopicReplyListFooterListener(TopicReplyFooterListener l) {
        this.listener = l;
    }
}
