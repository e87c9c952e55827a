/*
 * Paints a solid rectangle dividerSize pixels thick beside each child currently attached to a
 * RecyclerView, in onDrawOver so it lands on top of the item content. HORIZONTAL draws a line
 * under each child across the padded width, and any other orientation value draws a line to the
 * right of each child down the padded height. getItemOffsets is not overridden, so no gap is
 * reserved for the line and it overlaps whatever lies beyond the child's margin. Until the setters
 * are called, the size is 0 and the Paint keeps its default color.
 */
package com.elnoren.mobile.downloadspecial;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表各item分隔器
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    //分隔线方向常量
    //垂直方向
    public static final int VERTICAL = 0;
    //水平方向
    public static final int HORIZONTAL = 1;

    //分隔线颜色
    private int dividerColor;
    //分隔线方向
    private int orientation;
    //画笔
    private Paint paint;

    //分隔线宽度（高度）
    private int dividerSize;

    /**
     * The default orientation is HORIZONTAL, which gives lines under each row.
     */
    public ListDividerDecoration() {
        this(HORIZONTAL);
    }

    public ListDividerDecoration(int orientation) {
        //设置方向
        this.orientation = orientation;
        paint = new Paint();
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Any value other than HORIZONTAL, not only VERTICAL, takes the vertical path.
        if (orientation == HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * The paint color is what is actually drawn; the field only keeps a copy.
     */
    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        paint.setColor(dividerColor);
    }

    /**
     * 设置分隔宽度
     */
    public void setDividerSize(int dividerSize) {
        // Given in pixels; with the default of 0, each rectangle has zero thickness.
        this.dividerSize = dividerSize;
    }

    /**
     * 垂直方向画分隔线
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            RecyclerView.LayoutParams recyclerParams = (RecyclerView.LayoutParams) params;
            // Each line starts at the child's right edge plus its right margin. For example, right
            // 300, margin 4 and size 2 give a line from x 304 to 306.
            final int left = child.getRight() + recyclerParams.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * 水平方向画分隔线
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Lines span the RecyclerView's width minus its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            RecyclerView.LayoutParams recyclerParams = (RecyclerView.LayoutParams) params;
            // Each line starts at the child's bottom plus its bottom margin. For example, bottom
            // 200, margin 4 and size 2 give a line from y 204 to 206.
            final int top = child.getBottom() + recyclerParams.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, paint);
        }
    }
}
