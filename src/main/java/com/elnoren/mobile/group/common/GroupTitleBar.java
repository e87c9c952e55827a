/*
 * Title bar with two radio tabs and a plain-title mode. Clicking a tab other than the one last
 * selected posts a GroupSelectedEvent on EventBus's default bus, carrying the view id and the
 * current group. showPopup opens a NoteGroupPopup under the friend tab. Picking a group there goes
 * through setSelFriendGroup, which relabels the tab and notifies the OnGroupChangeListener. The
 * arrow on the friend tab shows whether the popup is open.
 */
package com.elnoren.mobile.group.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteGroup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 笔记标题栏
 */

public class GroupTitleBar extends LinearLayout implements View.OnClickListener{
    public TextView titleView;
    public RadioGroup radioGroup;
    public RadioButton friendButton;
    public RadioButton groupsButton;

    /**
     * Set only by selectFriendTab and selectGroupsTab, never by clicks; while it is still null,
     * every tab click posts an event.
     */
    private Button selectedButton;

    private List<NoteGroup> groups;
    private NoteGroupPopup popup;
    private NoteGroup selNoteGroup;//当前选中的分组

    private OnGroupChangeListener listener;

    public GroupTitleBar(Context context) {
        super(context);
        initViews();
    }

    public GroupTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_group_title_bar, this);

        titleView = (TextView) ViewUtils.findView(this, R.id.tvTitle);
        radioGroup = (RadioGroup) ViewUtils.findView(this, R.id.rgContainer);
        friendButton = (RadioButton) ViewUtils.findView(this, R.id.rbtnFriend);
        groupsButton = (RadioButton) ViewUtils.findView(this, R.id.rbtnGroups);

        friendButton.setOnClickListener(this);
        groupsButton.setOnClickListener(this);

        // Id 4 matches neither popup entry (1 or 8), so the popup marks no row until a group is
        // picked.
        selNoteGroup = new NoteGroup(4, getResources().getString(R.string.pcenter_notes_all_all));
    }


    public void setTitle(String title){
        // Plain-title mode hides the whole tab group; nothing here shows it again.
        radioGroup.setVisibility(View.GONE);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void selectFriendTab(){
        radioGroup.check(R.id.rbtnFriend);
        selectedButton = friendButton;
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
    }

    public void selectGroupsTab(){
        radioGroup.check(R.id.rbtnGroups);
        selectedButton = groupsButton;
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 弹出popup
     */
    public void showPopup(){
        // The popup object is built once and reused, but each call makes a new PopupWindow and a
        // new listener.
        if(popup == null){
            popup = new NoteGroupPopup(getContext());
        }
        popup.setListener(new NoteGroupPopup.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(NoteGroup group) {
                if (selNoteGroup.equals(group)) {//重复选择一个分组
                    return;
                }
                setSelFriendGroup(group);
            }
        });
        PopupWindow popupWindow = popup.createPopup(getContext(), selNoteGroup.getId());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the down arrow back however the popup closes, whether by a pick or by an
                // outside touch.
                friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_down, 0);
            }
        });
        popupWindow.showAsDropDown(friendButton, -DensityUtil.dpToPx(getContext(), 20.0F), 0);
        DialogManager.getInstance().register(popupWindow);
        friendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_ic_up, 0);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    public void setSelFriendGroup(NoteGroup group) {
        if (group == null)
            return;
        if (group.equals(selNoteGroup)) {//重复选择一个分组
            return;
        }
        selNoteGroup = group;
        // Id 8 always shows the fixed particular-notes label instead of the group's name.
        if (8 == group.getId()) {
            friendButton.setText(R.string.pcenter_notes_all_particular);
        } else {
            friendButton.setText(group.getName());
        }
        // The listener fires only on a real change, because null and equal groups returned early
        // above.
        if (listener != null) {
            listener.onGroupChanged(group);
        }
    }

    public void setNoteGroupListener(OnGroupChangeListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if(view == selectedButton){//重复点击选中的按钮
            return;
        }
        EventBus.getDefault().post(new GroupSelectedEvent(view.getId(), selNoteGroup));
    }

    public interface OnGroupChangeListener{
        void onGroupChanged(NoteGroup group);
    }
}
