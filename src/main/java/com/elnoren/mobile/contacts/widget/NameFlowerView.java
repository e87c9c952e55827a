/*
 * Row layout that holds a name view and a flower statistics view and narrows the name so both fit
 * in the row's width. onFinishInflate finds the two children by id, so the layout must contain a
 * NameTextView with id tv_name and a StatisUserDataView with id userFlower. While measuring, it
 * sizes the flower view first. If the name would not fit in the width left over, it gives
 * NameTextView a maximum width and height, which the name applies on the next measure pass run by
 * super.onMeasure.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.gartetor.util.DisplayUtils;

public class NameFlowerView extends LinearLayout {

    /**
     * Gap between name and flower in pixels; it stays 0 until onFinishInflate sets it to 4 dp.
     */
    private int spacing = 0;

    private NameTextView nameView;
    private StatisUserDataView flowerView;

    public NameFlowerView(Context context) {
        super(context);
    }

    public NameFlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameFlowerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (NameTextView) ViewUtils.findView(this, R.id.tv_name);
        flowerView = (StatisUserDataView) ViewUtils.findView(this, R.id.userFlower);

        spacing = DisplayUtils.dp2px(getContext(), 4.0F);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth() returns the size from the previous layout pass, not this measure, so this
        // view's width is 0 on the first pass.
        measureChild(flowerView, widthMeasureSpec, heightMeasureSpec);
        int flowerWidth = flowerView.getMeasuredWidth();
        int selfWidth = getWidth();
        Log.d("NameFlowerView", "userFlower:" + flowerWidth + ";this:" + selfWidth);
        if (selfWidth == 0 && flowerWidth > 0) {
            // Falls back to the width the parent offers in the measure spec.
            selfWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            Log.d("NameFlowerView", ";this2:" + selfWidth);
        }

        if (flowerWidth > 0 && selfWidth > 0) {
            // Example: selfWidth 300, spacing 8 px and flowerWidth 60 leave nameWidth 232, so a
            // name measured at 232 or wider is capped to 232.
            int nameWidth = selfWidth - spacing - flowerWidth;
            measureChild(nameView, widthMeasureSpec, heightMeasureSpec);
            if (nameView.getMeasuredWidth() >= nameWidth) {
                // A name at least as wide as the space left is narrowed; NameTextView applies this on
                // its next measure.
                nameView.setMaxNameWidth(nameWidth);
                // The name's natural height is passed on so that the capped measure keeps it.
                nameView.setNameHeight(nameView.getMeasuredHeight());
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
