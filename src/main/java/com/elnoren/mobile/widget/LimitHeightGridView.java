/*
 * Caps a GridView's measured height at one third of the screen height and keeps the width that
 * GridView measured.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.gartetor.util.DisplayUtils;
import com.gartetor.util.Logger2;

public class LimitHeightGridView extends GridView {
    private static final String TAG = "LimitHeightGridView";


    public LimitHeightGridView(Context context) {
        super(context);
    }

    public LimitHeightGridView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public LimitHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first, so the cap applies only when the grid would be taller. Example:
        // a 1920 px screen gives a cap of 640, so a grid measured at 900 becomes 640 tall; one
        // measured at 500 is left alone.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // 最大高度为屏幕高度的三分之一
        int screenHeight = (DisplayUtils.getScreenHeight(getContext()) / 3);
        if (height > screenHeight) {
            height = screenHeight;
            setMeasuredDimension(width, height);
            Logger2.info(TAG, "onMeasure height:" + getMeasuredHeight() + ", width:" + getMeasuredWidth() + ", setMeasuredDimension:" + height);
        }
    }
}
