/*
 * Builds a dropdown menu with one or three entries, chosen once at construction by simpleMode. The
 * constructor loads the first label from resources, keeps the other two as literals and points
 * labels at the chosen array. createPopup inflates the shared popup layout with an adapter over
 * labels. Taps at rows 0, 1 and 2 map to the three listener callbacks. In simple mode only row 0
 * exists, so only onSortByUsage can fire.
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

public class RankMenuPopup {
	/**
	 * Used only by the constructor to pick labels; changing it later has no effect.
	 */
	private boolean simpleMode = false;

	public static interface OnRankMenuListener {
		void onSortByUsage();

		void onOneKeyGroupChat();

		void onOneKeyGroup();
	}

	/**
	 * These initial arrays are replaced in the constructor; only the entries after the first keep
	 * their literal text.
	 */
	private String[] fullLabels = { "使用排序", "一键群聊", "一键成组" };
	private String[] simpleLabels = { "使用排序" };
	private String[] labels;

	private Context context;

	/**
	 * The context is used here only for the resource lookup; createPopup inflates with the context
	 * passed to it.
	 */
	public RankMenuPopup(boolean simpleMode, Context context) {
		this.simpleMode = simpleMode;
		this.context = context;
		fullLabels = new String[] {
				this.context.getString(R.string.pcenter_contents_ApplicationRanks),
				"一键群聊", "一键成组" };
		simpleLabels = new String[] { this.context
				.getString(R.string.pcenter_contents_ApplicationRanks) };
		// Simple mode gives one entry and full mode gives three, so getCount returns 1 or 3.
		if (simpleMode) {
			labels = simpleLabels;
		} else {
			labels = fullLabels;
		}
	}

	@SuppressWarnings("deprecation")
	public PopupWindow createPopup(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.note_popupwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				DisplayUtils.dp2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT);

		// Setup menu items
		ListView listView = (ListView) contentView.findViewById(R.id.listView);
		listView.setAdapter(new RankMenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no listener, a tap does nothing and the menu stays open.
				if (listener != null) {
					// Positions follow label order: 0 sorts by usage, 1 starts the group chat, 2
					// forms the group.
					if (position == 0) {
						listener.onSortByUsage();
						popupWindow.dismiss();
					} else if (position == 1) {
						listener.onOneKeyGroupChat();
						popupWindow.dismiss();
					} else if (position == 2) {
						listener.onOneKeyGroup();
						popupWindow.dismiss();
					}
				}
			}
		});

		// An empty background plus outside-touchable lets outside taps close the menu, and
		// focusable gives it key events such as back.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	/**
	 * getItem and getItemId are placeholders because the click handler uses only the position.
	 */
	private class RankMenuAdapter extends BaseAdapter {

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
	 * Read when a row is tapped, so it may be set after createPopup.
	 */
	private OnRankMenuListener listener;

	public void setListener(OnRankMenuListener listener) {
		this.listener = listener;
	}
}
