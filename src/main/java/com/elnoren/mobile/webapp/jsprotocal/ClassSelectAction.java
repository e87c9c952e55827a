/*
 * Shows a class picker row above a web page for the CLIENT_TEACHER_OPEN_WORKOREXAM call. setView
 * must run first to bind the row, label, arrow and divider views. handleCall then parses the class
 * list and selects its first entry. Tapping the row drops a popup list below the divider, and
 * picking a class updates the label and opens that class's web URL in the same WebClient.
 * selectedClazz is shared by the label, the item click handler and the adapter's highlight, and
 * the popup is built once and reused.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClazzInfo;
import com.elnoren.mobile.webapp.ApiInfo;
import com.elnoren.mobile.webapp.WebAppJsonParser;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

@ApiInfo(name = "CLIENT_TEACHER_OPEN_WORKOREXAM")
public class ClassSelectAction extends BaseJsProtocalExecutor {

	public ClassSelectAction(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	private RelativeLayout classRow;
	private TextView classText;
	/**
	 * The list parsed by the last handleCall. The adapter and the item click handler read this
	 * field live, so popup positions index straight into it.
	 */
	private ArrayList<ClazzInfo> clazzList;
	private PopupWindow classPopup;
	private ImageView arrowIcon;
	private View dividerView;
	/**
	 * The class shown in the label and highlighted in the popup. It starts as the first list entry
	 * and changes on each pick from the popup.
	 */
	private ClazzInfo selectedClazz;

	@Override
	public void setView(View view) {
		// Must be called before handleCall, because loadClazzes uses classRow and classText
		// without null checks.
		super.setView(view);
		classRow = (RelativeLayout) view.findViewById(R.id.rl_class);
		classText = (TextView) view.findViewById(R.id.class_checked);
		arrowIcon = (ImageView) view.findViewById(R.id.iv_select);
		dividerView = view.findViewById(R.id.view_line);
	}

	@Override
	public void handleCall(String jsonData) {
		loadClazzes(jsonData);
	}

	private void loadClazzes(String jsonData) {
		clazzList = WebAppJsonParser.parseClazzList(jsonData);
		// A null or empty parse hides the row and leaves selectedClazz and the click listener as
		// they were.
		if (clazzList == null || clazzList.isEmpty()) {
			classRow.setVisibility(View.GONE);
			return;
		}
		// The first class is preselected without opening its URL; only a pick from the popup
		// navigates.
		selectedClazz = clazzList.get(0);
		classText.setText(selectedClazz.getClazzName());
		classRow.setVisibility(View.VISIBLE);
		classRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup();
			}
		});
		// With a single class there is nothing to choose, so the row is hidden again after being
		// set up. For example, 1 class gives GONE, and 3 classes give VISIBLE with the first class
		// in the label.
		if (clazzList != null && clazzList.size() < 2) {
			classRow.setVisibility(View.GONE);
		} else {
			classRow.setVisibility(View.VISIBLE);
		}
	}

	private void showPopup() {
		// The popup and its adapter are built on the first tap, and later taps reuse them.
		if (classPopup == null) {
			createPopup();
		}
		// Focus lets the popup's list receive key events, which the menu-key listener set in
		// createPopup depends on.
		classPopup.setFocusable(true);
		classPopup.showAsDropDown(dividerView, 0, 0);
		DialogManager.getInstance().register(classPopup);
		// The highlight colour and the up arrow mark the open state; the dismiss listener set in
		// createPopup restores both.
		classText.setTextColor(activity.getResources().getColor(R.color.bg_select_tv));
		arrowIcon.setImageResource(R.drawable.select_up);
		
	}

	private void createPopup() {
		View popView = LayoutInflater.from(activity).inflate(R.layout.popup_class_menu, null);
		ListView popListView = (ListView) popView.findViewById(R.id.lv_menu);
		ClazzMenuAdapter adapter = new ClazzMenuAdapter();
		popListView.setAdapter(adapter);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectedClazz = clazzList.get(position);
                    String className = selectedClazz.getClazzName();
                    classText.setText(className);
					// Dismissing runs the dismiss listener, which resets the label colour and the
					// arrow before the page changes.
					classPopup.dismiss();
					// The class page opens in the current WebClient and reuses the current page
					// title.
					webClient.openUrl(selectedClazz.getClazzWebUrl(), webClient.getWebView().getTitle(), null);
			}
		});
		popListView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The menu key closes an open popup and consumes the event; other keys pass
				// through unhandled.
				if (keyCode == KeyEvent.KEYCODE_MENU && classPopup.isShowing()) {
					classPopup.dismiss();
					return true;
				}
				return false;
			}
		});
		// A full-size window, anchored under the divider by showAsDropDown.
		classPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		classPopup.setOutsideTouchable(true);
		// The background drawable is set together with outside touchability so that touches
		// outside the list close the popup. The colour has a zero alpha byte, so it paints
		// nothing.
		ColorDrawable cd = new ColorDrawable(0x000000);
		classPopup.setBackgroundDrawable(cd);
		classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				classText.setTextColor(activity.getResources().getColor(R.color.bg_tv));
				arrowIcon.setImageResource(R.drawable.select_down);
			}
		});
	}


	/**
	 * Adapter over the live clazzList field. Each row is styled at bind time by comparing it with
	 * selectedClazz.
	 */
	private class ClazzMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clazzList.size();
		}

		@Override
		public Object getItem(int position) {
			return clazzList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Both branches below reset the background and the text colour, so
			// a reused row never keeps an old highlight.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_class_menu, null);
			}

			TextView tvItem = (TextView) convertView.findViewById(R.id.tv_menu_item);
			tvItem.setText(clazzList.get(position).getClazzName());
			// Rows are matched by class id, not by position. Each entry's getClazzID must be
			// non-null, since equals is called on it.
			if (clazzList.get(position).getClazzID().equals(selectedClazz.getClazzID())) {
				tvItem.setBackgroundColor(activity.getResources().getColor(
						R.color.bg_select));
				tvItem.setTextColor(activity.getResources().getColor(
						R.color.bg_select_tv));
			} else {
				tvItem.setBackgroundColor(activity.getResources().getColor(
						R.color.white));
				tvItem.setTextColor(activity.getResources().getColor(
						R.color.bg_tv));
			}
			return convertView;
		}
	}
	
	
	
}
