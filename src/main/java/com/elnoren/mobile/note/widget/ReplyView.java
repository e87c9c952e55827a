/*
 * Binds one TopicReply to an author line (floor, two spaces, name), a time at the right and the
 * reply text. When the reply answers another reply, the text is prefixed with that reply's author
 * name. The whole view is the tap target and hands the bound reply to the ReplyActionListener. The
 * id and permission setters only store their values.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.gartetor.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One reply under a shown note: author, floor, time and text; "回复 name" is prefixed when it
 * answers another reply. A tap hands the reply to the ReplyActionListener (to answer it).
 */
public class ReplyView extends LinearLayout {

    private TextView authorView;
    private TextView timeView;
    private TextView contentView;

    private TopicReply reply;
    private int replyMeId;
    private OperationAuth mOperationAuth;
    private UserAuth userAuth;
    private ReplyActionListener replyListener;

    public ReplyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dp2px(context, 15);
        setPadding(padding, DisplayUtils.dp2px(context, 10), padding, DisplayUtils.dp2px(context, 10));

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(HORIZONTAL);
        addView(top);
        authorView = new TextView(context);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Width 0 with weight 1 makes the author take the remaining width, so the time sits at the
        // right edge.
        top.addView(authorView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        top.addView(timeView);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(contentView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before setData, or with no listener set, do nothing.
                if (replyListener != null && reply != null) {
                    replyListener.onReplyAction(reply);
                }
            }
        });
    }

    public void setData(TopicReply reply) {
        this.reply = reply;
        String author = reply.getCreater_name();
        // Example: floor "3" with name "N" gives "3  N"; an empty floor leaves just the name.
        if (!TextUtils.isEmpty(reply.getFloor())) {
            author = reply.getFloor() + "  " + author;
        }
        authorView.setText(author);
        // The create time is in milliseconds; 0 or less shows no time.
        timeView.setText(reply.getCreate_time() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(reply.getCreate_time())) : "");
        String content = reply.getContent();
        TopicReply replyTo = reply.getReplyTo();
        // Example: answering "N" with the text "ok" gives "回复 N: ok"; a replyTo without a name
        // leaves the text as it is.
        if (replyTo != null && !TextUtils.isEmpty(replyTo.getCreater_name())) {
            content = "回复 " + replyTo.getCreater_name() + ": " + content;
        }
        contentView.setText(content);
    }

    /**
     * The id of the reply the current user is answering, kept for marking it.
     */
    public void setReplyMeId(int replyMeId) {
        this.replyMeId = replyMeId;
    }

    public void setmOperationAuth(OperationAuth operationAuth) {
        this.mOperationAuth = operationAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setReplyListener(ReplyActionListener replyListener) {
        this.replyListener = replyListener;
    }

    public interface ReplyActionListener {
        void onReplyAction(TopicReply reply);
    }
}
