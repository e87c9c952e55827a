/*
 * Header bar for the shared-notes list. It inflates its layout into itself and exposes the count
 * label, which starts hidden until a caller sets its text and shows it.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class NoteShareHeaderView extends LinearLayout {
    public TextView countView;
    public NoteShareHeaderView(Context context) {
        super(context);
        initView();
    }

    public NoteShareHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this, so countView is set whichever one is used.
     */
    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_share_header, this);
        countView = (TextView)findViewById(R.id.tv_num_count);
        countView.setVisibility(View.GONE);
    }
}
