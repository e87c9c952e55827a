package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

/**
 * Person row of the follow-list editing screen: a check box for picking, the head portrait, the
 * name (the remark name when there is one) and the unit, and an extra view at the end.
 */
public class FriendItemSortView extends LinearLayout {

    public CheckBox checkBox;
    public ImageView iconView;
    public TextView nameView;
    public TextView unitView;
    public View extraView;
    private ContactPersonInfo personInfo;

    public FriendItemSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nameView = (TextView) findViewById(R.id.tv_name);
        unitView = (TextView) findViewById(R.id.tv_unit);
        extraView = findViewById(R.id.ivRightArrow);
        // The row handles the tap, so the check box only shows the state.
        checkBox.setClickable(false);
    }

    /**
     * @param bNOName true: no unit line under the name
     */
    public void bindPersonInfo(ContactPersonInfo personInfo, boolean bNOName) {
        this.personInfo = personInfo;
        nameView.setText(ContactManager.getInstance(getContext())
                .getDisplayName(personInfo.getUid() + "", personInfo.getShowName()));
        if (bNOName || StringUtils3.isEmpty(personInfo.getSchoolname())) {
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setText(personInfo.getSchoolname());
            unitView.setVisibility(View.VISIBLE);
        }
        ActivityUtils.loadImage(getContext(), personInfo.getPic(), iconView, R.drawable.icon_user_head_portrait);
    }
}
