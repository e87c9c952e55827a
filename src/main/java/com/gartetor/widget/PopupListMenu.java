package com.gartetor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartetor.util.DisplayUtils;

import java.util.List;

/**
 * A small popup list of texts shown below an anchor view; a tap on a row tells the
 * OnItemClickListener which text was tapped. The popup closes on a tap outside it or on dismiss.
 */
public class PopupListMenu {

	public interface OnItemClickListener {
		void onItemClick(String item);
	}

	private PopupWindow popup;
	private OnItemClickListener onItemClickListener;

	public void setItems(Context context, final List<String> items) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(items.get(position));
				}
			}
		});
		// 140 dp wide, as high as its rows.
		popup = new PopupWindow(listView, DisplayUtils.dp2px(context, 140), ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/** Shows the menu below anchor, aligned to its side as gravity says (Gravity.RIGHT: right edges). */
	public void show(View anchor, int gravity) {
		popup.showAsDropDown(anchor, 0, 0, gravity);
	}

	public void dismiss() {
		popup.dismiss();
	}
}
