/*
 * One text block of the note editor, shown either as an EditText for editing or as a preview
 * TextView with tappable links; setEditMode switches between them. setNoteText loads the block's
 * text into both views. Edits go out through TextContentChangedListener with the block's list
 * position. Taps, long presses, backspace at the start and switches between blank and non-blank
 * text go to NoteActionListener. A Handler owned by the view carries the delayed newline insert
 * and the delayed keyboard requests.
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
 * 笔记编辑区域内容项（文本块）
 */
public class NoteTextView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public EditText editText;
    private TextView previewText;

    /**
     * The block's model; clicks and long presses pass it back to the host together with position.
     */
    private NoteText noteText;
    /**
     * Starts as true, so a first setEditMode(true) changes no visibility.
     */
    private boolean editMode = true;

    /**
     * item在列表中的位置
     */
    private int position;

    private NoteActionListener contentItemListener;
    private TextContentChangedListener textChangedListener;
    /**
     * A single watcher instance is kept so setNoteText can detach and reattach the same object.
     */
    private ContentTextWatcher textWatcher = new ContentTextWatcher();

    /**
     * Message code for the delayed newline insert; arg1 carries the caret offset.
     */
    private static final int MSG_INSERT_NEWLINE = 9;

    private Handler handler;
    private Context context;

    public NoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public NoteTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_text_new, this);
        editText = (EditText) findViewById(R.id.et_item);
        previewText = (TextView) findViewById(R.id.tv_item);
        // 内容容器区域
        container = findViewById(R.id.rl_container);

        editText.setOnClickListener(this);
        previewText.setOnClickListener(this);
        editText.setOnLongClickListener(this);
        previewText.setOnLongClickListener(this);
        setOnLongClickListener(this);

        this.setOnClickListener(this);

        editText.setOnKeyListener(new ContentKeyListener());
        editText.addTextChangedListener(textWatcher);

        // The Handler is bound to the looper of the thread that built the view. The insert is
        // skipped when the text has become shorter than the saved offset, for example a saved
        // caret at 5 in text that is now 3 characters long.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_INSERT_NEWLINE) {
                    int loc = msg.arg1;
                    Editable editable = editText.getText();
                    int length = editable.length();
                    if (loc <= length) {
                        editable.insert(loc, "\n");
                    }
                }
            }
        };
    }

    public interface TextContentChangedListener {
        void onContentChanged(String text, int position);
    }

    public void setOnTextContentChangedListener(TextContentChangedListener listener) {
        this.textChangedListener = listener;
    }

    public void setNoteText(NoteText noteText) {
        this.noteText = noteText;
        // The watcher is detached while the text is set, so loading a block reports neither a
        // content change nor a blank switch.
        editText.removeTextChangedListener(textWatcher);
        editText.setText(noteText.getText());
        editText.addTextChangedListener(textWatcher);

        // A link tap in the preview sets skipNextClick, so the click that follows does not also
        // call onTextClick.
        textLinkCallback = new LinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick(String text) {
                skipNextClick = true;
            }
        };
        LinkUtil.setLinkText(getContext(), previewText, noteText.getText(), textLinkCallback);
    }

    private LinkUtil.LinkClickListener textLinkCallback;

    public void setEditMode(boolean editing) {
        // Visibility changes only when the mode actually changes.
        if (editMode != editing) {
            editMode = editing;
            if (editing) {
                previewText.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.GONE);
                previewText.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Set by a link tap and cleared by the next onClick, so it swallows exactly one click.
     */
    private boolean skipNextClick = false;

    @Override
    public void onClick(View v) {
        // A long press the host did not take ends in this click; the link skip it asked for
        // is then spent, so the next link tap opens its link.
        if (textLinkCallback != null) {
            textLinkCallback.suppressNext = false;
        }
        // A pending link tap uses up this click; otherwise the host gets onTextClick.
        if (skipNextClick) {
            skipNextClick = false;
        } else {
            if (contentItemListener != null) {
                contentItemListener.onTextClick(noteText, position);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (textLinkCallback != null) {
            textLinkCallback.suppressNext = true;
        }
        // The host's return value decides whether the long press is consumed; with no host
        // listener, false lets it fall through to a click.
        if (contentItemListener != null) {
            return contentItemListener.onTextLongClick(noteText, position);
        } else {
            return false;
        }
    }

    private class ContentKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled, and the cases not consumed below return false so
            // the EditText still processes the key.
            if (v instanceof EditText) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    int loc = ((EditText) v).getSelectionStart();
                    if (keyCode == KeyEvent.KEYCODE_DEL) {// 如回退键
                        if (loc > 0) {// 光标不在开始位置
                            return false;
                        }
                        // With the caret at 0 in any block after the first, backspace moves to the
                        // previous block (position - 1) and is consumed; a rapid repeat is
                        // consumed without a move. In the first block, or with no listener, the
                        // key falls through to the normal delete.
                        if (contentItemListener != null && 0 < position) {
                            if (!InputUtil.isRapidClick(v)) {
                                contentItemListener.onPageChanged(position - 1);
                            }
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // 延迟插入换行
                        Message message = new Message();
                        message.what = MSG_INSERT_NEWLINE;
                        message.arg1 = loc;
                        // The Enter key is not consumed. If the EditText's own handling changes
                        // the text within 10 ms, beforeTextChanged cancels this message, so the
                        // newline is inserted here only when the key produced no edit.
                        handler.sendMessageDelayed(message, 10);
                    }
                }
            }
            return false;
        }

    }

    private class ContentTextWatcher implements TextWatcher {

        private String lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 去除尚未处理的换行消息
            handler.removeMessages(MSG_INSERT_NEWLINE);
            // Snapshot of the text before the edit, compared in afterTextChanged.
            lastText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean blankChanged = true;
            // blankChanged stays false when blankness is the same before and after, for example ""
            // to " " or "a" to "ab". A change from "" to "a" or from "a" to "" leaves it true.
            if (isBlank(lastText) ? isBlank(s.toString()) : !isBlank(s.toString())) {
                blankChanged = false;
            }

            if (textChangedListener != null) {
                // Every edit reaches the content listener with this block's position, whether or
                // not blankness changed.
                textChangedListener.onContentChanged(s.toString(), position);
            }

            // onDismiss is called only when the block crosses between blank and non-blank.
            if (blankChanged && contentItemListener != null) {
                contentItemListener.onDismiss();
            }
        }
    }

    private boolean isBlank(String text) {
        // Text made only of whitespace counts as blank.
        return "".equals(text.trim());
    }


    public void requestEditFocus(boolean focus) {
        focusAndShowKeyboard(focus, false);
    }


    /**
     * Focus is cleared first so that requestFocus is a fresh focus change. The keyboard request is
     * posted to the handler 100 ms later instead of being made inline.
     */
    public void focusAndShowKeyboard(boolean focus, boolean showKeyboard) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        if (focus) {
            // The caret moves to the end, for example offset 3 for "abc".
            editText.setSelection(editText.getText().length());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.showSoftInput(context, editText);
            }
        }, 100);

    }

    /**
     * The offset must lie between 0 and the current text length, or setSelection throws
     * IndexOutOfBoundsException.
     */
    public void focusAtPosition(int position) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setSelection(position);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.showSoftInput(context, editText);
            }
        }, 100);
    }

    public void focusAndShowKeyboardUnlessVoice(boolean focus, boolean showKeyboard,String type) {
        editText.clearFocus();
        editText.setFocusable(true);
        editText.requestFocus();
        if (focus) {
            editText.setSelection(editText.getText().length());
        }
        // When type is "voiceRecord", focus and the caret still move but no keyboard is requested.
        if(!StringUtils3.isEqual(type,"voiceRecord")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.showSoftInput(context, editText);
                }
            }, 100);
        }
    }

    @Override
    public boolean isFocused() {
        // The block counts as focused when either this layout or its inner EditText has focus.
        return super.isFocused() || editText.isFocused();
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setMinHeight(int height) {
        editText.setMinHeight(height);
    }

    @Override
    public String toString() {
        if (editText != null && noteText != null) {
            // Debug form with the EditText's identity hash, the current edited text and the model
            // text; it is empty if either the EditText or the model is missing.
            return "{ContentTextView:" + System.identityHashCode(editText) + "_" + editText.getText().toString() + "_" + noteText.getText() + "}";
        } else {
            return "";
        }
    }

    /**
     * The content area found in initViews; it is public so hosts can reach it.
     */
    public View container;
}
