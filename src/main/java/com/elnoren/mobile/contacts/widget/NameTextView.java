/*
 * TextView whose measuring can be overridden once: after setMaxNameWidth and setNameHeight, the
 * next onMeasure uses those sizes unchanged and clears the width, so later passes measure
 * normally.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NameTextView extends TextView {

    private int maxNameWidth;
    private int nameHeight;

    public NameTextView(Context context) {
        super(context);
    }

    public NameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxNameWidth(int maxNameWidth) {
        this.maxNameWidth = maxNameWidth;
    }

    public void setNameHeight(int nameHeight) {
        this.nameHeight = nameHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxNameWidth > 0) {
            setMeasuredDimension(maxNameWidth, nameHeight);
            // Resetting to 0 makes the cap one-shot; a caller must set it again before each pass
            // it should affect.
            maxNameWidth = 0;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
