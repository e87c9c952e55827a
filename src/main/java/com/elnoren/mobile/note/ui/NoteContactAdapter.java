/*
 * Friend list adapter that keeps FriendListAdapter's rows but hides each row's attention view.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.FriendListAdapter;
import com.elnoren.mobile.contacts.widget.FriendItemView;

public class NoteContactAdapter extends FriendListAdapter {

    public NoteContactAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected View getItemView(ContactPersonInfo person, View convertView) {
        convertView = super.getItemView(person, convertView);
        FriendItemView friendView = (FriendItemView) convertView;
        // Hidden on every bind, so new and recycled rows alike come out without it.
        friendView.attentionView.setVisibility(View.GONE);
        return convertView;
    }


}
