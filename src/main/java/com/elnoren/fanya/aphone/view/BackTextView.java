/*
 * A text view that puts a white back-arrow drawable at its left edge and uses white text, both
 * applied once in its only constructor.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.gartetor.core.R;

public class BackTextView extends IconTextView {

    public BackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_white, 0, 0, 0);
        setTextColor(Color.WHITE);
    }

}
