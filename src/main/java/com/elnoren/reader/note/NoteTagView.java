/*
 * Inline editor for one note tag, inflated into this LinearLayout: a lined text field and a delete
 * button. setTarget loads a NoteTag's text. commitEdit runs when a touch on this view is released;
 * it stores the text, shortens the tag's title, updates its book coordinates and hides the
 * keyboard. Delete cancels the tag's drawing and tells the optional menu listener.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.core.ResourceUtil;

public class NoteTagView extends LinearLayout {
    public NoteContainer container;
    public NoteEditText editText;
    private boolean newAdd;
    private NoteMenuListener menuAction;
    public NoteView noteView;
    private Button deleteButton;
    private NoteTag target;

    /**
     * Expects setTarget to have been called before delete can be pressed. The menu listener may be
     * absent.
     */
    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ResourceUtil.getResourceId(v.getContext(), "id",
                    "btn_note_tag_del")) {
                target.cancelDraw();
                if (menuAction != null) {
                    menuAction.onNoteDeleted();
                }
            }
        }
    };

    public NoteTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoteTagView(Context context) {
        super(context);
        init();
    }

    /**
     * Both constructors call this method. It inflates with this view as the root, so the children
     * attach directly to the layout.
     */
    public void init() {
        newAdd = false;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getResourceId(getContext(), "layout", "tagedt"),
                this);
        editText = (NoteEditText) findViewById(ResourceUtil.getResourceId(getContext(),
                "id", "mTagText"));
        editText.setLineColor(Color.rgb(179, 179, 179));

        deleteButton = (Button) findViewById(ResourceUtil.getResourceId(getContext(),
                "id", "btn_note_tag_del"));
        deleteButton.setOnClickListener(deleteClickListener);
    }

    public void setTarget(NoteTag tag) {
        target = tag;
        editText.setText(target.text);
    }

    public void setNoteContainer(NoteContainer container) {
        this.container = container;
    }

    public void setNoteView(NoteView view) {
        noteView = view;
    }

    /**
     * Returning true for DOWN is what lets this view receive the later UP, so every touch is
     * consumed here. Only the release commits the edit.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        commitEdit();
        return true;
    }

    public void setTitle(NoteTag tag) {
        if (tag.text.codePointCount(0, tag.text.length()) <= 5) { // characters as shown, an emoji one
            tag.textView.setText(tag.text);
        } else {
            // Example: "hello world" becomes "hello ...". Counting code points keeps a surrogate
            // pair from being split.
            String title = tag.text.substring(0, tag.text.offsetByCodePoints(0, 5));
            tag.textView.setText(title + " ...");
        }
    }

    public boolean isNewAdd() {
        return newAdd;
    }

    public void setNewAdd(boolean newAdd) {
        this.newAdd = newAdd;
    }

    /**
     * Does nothing until setTarget has been called. The text is stored before the title and
     * coordinates are refreshed from it.
     */
    public void commitEdit() {
        if (target == null) {
            return;
        }
        target.text = editText.getText().toString();
        setTitle(target);
        target.updateBookCoords();
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setNoteMenuAction(NoteMenuListener action) {
        menuAction = action;
    }
}
