/*
 * Contact list adapter that adds to each ContactListAdapter row the person's insert time,
 * formatted by TimeFormatUtil, or hides the time view when there is none.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.ContactListAdapter;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.mobile.util.TimeFormatUtil;

import java.util.List;

public class NoteFriendAdapter extends ContactListAdapter {

    public NoteFriendAdapter(Context mContext, List persons) {
        super(mContext, persons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        FriendItemView friendView = (FriendItemView) convertView;
        ContactPersonInfo person = getPerson(position);
        // An insert time of 0 means none; both branches set visibility so that a recycled row that
        // showed a time is hidden again for a person without one.
        if (person.getInsertTime() == 0) {
            friendView.timeView.setVisibility(View.GONE);
        } else {
            friendView.timeView.setVisibility(View.VISIBLE);
            friendView.timeView.setText(TimeFormatUtil.formatDateTime(person.getInsertTime()));
        }
        return convertView;
    }
}
