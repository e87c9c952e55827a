package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots under a banner pager: one dot is added per loaded page and the dot of the
 * shown page is highlighted. The listener gives the dot size (dp) and hears of count and
 * selection changes.
 */
public class MyPagerIndicators extends LinearLayout {

    public interface PagerIndicatorsListener {
        int getIndicatorSize();

        void onStateChanged(int state);

        void onCountChanged(int count);
    }

    private static final int DEFAULT_SIZE_DP = 6;
    private static final int COLOR_NORMAL = Color.parseColor("#80FFFFFF");
    private static final int COLOR_SELECTED = Color.WHITE;

    private PagerIndicatorsListener listener;
    private int selected = -1;

    public MyPagerIndicators(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setPagerIndicatorsListener(PagerIndicatorsListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the dot for the page at {@code index} (the pages are added in order).
     */
    public void addIndicator(int index) {
        int sizeDp = listener != null ? listener.getIndicatorSize() : DEFAULT_SIZE_DP;
        int size = (int) (sizeDp * getResources().getDisplayMetrics().density + 0.5f);
        View dot = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(index == selected ? COLOR_SELECTED : COLOR_NORMAL);
        dot.setBackgroundDrawable(shape);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = size / 2;
        params.rightMargin = size / 2;
        addView(dot, Math.min(index, getChildCount()), params);
        if (listener != null) {
            listener.onCountChanged(getChildCount());
        }
    }

    public void setSelectedIndicator(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        if (listener != null) {
            listener.onStateChanged(position);
        }
    }
}
