/*
 * Compound row view that inflates its layout into itself and exposes the label, divider,
 * description and add-member child views as public fields, with setters for the two texts. Both
 * constructors run initViews, so the fields are filled before any setter can be called.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class AddFriendMemberView extends LinearLayout {
    public TextView labelView;
    public View dividerView;
    public TextView descriptionView;
    public View addMemberView;

    public AddFriendMemberView(Context context) {
        super(context);
        initViews();
    }

    public AddFriendMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflating with this view as root attaches the layout's children here, so the findViewById
     * lookups that follow can find them; they must run after the inflate.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_add_friend_member, this);
        addMemberView = findViewById(R.id.add_member);
        labelView = (TextView) findViewById(R.id.tv_label);
        dividerView = findViewById(R.id.v_line_next);
        descriptionView = (TextView) findViewById(R.id.tv_discription);
    }

    public void setLabel(String text) {
        labelView.setText(text);
    }

    public void setDiscription(String text) {
        descriptionView.setText(text);
    }
}
