/*
 * A bottom popup for entering a six-digit numeric password with an on-screen keypad. Key taps edit
 * a VerifyPwdInputView. Once the sixth digit is in, the text goes to the listener. The listener
 * can then call showMessage to report a problem or deleteDigit to empty the input for another try.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class PasswordPopupWindow extends PopupWindow {
    private VerifyPwdInputView pwdInput;

    private TextView msgView;

    private GridView keyboardGrid;

    private KeyboardAdapter keyboardAdapter;

    private Activity activity;

    private OnPasswordCompleteListener listener;

    public PasswordPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;

        initView();
    }

    private void initView() {
        View parent = LayoutInflater.from(activity).inflate(R.layout.popup_verify_pwd, null);

        pwdInput = (VerifyPwdInputView) parent.findViewById(R.id.view_input);
        msgView = (TextView) parent.findViewById(R.id.tv_show_msg);
        keyboardGrid = (GridView) parent.findViewById(R.id.gv_keyboard);

        keyboardAdapter = new KeyboardAdapter();
        keyboardGrid.setAdapter(keyboardAdapter);

        // Handles the same key strings as KeyboardView, but edits pwdInput directly.
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = parent.getItemAtPosition(position).toString();
                if ("".equals(key)) {
                    return;
                }

                if ("del".equals(key)) {
                    pwdInput.deleteLast();
                } else {
                    // Digits after the sixth are ignored here. The listener fires when the length
                    // first reaches PWD_LENGTH, and fires again if a digit is deleted and retyped.
                    if (pwdInput.getInputText().length() >= VerifyPwdInputView.PWD_LENGTH) {
                        return;
                    }
                    pwdInput.appendDigit(key);
                    // Typing clears any text set by showMessage, so a message stays visible only
                    // until the next digit.
                    msgView.setText("");
                    String inputText = pwdInput.getInputText();
                    if (listener != null && inputText.length() == VerifyPwdInputView.PWD_LENGTH) {
                        listener.onPasswordComplete(inputText);
                    }
                }
            }
        });

        setContentView(parent); //PopupWindow的内容视图
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the outside-touch setting below takes effect on
        // platform versions where PopupWindow needs one.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true); //触摸弹窗外的地方关闭弹窗
        setFocusable(true); //使弹窗可获取焦点
    }

    public void setOnPasswordListener(OnPasswordCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * 在窗口底部显示
     */
    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().add(this);
    }

    /**
     * This empties the whole input and cancels pending dot reveals, not just the last digit.
     */
    public void deleteDigit() {
        pwdInput.clear();
    }

    public void showMessage(String msg) {
        msgView.setText(msg);
    }
    public interface OnPasswordCompleteListener {
        void onPasswordComplete(String pwd);
    }
}
