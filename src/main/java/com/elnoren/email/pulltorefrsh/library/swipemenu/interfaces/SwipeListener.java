/*
 * Receives the adapter position of a row when its swipe begins and when it ends.
 */
package com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces;

/**
 * 列表项开始 / 结束侧滑
 */
public interface SwipeListener {
    void onSwipeStart(int position);

    void onSwipeEnd(int position);
}
