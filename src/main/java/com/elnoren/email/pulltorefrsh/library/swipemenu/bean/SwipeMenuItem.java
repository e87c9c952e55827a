/*
 * Settings for one swipe menu button; SwipeMenuLayout turns each one into a TextView and adds its
 * width to the menu total.
 */
package com.elnoren.email.pulltorefrsh.library.swipemenu.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮
 */
public class SwipeMenuItem {
    private Context context;
    private String title;
    /**
     * Passed straight to TextView.setTextColor, so it is a packed ARGB int; left at 0 the title is
     * fully transparent.
     */
    private int titleColor;
    /** 字号，sp **/
    private int titleSize;
    private Drawable background;
    /** 宽度，px **/
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /**
     * Zero or a negative value keeps the TextView's default text size.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * Null keeps the button's default background.
     */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Zero gives the button no width, so it adds nothing to the menu and can never be revealed.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
