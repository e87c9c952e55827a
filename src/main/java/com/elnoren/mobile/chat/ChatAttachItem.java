package com.elnoren.mobile.chat;

/**
 * One entry of an attachment/operation panel: the string resource of its label and the drawable of
 * its icon. The label's resource id doubles as the item's id and type, which is what the panels
 * hand to their listeners and what the listeners compare with R.string ids.
 */
public class ChatAttachItem {
    private int nameResId;
    private int iconResId;

    public ChatAttachItem() {
    }

    public ChatAttachItem(int nameResId, int iconResId) {
        this.nameResId = nameResId;
        this.iconResId = iconResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getNameRes() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getId() {
        return nameResId;
    }

    public int getType() {
        return nameResId;
    }
}
