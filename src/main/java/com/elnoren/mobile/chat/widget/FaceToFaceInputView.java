/*
 * Shows a row of four digit cells and keeps the typed text in a StringBuilder that mirrors them.
 * append writes into the cell whose index is the builder's current length and reports when all
 * cells are full. deleteLast blanks the last filled cell and removes the last character, and clear
 * resets both. The builder length and the count of filled cells stay equal only while each append
 * passes exactly one character.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.util.DisplayUtils;

public class FaceToFaceInputView extends LinearLayout {
    /**
     * Sets both the number of cells built and the length at which append reports the input as
     * complete.
     */
    public static final int MAX_LENGTH = 4;
    private static final int STEP = 1;

    private StringBuilder inputBuilder = new StringBuilder();
    private TextView[] digitViews = new TextView[MAX_LENGTH];

    public FaceToFaceInputView(Context context) {
        super(context);
        initViews();
    }

    public FaceToFaceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DisplayUtils.dp2px(getContext(), 28),
                DisplayUtils.dp2px(getContext(), 50));
        for (int i = 0; i < MAX_LENGTH; i++) {
            FaceToFaceTextView textView = new FaceToFaceTextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(36);
            textView.setTextColor(0xff0099ff);
            setCellText(textView, "");
            // Every cell after the first gets a 7dp left gap. Each cell receives its own copy of
            // params, so the margin set on the template stays for all later cells only.
            if (i > 0) {
                params.leftMargin = DisplayUtils.dp2px(getContext(), 7);
            }
            addView(textView, new LinearLayout.LayoutParams(params));
            digitViews[i] = textView;
        }
    }

    public String getInputText() {
        return inputBuilder.toString();
    }

    public void clear() {
        inputBuilder = new StringBuilder();
        for (TextView tv : digitViews) {
            tv.setText("");
        }
    }

    /**
     * append, deleteLast and initViews write cells through this method, while clear calls setText
     * directly.
     */
    public void setCellText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * 添加内容
     *
     * @param text 内容
     * @return 输入是否完成
     */
    public boolean append(String text) {
        // The current length doubles as the target cell index. With "12" typed, size is 2, so the
        // text goes into the third cell and the call returns false. The fourth append returns
        // true, and any later append returns true without changing anything.
        int size = inputBuilder.length();
        if (size == MAX_LENGTH) {
            return true;
        }
        inputBuilder.append(text);
        setCellText(digitViews[size], text);
        return inputBuilder.length() == MAX_LENGTH;
    }

    public void deleteLast() {
        int size = inputBuilder.length();
        if (size == 0) {
            return;
        }
        // size - STEP is the index of the last filled cell. With "123" typed, the third cell is
        // blanked and '3' is removed. Empty input returns early, so index -1 is never reached.
        setCellText(digitViews[size - STEP], "");
        inputBuilder.deleteCharAt(inputBuilder.length() - STEP);
    }


}
