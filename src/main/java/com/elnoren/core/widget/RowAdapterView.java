/*
 * Shows adapter views in a single horizontal row, using the column count, column width, spacing
 * and remainder inherited from AbsAdapterView. measureItems binds and measures at most numColumns
 * items, reusing existing children as convert views. layoutChildren then places them left to right
 * at y 0, each sized like the first child.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 水平方向的AdapterView实现类
 */
public class RowAdapterView extends AbsAdapterView<Adapter> {

  @Override
  protected void layoutChildren() {
    final int itemCount = getItemCount();
    if (itemCount == 0) {
      return;
    }

    int childCount = getChildCount();
    // There is nothing to place until measureItems has added children.
    if (childCount <= 0)
      return;
    int childTop = 0;
    int childWidth;
    int childHeight;

    View child = getChildAt(0);
    // Half of columnRemainder leads the row, and each gap is columnRemainder plus
    // horizontalSpacing: with padding 0, remainder 20, width 100 and spacing 10, lefts are 10, 140
    // and 270.
    int childLeft = getPaddingLeft() + columnRemainder / 2;
    childWidth = child.getMeasuredWidth();
    childHeight = child.getMeasuredHeight();
    childLeft += childWidth;
    // childLeft has already moved past the first child, so that child's left edge is childLeft -
    // childWidth.
    child.layout(childLeft - childWidth, childTop, childLeft, childTop + childHeight);
    for (int i = 1; i < childCount; i++) {
      child = getChildAt(i);
      childLeft += columnRemainder + horizontalSpacing;
      child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
      childLeft += childWidth;
    }

  }

  @Override
  protected void measureItems(final int parentWidthMeasureSpec, final int parentHeightMeasureSpec) {
    int itemCount = getItemCount();
    if (itemCount <= 0)
      return;

    final int columnWidthMode = MeasureSpec.getMode(parentWidthMeasureSpec);
    View child;
    ViewGroup.LayoutParams layoutParams;
    // Items beyond numColumns are never requested from the adapter: with 5 items and 3 columns,
    // only positions 0 to 2 are bound.
    if (itemCount > numColumns)
      itemCount = numColumns;
    // 最多测量并添加一行的子项
    for (int index = 0; index < itemCount; index++) {
      child = getChildAt(index);
      if (child == null) {
        child = adapter.getView(index, null, this);
        // As in the grid, default layout params are set before measuring.
        layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
          layoutParams = generateDefaultLayoutParams();
          child.setLayoutParams(layoutParams);
        }
        // addViewInLayout with preventRequestLayout true keeps this measure pass from scheduling
        // another layout.
        measureChild(child, columnWidth | columnWidthMode, parentHeightMeasureSpec);
        addViewInLayout(child, index, layoutParams, true);
      } else {
        final View convertView = adapter.getView(index, child, this);
        if (convertView != child) {
          // 适配器返回了新视图，移除以前的子项
          removeDetachedView(child, false);
          // The replacement view takes the old child's index.
          removeViewInLayout(child);
          layoutParams = convertView.getLayoutParams();
          if (layoutParams == null) {
            layoutParams = generateDefaultLayoutParams();
            convertView.setLayoutParams(layoutParams);
          }
          measureChild(convertView, columnWidth | columnWidthMode, parentHeightMeasureSpec);
          addViewInLayout(convertView, index, layoutParams, true);
        } else {
          measureChild(child, columnWidth | columnWidthMode, parentHeightMeasureSpec);
        }
      }
    }
  }

  public RowAdapterView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
  }

  public RowAdapterView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RowAdapterView(final Context context) {
    super(context);
  }

}
