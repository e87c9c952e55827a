/*
 * Shows one DynamicRecommend as a 16sp title over 14sp text inside 12dp padding;
 * setDynamicRecommendInfo copies the two strings straight in and can be called again to bind
 * another recommendation.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicRecommend;
import com.gartetor.util.DisplayUtils;

/**
 * The heading recommendation at the top of a dynamic list: its title and text.
 */
public class DynamicRecommendTopView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;

    public DynamicRecommendTopView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(contentView);
    }

    /**
     * There is no null guard here, so recommend must be non-null.
     */
    public void setDynamicRecommendInfo(DynamicRecommend recommend) {
        titleView.setText(recommend.getTitle());
        contentView.setText(recommend.getContent());
    }
}
