package com.android.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a content area while it loads. loadBegin() shows a spinner; loadEnd(true, ...) hides the
 * view; loadEnd(false, message) shows the message, and a tap on it asks the OnRetryListener to
 * load again.
 */
public class LoadingView extends FrameLayout {

    public interface OnRetryListener {
        void retry();
    }

    private static final String DEFAULT_FAILURE_MESSAGE = "加载失败，点击重试";

    private ProgressBar progressBar;
    private TextView messageView;
    private OnRetryListener onRetryListener;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        messageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRetryListener != null) {
                    onRetryListener.retry();
                }
            }
        });
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    public void loadBegin() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
    }

    /**
     * Ends a load: on success the view goes away; on failure it shows message, or a default text
     * when message is empty, until the user taps it to retry.
     */
    public void loadEnd(boolean success, String message) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            messageView.setVisibility(View.GONE);
            setVisibility(View.GONE);
        } else {
            messageView.setText(TextUtils.isEmpty(message) ? DEFAULT_FAILURE_MESSAGE : message);
            messageView.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
    }
}
