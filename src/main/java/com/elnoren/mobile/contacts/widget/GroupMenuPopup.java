/*
 * Builds a dropdown menu whose entries are string resource ids, and reports a tap by its row
 * position to a single callback. setLabels swaps the id array read by the adapter. The adapter is
 * never notified, so the array should be set before createPopup. Unlike the sibling popups, every
 * tap dismisses the window, whether or not a listener is set.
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

public class GroupMenuPopup {

	private OnMenuItemClickListener listener;
	/**
	 * Each value is passed to TextView.setText(int), so each must be a valid string resource id;
	 * the default list has three entries.
	 */
	private int[] labels = { R.string.pcenter_new_grrop,
			R.string.pcenter_pl_edits, R.string.pcenter_message_ranks };

	public void setLabels(int[] labels) {
		this.labels = labels;
	}

	@SuppressWarnings("deprecation")
	public PopupWindow createPopup(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.note_popupwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				DisplayUtils.dp2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);

		// Setup menu items
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(new GroupMenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					// The position is passed as menuId: tapping the first row gives 0 and the
					// third gives 2, matching the order in labels.
					listener.onMenuItemClick(position);
				}
				// Dismissing outside the null check closes the menu even when no listener is
				// registered.
				popupWindow.dismiss();
			}
		});

		// An empty background plus outside-touchable lets taps outside close the popup, and
		// focusable routes key events such as back to it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	/**
	 * getCount and getView read the outer labels field on each call, so they use whatever array
	 * was last set.
	 */
	private class GroupMenuAdapter extends BaseAdapter {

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
	 * Read at tap time, so it can be set after createPopup.
	 */
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	public static interface OnMenuItemClickListener {
		void onMenuItemClick(int menuId);
	}
}
