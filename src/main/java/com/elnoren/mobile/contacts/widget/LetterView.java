/*
 * TextView that shows one given string, right-aligned in small blue 10 sp text with 4 dp vertical
 * and 6 dp right padding, and returns that string through getLetter.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.gartetor.util.DisplayUtils;

public class LetterView extends TextView {
    private String letter;

    public LetterView(Context context, String letter) {
        super(context);
        this.letter = letter;
        configure();
    }

    private void configure() {
        setGravity(Gravity.RIGHT);
        setPadding(0, DisplayUtils.dp2px(getContext(), 4.0F), DisplayUtils.dp2px(getContext(), 6.0F),
                DisplayUtils.dp2px(getContext(), 4.0F));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setText(letter);
        setTextColor(0xff0099ff);
    }

    public String getLetter() {
        return letter;
    }
}
