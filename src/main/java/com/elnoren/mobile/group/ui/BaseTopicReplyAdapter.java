package com.elnoren.mobile.group.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;

import java.util.List;

/**
 * Reply list of a topic or notice: each row shows a reply (author, floor, time, content, pictures) with
 * its second-level replies below it. Tapping a reply or a second-level reply answers it through
 * the TopicListener's onReply; a long press opens the subclass's action menu through
 * showReplyMenu/showToolbar. The pinned marker is set through bindTop/bindTopFlag.
 */
public abstract class BaseTopicReplyAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<TopicReply> data;
    /** The logged-in user, who decides which actions the menus offer. */
    protected UserInfo currentUser;
    protected UserInfo userInfo;
    protected OperationAuth operationAuth;
    protected TopicListener topicListener;
    protected ReplyCallback replyCallback;

    public BaseTopicReplyAdapter(Context context, List<TopicReply> data, OperationAuth operationAuth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.operationAuth = operationAuth;
        this.currentUser = LoginSession.getInstance(context).getUser();
        this.userInfo = currentUser;
    }

    public void setTopicListener(TopicListener topicListener) {
        this.topicListener = topicListener;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public TopicReply getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic_reply, parent, false);
            holder = new ViewHolder();
            holder.authorView = (TextView) convertView.findViewById(R.id.tvReplyAuthor);
            holder.topView = convertView.findViewById(R.id.tvReplyTop);
            holder.floorView = (TextView) convertView.findViewById(R.id.tvReplyFloor);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvReplyTime);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvReplyContent);
            holder.imagesView = (LinearLayout) convertView.findViewById(R.id.llReplyImages);
            holder.subRepliesView = (LinearLayout) convertView.findViewById(R.id.llSubReplies);
            holder.highlightView = convertView.findViewById(R.id.vReplyHighlight);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TopicReply reply = getItem(position);
        holder.authorView.setText(reply.getCreater_name());
        holder.floorView.setText(reply.getFloor() == null ? "" : "#" + reply.getFloor());
        holder.timeView.setText(DateUtils.getDateTimeStr(reply.getCreate_time()));
        holder.contentView.setText(reply.getContent());
        TopicBodyFragment.showImages(context, holder.imagesView, reply.getImg_data());
        bindTop(holder, reply);

        final View anchor = holder.contentView;
        final TextView replyView = holder.contentView;
        final View highlightView = holder.highlightView;
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first-level reply has no floor reply above it.
                reply(reply, null);
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showReplyMenu(reply, null, anchor, replyView, highlightView);
                return true;
            }
        });

        holder.subRepliesView.removeAllViews();
        List<TopicReply> subReplies = reply.getSecond_data();
        if (subReplies != null) {
            for (final TopicReply subReply : subReplies) {
                final View subView = inflater.inflate(R.layout.item_topic_sub_reply, holder.subRepliesView, false);
                final TextView subContentView = (TextView) subView.findViewById(R.id.tvReplyContent);
                final View subHighlightView = subView.findViewById(R.id.vReplyHighlight);
                // A blank answer carried a picture, shown as GroupDynamicItemView shows a blank last reply.
                String subContent = StringUtils3.isBlank(subReply.getContent()) ? "[图片]" : subReply.getContent();
                if (subReply.getReplyToName() != null && subReply.getReplyToName().length() > 0) {
                    subContentView.setText(context.getString(R.string.topic_reply_to_format,
                            subReply.getCreater_name(), subReply.getReplyToName(), subContent));
                } else {
                    subContentView.setText(context.getString(R.string.topic_reply_format,
                            subReply.getCreater_name(), subContent));
                }
                subContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reply(subReply, reply);
                    }
                });
                subContentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showReplyMenu(subReply, reply, subView, subContentView, subHighlightView);
                        return true;
                    }
                });
                holder.subRepliesView.addView(subView);
            }
        }
        holder.subRepliesView.setVisibility(holder.subRepliesView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private void reply(TopicReply target, TopicReply floorReply) {
        if (topicListener != null) {
            topicListener.onReply(target, floorReply);
        }
    }

    /** Shows or hides the pinned marker of a reply row. */
    protected void bindTop(ViewHolder holder, TopicReply reply) {
        bindTopFlag(holder, reply);
    }

    protected void bindTopFlag(ViewHolder holder, TopicReply reply) {
        holder.topView.setVisibility(View.GONE);
    }

    /**
     * Opens the action menu of target, a reply of the row whose first-level reply is floorReply
     * (null when target is itself first-level), above anchor; hintView is shown while it is open.
     */
    protected void showReplyMenu(TopicReply target, TopicReply floorReply, View anchor, TextView replyView,
                                 View hintView) {
        showToolbar(target, floorReply, anchor, replyView, hintView);
    }

    protected void showToolbar(TopicReply target, TopicReply floorReply, View anchor, TextView replyView,
                               View hintView) {
    }

    /**
     * Asks for confirmation, then hands the reply to the TopicListener, which takes it out of the
     * list once the server has deleted it.
     */
    protected void deleteReply(final TopicReply reply) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.topic_reply_delete_confirm)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (topicListener != null) {
                            topicListener.onDelete(reply);
                        }
                    }
                })
                .show();
    }

    public static class ViewHolder {
        public TextView authorView;
        public View topView;
        public TextView floorView;
        public TextView timeView;
        public TextView contentView;
        public LinearLayout imagesView;
        public LinearLayout subRepliesView;
        public View highlightView;
    }

    /**
     * Actions on a topic reply: onReply answers a tapped reply (floorReply is the first-level reply
     * it stands under, or null when it is first-level itself); the others are chosen from its menu,
     * where parentId is the floor reply's id, or -1.
     */
    public interface TopicListener {
        void onReply(TopicReply reply, TopicReply floorReply);

        void onEdit(TopicReply reply, int parentId);

        void onReport(TopicReply reply);

        void onDelete(TopicReply reply);
    }

    /** Actions chosen from a notice reply's menu; floorId is the floor reply's id, or -1. */
    public interface ReplyCallback {
        void editReply(TopicReply reply, int floorId);
    }
}
