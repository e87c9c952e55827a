/*
 * Binds one contact per row of the friend and followed-contacts lists onto a FriendItemView,
 * choosing which parts show from the inherited selectable, listType, layoutStyle, persons,
 * relationHelper and contactManager plus the flags set here. getItemView resets the optional parts
 * each time, fills text and check state, then re-attaches click listeners that send attention,
 * move, delete and icon actions for the bound contact to actionListener. isPersonInList decides
 * check marks by uid against either the inherited persons list or checkedList.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.mobile.util.TimeFormatUtil;

import java.util.ArrayList;

/**
 * List row adapter for friends and followed contacts. One row view serves plain browsing,
 * multi-select, resource-count and batch-move layouts, switched by the inherited selectable, listType
 * and layoutStyle fields plus the selectionMode flag set here.
 */
public class FriendItemAdapter extends BaseContactAdapter {

    protected boolean showAttentionDel = false;//显示取消关注按钮
    /**
     * Second set of checked contacts, drawn with a different check mark than persons; starts
     * empty, and setCheckedList stores the caller's list itself, so later changes to it show at
     * the next bind.
     */
    private ArrayList<ContactPersonInfo> checkedList = new ArrayList();
    private boolean selectionMode = false;

    public FriendItemAdapter(Context context) {
        super(context);
    }

    public void setShowAttentionDel(boolean showAttentionDel) {
        this.showAttentionDel = showAttentionDel;
    }

    public void setCheckedList(ArrayList<ContactPersonInfo> list) {
        this.checkedList = list;
    }

    public void setSelectionMode(boolean singleMode) {
        this.selectionMode = singleMode;
    }

    @Override
    protected View getItemView(final ContactPersonInfo info, View convertView) {
        FriendItemView itemView;

        // Only a FriendItemView can be reused; any other recycled view type is discarded and a new
        // row inflated.
        if (convertView == null || !(convertView instanceof FriendItemView)) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.activity_myfriends_item, null);
        }
        itemView = (FriendItemView) convertView;

        // The delete-side button is relabelled as a move action; its click goes to onMoveClick,
        // not to a delete.
        itemView.attentionDeleteView.setText(R.string.common_move);
        itemView.bindPersonInfo(info, true);
        if (TextUtils.isEmpty(info.getShowDesc()) && showAttentionDel) {
            itemView.setShowAttentionDelButton(true);
        }
        // unitView is made visible first because a recycled row may have hidden it; it is hidden
        // again below when its text is empty.
        itemView.unitView.setVisibility(View.VISIBLE);
        // Styles 0 and 1 show school name plus time; any other style shows the description text in
        // the same view and hides the time.
        if (layoutStyle == 0 || layoutStyle == 1) {
            itemView.timeView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.getSchoolname())) {
                itemView.unitView.setText(info.getSchoolname());
            } else {
                itemView.unitView.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(info.getShowDesc())) {
                itemView.unitView.setText(info.getShowDesc());
            } else {
                itemView.unitView.setVisibility(View.GONE);
            }
            itemView.timeView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty("" + info.getInsertTime())) {
            itemView.timeView.setText(TimeFormatUtil.formatDateTime(info.getInsertTime()));
        }

        //默认为隐藏
        itemView.attentionView.setVisibility(View.GONE);
        itemView.attentionLayout.setVisibility(View.GONE);
        if (selectable) {
            itemView.selectCheckBox.setVisibility(View.VISIBLE);
            // A uid found in persons gets the normal check mark and wins over checkedList; one
            // found only in checkedList gets the alternate mark; otherwise the box is unchecked.
            if (isPersonInList(info.getUid(), 0)) {
                itemView.selectCheckBox.setChecked(true);
                itemView.selectCheckBox.setButtonDrawable(R.drawable.group_member_checked);
            } else if (isPersonInList(info.getUid(), 1)) {
                itemView.selectCheckBox.setChecked(true);
                itemView.selectCheckBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else {
                itemView.selectCheckBox.setChecked(false);
                itemView.selectCheckBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        } else {
            itemView.selectCheckBox.setVisibility(View.GONE);
            // List types CODE_1 and CODE_3 show an arrow and a resource count; a negative count
            // blanks the text and leaves the view's visibility as it was, and a zero count is
            // shown as empty.
            if (listType == Constants.CODE_1 || listType == Constants.CODE_3) {
                itemView.arrowView.setVisibility(View.VISIBLE);

                if (info.getResCount() < 0) {
                    itemView.countView.setText("");
                } else {
                    itemView.countView.setVisibility(View.VISIBLE);
                    itemView.countView.setText(info.getResCount() > 0 ? info.getResCount() + "" : "");
                }
            } else {
                // Rows for the signed-in user never get a follow button.
                if (currentUid.equals(info.getUid())) {
                    itemView.attentionView.setVisibility(View.GONE);
                    itemView.attentionLayout.setVisibility(View.GONE);
                } else {
                    itemView.attentionView.setVisibility(View.VISIBLE);
                    itemView.attentionLayout.setVisibility(View.VISIBLE);
                    // Status comes from relationHelper when present; otherwise attention state 1
                    // maps to 2 and 2 maps to 3, anything else stays 0. Only status 3 gets the
                    // mutual-follow label, e.g. attention 2 gives status 3 and that label,
                    // attention 1 gives status 2 and the unfollow label.
                    int status = 0;
                    if (relationHelper != null) {
                        status = relationHelper.getStateByPuid(info.getPuid());
                    } else {
                        int attention = contactManager.getAttentionState(info.getUid());
                        if (attention == 1) {
                            status = 2;
                        } else if (attention == 2) {
                            status = 3;
                        }
                    }
                    if (status == 3) {
                        itemView.attentionView.setText(context.getString(R.string.pcenter_contents_focus_each));
                    } else {
                        itemView.attentionView.setText(context.getString(R.string.pcenter_contents_RemoveFocus));
                    }
                    itemView.attentionView.setBackgroundResource(R.drawable.gray_btn_border_5);
                    itemView.attentionView.setTextColor(context.getResources().getColor(R.color.account_gray));
                }
            }
        }

        // Move-selection layout, applied only when check boxes are off: counts, arrows and
        // attention buttons are hidden after the branches above may have shown them, and the
        // contact's group name plus a move button are shown instead.
        if (selectionMode && !selectable) {
            itemView.attentionView.setVisibility(View.GONE);
            itemView.attentionLayout.setVisibility(View.GONE);
            itemView.countView.setVisibility(View.GONE);
            itemView.arrowView.setVisibility(View.GONE);
            String groupName = contactManager.getGroupNames(new String[]{String.valueOf(info.getGid())}, null);
            // groupNameView is set back to GONE when this person has no group name, so a recycled
            // row does not keep an earlier one.
            if (!TextUtils.isEmpty(groupName)) {
                itemView.groupNameView.setVisibility(View.VISIBLE);
                itemView.groupNameView.setText(groupName);
            } else {
                itemView.groupNameView.setVisibility(View.GONE);
            }
            itemView.showMoveButton();
        }

        // Listeners are reset on every bind so a recycled row acts on the contact it now shows;
        // the second argument tells the listener whether the contact is currently unfollowed
        // (attention state 0).
        itemView.attentionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rapid repeated taps are dropped before any action is sent.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onAttentionAction(info, contactManager.getAttentionState(info.getUid()) == 0);
                }
            }
        });

        // The surrounding layout sends the same action as the button itself, so the whole area
        // acts as one target.
        itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (actionListener != null) {
                    actionListener.onAttentionAction(info, contactManager.getAttentionState(info.getUid()) == 0);
                }
            }
        });

        itemView.attentionDeleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMoveClick(info);
                }
            }
        });

        itemView.deleteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onFriendAction(info, false);
                }
            }
        });

        itemView.moveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMoveClick(info);
                }
            }
        });

        if (listType == Constants.CODE_1 || listType == Constants.CODE_3) {
            itemView.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onIconClick(info);
                    }
                }
            });
        }
        // For CODE_6 the avatar is made non-clickable.
        if (listType == Constants.CODE_6) {
            itemView.iconView.setClickable(false);
        }

        return convertView;
    }

    /**
     * Type 0 searches the inherited persons list, any other type searches checkedList; both match
     * by uid with a linear scan, and an empty uid or a null list gives false.
     */
    protected boolean isPersonInList(String uid, int type) {
        if (type == 0) {
            if (TextUtils.isEmpty(uid) || persons == null) {
                return false;
            }
            for (ContactPersonInfo p : persons) {
                if (uid.equals(p.getUid())) {
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(uid) || checkedList == null) {
                return false;
            }
            for (ContactPersonInfo p : checkedList) {
                if (uid.equals(p.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

}
