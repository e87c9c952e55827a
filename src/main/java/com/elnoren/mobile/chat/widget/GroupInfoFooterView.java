/*
 * Builds the foot of the group detail list in code: one full-width button whose label and owner
 * flag are set by setGroupData, and whose click hands the stored group and that flag to the
 * listener. Until setGroupData has stored a non-null group and a listener is set, clicks do
 * nothing; the listener decides from the flag whether to dismiss or leave.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.DisplayUtils;
import com.hyphenate.chat.EMGroup;

/**
 * Foot of the chat group detail list: one button that dismisses the group (its owner) or leaves
 * it (any other member), after the listener has asked for confirmation.
 */
public class GroupInfoFooterView extends LinearLayout {
    /**
     * Starts with the leave label; setGroupData switches it to the dismiss label when the
     * signed-in user owns the group.
     */
    public Button exitButton;

    private EMGroup group;
    private boolean isOwner;
    private GroupInfoFooterListener listener;

    public GroupInfoFooterView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        exitButton = new Button(context);
        exitButton.setText("退出群聊");
        addView(exitButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards cover taps before setup: with no listener or no group there is
                // nothing to confirm, so the tap is dropped.
                if (listener != null && group != null) {
                    listener.showDismissOrLeaveDialog(group, isOwner);
                }
            }
        });
    }

    public void setGroupInfoFooterListener(GroupInfoFooterListener listener) {
        this.listener = listener;
    }

    public void setGroupData(EMGroup group) {
        this.group = group;
        // A null group clears the stored group so later taps are ignored, but the label and
        // isOwner keep their previous values.
        if (group == null) {
            return;
        }
        // Ownership compares the group's owner id with the signed-in user's uid from ApiUrls,
        // using the null-tolerant TextUtils.equals.
        isOwner = TextUtils.equals(group.getOwner(), ApiUrls.getUid(getContext()));
        exitButton.setText(isOwner ? "解散群聊" : "退出群聊");
    }

    public interface GroupInfoFooterListener {
        /**
         * dismiss is the isOwner flag: true when the current user owns the group.
         */
        void showDismissOrLeaveDialog(EMGroup group, boolean dismiss);

        void onLoadMore();
    }
}
