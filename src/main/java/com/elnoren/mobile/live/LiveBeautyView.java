/*
 * Provides a RelativeLayout that, when asked for the portrait case, inflates the portrait beauty
 * panel layout into itself. In landscape, inflateBeautyPanel adds nothing.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class LiveBeautyView extends RelativeLayout {

    private View beautyPortraitView;

    public LiveBeautyView(Context context) {
        super(context);
    }

    public LiveBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void inflateBeautyPanel(Context context, boolean landscape) {
        if (!landscape) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a non-null root, inflate attaches the layout to this view and returns the root,
            // so the field holds this view itself. Each call adds another copy of the panel.
            beautyPortraitView = inflater.inflate(R.layout.view_beauty_portrait, this);
        }
    }
}
