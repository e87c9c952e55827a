/*
 * Extends ChatFooterEditText to report when back is pressed while the field holds the keyboard.
 * The back key-up notifies OnKeyboardListener before the input method sees the event; LiveChatBar
 * uses this to reset itself.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elnoren.mobile.chat.widget.ChatFooterEditText;

public class LiveChatFooterEditText extends ChatFooterEditText {

    private OnKeyboardListener keyboardListener;

    public LiveChatFooterEditText(Context context) {
        super(context);
    }

    public LiveChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back triggers the callback, so one press gives one notification.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardListener != null) {
                keyboardListener.onKeyboardHidden();
            }
        }
        // Returning false leaves the event to the normal pre-IME path, so the keyboard still
        // closes.
        return false;
    }

    public interface OnKeyboardListener {
        void onKeyboardHidden();
    }

    public void setOnKeyboardListener(OnKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }
}
