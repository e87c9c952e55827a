/*
 * Plain holder for one reader menu entry: a title, an icon, a click listener and a tag object.
 * Every field starts null unless an icon is passed to the constructor.
 */
package com.elnoren.reader;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ReaderMenuItem {
    private String title;
    private Drawable icon;
    private View.OnClickListener clickListener;
    /**
     * Extra data attached to the entry; this class only stores and returns it.
     */
    private Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public ReaderMenuItem() {
    }

    public ReaderMenuItem(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
