/*
 * Builds a small dropdown menu as a PopupWindow with two entries, and reports taps on them to one
 * listener. createPopup first loads both labels from string resources. It then inflates the shared
 * popup layout and attaches an adapter that reads the outer labels array, plus a click handler
 * that maps row 0 to onNewGroup and row 1 to onAddMember. The listener is read at tap time, so
 * setListener may be called before or after createPopup.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

public class ContactMenuPopup {
	public static interface OnContactMenuListener {
		void onNewGroup();

		void onAddMember();
	}

	/**
	 * Initial values only: createPopup replaces them with resource strings before it builds the
	 * adapter, so the adapter never reads these.
	 */
	private String[] labels = { "新建分组", "添加个人" };

	@SuppressWarnings("deprecation")
	public PopupWindow createPopup(Context context) {
		labels = new String[] {
				context.getString(R.string.pcenter_contents_NewDepartment),
				context.getString(R.string.myfriend_addmember) };
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.note_popupwindow, null);
		// The width is fixed at 112dp, converted to pixels for the current screen density, and the
		// height wraps the list.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				DisplayUtils.dp2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);

		// Setup menu items
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(new ContactMenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener, a tap neither calls back nor dismisses, so the window stays
				// open until it is closed some other way.
				if (listener != null) {
					if (position == 0) {
						listener.onNewGroup();
						popupWindow.dismiss();
					} else if (position == 1) {
						listener.onAddMember();
						popupWindow.dismiss();
					}
				}
			}
		});

		// An empty background drawable together with outside-touchable lets a touch outside the
		// window close it, and focusable lets the window take key input such as back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	/**
	 * getItem and getItemId return placeholders because the click handler uses only the row
	 * position.
	 */
	private class ContactMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only its text is reset for the new position.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.note_popupwindow_item, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.tv_item);
			tv.setText(labels[position]);

			return convertView;
		}
	}

	/**
	 * Read at tap time by the click handler, not copied when the popup is created.
	 */
	private OnContactMenuListener listener;

	public void setListener(OnContactMenuListener listener) {
		this.listener = listener;
	}
}
