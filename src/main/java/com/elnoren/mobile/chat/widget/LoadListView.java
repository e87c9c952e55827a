/*
 * Inflates a layout holding a SwipeListView, loading, reload and empty-data views into itself
 * during construction, then binds them, so every view exists once the constructor returns. Callers
 * show a loading message with optional custom text, set the arrow and text of the empty-data tip,
 * and let updateEmptyState show or hide that tip from an adapter's item count. A search-bar header
 * is inflated up front but reaches the list only through addHeader.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.SwipeListView;

public class LoadListView extends LinearLayout {
    private View loadingView;
    private View reloadView;
    private TextView loadingText;
    private String defaultLoadingText;
    private SwipeListView listView;
    /**
     * Inflated without a parent in bindViews and attached only when addHeader runs.
     */
    public View headerView;

    private RelativeLayout noListTipLayout;
    private TextView noDataArrow; // 箭头
    private TextView noDataTipText; // 提示文字 +不同的文字针对不同的错误提示

    private void bindViews() {
        listView = (SwipeListView) findViewById(R.id.listView);
        noListTipLayout = (RelativeLayout) findViewById(R.id.vg_no_list_tip);
        noDataArrow = (TextView) findViewById(R.id.v_no_data_arrow);
        noDataTipText = (TextView) findViewById(R.id.tv_no_data_tip);

        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);

        loadingText = (TextView) findViewById(R.id.tvLoading);
        // Captured from the inflated layout so showLoading can restore the original text after a
        // custom message.
        defaultLoadingText = loadingText.getText().toString();
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.search_bar_normal, null);
    }

    public LoadListView(Context context) {
        super(context);
        inflateLayout();
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_load_list, this);
        bindViews();
    }

    public SwipeListView getListView() {
        return listView;
    }

    public void addHeader() {
        listView.addHeaderView(headerView);
    }

    public void showDefaultLoading() {
        showLoading(null);
    }

    /**
     * Only makes the loading view visible. No method here hides it again.
     */
    public void showLoading(String loadingTxt) {
        loadingView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(loadingTxt)) {
            loadingText.setText(loadingTxt);
        } else {
            loadingText.setText(defaultLoadingText);
        }
    }

    /**
     * Sets only the arrow and the tip text. Whether the tip layout is visible is decided by
     * updateEmptyState.
     */
    public void showNoData(boolean needArrow, String tips) {
        if (needArrow) {
            noDataArrow.setVisibility(View.VISIBLE);
        } else {
            noDataArrow.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(tips)) {
            // Null or empty tips fall back to the built-in text.
            noDataTipText.setText("没有数据");
        } else {
            noDataTipText.setText(tips);
        }

    }

    /**
     * Notifies the adapter first so the list refreshes, then reads its count. A null adapter
     * counts as zero items, so the empty tip is shown.
     */
    public void updateEmptyState(BaseAdapter adapter) {
        int dataSize = 0;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            dataSize = adapter.getCount();
        }

        if (dataSize == 0) {
            noListTipLayout.setVisibility(View.VISIBLE);
        } else {
            noListTipLayout.setVisibility(View.GONE);
        }
    }
}
