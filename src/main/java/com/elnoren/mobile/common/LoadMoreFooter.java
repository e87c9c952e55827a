/*
 * A list footer that shows a hint and a progress bar and asks a LoadMoreListener for the next
 * page. It moves through three states: IDLE, LOADING and END. loadMore changes IDLE to LOADING and
 * calls the listener, which must later call showLoadMoreHint or showIdleHint to return to IDLE, or
 * showNoMore or showEndHint to reach END. setLoadEnable turns loading on or off and also expands
 * the footer view or collapses it to zero height. Both this layout and the inflated footer view
 * respond to clicks.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * 上拉加载列表的组件
 */
public class LoadMoreFooter extends RelativeLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;

    /**
     * These are static, so every footer shares them, and each construction runs init, which resets
     * them for all instances.
     */
    private static String hintLoadMore = "加载更多";
    private static String hintLoading = "正在努力加载";
    private static String hintNoMore = "没有更多了";
    private TextView hintView;
    private ProgressBar progressBar;
    private Context context;
    private View footerView;
    /**
     * This starts false, so loadMore does nothing until setLoadEnable(true) is called.
     */
    private boolean loadEnabled;
    private int status;
    private LoadMoreListener loadMoreListener;

    public LoadMoreFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context){
        this.context = context;
        setHintTexts("加载更多","正在努力加载",getResources().getString(R.string.list_end));
        // The layout is inflated without a parent, so its layout params are supplied explicitly
        // when it is added below.
        footerView = LayoutInflater.from(context).inflate(R.layout.common_list_footer, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(footerView, layoutParams);
        bindViews(footerView);
        // The global-layout listener only removes itself at the first layout pass and does nothing
        // else.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LoadMoreFooter.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on this outer layout is ignored unless the state is IDLE; loadMore
                // applies its own checks as well.
                if (status == STATE_IDLE) {
                    loadMore();
                }
            }
        });

    }

    private void setHintTexts(String loadMoreText, String loadingText, String noMoreText) {
        hintLoadMore = loadMoreText;
        hintLoading = loadingText;
        hintNoMore = noMoreText;
    }

    private void bindViews(View view) {
        // A tap on the inner footer view goes straight to loadMore, which rejects it when loading
        // is disabled, already in progress or finished.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        hintView = (TextView) view.findViewById(R.id.tv_hint);
        showLoadMoreHint();
    }

    /**
     * Disabling sets the END state and collapses the view; enabling returns to IDLE with the "load
     * more" hint and restores the height.
     */
    public void setLoadEnable(boolean enable) {
        loadEnabled = enable;
        if (enable){
            showLoadMoreHint();
            showFooter();
        }else {
            showNoMore();
            hideFooter();
        }
    }


    public void loadMore() {
        // For example, with loading enabled and the state IDLE, a call passes this check; a second
        // call before the listener reports back sees LOADING and returns.
        if(!loadEnabled || status == STATE_LOADING || status == STATE_END){
            return;
        }
        // The state changes before the listener is called, so a loadMore made from inside
        // onLoadMore is rejected.
        status = STATE_LOADING;
        updateHint(hintLoading);
        if (loadMoreListener != null){
            loadMoreListener.onLoadMore();
        }
    }

    public void showLoadMoreHint() {
        showIdleHint(hintLoadMore);
    }

    public void showIdleHint(String hint) {
        status = STATE_IDLE;
        updateHint(hint);
    }

    public void showEndHint(String hint) {
        status = STATE_END;
        updateHint(hint);
    }

    public void showNoMore(){
        showEndHint(hintNoMore);
    }

    private void updateHint(String hint) {
        hintView.setText(hint);
        // The progress bar is visible only in the LOADING state.
        if (status == STATE_LOADING){
            progressBar.setVisibility(VISIBLE);
        }else {
            progressBar.setVisibility(GONE);
        }

    }

    private void hideFooter() {
        // This cast holds because the footer view was added with RelativeLayout.LayoutParams in
        // init.
        LayoutParams layoutParams = (LayoutParams) footerView.getLayoutParams();
        // A height of zero keeps the view attached but lets it take no space.
        layoutParams.height = 0;
        footerView.setLayoutParams(layoutParams);
    }

    private void showFooter(){
        LayoutParams layoutParams = (LayoutParams) footerView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(layoutParams);
    }

    public int getStatus() {
        return status;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
