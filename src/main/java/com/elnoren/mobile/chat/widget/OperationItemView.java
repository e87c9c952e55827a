/*
 * Lays out one grid cell in code: a vertical, horizontally centred stack with 8dp top and bottom
 * padding, a 48dp square icon, and a 12sp centred label 4dp below it. setOperationItem fills both
 * views from the item's resource ids and can be called again to rebind a reused cell.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.chat.ChatAttachItem;
import com.gartetor.util.DisplayUtils;

/**
 * One cell of the operation grid: the item's icon above its label, built in code.
 */
public class OperationItemView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;

    public OperationItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DisplayUtils.dp2px(context, 8);
        setPadding(0, padding, 0, padding);
        iconView = new ImageView(context);
        // dp2px turns 48dp into pixels for the current screen density, so the icon has the same
        // physical size on every screen.
        int size = DisplayUtils.dp2px(context, 48);
        addView(iconView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextSize(12);
        nameView.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = DisplayUtils.dp2px(context, 4);
        addView(nameView, params);
    }

    public void setOperationItem(ChatAttachItem item) {
        iconView.setImageResource(item.getIconResId());
        // setText(int) resolves nameResId as a string resource, so the item must carry a valid
        // string id, not a literal number.
        nameView.setText(item.getNameResId());
    }
}
