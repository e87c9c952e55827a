/*
 * A bar that inflates its reply-count layout once in init, at full width, and fills the count
 * label through setCount. Every constructor calls init, so countText exists before setCount can
 * run.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class ReplyCountBar extends LinearLayout {


    private View barView;
    private TextView countText;

    public ReplyCountBar(Context context) {
        super(context);
        init(context);
    }

    public ReplyCountBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ReplyCountBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        barView = LayoutInflater.from(context).inflate(R.layout.widget_myreply_bar, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        countText = (TextView) barView.findViewById(R.id.tvCount);
        addView(barView, lp);
    }

    public void setCount(int count) {
        // A zero or negative count clears the label; a positive count shows as a plain number, for
        // example 7 shows "7".
        if (count <= 0) {
            countText.setText("");
        } else {
            countText.setText(count + "");
        }
    }
}
