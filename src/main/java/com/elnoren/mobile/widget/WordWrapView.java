/*
 * ViewGroup that places children left to right and wraps to a new row when the next child would
 * pass the right edge. onMeasure sets each child's padding, measures it at its natural size and
 * counts rows to get the height. onLayout repeats the same walk with the measured sizes to
 * position children. Both passes use the same wrap rule, so the rows agree; in MODE_NONE nothing
 * is placed and the height is 0.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.util.DisplayUtils;

/**
 * 自动换行的TextView容器
 */
public class WordWrapView extends ViewGroup {
    public static final int MODE_WRAP = 0;
    public static final int MODE_NONE = 1;
    // 内部水平padding
    private int paddingHor = 10;
    // 内部垂直padding
    private int paddingVertical = 5;
    // 这一行的TextView距离父容器左边padidng
    private int startMargin = 15;
    // TextView水平margin
    private int textMargin = 10;
    // 是否自动换行
    private int mode = MODE_WRAP;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These overwrite the field defaults with dp values, so startMargin becomes 10dp, not 15.
        paddingHor = DisplayUtils.dpToPx(context, 10.0f);
        paddingVertical = DisplayUtils.dpToPx(context, 5.0f);
        startMargin = DisplayUtils.dpToPx(context, 10.0f);
        textMargin = DisplayUtils.dpToPx(context, 10.0f);
    }

    public void setPaddingHor(int paddingHor) {
        this.paddingHor = paddingHor;
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        int width = r - l;
        if (mode == MODE_WRAP) {
            // x is the right edge of the current child. With startMargin 20, textMargin 20, width
            // 300 and three 100-wide children, the edges are 120 and 240, then 360 exceeds 300, so
            // the third child wraps to row 2 at 20..120.
            int x = startMargin;
            int row = 1;
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                int measureWidth = view.getMeasuredWidth();
                int measureHeight = view.getMeasuredHeight();
                if (i == 0) {
                    x += measureWidth;
                } else {
                    x += textMargin + measureWidth;
                }
                // A child wider than the row still gets a row of its own and overflows the right
                // edge; if it is the first child, row 1 stays empty.
                if (x > width) {
                    x = startMargin + measureWidth;
                    row++;
                }
                // Each row's bottom is row × (child height + textMargin), so textMargin is also
                // the gap above the first row, and rows assume equal child heights.
                int y = row * (measureHeight + textMargin);
                view.layout(x - measureWidth, y - measureHeight, x, y);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = startMargin;
        int y = 0;
        int row = 1;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childCount = this.getChildCount();
        if (mode == MODE_WRAP) {

            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                // Child padding is overwritten on every measure pass, so padding set on a child
                // elsewhere does not last.
                view.setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
                // Spec 0 is UNSPECIFIED with size 0, so each child takes its natural size
                // regardless of this view's width.
                view.measure(0, 0);
                int measureWidth = view.getMeasuredWidth();
                int measureHeight = view.getMeasuredHeight();
                x += (i == 0 ? 0 : textMargin) + measureWidth;
                if (x > width) {
                    x = measureWidth + startMargin;
                    row++;
                }
                y = row * (measureHeight + textMargin);
            }
        }
        // The height spec is ignored: the height is the last row's bottom, computed from the last
        // child's height, and it is 0 with no children.
        setMeasuredDimension(width, y);
    }
}
