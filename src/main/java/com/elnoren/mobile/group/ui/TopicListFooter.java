/*
 * Footer for a topic list that switches between three inflated rows: a tappable load-more row, a
 * loading row and a publish hint. setFooterState picks the row from the caller's flags and
 * collapses the footer to zero height when none applies. Tapping load more calls startLoading,
 * which marks the state as loading and calls TopicListFooterListener.onLoadMore. The owner calls
 * reset when a page arrives, which returns the footer to idle with the last load-more flag.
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

public class TopicListFooter extends RelativeLayout {

    public static final int STATE_IDLE = 0;

    public static final int STATE_LOADING = 1;

    private Context context;

    private View footerView;

    /**
     * Holds STATE_IDLE or STATE_LOADING; only reset and startLoading change it, and getState
     * exposes it to the owner.
     */
    private int state;

    private boolean loadMoreEnable;

    private RelativeLayout loadMoreLayout;

    private RelativeLayout publishHintLayout;

    private RelativeLayout loadingLayout;

    private int footerHeight;

    private TopicListFooterListener listener;

    public interface TopicListFooterListener {

        void onLoadMore();
    }

    public TopicListFooter(Context context) {
        super(context);
        init(context);
    }

    public TopicListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TopicListFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        footerView = LayoutInflater.from(context).inflate(
                R.layout.topic_list_footer, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(footerView, params);
        bindViews(footerView);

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
        // Android marks a view clickable when a click listener is set, even a null one, so taps on
        // the footer area are consumed here.
        setOnClickListener(null);
    }

    private void bindViews(View view) {
        loadMoreLayout = (RelativeLayout) view.findViewById(R.id.rlLoadMore);
        loadMoreLayout.setVisibility(View.GONE);
        loadMoreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No state check is needed here, because startLoading hides this row until reset
                // or setFooterState shows it again.
                if (listener != null && isLoadMoreEnable()) {
                    startLoading();
                }
            }
        });

        loadingLayout = (RelativeLayout) view.findViewById(R.id.rlLoading);
        loadingLayout.setVisibility(View.GONE);
        publishHintLayout = (RelativeLayout) view
                .findViewById(R.id.rlPublishHint);
        publishHintLayout.setVisibility(View.GONE);
    }

    public void reset() {
        state = STATE_IDLE;
        // Reapplies the remembered load-more flag but always drops the publish hint.
        setFooterState(loadMoreEnable, false);
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setFooterState(boolean loadMoreEnable, boolean showPublishHint) {
        this.loadMoreEnable = loadMoreEnable;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) footerView
                .getLayoutParams();
        // The height is restored to wrap content first, because an earlier call may have collapsed
        // it to 0.
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(params);

        if (loadMoreEnable) {
            publishHintLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            if (showPublishHint) {
                publishHintLayout.setVisibility(View.VISIBLE);
            } else {
                publishHintLayout.setVisibility(View.GONE);
                // With neither load more nor a hint, a height of 0 keeps the empty footer from
                // taking space; the next setFooterState call restores the height.
                params.height = 0;
                footerView.setLayoutParams(params);
            }
        }
    }

    public void setPublishHintText(String text) {
        TextView textView = (TextView) publishHintLayout
                .findViewById(R.id.tvPublishHint);
        textView.setText(text);
    }

    public void startLoading() {
        state = STATE_LOADING;
        loadMoreLayout.setVisibility(View.GONE);
        publishHintLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // The listener must be set before this is called directly; the click path checks for it,
        // but this method does not.
        listener.onLoadMore();
    }

    public int getState() {
        return state;
    }

    public void setTopicListFooterListener(TopicListFooterListener l) {
        this.listener = l;
    }
}
