/*
 * Wraps each list row in a container from createContainer, whose first child is the item view from
 * getItemView. When registered as the list's scroll listener, the adapter skips binding during a
 * fling and hides the old item view instead. Once flinging stops it rebinds every visible
 * container. Subclasses supply createContainer and getItemView, and getView is final so every row
 * goes through this scheme.
 */
package com.elnoren.core.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * 可循环利用的适配器
 */
public abstract class RecyclingAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
  private int firstVisible;// 最顶部可视条目的索引
  private int lastVisible = -1;// 可见条目数
  private boolean scrollIdle = true;// 滚动空闲标记

  public RecyclingAdapter() {
    // Starts as the item count; onScroll later overwrites it with the visible count.
    lastVisible = getCount();
  }

  /**
   * 更新正在显示的视图
   */
  void refreshVisibleViews(AbsListView listView, int oldFirst, int oldLast) {
    // Positions are firstVisible plus the child index, so every list child is expected to be a
    // container made by createContainer.
    final int firstVisible = listView.getFirstVisiblePosition();
    final int visible = listView.getChildCount();
    ViewGroup container;
    View child;
    View itemView;
    // 顺序与子项顺序相同
    for (int index = 0; index < visible; index++) {
      container = (ViewGroup) listView.getChildAt(index);
      child = container.getChildAt(0);
      if (child != null) {
        itemView = getItemView(firstVisible + index, child, container);
        // A null item view hides the old child instead of removing it, keeping it in the container
        // for reuse.
        if (itemView == null) {
          if (child.getVisibility() != View.GONE)
            child.setVisibility(View.GONE);
        } else if (child != itemView) {
          // A new item view replaces the old one at index 0.
          container.removeView(child);
          container.addView(itemView, 0);
        } else if (child.getVisibility() != View.VISIBLE) {
          child.setVisibility(View.VISIBLE);
        }
      } else {
        itemView = getItemView(firstVisible + index, null, container);
        if (itemView != null) {
          container.addView(itemView);
        }
      }
    }
    // Receives the first position and visible count recorded by the last onScroll before this
    // refresh.
    onVisibleRangeChanged(oldFirst, oldLast);
  }

  /**
   * Empty hook for subclasses.
   */
  protected void onVisibleRangeChanged(int oldFirst, int oldLast) {
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // Convert views passed in by the list are expected to be containers from createContainer.
    if (convertView == null)
      convertView = createContainer();

    final boolean idle = scrollIdle;
    final ViewGroup container = (ViewGroup) convertView;
    View child;
    View itemView;
    child = container.getChildAt(0);
    // 快速滑动时不用为container添加view，让原view隐藏
    if (idle) {
      if (child != null) {
        itemView = getItemView(position, child, container);
        if (itemView == null) {
          if (child.getVisibility() != View.GONE)
            child.setVisibility(View.GONE);
        } else if (child != itemView) {
          container.removeView(child);
          container.addView(itemView, 0);
        } else if (child.getVisibility() != View.VISIBLE) {
          child.setVisibility(View.VISIBLE);
        }
      } else {
        itemView = getItemView(position, null, container);
        if (itemView != null) {
          container.addView(itemView);
        }
      }
    } else {
      // During a fling the container keeps its old item view hidden, and refreshVisibleViews fills
      // it once the fling ends.
      if (child != null && child.getVisibility() != View.GONE)
        child.setVisibility(View.GONE);
    }
    return convertView;
  }

  protected abstract View getItemView(int position, View convertView, ViewGroup parent);

  protected abstract ViewGroup createContainer();

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // SCROLL_STATE_IDLE and SCROLL_STATE_TOUCH_SCROLL both count as idle and trigger a refresh.
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
      scrollIdle = false;
    } else {
      scrollIdle = true;
      refreshVisibleViews(view, firstVisible, lastVisible);
    }
  }

  @Override
  public void onScroll(AbsListView view, int _firstVisible, int _visible, int total) {
    firstVisible = _firstVisible;
    lastVisible = _visible;
  }
}
