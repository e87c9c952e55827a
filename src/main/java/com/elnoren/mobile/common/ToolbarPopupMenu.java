/*
 * Popup menu of text items shown near an anchor view. build must run first: it inflates the popup,
 * adds one row per string and creates the PopupWindow that getPopupWindow, showAbove and showSmart
 * use. A tap on a row hands the popup and the row's text to the listener, which is left to dismiss
 * the popup. showAbove always centers the popup over the anchor, while showSmart picks above,
 * below or screen center from the room available.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;

import java.util.List;

public class ToolbarPopupMenu {
	private PopupWindow popupWindow;

	public ToolbarPopupMenu() {
		
	}
	
	public ToolbarPopupMenu build(Context context, List<String> items, final OnItemClickListener listener) {
		View root = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1_group, null);
		// The layout's own btn is hidden; only the rows added below are shown.
		root.findViewById(R.id.btn).setVisibility(View.GONE);
		LinearLayout container = (LinearLayout) root.findViewById(R.id.llItems);
		popupWindow = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// A transparent background together with outside touches lets a tap outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < items.size(); i++) {
			View v = inflater.inflate(R.layout.pw_toolbar_item, null);
			// The first row hides its divider, so dividers appear only between rows.
			if (i == 0) {
				v.findViewById(R.id.show_divler).setVisibility(View.GONE);
			}
			TextView btn = (TextView) v.findViewById(R.id.btn1);
			final String text = items.get(i);
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// Passes the popupWindow field; nothing here dismisses it.
						listener.onItemClick(popupWindow, text);
					}
				}
			});
			container.addView(v);
		}
		return this;
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}
	
	public void showAbove(View anchor) {
		View v = popupWindow.getContentView();
		
		// The content is measured without constraints because it has not been laid out yet, which
		// gives its natural size.
		int v_widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int v_heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		v.measure(v_widthSpec, v_heightSpec);
		
		int w = v.getMeasuredWidth();
		int h =v.getMeasuredHeight(); 
		// Centers the popup horizontally: a 300 wide anchor and a 200 wide popup give 50; a popup
		// wider than the anchor gives a negative shift.
		int off_x = (anchor.getWidth() - w)/2;
		// showAsDropDown offsets from the anchor's bottom edge, so moving up by the anchor height
		// plus the popup height puts the popup's bottom at the anchor's top: an anchor 100 high
		// and a popup 80 high give -180.
		int off_y = -(anchor.getHeight() + h);
		popupWindow.showAsDropDown(anchor, off_x, off_y);
	}
	
	public void showSmart(View anchor) {
		View v = popupWindow.getContentView();
		
		int v_widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int v_heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rlContent);
		v.measure(v_widthSpec, v_heightSpec);
		
		int w = v.getMeasuredWidth();
		int h =v.getMeasuredHeight(); 
		int off_x = (anchor.getWidth() - w)/2;
		int off_y = -(anchor.getHeight() + h);
		
		// Unlike showAbove, this never shifts a popup wider than the anchor left past the anchor's
		// left edge.
		if (off_x < 0) {
			off_x = 0;
		}
		
		int y = getScreenY(anchor);
		int statusHeight = ActivityUtils.getStatusBarHeight(anchor.getContext());
		// Minimum top for the popup: the status bar height, or 60 when that lookup returns -1.
		int minToolTopY = statusHeight == -1 ? 60 : statusHeight;
		int screenHeight = DisplayUtils.getScreenHeight(anchor.getContext());
		int toolH = anchor.getMeasuredHeight();
		// not enough room above the anchor: show below it, or centered if that does not fit either
		if (y - h < minToolTopY) {
			// With a status bar of 50, an anchor top at 100 and a popup 80 high, 100 - 80 = 20 is
			// under 50. On a 1920 high screen with a 100 high anchor, 1920 - 100 - 100 = 1720
			// exceeds 80, so the popup drops below.
			if (screenHeight - toolH - y > h) {
				// The below case swaps in a different background when the content has rlContent;
				// offset 0 places the popup right under the anchor's bottom.
				if (rl != null) {
					rl.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
				}
				popupWindow.showAsDropDown(anchor, off_x, 0);
			} else {
				// Centered vertically in the anchor's window; off_x is then measured from the
				// window's left edge, not the anchor's.
				popupWindow.showAtLocation(anchor, Gravity.CENTER_VERTICAL, off_x, 0);
			}
		} else {
			popupWindow.showAsDropDown(anchor, off_x, off_y);
		}
	}
	
	/**
	 * Top edge of the anchor in screen coordinates; index 1 of the location array is y.
	 */
	private int getScreenY(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		return location[1];
	}
	
	/**
	 * Receives the popup and the tapped row's text.
	 */
	public interface OnItemClickListener {
		public void onItemClick(PopupWindow popupWindow, String text);
	}
}
