package com.elnoren.fanya.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Row area that shows a course member's petals in a member list; the member list keeps it hidden
 * so far, so it has no content of its own yet.
 */
public class ViewMoocPetal extends LinearLayout {

    public ViewMoocPetal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
