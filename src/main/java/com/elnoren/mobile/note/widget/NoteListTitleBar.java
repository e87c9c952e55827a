package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Title bar of a note list whose middle button (friendButton) names the current scope and opens
 * the scope menu below it. A subclass supplies the layout, which must hold a TextView with id
 * tv_friend, and decides how the arrow icon, the text and the menu are shown.
 */
public abstract class NoteListTitleBar extends LinearLayout {

    protected TextView friendButton;

    /**
     * Resource id of the arrow drawn right of the button text.
     */
    protected int friendBtnDrawable;

    public NoteListTitleBar(Context context) {
        super(context);
        init();
    }

    public NoteListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = getLayoutView();
        friendButton = (TextView) view.findViewById(R.id.tv_friend);
    }

    /**
     * Inflates the bar's layout into this view and returns it.
     */
    protected abstract View getLayoutView();

    protected abstract void setFriendBtnDrawable(int id);

    protected abstract void setFriendBtnText(String text);

    protected abstract void showPopupWindow(PopupWindow popupWindow);
}
