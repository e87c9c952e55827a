/*
 * Forwards show, dismiss, mode, offset and animation calls to the NoteQuickPopup held in
 * mQAWindow. Each call does nothing while mQAWindow is null, and it stays null until a subclass
 * assigns it.
 */
package com.elnoren.reader;

/**
 * 弹出框的操作控制。
 */
public class PopupController {
    protected NoteQuickPopup mQAWindow;

    public PopupController() {
    }


    /**
     * 显示
     */
    public void show() {
        if (mQAWindow != null) {
            mQAWindow.showPopup();
        }
    }

    /**
     * 显示
     */
    public void showLeftAnimation() {
        // The slide-in animation is set before showing so that it applies to this showing.
        if (mQAWindow != null) {
            mQAWindow.setAnimStyle(R.anim.slide_in_left);
            mQAWindow.showPopup();
        }
    }

    /**
     * 关闭
     */
    public void dismiss() {
        if (mQAWindow != null) {
            mQAWindow.dismiss();
        }
    }

    public void setMode(int mode) {
        if (mQAWindow != null) {
            mQAWindow.setMode(mode);
        }
    }

    public void setOffsetY(int offsetY) {
        if (mQAWindow != null) {
            mQAWindow.setOffsetY(offsetY);
        }
    }

    public void setAnimStyle(int resId) {
        if (mQAWindow != null) {
            mQAWindow.setAnimStyle(resId);
        }
    }


}
