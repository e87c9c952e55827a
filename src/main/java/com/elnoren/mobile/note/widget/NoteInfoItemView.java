/*
 * Binds a NoteInfo to a one-line ellipsized title and a small info line. The whole row is the
 * click target and passes the bound note to the NoteActionListener. setFromNoteBook must be called
 * before setNoteInfo, because the flag is read only while the info line is built.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;
import com.gartetor.util.DisplayUtils;

/**
 * One row of a shared-notes list: the note's title, its author (left out inside a notebook,
 * where all notes are the author's) and its update time; a tap goes to
 * NoteActionListener.onNoteClick.
 */
public class NoteInfoItemView extends LinearLayout {

    private TextView titleView;
    private TextView infoView;

    private NoteInfo noteInfo;
    private boolean fromNoteBook;
    private NoteActionListener listener;

    public NoteInfoItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DisplayUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(infoView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before setNoteInfo, or with no listener set, are ignored.
                if (listener != null && noteInfo != null) {
                    listener.onNoteClick(noteInfo);
                }
            }
        });
    }

    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
        titleView.setText(noteInfo.getNoteTitle(getContext()));
        StringBuilder info = new StringBuilder();
        // Example: author "A" with time "T" gives "A  T" with two spaces; in a notebook or with no
        // author name it is just "T"; with neither value the line is empty.
        if (!fromNoteBook && !TextUtils.isEmpty(noteInfo.getCreaterName())) {
            info.append(noteInfo.getCreaterName()).append("  ");
        }
        if (!TextUtils.isEmpty(noteInfo.getUpdateTimeStr())) {
            info.append(noteInfo.getUpdateTimeStr());
        }
        infoView.setText(info.toString());
    }

    public void setContentItemListener(NoteActionListener listener) {
        this.listener = listener;
    }
}
