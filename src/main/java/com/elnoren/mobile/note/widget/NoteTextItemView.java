/*
 * Edits or shows one text block of a note: an EditText in edit mode and a TextView with the same
 * text rendered with clickable links, swapped by setEditMode. Key handling, a TextWatcher and a
 * Handler work together. Enter schedules a delayed newline through the Handler, and any text
 * change removes the pending message. Backspace at the start of the text asks the
 * NoteActionListener to focus the previous item. Clicks, long clicks and cursor moves are reported
 * with the item's position, and the requestFocus methods focus the EditText and show the keyboard
 * 100 ms later.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.util.InputUtil;
import com.elnoren.mobile.util.LinkUtil;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

/**
 * 图文笔记页面文本输入模块View
 */
public class NoteTextItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    private EditText editText;
    private TextView textView;
    private NoteText noteText;
    /**
     * Starts true, so setEditMode(true) on a fresh view changes nothing and the first visibility
     * of the two text views comes from the inflated layout.
     */
    private boolean editMode = true;
    private NoteActionListener listener;
    private LinkUtil.LinkClickListener textRenderCallback;
    /**
     * Index of this block among the note's items; ContentKeyListener compares it with 0 before
     * moving focus back.
     */
    private int position;
    private OnContentTouchListener touchListener;
    /**
     * Built in initView with the no-argument constructor, so it runs on the looper of the thread
     * that created the view. It carries the newline message and the keyboard runnables.
     */
    private Handler handler;
    private Context context;
    /**
     * Used only for the delayed cursor report in onTouch.
     */
    private Handler postHandler = new Handler();

    public NoteTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setOnContentTouchListener(OnContentTouchListener listener) {
        this.touchListener = listener;
    }

    public NoteTextItemView(Context context) {
        this(context, null);
        this.context = context;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_text, this);
        editText = (EditText) findViewById(R.id.et_item);
        textView = (TextView) findViewById(R.id.tv_item);
        editText.setOnClickListener(this);
        textView.setOnClickListener(this);
        editText.setOnLongClickListener(this);
        textView.setOnLongClickListener(this);
        editText.setOnTouchListener(this);
        setOnLongClickListener(this);
        setOnClickListener(this);
        editText.setOnKeyListener(new ContentKeyListener());
        editText.addTextChangedListener(textWatcher);
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Inserts at the caret offset captured when Enter was pressed. The bound check
                // skips the insert if the text has since become shorter than that offset.
                if (msg.what == MSG_INSERT_NEWLINE) {
                    int pos = msg.arg1;
                    Editable editable = editText.getText();
                    if (pos <= editable.length()) {
                        editable.insert(pos, "\n");
                    }
                }

            }
        };
    }

    /**
     * The watcher is detached while the text is replaced, so loading content triggers neither
     * onDismiss nor a cursor report, and it does not cancel a pending newline.
     */
    public void setNoteText(NoteText noteText) {
        this.noteText = noteText;
        editText.removeTextChangedListener(textWatcher);
        editText.setText(noteText.getText());
        editText.addTextChangedListener(textWatcher);
        // A new link callback is created on each bind and handed to LinkUtil along with the
        // TextView.
        textRenderCallback = new LinkUtil.LinkClickListener() {

            @Override
            public void onLinkClick(String linkUrl) {
                // a link consumed the tap, so the next item click is skipped
                suppressClick = true;
            }
        };
        LinkUtil.setLinkText(getContext(), textView, noteText.getText(), textRenderCallback);
    }

    /**
     * Acts only on a real change; one of the two text views is always gone and the other visible
     * afterwards.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (editMode) {
                textView.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
            }
            else {
                editText.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContentItemListener(NoteActionListener listener) {
        this.listener = listener;
    }

    private static final int MSG_INSERT_NEWLINE = 9;
    private ContentTextWatcher textWatcher = new ContentTextWatcher();
    /**
     * Set by a link tap and cleared by the next onClick, so exactly one item click is swallowed
     * after a link is tapped.
     */
    private boolean suppressClick = false;

    private class ContentKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are examined, so each press is handled once.
            if (v instanceof EditText && event.getAction() == KeyEvent.ACTION_DOWN) {
                EditText editText = (EditText) v;
                int selectionStart = editText.getSelectionStart();
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // With the caret after the start, Backspace deletes normally inside this
                    // block.
                    if (selectionStart > 0) {
                        return false;
                    }
                    else if (listener != null && position > 0) {
                        // The event is consumed even when the keyboard is shown, so Backspace at
                        // offset 0 never reaches the EditText when a previous item exists.
                        if (!InputUtil.isKeyboardShown(v)) {
                            listener.requestFocusAt(position - 1);
                        }
                        return true;
                    }
                }
                else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // the newline is inserted after a short delay; a text change before then cancels it
                    Message message = new Message();
                    message.what = MSG_INSERT_NEWLINE;
                    message.arg1 = selectionStart;
                    handler.sendMessageDelayed(message, 10);
                }
            }
            // Returning false lets the EditText process Enter and all other keys itself.
            return false;
        }
    }

    private class ContentTextWatcher implements TextWatcher {
        private String lastText;

        @Override
        public void afterTextChanged(Editable editable) {
            boolean blankUnchanged;
            // blankUnchanged is true when the text stays blank or stays non-blank. Typing "a" into
            // "  " flips it and calls onDismiss; typing into "ab" does not.
            if (isBlankText(lastText)) {
                blankUnchanged = isBlankText(editable.toString());
            }
            else {
                blankUnchanged = !isBlankText(editable.toString());
            }
            if (!blankUnchanged && listener != null) {
                listener.onDismiss();
            }
            // Each edit also reports where the selection now ends.
            if (touchListener != null) {
                touchListener.onCursorChanged(editText.getSelectionEnd(), position);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Any edit, including the EditText's own handling of Enter, cancels the newline
            // scheduled by ContentKeyListener.
            handler.removeMessages(MSG_INSERT_NEWLINE);
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Shared by the EditText, the TextView and the row itself, as registered in initView.
     */
    @Override
    public void onClick(View v) {
        if (suppressClick) {
            suppressClick = false;
        }
        else if (listener != null) {
            listener.onTextClick(noteText, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Sets the link callback's suppressNext flag before delegating; the listener's return
        // value decides whether the long press is consumed.
        if (textRenderCallback != null) {
            textRenderCallback.suppressNext = true;
        }
        if (listener != null) {
            return listener.onTextLongClick(noteText, position);
        }
        return false;
    }

    public interface OnContentTouchListener {
        void onCursorChanged(int corsorPsotion, int position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs for every touch event in edit mode. The 1 ms post reads the selection after the
        // EditText has handled this event, and returning false leaves the touch to the EditText.
        if (editMode && touchListener != null) {
            postHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    touchListener.onCursorChanged(editText.getSelectionStart(), position);
                }
            }, 1);
        }
        return false;
    }

    /**
     * Whitespace-only text counts as blank.
     */
    private boolean isBlankText(String text) {
        text = text.trim();
        return "".equals(text);
    }

    public void requestFocusWithSelection(boolean toEnd) {
        requestFocusAndShowKeyboard(toEnd, false);
    }

    public void requestFocusAndShowKeyboard(boolean selectEnd, boolean delay) {
        // Clearing focus first makes requestFocus a real focus change even when the EditText
        // already had focus.
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        if (selectEnd)
            editText.setSelection(editText.getText().length());
        // the keyboard is shown shortly after the focus change
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.showKeyboard(context, editText);
            }
        }, 100);
    }

    /**
     * Here position is a character offset, not the item index held by the field it shadows. It
     * must lie between 0 and the text length, or setSelection throws.
     */
    public void requestFocusAt(int position) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setSelection(position);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.showKeyboard(context, editText);
            }
        }, 100);
    }

    public void requestFocusForVoice(boolean selectEnd, boolean delay, String showKeyboardType) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        if (selectEnd)
            editText.setSelection(editText.getText().length());
        // no keyboard while a voice recording is being started
        if (!StringUtils3.equalsText(showKeyboardType, "voiceRecord")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showKeyboard(context, editText);
                }
            }, 100);
        }
    }

    @Override
    public boolean isFocused() {
        // Also true when only the inner EditText holds focus, so callers checking this item see
        // the focus.
        return super.isFocused() || editText.isFocused();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setMinHeight(int humanHeight) {
        editText.setMinHeight(humanHeight);
    }

    @Override
    public String toString() {
        if (editText != null && noteText != null) {
            // Debug text with the EditText's identity hash and both the live and bound text; an
            // unbound view prints an empty string.
            return "{ContentTextView:" + System.identityHashCode(editText) + "_" + editText.getText().toString() + "_" + noteText.getText() + "}";
        }
        return "";
    }
}
