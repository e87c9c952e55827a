/*
 * The constructor builds three fixed text rows once. Callers store the data and flags through the
 * setters and then call updateView, which takes the first part of the DynamicDataInfo that is
 * present (a note, else a topic, else a resource subject) and fills the rows from it. The click
 * listener is set once and reads the fields at click time, so a reused view reports whatever info
 * was set on it last.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;
import com.gartetor.util.DisplayUtils;

/**
 * One entry of a dynamic (activity) list: a shared note, a group topic or a shared resource,
 * shown as its title, a line of text and where it comes from. The setters only store; updateView
 * draws. A tap goes to NoteActionListener.onDynamicClick.
 */
public class DynamicItemView extends LinearLayout {

    private TextView titleView;
    private TextView contentView;
    private TextView fromView;

    private DynamicDataInfo dynamicDataInfo;
    private NoteActionListener contentItemListener;
    private boolean fromHomeDynamic;
    private boolean fromNoteBook;
    private String titleType;

    public DynamicItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 12 dp is converted to pixels for the screen density and applied on all four sides.
        int padding = DisplayUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(titleView);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Long text is cut to three lines and ends in an ellipsis.
        contentView.setMaxLines(3);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentView);
        fromView = new TextView(context);
        fromView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(fromView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until both a listener and an entry have been set.
                if (contentItemListener != null && dynamicDataInfo != null) {
                    contentItemListener.onDynamicClick(dynamicDataInfo);
                }
            }
        });
    }

    public void setDynamicDataInfo(DynamicDataInfo dynamicDataInfo) {
        this.dynamicDataInfo = dynamicDataInfo;
    }

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setFromHomeDynamic(boolean fromHomeDynamic) {
        this.fromHomeDynamic = fromHomeDynamic;
    }

    /**
     * Inside a notebook all entries are the notebook's, so the source line is left out.
     */
    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setTitle_type(String titleType) {
        this.titleType = titleType;
    }

    /**
     * Must run after setDynamicDataInfo; each call recomputes all three rows from scratch, so
     * values left over from a reused view are overwritten, and an entry with none of the three
     * parts clears them.
     */
    public void updateView() {
        String title = null;
        String content = null;
        String from = null;
        NoteInfo note = dynamicDataInfo.getNote();
        Topic4Newest topic = dynamicDataInfo.getTopic();
        DynamicSubject subject = dynamicDataInfo.getData();
        // A note fills only the title and the creator row; its text row stays empty and is hidden
        // below.
        if (note != null) {
            title = note.getNoteTitle(getContext());
            from = note.getCreaterName();
        } else if (topic != null) {
            title = topic.getTitle();
            content = topic.getContent();
            from = topic.getCircleName();
        } else if (subject != null) {
            title = subject.getResTitle();
            content = subject.getSummary();
            from = subject.getMagname();
        }
        titleView.setText(title);
        contentView.setText(content);
        // Empty text hides its row so no blank gap remains; for example, a topic with empty
        // content shows only its title and its circle name.
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        fromView.setText(from);
        // The source row is hidden when it is empty or when the view is inside a notebook,
        // whatever the source holds.
        fromView.setVisibility(fromNoteBook || TextUtils.isEmpty(from) ? GONE : VISIBLE);
    }
}
