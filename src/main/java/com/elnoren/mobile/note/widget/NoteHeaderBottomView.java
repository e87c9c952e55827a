/*
 * Keeps its settings in fields and applies them only when setData runs, so a setter call shows on
 * screen only once setData follows it. setLoadAllVisibility is the exception and acts at once.
 * setData builds the praise line, the "回复 N" count and the order label from the note and those
 * fields. The praise line also works as a button that opens the praise-user list with the note's
 * id and praise count, and it does nothing while the count is 0.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.NotePraiseUserActivity;
import com.gartetor.util.DisplayUtils;

/**
 * The bar between a shown note and its replies: who praised the note (N人觉得这个笔记很赞, tap to
 * list them in NotePraiseUserActivity; hidden while none has), the number of
 * replies with the current reply order, and, when more replies exist, a hint that they load on
 * scrolling. All state is set by the detail list adapter before setData.
 */
public class NoteHeaderBottomView extends LinearLayout {

    private TextView praiseView;
    private TextView replyCountView;
    private TextView orderView;
    private TextView loadAllView;

    private NoteBodyView.NoteBodyListener noteBodyListener;
    private NoteInfo noteInfo;
    /**
     * The visibility the praise line gets when the note has praises; it defaults to 0, which is
     * View.VISIBLE.
     */
    private int praisePanelVisibility;
    private int from;
    private int replyCount;
    private int replyOrder;
    private boolean replyOrderEnable;
    private boolean hasMoreReplies;
    private String replyOrderText;
    private int replyOrderIndex;

    public NoteHeaderBottomView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dp2px(context, 15);
        setPadding(padding, DisplayUtils.dp2px(context, 8), padding, DisplayUtils.dp2px(context, 8));

        praiseView = new TextView(context);
        praiseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        praiseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards a tap that comes before setData (noteInfo still null) and a note with no
                // praises.
                if (noteInfo != null && noteInfo.getPraise_count() > 0) {
                    getContext().startActivity(new Intent(getContext(), NotePraiseUserActivity.class)
                            .putExtra("noteId", noteInfo.getCid()).putExtra("praiseCount", noteInfo.getPraise_count()));
                }
            }
        });
        addView(praiseView);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row);
        replyCountView = new TextView(context);
        replyCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Width 0 with weight 1 gives the count all the space left over, pushing the order label
        // to the right end of the row.
        row.addView(replyCountView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        orderView = new TextView(context);
        orderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        row.addView(orderView);

        loadAllView = new TextView(context);
        loadAllView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Hidden until setLoadAllVisibility is called; setData only changes its text.
        loadAllView.setVisibility(GONE);
        addView(loadAllView);
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setNoteBodyListener(NoteBodyView.NoteBodyListener listener) {
        this.noteBodyListener = listener;
    }

    public void setPraisePanelVisiable(int visibility) {
        praisePanelVisibility = visibility;
    }

    public void setReplyOrderEnable(boolean replyOrderEnable) {
        this.replyOrderEnable = replyOrderEnable;
    }

    public void setLoadAllVisibility(int visibility) {
        loadAllView.setVisibility(visibility);
    }

    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }

    /**
     * The label of the chosen reply order and its index in the order menu.
     */
    public void setReplyOrderInfo(String replyOrderText, int replyOrderIndex) {
        this.replyOrderText = replyOrderText;
        this.replyOrderIndex = replyOrderIndex;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setHasMoreReplies(boolean hasMoreReplies) {
        this.hasMoreReplies = hasMoreReplies;
    }

    public void setData(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        // A null note counts as 0 praises, so the praise line is hidden.
        int praiseCount = noteInfo != null ? noteInfo.getPraise_count() : 0;
        praiseView.setText(praiseCount + "人觉得这个笔记很赞");
        // Example: 3 praises with praisePanelVisibility set to GONE still hides the line; 0
        // praises hides it whatever was set.
        praiseView.setVisibility(praiseCount > 0 ? praisePanelVisibility : GONE);
        replyCountView.setText("回复 " + replyCount);
        orderView.setText(replyOrderText);
        // The label shows only when ordering is enabled and a label was passed through
        // setReplyOrderInfo.
        orderView.setVisibility(replyOrderEnable && replyOrderText != null ? VISIBLE : GONE);
        // Without more replies the text becomes empty, but the view keeps whatever visibility
        // setLoadAllVisibility gave it.
        loadAllView.setText(hasMoreReplies ? "加载更多回复" : "");
    }
}
