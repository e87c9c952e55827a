/*
 * Implementers fill the menu they are given by adding SwipeMenuItem buttons to it.
 */
package com.elnoren.email.pulltorefrsh.library.swipemenu.interfaces;

import com.elnoren.email.pulltorefrsh.library.swipemenu.bean.SwipeMenu;

/**
 * 为列表项创建侧滑菜单；每种 viewType 各调用一次
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
