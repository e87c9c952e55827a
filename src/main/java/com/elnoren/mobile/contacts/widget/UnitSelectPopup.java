/*
 * Shows a full-screen popup that lists the entries from ContactResIds.basicIconIds and marks the
 * one at selectedIndex. Tapping a different entry reports its position to the listener and closes
 * the popup. Tapping the marked entry does nothing. A separate click view inside the layout closes
 * the popup when tapped. selectedIndex is fixed at construction, so a new instance is needed to
 * show a different selection.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactResIds;

public class UnitSelectPopup {
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById calls.
	 */
	class UnitViewHolder {
		public View rootView;
		public TextView nameView;
		public ImageView selectIcon;
		public ImageView deleteIcon;
	}

	protected class UnitAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return units.length;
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
			UnitViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.unit_sub_list_item, null);

				holder = new UnitViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tvUnitName);
				holder.selectIcon = (ImageView) convertView
						.findViewById(R.id.ivSelect);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.ivUnitDel);
				holder.rootView = convertView.findViewById(R.id.itemView);
				convertView.setTag(holder);
			} else {
				holder = (UnitViewHolder) convertView.getTag();
			}

			// Each units value goes to setText(int), so it must resolve to a string resource.
			holder.nameView.setText(units[position]);
			// The selected row gets an opaque blue text and the check icon; every other row gets
			// opaque dark gray text with the icon hidden.
			if (position == selectedIndex) {
				holder.nameView.setTextColor(0xff0099ff);
				holder.selectIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setTextColor(0xff333333);
				holder.selectIcon.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	/**
	 * The shared array from ContactResIds is referenced, not copied.
	 */
	protected int[] units = ContactResIds.basicIconIds;
	private int selectedIndex = 0;

	private OnUnitSelectListener listener;

	public void setListener(OnUnitSelectListener listener) {
		this.listener = listener;
	}

	public UnitSelectPopup(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@SuppressWarnings("deprecation")
	public PopupWindow createPopup(Context context) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.unit_sub_listview, null);
		// The popup covers the whole window, so outside touches rarely reach anything, and the
		// click view below is what closes it.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ListView listView = (ListView) contentView.findViewById(R.id.lvUnit);
		// The wait spinner is hidden because the list is filled at once from the in-memory array.
		contentView.findViewById(R.id.pbWait).setVisibility(View.GONE);

		// To help close showing popup window when click outside window
		View clickView = contentView.findViewById(R.id.viewClick);
		clickView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Setup unit items
		listView.setAdapter(new UnitAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the current entry returns before dismissing, so the popup stays open.
				if (selectedIndex == position) {
					return;
				}

				if (listener != null) {
					// The position is passed as selectedUnitId, so it indexes into units.
					listener.onUnitSelected(position);
				}
				popupWindow.dismiss();
			}
		});

		// An empty background with outside-touchable and focusable lets outside taps and the back
		// key close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		return popupWindow;
	}

	public static interface OnUnitSelectListener {
		void onUnitSelected(int selectedUnitId);
	}
}
