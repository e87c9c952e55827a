/*
 * A LinearLayout that infers whether the soft keyboard is showing from changes in the height its
 * parent offers, and reports each change to a registered listener.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Description:添加了键盘显示时监听事件的LinearLayout
 *
 */
public class TopicLayout extends LinearLayout {
    private OnSoftKeyboardListener softKeyboardListener;

    public TopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height offered now is compared with the height measured in the previous pass: a
        // smaller offer means the keyboard appeared, a larger one that it went away, and equal
        // heights fire nothing.
        if (softKeyboardListener!=null) {
            int reqHeight = MeasureSpec.getSize(heightMeasureSpec);
            int realHeight= getMeasuredHeight();
            if (realHeight>reqHeight) {
                softKeyboardListener.onKeyboardShown();
            } else if (realHeight<reqHeight) {
                softKeyboardListener.onKeyboardHidden();
            }
        }

        // Must run after the comparison, since it replaces the previous measured height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置软键盘监听事件
     */
    public final void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        softKeyboardListener = listener;
    }

    public interface OnSoftKeyboardListener {
        void onKeyboardShown();
        void onKeyboardHidden();
    }
}
