/*
 * ListView whose height is capped at maxHeight pixels, 360dp converted to pixels by default.
 * onMeasure clamps the incoming height size in every measure mode, rebuilds the spec with the
 * original mode, then lets ListView measure with the capped value.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.elnoren.core.util.DensityUtil;

public class MaxHeightListView extends ListView {
    /**
     * Value in pixels, not dp.
     */
    private int maxHeight;

    public MaxHeightListView(Context context) {
        super(context);
        initMaxHeight();
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxHeight();
    }

    private void initMaxHeight() {
        maxHeight = DensityUtil.dpToPx(getContext(), 360);
    }

    /**
     * Expects pixels. The new cap applies at the next measure pass, because this method does not
     * request a layout itself.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("MaxHeightListView", "onMeasure heightSize is " + heightSize + " | mMaxHeight is " + maxHeight);
        // All three mode branches apply the same clamp. For example, AT_MOST with 1000px and a
        // 720px cap becomes AT_MOST 720px, and a size already below the cap stays as it is.
        if (heightMode == MeasureSpec.EXACTLY) {
            Log.d("MaxHeightListView", "heightMode == View.MeasureSpec.EXACTLY");
            if (heightSize > maxHeight) {
                heightSize = maxHeight;
            }
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            Log.d("MaxHeightListView", "heightMode == View.MeasureSpec.UNSPECIFIED");
            if (heightSize > maxHeight) {
                heightSize = maxHeight;
            }
        }
        if (heightMode == MeasureSpec.AT_MOST) {
            Log.d("MaxHeightListView", "heightMode == View.MeasureSpec.AT_MOST");
            if (heightSize > maxHeight) {
                heightSize = maxHeight;
            }
        }
        // The original mode is kept, so EXACTLY still forces the clamped height while AT_MOST only
        // bounds it.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
