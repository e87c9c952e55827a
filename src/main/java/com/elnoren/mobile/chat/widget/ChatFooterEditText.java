package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.elnoren.mobile.chat.event.ContextHolder;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;

import org.greenrobot.eventbus.EventBus;

/**
 * 发送文字编辑框
 */
public class ChatFooterEditText extends AtToInBlueEditText {
    /**
     * These mirror the framework menu ids, and only PASTE is acted on.
     */
    private static final int SELECT_TEXT_MODE = android.R.id.selectTextMode;
    private static final int SELECT_ALL = android.R.id.selectAll;
    private static final int CUT = android.R.id.cut;
    private static final int COPY = android.R.id.copy;
    private static final int PASTE = android.R.id.paste;

    public ChatFooterEditText(Context context) {
        super(context);
    }

    public ChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The result from super is ignored and true is always returned.
        super.onTextContextMenuItem(id);
        if (id == PASTE) {
            // Pasted text is rebuilt so emoji codes show as smiley images, which replaces the
            // whole text; the cursor is put back after the pasted text.
            int cursor = getSelectionStart();
            setText(SmileUtils.getSmiledText(getContext(), getText()));
            setSelection(cursor);
        }
        return  true;
    }

    /**
     * A keyboard's backspace comes as deleteSurroundingText, not as the DEL key that the smiley
     * panel's delete sends, so a smiley just before the cursor is taken off whole here too.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                Editable text = getText();
                int cursor = getSelectionStart();
                for (ImageSpan span : text.getSpans(cursor, cursor, ImageSpan.class)) {
                    if (beforeLength == 1 && afterLength == 0 && cursor == getSelectionEnd()
                            && text.getSpanEnd(span) == cursor) {
                        text.delete(text.getSpanStart(span), cursor);
                        return true;
                    }
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    /**
     * 高度变大时发送事件
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Shrinking does not post an event; only growth does.
        if (h > oldH) {
            EventBus.getDefault().post(new ContextHolder(getContext()));
        }
    }
}
