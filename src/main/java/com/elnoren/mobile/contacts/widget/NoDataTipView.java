/*
 * Empty-state view that inflates its own layout into itself in both constructors, so its setters
 * can be used as soon as it is constructed. It shows a tip text and an arrow that can be hidden.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;

public class NoDataTipView extends LinearLayout {
    private TextView tipView;
    private TextView arrowView;

    public NoDataTipView(Context context) {
        super(context);
        initView();
    }

    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated children directly to this layout, which
        // is why the lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_no_data_tip, this);
        arrowView = (TextView) ViewUtils.findView(this, R.id.view_arrow);
        tipView = (TextView) ViewUtils.findView(this, R.id.tv_no_data_tip);
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }

    /**
     * The arrow is toggled between VISIBLE and GONE, so when hidden it takes up no space.
     */
    public void showArrow() {
        arrowView.setVisibility(View.VISIBLE);
    }

    public void hideArrow() {
        arrowView.setVisibility(View.GONE);
    }
}
