/*
 * Compound row view that inflates its layout into itself, keeps the add-member, label, divider and
 * icon child views in public fields, and hides the divider on creation.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class AddPersonMemberView extends LinearLayout {
    public ImageView iconView;
    public TextView labelView;
    public View dividerView;
    public View addMemberView;

    public AddPersonMemberView(Context context) {
        super(context);
        initViews();
    }

    public AddPersonMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_add_person_member, this);
        addMemberView = findViewById(R.id.add_member);
        labelView = (TextView) findViewById(R.id.tv_label);
        dividerView = findViewById(R.id.v_line_next);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        // The divider starts hidden; a caller that wants it must make dividerView visible after
        // construction.
        dividerView.setVisibility(View.GONE);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }
}
