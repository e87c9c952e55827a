package com.elnoren.mobile.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Pull-to-refresh header of ExtListView. Only its visible height (the pulled distance) shows; the
 * content (id xlistview_header_content) holds the hint, the last refresh time
 * (id xlistview_header_time) and a spinner. States: 0 pull, 1 release to refresh, 2 refreshing.
 */
public class ListHeaderView extends LinearLayout {

    private final LinearLayout container;
    private final TextView hintView;
    private final ProgressBar progressBar;

    public ListHeaderView(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        RelativeLayout content = new RelativeLayout(context);
        content.setId(R.id.xlistview_header_content);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        container.addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        texts.addView(hintView);
        TextView timeView = new TextView(context);
        timeView.setId(R.id.xlistview_header_time);
        texts.addView(timeView);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(texts, textParams);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        content.addView(progressBar, progressParams);

        setState(0);
    }

    public void setState(int state) {
        progressBar.setVisibility(state == 2 ? VISIBLE : INVISIBLE);
        if (state == 1) {
            hintView.setText("松开刷新数据");
        } else if (state == 2) {
            hintView.setText(R.string.xlistview_header_hint_loading);
        } else {
            hintView.setText("下拉刷新");
        }
    }

    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.height = height;
        container.setLayoutParams(params);
    }

    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
