/*
 * Places adapter views in a grid whose column count, column width, spacing and padding offset come
 * from the AbsAdapterView base. measureItems binds every item, reusing existing children as
 * convert views. It then counts rows and writes the total height to heightSize. layoutChildren
 * positions children using the row count and the first child's measured size that measureItems
 * stored, so measure must come before layout.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.elnoren.core.ResourceUtil;

public class GridAdapterView extends AbsAdapterView<Adapter> {

  /**
   * Rows needed for all items, rounded up: 7 items in 3 columns give 2 full rows plus 1, so 3.
   */
  int rowCount;
  private int itemWidth;
  private int itemHeight;
  /**
   * Read from the GridView_verticalSpacing attribute; it stays 0 when the one-argument constructor
   * is used.
   */
  int verticalSpacing;
  /**
   * The state the view shows by default; DefaultStateView sets it to 0.
   */
  protected int defaultState;

  @Override
  protected void layoutChildren() {
    super.layoutChildren();

    final int itemCount = getItemCount();
    if (itemCount == 0) {
      return;
    }

    int i = 0;
    int y = getPaddingTop();
    final int childCount = getChildCount();
    View child;
    int x;
    // The labeled break leaves both loops as soon as children run out, so a partial last row ends
    // early.
    OUT: for (int r = 0; r < rowCount; r++) {
      if (i >= childCount)
        break;
      child = getChildAt(i++);
      // Half of columnRemainder leads the row, and a full columnRemainder plus horizontalSpacing
      // separates cells: with padding 0, columnRemainder 20, itemWidth 100 and spacing 10, cells
      // start at 10, 140 and 270.
      x = getPaddingLeft() + columnRemainder / 2;
      child.layout(x, y, x + itemWidth, y + itemHeight);
      x += itemWidth;
      for (int c = 1; c < numColumns; c++) {
        if (i >= childCount)
          break OUT;
        child = getChildAt(i++);
        x += horizontalSpacing + columnRemainder;
        child.layout(x, y, x + itemWidth, y + itemHeight);
        x += itemWidth;
      }
      y += itemHeight + verticalSpacing;
    }
  }

  @Override
  protected void measureItems(int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
    final int itemCount = getItemCount();
    // With no columns or no items nothing is measured or added, and rowCount, item size and
    // heightSize keep the values from the last pass.
    if (numColumns <= 0 || itemCount <= 0)
      return;

    final int columnWidthMode = MeasureSpec.getMode(parentWidthMeasureSpec);

    rowCount = itemCount / numColumns;
    if (itemCount % numColumns > 0)
      rowCount++;

    View child;
    ViewGroup.LayoutParams layoutParams;
    // 测量子项并把它们添加到adapterview中
    for (int index = 0; index < itemCount; index++) {
      child = getChildAt(index);// 如果已经有缓存视图则使用之
      if (child == null) {
        child = adapter.getView(index, null, this);
        layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
          layoutParams = generateDefaultLayoutParams();
          child.setLayoutParams(layoutParams);
        }
        // The width spec combines the inherited columnWidth with the parent's width mode;
        // addViewInLayout with preventRequestLayout true avoids scheduling another layout during
        // measure.
        measureChild(child, columnWidth | columnWidthMode, parentHeightMeasureSpec);
        addViewInLayout(child, index, layoutParams, true);
      } else {
        final View convertView = adapter.getView(index, child, this);
        if (convertView != child) {
          // 适配器返回了新视图，移除以前的子项
          removeDetachedView(child, false);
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
    // 以第一个子项的尺寸作为条目尺寸
    child = getChildAt(0);
    // Every cell takes the first child's measured size.
    itemHeight = child.getMeasuredHeight();
    itemWidth = child.getMeasuredWidth();

    // For 3 rows of height 100 and spacing 10 this gives 300 + 20, plus top and bottom padding.
    heightSize = itemHeight * rowCount + verticalSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
    // Adds the unused part of each column to columnRemainder, which layoutChildren spends on the
    // leading margin and the gaps.
    columnRemainder += columnWidth - itemWidth;
  }

  public GridAdapterView(final Context context, final AttributeSet attrs,
                         final int defStyle) {
    super(context, attrs, defStyle);
    final TypedArray ta = context.obtainStyledAttributes(attrs, ResourceUtil.getStyleableArray(context, "GridView"), defStyle, 0);

    verticalSpacing = ta.getDimensionPixelOffset(ResourceUtil.getStyleableId(context, "GridView_verticalSpacing"), 0);

    ta.recycle();
  }

  public GridAdapterView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GridAdapterView(final Context context) {
    super(context);
  }
}
