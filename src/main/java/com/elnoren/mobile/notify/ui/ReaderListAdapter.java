/*
 * Shows each contact row as the base contact list does and adds the time the person read the
 * notice.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ui.ContactListAdapter;
import com.elnoren.mobile.contacts.widget.FriendItemView;
import com.elnoren.mobile.util.TimeFormatUtil;

import java.util.List;

public class ReaderListAdapter extends ContactListAdapter {
	public ReaderListAdapter(Context context, List<ContactPersonInfo> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		FriendItemView itemView = (FriendItemView)view;
		ContactPersonInfo personInfo = getPerson(position);
		
		// A time of 0 hides the time view. Both branches set visibility because rows are recycled
		// and could otherwise still show a previous person's time.
		if(personInfo.getReaderTime() == 0){
			itemView.timeView.setVisibility(View.GONE);
		}else{
			itemView.timeView.setVisibility(View.VISIBLE);
			itemView.timeView.setText(TimeFormatUtil.formatDateTime(personInfo.getReaderTime()));
		}
		return view;
	}
	

}
