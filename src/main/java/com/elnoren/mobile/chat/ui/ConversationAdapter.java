/*
 * Adapts the base conversation list rows into a selection list. Each row hides its time and
 * content views, shows a checkbox for non-folder items when actions are enabled, and appends a
 * type-specific suffix to the name. A separate list set through setConversations decides which
 * rows are checked, matched by id. Clicks on the check area go to the inherited listener's
 * onAvatarClick, and clicks on the checkbox itself go to the listener set through
 * setFriendManager.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.ConversationInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends ConversationListAdapter {
    private OnConversationClickListener listener2;
    /**
     * Selected conversations, kept apart from the displayed list passed to the superclass; null
     * means nothing is checked.
     */
    private ArrayList<ConversationInfo> conversations;
    private boolean showActions = true;

    public ConversationAdapter(Context context, List<ConversationInfo> conversations) {
        super(context, conversations);
    }

    public void setConversations(ArrayList<ConversationInfo> conversations) {
        this.conversations = conversations;
    }

    public void setShowActions(boolean showActions) {
        this.showActions = showActions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        // Clears the unread count on the shared data object itself, not just on the row, so the
        // change stays in the list data.
        conversation.setUnReadCount(0);
        convertView = super.getView(position, convertView, parent);
        // Relies on the superclass having stored a ConversationViewHolder as the row's tag.
        ConversationViewHolder holder = (ConversationViewHolder) convertView.getTag();
        holder.setActionWidths(0, false, false, false);
        if (showActions && conversation.getType() != ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            holder.selectCheckBox.setVisibility(View.VISIBLE);
            holder.checkArea.setVisibility(View.VISIBLE);
        } else {
            holder.selectCheckBox.setVisibility(View.GONE);
            holder.checkArea.setVisibility(View.GONE);
        }
        holder.timeView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
        CharSequence name = holder.nameView.getText();
        final String suffixText;
        if (conversation.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
            suffixText = "（群聊）";
        } else if (conversation.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
            suffixText = "（课程）";
        } else {
            suffixText = "";
        }
        if (!TextUtils.isEmpty(suffixText)) {
            // Editable text can take the suffix in place; any other CharSequence becomes a new
            // string with the suffix, and either result is set back on the view.
            if (name instanceof Appendable) {
                Appendable text = (Appendable) name;
                try {
                    text.append(suffixText);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                name = name.toString() + suffixText;
            }
            holder.nameView.setText(name);
        }
        if (onDelete(conversation)) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }
        if (listener != null) {
            holder.checkArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(conversation);
                }
            });
        }
        holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener2 != null) {
                    listener2.onConversationClick(conversation);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns true when any entry of the selected list has the same id as the given conversation;
     * a null list gives false.
     */
    private boolean onDelete(ConversationInfo conversation) {
        if (conversations == null) {
            return false;
        }
        for (ConversationInfo info : conversations) {
            if (conversation.getId().equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    public void setFriendManager(OnConversationClickListener listener) {
        this.listener2 = listener;
    }

    public interface OnConversationClickListener {
        void onConversationClick(ConversationInfo conversationInfo);
    }
}
