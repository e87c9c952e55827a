package com.elnoren.mobile.chat.bean;

/**
 * One expression (sticker) of an expression group: its drawable, the name it is looked up by
 * (the drawable name after its group prefix) and its description text.
 */
public class ExpressionInfo {
    private int resId;
    private String resName;
    private String description;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
