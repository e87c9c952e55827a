package com.elnoren.mobile.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of ExtListView. Pulling up past the last row raises its bottom margin. States:
 * 0 tap or pull for more, 1 release to load, 2 loading.
 */
public class ListFooterView extends LinearLayout {

    private final LinearLayout content;
    private final TextView hintView;
    private final ProgressBar progressBar;

    public ListFooterView(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        content.addView(progressBar);
        hintView = new TextView(context);
        content.addView(hintView);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setState(0);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == 2 ? VISIBLE : GONE);
        if (state == 1) {
            hintView.setText("松开载入更多");
        } else if (state == 2) {
            hintView.setText("正在加载…");
        } else {
            hintView.setText("查看更多");
        }
    }

    public void setBottomMargin(int margin) {
        if (margin < 0) {
            return;
        }
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.bottomMargin = margin;
        content.setLayoutParams(params);
    }

    public int getBottomMargin() {
        return ((LayoutParams) content.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = 0;
        content.setLayoutParams(params);
    }

    public void show() {
        LayoutParams params = (LayoutParams) content.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        content.setLayoutParams(params);
    }
}
