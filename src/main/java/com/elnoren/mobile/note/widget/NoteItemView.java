/*
 * Rows are bound with setNote and wired with either setContentItemListener or
 * setChoiceModel(true). The first installs click and long-click listeners that pass the bound note
 * on; the second removes them so the list's own item click gets the taps. Calling
 * setContentItemListener after setChoiceModel(true) installs the listeners again and makes the row
 * clickable. A note without a title falls back on the title a Note derives from its attachments.
 * The time line prefers the update time over the creation time.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.gartetor.util.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One note row of the note list: a check box (choice mode only), the note's title, a line of its
 * text when details are shown, and its last update time. Taps go to the NoteItemViewListener,
 * except in choice mode.
 */
public class NoteItemView extends LinearLayout {

    /**
     * Public; because it is neither clickable nor focusable, touches pass through to the row or
     * the list item.
     */
    public CheckBox checkBox;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;

    private Note note;
    private boolean choiceMode;
    private NoteItemViewListener listener;
    private FriendFlowerData friendFlowerData;

    public NoteItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dp2px(context, 12);
        setPadding(padding, padding, padding, padding);

        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        checkBox.setVisibility(GONE);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the text column all the width beside the check box.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setMaxLines(2);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(contentView);

        timeView = new TextView(context);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(timeView);
    }

    /**
     * In choice mode the row takes no taps itself, so the list's item click (which checks the
     * note) gets them.
     */
    public void setChoiceModel(boolean choiceMode) {
        this.choiceMode = choiceMode;
        checkBox.setVisibility(choiceMode ? VISIBLE : GONE);
        // Leaving choice mode only hides the check box; the listeners come back only through
        // another setContentItemListener call.
        if (choiceMode) {
            setOnClickListener(null);
            setOnLongClickListener(null);
            setClickable(false);
            setLongClickable(false);
        }
    }

    /**
     * Shows the note; with showDetails the first lines of its text are shown under the title.
     */
    public void setNote(Note note, boolean showDetails) {
        this.note = note;
        String title = note.getNoteTitle(getContext());
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(note.getAttachments())) {
            // Listed notes keep their attachments as text (NoteDao.noteMapper); the title falls back on them.
            Note withAttachments = new Note();
            withAttachments.setAttachment(Attachment.getAttachmentsFromJson(note.getAttachments()));
            title = withAttachments.getNoteTitle(getContext());
        }
        titleView.setText(title);
        String text = null;
        // The content is parsed through ContentItems and only its plain-text part is shown; with
        // showDetails false or no content the line is hidden.
        if (showDetails && !TextUtils.isEmpty(note.getContent())) {
            ContentItems items = new ContentItems(getContext());
            items.setContentText(note.getContent());
            text = items.getTxtContentText();
        }
        contentView.setText(text);
        contentView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // An update time of 0 or less falls back on the creation time; if both are 0 or less the
        // time line is empty. Both times are milliseconds, as Date takes.
        long time = note.getUpdateTime() > 0 ? note.getUpdateTime() : note.getCreateTime();
        // A new formatter is made on each call and formats in the device's default locale and time
        // zone, for example "2020-01-31 09:05".
        timeView.setText(time > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time)) : "");
    }

    public void setContentItemListener(NoteItemViewListener listener) {
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field and the note are read at tap time, so a later setNote or
                // setContentItemListener takes effect without new listeners being installed.
                if (NoteItemView.this.listener != null) {
                    NoteItemView.this.listener.onNoteClick(note);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press is consumed only when a listener is set and returns true; otherwise
                // it passes on.
                return NoteItemView.this.listener != null && NoteItemView.this.listener.onNoteLongClick(note);
            }
        });
    }

    public void setFriendFlowerData(FriendFlowerData friendFlowerData) {
        this.friendFlowerData = friendFlowerData;
    }

    public interface NoteItemViewListener {
        void onNoteClick(Note note);

        boolean onNoteLongClick(Note note);
    }
}
