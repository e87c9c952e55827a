/*
 * Group-chat row that holds a ConversationInfo and a checkbox for multi-select. The checkbox is
 * made non-clickable after inflation, so its state only changes through handleClick or setChecked.
 * In select mode handleClick flips the checkbox and reports the new state to the
 * ItemClickListener, and onClick does nothing.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;

/**
 * 群聊
 */
public class GropChatItemView extends LinearLayout implements View.OnClickListener {

    public CheckBox checkBox;
    private ConversationInfo conversationInfo;
    private boolean selectMode = false;
    private ItemClickListener itemListener;
    /**
     * Static, so one value is shared by every instance.
     */
    public static boolean selectable = true;
    private Context context;

    public GropChatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setPersonInfo(ConversationInfo p) {
        this.conversationInfo = p;
    }

    public ConversationInfo getDepartmentInfo() {
        return conversationInfo;
    }

    public GropChatItemView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        // Taps on the checkbox itself are ignored, so the checked state cannot change without the
        // listener being told, except through setChecked.
        checkBox.setClickable(false);
    }

    /**
     * Only shows or hides the checkbox. The checked state is kept, so leaving and re-entering
     * select mode brings back the previous tick.
     */
    public void setSelect(boolean select) {
        this.selectMode = select;
        if (selectMode) {
            this.checkBox.setVisibility(View.VISIBLE);
        } else {
            this.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Outside select mode nothing changes, but conversationInfo must be non-null because its type
     * is read. In select mode the box flips, e.g. unchecked to checked, and the listener receives
     * true.
     */
    public void handleClick() {
        if (!selectMode) {
            if (conversationInfo.getType() == 4) {
                return;
            }
        } else {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            if (itemListener != null) {
                itemListener.onItemClick(this.conversationInfo, checkBox.isChecked());
            }
        }
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void setPersonItemListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    public interface ItemClickListener {
        public void onItemClick(ConversationInfo department, boolean selected);
    }

}
