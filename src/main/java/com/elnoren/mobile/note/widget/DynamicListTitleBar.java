/*
 * A title bar variant that inflates its own layout and keeps the inner container so its background
 * can be changed. It replaces the white arrow icons the base bar asks for with blue ones and shows
 * its popup centred at the top, 62 dp down.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

public class DynamicListTitleBar extends NoteListTitleBar {

    public DynamicListTitleBar(Context context) {
        super(context);
    }

    public DynamicListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View titleContainer;

    @Override
    protected View getLayoutView() {
        // Inflating with this as root attaches the layout to the bar, so the container lookup must
        // succeed before setTitleBackgroundColor is used.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_dynamic_list_title_bar, this);
        titleContainer = view.findViewById(R.id.container);
        return view;
    }

    public void setTitleBackgroundColor(int id) {
        titleContainer.setBackgroundResource(id);
    }

    @Override
    protected void setFriendBtnDrawable(int id) {
        // Only the white down and up arrows are mapped to blue; any other id passes through
        // unchanged.
        if (R.drawable.white_ic_down == id) {
            id = R.drawable.blue_ic_down;
        }else if (R.drawable.white_ic_up == id) {
            id = R.drawable.blue_ic_up;
        }

        friendBtnDrawable = id;
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, friendBtnDrawable, 0);
        friendButton.setCompoundDrawablePadding(20);
    }

    @Override
    protected void setFriendBtnText(String text) {
        friendButton.setText(text);
    }

    @Override
    protected void showPopupWindow(PopupWindow popupWindow) {
        // Anchored to this bar's window, horizontally centred, offset 62 dp converted to pixels
        // from the top.
        popupWindow.showAtLocation(this, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtils.dp2px(getContext(), 62.0F));
    }
}
