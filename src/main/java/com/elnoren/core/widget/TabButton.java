package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A tab of a TabHost. Its item id is its view id; a click asks the host to select it. The host
 * selects a button marked defaultSelected when it is inflated.
 */
public class TabButton extends Button {

    public boolean defaultSelected;

    public TabButton(Context context) {
        super(context);
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getItemId() {
        return getId();
    }

    @Override
    public boolean performClick() {
        if (getParent() instanceof TabHost) {
            ((TabHost) getParent()).requestSelectTab(getItemId(), this);
        }
        return super.performClick();
    }
}
