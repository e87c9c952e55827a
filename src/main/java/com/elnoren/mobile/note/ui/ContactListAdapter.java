/*
 * Backs a ListView that mixes group rows and person rows in one list of Parcelable items, picking
 * each row's layout from the item's runtime type. Person rows show a checkbox that is ticked when
 * the person's uid matches an entry in the separate persons list. Callers set items for what is
 * shown and persons for what is checked, then call notifyDataSetChanged. Mode 9 makes group rows
 * show a sort view in place of the count and arrow.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.widget.FriendItemSortView;
import com.elnoren.mobile.contacts.widget.PersonGroupItemView;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {

	private List<Parcelable> items;
	private LayoutInflater inflater;
	/**
	 * Only the value 9 changes rendering; the default 0 and any other value give the normal group
	 * row.
	 */
	private int mode = 0;
	private List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
	private Context context;

	public ContactListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		items = new ArrayList<Parcelable>();
	}

	public ContactListAdapter(Context context, int mode) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		items = new ArrayList<Parcelable>();
		this.mode = mode;
	}

	/**
	 * Replaces the list reference without notifying, so the caller must call notifyDataSetChanged
	 * for the list to redraw.
	 */
	public void setItems(List<Parcelable> items) {
		this.items = items;
	}

	public List<ContactPersonInfo> getPersons() {
		return persons;
	}

	/**
	 * This list only drives checkbox state; passing null leaves every person unchecked, because
	 * isPersonChecked then returns false.
	 */
	public void setPersons(List<ContactPersonInfo> persons) {
		this.persons = persons;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = getItem(position);

		if (object instanceof PersonGroup) {
			//组
			PersonGroupItemView groupView = null;
			// A recycled view is reused only if it is already a group row, since person and group
			// rows share one list. A fresh inflate relies on the layout's root being a
			// PersonGroupItemView for the cast.
			if (convertView == null || !(convertView instanceof PersonGroupItemView)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_person_group_item, null);
				groupView = (PersonGroupItemView) convertView;
			} else {
				groupView = (PersonGroupItemView) convertView;
			}
			PersonGroup group = (PersonGroup) object;
			groupView.setPersonInfo(group);			
			groupView.nameView.setText(group.getName());
			// The count shows only when positive: a count of 3 gives "3", while 0 or below gives
			// empty text.
			groupView.countView.setText(group.getCnt() > 0 ? group.getCnt() + "" : "");
			if (mode == 9) {
				groupView.sortView.setVisibility(View.VISIBLE);
				groupView.countView.setVisibility(View.GONE);
				groupView.arrowView.setVisibility(View.GONE);
			} else {
				groupView.sortView.setVisibility(View.GONE);
			}
			return groupView;
		} else if (object instanceof ContactPersonInfo) {
			//人
			FriendItemSortView personView = null;
			if (convertView == null || !(convertView instanceof FriendItemSortView)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_sort_myfriends_item, null);
				personView = (FriendItemSortView) convertView;
			} else {
				personView = (FriendItemSortView) convertView;
			}
			ContactPersonInfo person = (ContactPersonInfo) object;
			personView.bindPersonInfo(person,true);
			personView.checkBox.setVisibility(View.VISIBLE);
			personView.extraView.setVisibility(View.GONE);
			// The checkbox is set in both directions because a recycled row keeps the checked
			// state of whatever it showed before.
			boolean isChecked = isPersonChecked(person.getUid());
			if(isChecked) {
				personView.checkBox.setChecked(true);
			} else {
				personView.checkBox.setChecked(false);
			}
			return personView;
		}
		
		// An item of neither type falls through and returns convertView unchanged, which may be
		// null.
		return convertView;
		
	}

	/**
	 * Linear scan comparing uids with equals, so each person row costs one pass over persons. A
	 * null or empty uid never matches.
	 */
	protected boolean isPersonChecked(String uid) {
		if (TextUtils.isEmpty(uid) || persons == null) {
			return false;
		}
		for (ContactPersonInfo cpi : persons) {
			if (uid.equals(cpi.getUid())) {
				return true;
			}
		}
		return false;
	}

	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
