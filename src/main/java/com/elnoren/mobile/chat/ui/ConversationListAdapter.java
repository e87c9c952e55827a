package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;

import java.util.List;

/**
 * Rows of the conversation list: avatar, name, last message, time and unread count, with the top
 * and delete actions when a listener is set.
 */
public class ConversationListAdapter extends BaseAdapter {
    protected Context context;
    protected List<ConversationInfo> conversations;
    protected ConversationActionListener listener;

    public ConversationListAdapter(Context context, List<ConversationInfo> conversations) {
        this.context = context;
        this.conversations = conversations;
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationViewHolder holder;
        if (convertView == null) {
            holder = new ConversationViewHolder(context);
            convertView = holder.rootView;
        } else {
            holder = (ConversationViewHolder) convertView.getTag();
        }
        final ConversationInfo conversation = (ConversationInfo) getItem(position);
        holder.nameView.setText(conversation.getTitle());
        holder.contentView.setVisibility(View.VISIBLE);
        holder.contentView.setText(conversation.getContent());
        holder.timeView.setVisibility(conversation.getLastMsgTime() > 0 ? View.VISIBLE : View.GONE);
        holder.timeView.setText(conversation.getLastMsgTime() > 0
                ? TimeFormatUtils.formatTime(conversation.getLastMsgTime(), context) : "");
        if (conversation.getUnReadCount() > 0) {
            holder.unreadView.setVisibility(View.VISIBLE);
            holder.unreadView.setText(conversation.getUnReadCount() > 99
                    ? "99+" : String.valueOf(conversation.getUnReadCount()));
        } else {
            holder.unreadView.setVisibility(View.GONE);
        }
        if (conversation.getImageResourse() != 0) {
            Glide.with(context).clear(holder.avatarView);
            holder.avatarView.setImageResource(conversation.getImageResourse());
        } else {
            ActivityUtils.displayImage(context, conversation.getPic(), holder.avatarView, R.drawable.icon_user_head_portrait);
        }
        if (listener != null) {
            holder.setActionWidths(DisplayUtils.dp2px(context, 64),
                    conversation.getTop() != ConversationInfo.TOP_CAN_NOT, false, true);
            holder.topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTop(conversation);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(conversation);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(conversation);
                }
            });
        } else {
            holder.setActionWidths(0, false, false, false);
            holder.avatarView.setOnClickListener(null);
        }
        return convertView;
    }

    public interface ConversationActionListener {
        void onAvatarClick(ConversationInfo conversation);

        void onTop(ConversationInfo conversation);

        void onDelete(ConversationInfo conversation);
    }
}
