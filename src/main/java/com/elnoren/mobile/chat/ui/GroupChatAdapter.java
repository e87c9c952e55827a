/*
 * Adapts a list of group-chat ConversationInfo entries into GropChatItemView rows, each with an
 * avatar, a title and a delete label. The label reads differently for groups the user owns
 * (isMyGroup) than for other groups, and tapping it sends the conversation to
 * quitListener.onDelete. In edit mode each row shows a check box; taps on it go to
 * checkClickListener together with the row view. The box is ticked when the conversation's id
 * matches one in selectedConversations. The setters change only fields, so callers refresh the
 * adapter afterwards to redraw the rows.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.widget.ConversationAvatar2;
import com.elnoren.mobile.contacts.widget.GropChatItemView;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter {

    protected Context context;
    /**
     * The selected list can be replaced, or set to null, through its setter; getView skips the
     * match loop when it is null.
     */
    private ArrayList<ConversationInfo> selectedConversations = new ArrayList<>();
    private boolean editMode = false;
    protected OnCheckClickListener checkClickListener;
    private List<ConversationInfo> conversations;

    protected ConversationListAdapter.ConversationActionListener quitListener;

    public GroupChatAdapter(Context context, List<ConversationInfo> conversations) {
        this.conversations = conversations;
        this.context = context;
    }

    public void setSelectedConversations(ArrayList<ConversationInfo> selectedConversations) {
        this.selectedConversations = selectedConversations;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setQuitListener(ConversationListAdapter.ConversationActionListener quitListener) {
        this.quitListener = quitListener;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int i) {
        return conversations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View cacheView, ViewGroup parent) {
        GroupChatViewHolder groupChatViewHolder;
        if (cacheView == null) {
            // The root of item_group_chat must be a GropChatItemView, because the row is cast to
            // that type below.
            cacheView = LayoutInflater.from(context).inflate(R.layout.item_group_chat, null);
            groupChatViewHolder = new GroupChatViewHolder(cacheView);
            cacheView.setTag(groupChatViewHolder);
        } else {
            groupChatViewHolder = (GroupChatViewHolder) cacheView.getTag();
        }

        final GropChatItemView chatItemView = (GropChatItemView) cacheView;
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        chatItemView.setPersonInfo(conversation);
        groupChatViewHolder.avatar.setImage(conversation.getListPic());
        groupChatViewHolder.nameView.setText(conversation.getTitle());
        // Owners get the label that disbands the group and other members get the label that leaves
        // it; both taps go to the same onDelete callback.
        if (conversation.isMyGroup()) {
            groupChatViewHolder.deleteView.setText("解散");
        } else {
            groupChatViewHolder.deleteView.setText("退出");
        }
        groupChatViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (quitListener != null) {
                    quitListener.onDelete(conversation);
                }
            }
        });

        // Every row is bound with the delete label visible, so its container always gets the 50dp
        // negative right margin.
        groupChatViewHolder.setDeleteVisible(true);

        // The check box listener is set again on each bind so that a recycled row reports its
        // current conversation.
        if (editMode) {
            groupChatViewHolder.checkBox.setVisibility(View.VISIBLE);
            groupChatViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkClickListener != null) {
                        checkClickListener.onCheckClick(conversation, chatItemView);
                    }
                }
            });

            // The row's checked state is cleared first, because a recycled view may still hold the
            // previous row's state. The scan then ticks the check box on the first selected
            // conversation whose id, turned into a string, equals this row's id.
            chatItemView.setChecked(false);
            if (selectedConversations != null) {
                for (ConversationInfo conversationInfo : selectedConversations) {
                    if (("" + conversationInfo.getId()).equals(conversation.getId())) {
                        groupChatViewHolder.checkBox.setChecked(true);
                        break;
                    }
                }
            }
        } else {
            groupChatViewHolder.checkBox.setVisibility(View.GONE);
        }

        return cacheView;
    }

    /**
     * Holds the row's child views so that recycled rows avoid repeated findViewById calls;
     * rightView is looked up but not bound in getView.
     */
    protected class GroupChatViewHolder {
        private View container;
        private CheckBox checkBox;
        private ConversationAvatar2 avatar;
        private TextView nameView;
        private TextView rightView;
        private TextView deleteView;

        public GroupChatViewHolder(View cacheView) {
            container = cacheView.findViewById(R.id.itemContainer);
            checkBox = (CheckBox) cacheView.findViewById(R.id.cb_selected);
            avatar = (ConversationAvatar2)cacheView.findViewById(R.id.iv_icon);
            nameView = (TextView)cacheView.findViewById(R.id.tvName);
            rightView = (TextView)cacheView.findViewById(R.id.tvRight);
            deleteView = (TextView)cacheView.findViewById(R.id.tvDelete);
        }

        /**
         * Sets the container's right margin to the negative of the margin width minus one pixel:
         * 50dp turned into pixels when visible, giving -(50dp in px) - 1, and 0dp when hidden,
         * giving -1. Setting the params again applies the new margin.
         */
        public void setDeleteVisible(boolean visible) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            int value = 0;
            if (visible) {
                value = 50;
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            lp.rightMargin = -DisplayUtils.dpToPx(container.getContext(), value) - 1;
            container.setLayoutParams(lp);
        }
    }

    /**
     * 群聊列表条目选择监听
     */
    public void setCheckClickListener(OnCheckClickListener checkClickListener) {
        this.checkClickListener = checkClickListener;
    }

    public interface OnCheckClickListener {
        void onCheckClick(ConversationInfo conversation, GropChatItemView chatItemView);
    }
}
