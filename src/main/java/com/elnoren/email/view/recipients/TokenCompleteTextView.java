/*
 * Multi-entry autocomplete field whose text is the only store of its objects. Each object sits in
 * the text as its display name followed by ', ', with a TokenSpan over the name and comma that
 * holds the object. Objects enter through a dropdown choice (convertSelectionToString, then
 * replaceText), through addObject, or when leftover typed text is converted on focus loss, Enter
 * or the IME Done action. Backspace removes a whole token at once, whether it comes from a
 * hardware key or the soft keyboard. The listener hears every addition and removal, and saved
 * state keeps the objects themselves so the text can be rebuilt on restore.
 */
package com.elnoren.email.view.recipients;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 可输入多个“标记”（token）的自动完成输入框：从下拉列表选中或输入完成的内容变成一个对象，
 * 在文本中以“显示名, ”占位并用 TokenSpan 标出。删除该段文字即删除对象。
 *
 * @param <T> 标记对应的对象类型
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    /** 点击标记时的表现 **/
    public enum TokenClickStyle {
        None, Delete, Select, SelectDeselect
    }

    /** 标记增删回调 **/
    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);
    }

    private static final String SEPARATOR = ", ";

    /**
     * This comma tokenizer also limits the dropdown's filtering to the part after the last comma.
     */
    private final Tokenizer tokenizer = new CommaTokenizer();
    private TokenListener<T> listener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    /**
     * Holds a dropdown choice handed from convertSelectionToString to replaceText, which clears
     * it, so typed text is converted only when no item was chosen.
     */
    private T selectedObject;
    private boolean internalEdit;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTokenizer(tokenizer);
        setThreshold(1);
    }

    /** 把用户输入的一段文字转成对象；不能转换时返回 null **/
    protected abstract T defaultObject(String completionText);

    /** 标记在文本中显示的文字 **/
    protected abstract String getTokenText(T object);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        this.tokenClickStyle = style;
    }

    /** 当前所有标记对象，按文本中的顺序 **/
    public List<T> getObjects() {
        Editable text = getText();
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        final Spanned spanned = text;
        // Sorts the spans by start because getSpans does not promise text order.
        Arrays.sort(spans, new Comparator<TokenSpan>() {
            @Override
            public int compare(TokenSpan a, TokenSpan b) {
                return spanned.getSpanStart(a) - spanned.getSpanStart(b);
            }
        });
        List<T> objects = new ArrayList<T>();
        for (TokenSpan span : spans) {
            objects.add(span.token);
        }
        return objects;
    }

    /** 在末尾追加一个标记；末尾还没变成标记的文字先变成标记，免得与之连在一起 **/
    public void addObject(T object) {
        if (object == null) {
            return;
        }
        completePendingText();
        Editable text = getText();
        internalEdit = true;
        // Appends the token at the end of the text wherever the cursor was, then moves the cursor
        // after it.
        text.append(tokenText(object));
        internalEdit = false;
        notifyAdded(object);
        setSelection(getText().length());
    }

    /** 删除一个标记（第一个与之相等的） **/
    public void removeObject(T object) {
        Editable text = getText();
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            // Tokens are never null because addObject ignores null, so equals is always called on
            // a real object.
            if (span.token == object || span.token.equals(object)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                internalEdit = true;
                text.removeSpan(span);
                // Deletes the range the span covered, which is the name and its comma.
                text.delete(start, Math.min(text.length(), end));
                internalEdit = false;
                notifyRemoved(span.token);
                return;
            }
        }
    }

    /** 删除所有标记和输入的文字 **/
    public void clear() {
        // Reads the objects before the text is wiped, because the spans that hold them go with it.
        List<T> removed = getObjects();
        internalEdit = true;
        setText("");
        internalEdit = false;
        for (T object : removed) {
            notifyRemoved(object);
        }
    }

    /** 标记对象随界面状态保存：文字经 Parcel 保存后 TokenSpan 只剩颜色，恢复时按对象重建标记，再接上还没变成标记的文字 **/
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        // Saves the objects with putSerializable, so they must be Serializable when the Bundle is
        // written.
        state.putSerializable("objects", new ArrayList<T>(getObjects()));
        Editable text = getText();
        int typed = 0; // 最后一个标记及其后空格之后的文字
        for (TokenSpan span : text.getSpans(0, text.length(), TokenSpan.class)) {
            // Span end plus one steps over the space after the comma. For 'Tom, bo' the span ends
            // at 4, typed becomes 5, and 'bo' is saved.
            typed = Math.max(typed, Math.min(text.length(), text.getSpanEnd(span) + 1));
        }
        state.putString("typed", text.subSequence(typed, text.length()).toString());
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        // Rebuilds the tokens through clear and addObject, so the listener hears them removed and
        // added again.
        clear();
        for (T object : (ArrayList<T>) bundle.getSerializable("objects")) {
            addObject(object);
        }
        getText().append(bundle.getString("typed"));
    }

    private CharSequence tokenText(T object) {
        String display = getTokenText(object);
        if (TextUtils.isEmpty(display)) {
            display = String.valueOf(object);
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(display + SEPARATOR);
        // The span ends one short of the text, covering the name and comma but not the space:
        // 'Tom' gives 'Tom, ' with the span over 0..4. Exclusive edges keep text typed at either
        // end out of the token.
        ssb.setSpan(new TokenSpan(object, getCurrentTextColor()), 0, ssb.length() - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        @SuppressWarnings("unchecked")
        T object = (T) selectedItem;
        selectedObject = object;
        // Returns only the display text; the object itself is kept in selectedObject for
        // replaceText.
        return getTokenText(object);
    }

    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        T object = selectedObject != null ? selectedObject : defaultObject(text.toString());
        selectedObject = null;
        Editable editable = getText();
        int end = getSelectionEnd();
        // Finds the start of the fragment being completed: CommaTokenizer steps back to just after
        // the last comma and skips the spaces that follow it. With 'Tom, bo' and the cursor at 7
        // it gives 5.
        int start = tokenizer.findTokenStart(editable, end);
        if (object == null) {
            // With no object, the typed fragment is left as it is.
            return;
        }
        internalEdit = true;
        editable.delete(start, end);
        internalEdit = false;
        addObject(object); // after the addresses typed before it, which become recipients first
    }

    /** 把最后一个标记之后还没变成标记的文字转成标记，逗号隔开的每段各成一个 **/
    private void completePendingText() {
        Editable editable = getText();
        int end = editable.length();
        int start = 0;
        // 跳过已是标记的部分
        for (TokenSpan span : editable.getSpans(0, end, TokenSpan.class)) {
            // Typed text begins one past the last span end, after that token's space; with no
            // tokens it starts at 0.
            start = Math.max(start, editable.getSpanEnd(span) + 1);
        }
        if (start >= end) {
            return;
        }
        List<T> objects = new ArrayList<T>();
        for (String pending : editable.subSequence(start, end).toString().split(",")) {
            T object = TextUtils.isEmpty(pending.trim()) ? null : defaultObject(pending.trim());
            if (object != null) {
                objects.add(object);
            }
        }
        if (!objects.isEmpty()) {
            // 输入的文字在末尾：删掉后逐个追加为标记
            internalEdit = true;
            editable.delete(start, end);
            internalEdit = false;
            // If nothing converts, the typed text stays. addObject calls this method again, but
            // the text now ends at a token, so that inner call returns at once.
            for (T object : objects) {
                addObject(object);
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            completePendingText();
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE) {
            completePendingText();
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Enter, so it converts typed text and never inserts a line break.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            completePendingText();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL && removeTokenBeforeCursor()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 光标紧跟在标记后时整块删除 **/
    private boolean removeTokenBeforeCursor() {
        Editable text = getText();
        int cursor = getSelectionStart();
        for (TokenSpan span : text.getSpans(cursor - 2, cursor, TokenSpan.class)) {
            // Removes a token when the cursor sits right after its comma or right after its space
            // and nothing is selected. For 'Tom, ' the span ends at 4, so a cursor at 4 or 5
            // removes it.
            if (text.getSpanEnd(span) + 1 >= cursor && cursor == getSelectionEnd()) {
                removeObject(span.token);
                return true;
            }
        }
        return false;
    }

    /** 软键盘的退格经输入连接的 deleteSurroundingText 到来，不经 onKeyDown：同样整块删除标记 **/
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // 软键盘的回车键是“完成”键，与实体回车键一样把输入的文字变成标记（多行输入框的软键盘回车只会换行）
        outAttrs.imeOptions = outAttrs.imeOptions & ~EditorInfo.IME_FLAG_NO_ENTER_ACTION & ~EditorInfo.IME_MASK_ACTION
                | EditorInfo.IME_ACTION_DONE;
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Only a one-character delete with nothing after the cursor can remove a whole
                // token; any other delete, or one with no token before the cursor, falls through
                // to the normal delete.
                return beforeLength == 1 && afterLength == 0 && removeTokenBeforeCursor()
                        || super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }

    private void notifyAdded(T object) {
        if (listener != null) {
            listener.onTokenAdded(object);
        }
    }

    private void notifyRemoved(T object) {
        if (listener != null) {
            listener.onTokenRemoved(object);
        }
    }

    /** 标出一个标记所占的文字，并记住对应的对象 **/
    private class TokenSpan extends ForegroundColorSpan {
        final T token;

        TokenSpan(T token, int color) {
            super(color);
            this.token = token;
        }
    }
}
