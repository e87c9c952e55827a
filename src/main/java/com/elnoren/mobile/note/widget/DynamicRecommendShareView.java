/*
 * Binds the subject of one DynamicDataInfo to two stacked text views, its resource title (16sp)
 * over its summary (14sp), inside 12dp padding on every side.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.gartetor.util.DisplayUtils;

/**
 * A recommended shared resource in a dynamic list (dynamic type 4): its title and summary.
 */
public class DynamicRecommendShareView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    private String titleType;

    public DynamicRecommendShareView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // dp2px turns 12 density-independent pixels into this screen's pixels.
        int padding = DisplayUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(contentView);
    }

    public void setDynamicRecommendInfo(DynamicDataInfo info) {
        // When the info has no subject, both views get null text and show nothing, instead of
        // keeping what they showed before.
        DynamicSubject subject = info.getData();
        titleView.setText(subject != null ? subject.getResTitle() : null);
        contentView.setText(subject != null ? subject.getSummary() : null);
    }

    public void setTitle_type(String titleType) {
        this.titleType = titleType;
    }
}
