/*
 * Binds GroupAction entries to recycled rows, caching each row's views in a ViewHolder kept as the
 * row's tag. Each getView call refills every field and replaces every click listener, so a reused
 * row keeps nothing from the entry it showed before. All taps go to the one OnActionClickListener,
 * and with none set they do nothing. The adapter reads the caller's list directly, so after
 * changing that list the caller has to call notifyDataSetChanged for the rows to follow.
 */
package com.elnoren.mobile.attention.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.GroupAction;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.gartetor.image.loader.ImageLoader2;

import java.util.List;

/**
 * Rows of the trend feed: who did what on which topic in which group. The user, the topic and the
 * group each open through the OnActionClickListener. Backed by the caller's list.
 */
public class GroupActionAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held as given, not copied; getCount and getView read it on every call.
     */
    private List<GroupAction> actions;
    private OnActionClickListener listener;

    public GroupActionAdapter(Activity activity, List<GroupAction> actions) {
        this.activity = activity;
        this.actions = actions;
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it names a different entry once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row pays for the inflate and the seven lookups; a recycled row takes them
        // from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_action, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.actionText = (TextView) convertView.findViewById(R.id.tvAction);
            holder.contentText = (TextView) convertView.findViewById(R.id.tvContent);
            holder.topicText = (TextView) convertView.findViewById(R.id.tvTopicTitle);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.groupText = (TextView) convertView.findViewById(R.id.tvGroupName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GroupAction action = actions.get(position);
        // The old picture is cleared first so a reused row does not start out with the previous
        // entry's avatar.
        holder.avatar.setImageDrawable(null);
        ImageLoader2.getInstance().displayImage(action.getPhoto(), holder.avatar, null);
        holder.nameText.setText(action.getCreaterName());
        // Only type 2 reads as a reply; 1 and any other value read as posting the topic.
        holder.actionText.setText(action.getType() == 2 ? " 回复了话题" : " 发表了话题");
        holder.contentText.setText(action.getContent());
        // Hidden when the content is null or empty; text made only of spaces still shows.
        holder.contentText.setVisibility(action.getContent() == null || action.getContent().length() == 0
                ? View.GONE : View.VISIBLE);
        // A missing topic or group leaves an empty label rather than failing; the group name gets
        // two leading spaces to set it apart from the time.
        holder.topicText.setText(action.getTopic() != null ? action.getTopic().getTitle() : "");
        holder.timeText.setText(TimeFormatUtils.formatTime(action.getInsertTime(), activity));
        holder.groupText.setText(action.getCircle() != null ? "  " + action.getCircle().getName() : "");

        // One listener serves both the avatar and the name, and because it holds this call's final
        // action it reports this row's creator, not the entry the row shows later.
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(action.getCreaterId());
                }
            }
        };
        holder.avatar.setOnClickListener(userClick);
        holder.nameText.setOnClickListener(userClick);
        holder.topicText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A topic tap needs both the topic and its group, while a group tap needs only the
                // group; both pass the whole entry so the receiver can read either one.
                if (listener != null && action.getTopic() != null && action.getCircle() != null) {
                    listener.onTopicClick(action);
                }
            }
        });
        holder.groupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && action.getCircle() != null) {
                    listener.onGroupClick(action);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView nameText;
        TextView actionText;
        TextView contentText;
        TextView topicText;
        TextView timeText;
        TextView groupText;
    }

    /**
     * The user callback gets just the creator id, while the group and topic callbacks get the
     * whole entry.
     */
    public interface OnActionClickListener {
        void onGroupClick(GroupAction action);

        void onTopicClick(GroupAction action);

        void onUserClick(int uid);
    }
}
