/*
 * Holds the ordered buttons of one list row's swipe menu plus a view type; SwipeMenuLayout reads
 * the items in insertion order to build the buttons and sum the menu width.
 */
package com.elnoren.email.pulltorefrsh.library.swipemenu.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个列表项的侧滑菜单：按钮依次排列在内容右侧
 */
public class SwipeMenu {
    private Context context;
    private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the internal list itself, so changes made through it show up in this menu.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
