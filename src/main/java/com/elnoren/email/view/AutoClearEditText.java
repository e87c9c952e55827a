/*
 * Text field that shows a clear icon at its right edge while it holds text and is enabled, and
 * empties itself when a touch is released over that icon. A TextWatcher refreshes the icon after
 * each change and then passes the new text to the optional listener.
 */
package com.elnoren.email.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空
 */
public class AutoClearEditText extends EditText {

    /** 输入内容变化 **/
    public interface TextChangedListener {
        void onTextChanged(CharSequence text);
    }

    private Drawable clearDrawable;
    private TextChangedListener textChangedListener;

    public AutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearDrawable = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Scales the icon to the text size: a 40 px text size gives a 48 px square.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (textChangedListener != null) {
                    textChangedListener.onTextChanged(s);
                }
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right one. The enabled
        // state is read only at init and when the text changes.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 && isEnabled() ? clearDrawable : null, drawables[3]);
    }

    public void setOnEditorTextChangedListener(TextChangedListener listener) {
        this.textChangedListener = listener;
    }

    /** 密码输入样式 **/
    public void initPasswordStyle() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right one, so this reacts only while the clear
        // icon is showing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area starts at the icon's left edge. Width 600, right padding 20 and a 48 px
            // icon give 532, so a release at x of 532 or more clears the text.
            int clearStart = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= clearStart) {
                // setText fires the watcher, which hides the icon and passes the empty text to the
                // listener.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
