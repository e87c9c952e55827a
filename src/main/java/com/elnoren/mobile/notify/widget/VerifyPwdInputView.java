/*
 * A row of six boxes that shows a password as it is typed. Each new digit first appears as plain
 * text and is replaced by a dot half a second later through a delayed Handler message. The entered
 * text lives in inputBuilder, which appendDigit, deleteLast and clear keep in step with the boxes.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;

/**
 * 验证密码输入框
 */
public class VerifyPwdInputView extends LinearLayout {
    public static final int PWD_LENGTH = 6;

    private static final int MSG_SHOW_DIGIT = 1;

    private StringBuilder inputBuilder = new StringBuilder();

    private TextView[] digitViews = new TextView[PWD_LENGTH];

    /**
     * Each message carries the box index in arg1, so a reveal targets one box no matter how many
     * digits exist when it fires.
     */
    private Handler handler = new Handler() { //输入密码出现黑色实心原点后，给用户多一点缓冲的时间
        @Override
        public void handleMessage(Message msg) {
            // 已被删除的位置不再显示圆点
            if (msg.what == MSG_SHOW_DIGIT && msg.arg1 < inputBuilder.length()) {
                //一个6个输入框，长度为输入框数组的长度
                digitViews[msg.arg1].setText("●");
            }
        }
    };

    public VerifyPwdInputView(Context context) {
        super(context);
        initViews();
    }

    public VerifyPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setBackgroundResource(R.drawable.border_verify_pwd_input_view);

        int dividerHeight = DensityUtil.dpToPx(getContext(), 45);
        // A zero width with weight 1 splits the row evenly among the six boxes, between the 1px
        // dividers.
        LayoutParams params = new LayoutParams(0, dividerHeight);
        params.weight = 1; //各个输入框占的权重相同
        LayoutParams dividerParams = new LayoutParams(1, dividerHeight); //输入框之间的间隔线高度45dp，宽度1px
        for (int i = 0; i < PWD_LENGTH; i++) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(0xFF333333);

            addView(textView, params);
            digitViews[i] = textView;

            // Dividers follow only boxes 0 to 4, so none trails the last box.
            if (i < 5) { //输入框之间的间隔线一共有5条
                View view = new View(getContext());
                view.setBackgroundColor(0xFFD9D9D9);
                addView(view, dividerParams);
            }
        }
    }

    public String getInputText() {
        return inputBuilder.toString();
    }

    public void clear() {
        // Pending reveal messages are dropped along with the text.
        inputBuilder = new StringBuilder();
        handler.removeMessages(MSG_SHOW_DIGIT);
        for (TextView textView : digitViews) {
            textView.setText("");
        }
    }

    public void appendDigit(String digit) {
        // The new digit's index is the current length: typing 3 after 12 fills box 2 and schedules
        // its dot 500 ms later.
        int index = inputBuilder.length();
        if (index == PWD_LENGTH) { //输出框最多输入几个数字
            return;
        }
        inputBuilder.append(digit);
        digitViews[index].setText(digit);

        Message msg = new Message();
        msg.what = MSG_SHOW_DIGIT;
        msg.arg1 = index;
        handler.sendMessageDelayed(msg, 500);
    }

    public void deleteLast() {
        int length = inputBuilder.length();
        if (length == 0) {
            return;
        }
        // The box is emptied before the builder shrinks, using the length read above to find the
        // last digit.
        digitViews[length - 1].setText("");
        inputBuilder.deleteCharAt(inputBuilder.length() - 1);
    }

}
