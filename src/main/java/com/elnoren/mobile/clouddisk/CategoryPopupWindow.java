/*
 * Shows a full-screen popup holding a grid of category labels just below a given view, with the
 * current category's icon drawn in its selected form. show builds the grid and a fresh PopupWindow
 * on each call, and stores it in the field that dismiss, isShowing and the click handlers use, so
 * these act on the popup from the latest show. A tap on a grid cell passes the label and the
 * adapter to the option listener without closing the popup, while a tap on the dim area around the
 * grid closes it. Every close, however caused, reaches onDismiss and then the dismiss callback.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;

public class CategoryPopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener{
	
	/**
	 * Replaced on each show call and null until the first call that has options, which is why
	 * dismiss and isShowing check for null.
	 */
	private PopupWindow popupWindow;
	private OptionSelectedListener optionListener;
	private DismissCallback dismissCallback;
	
	/**
	 * Does nothing when options is null or empty, leaving any earlier popup and this field
	 * unchanged.
	 */
	public void show(Context context,View pivotView,ArrayList<String> options,String selectedOption) {
		if (options == null || options.isEmpty())
			return;
		View contentView = LayoutInflater.from(context)
				.inflate(R.layout.pw_category_options_panel, null);
		// The inflated root fills the window, so a tap outside the grid cells lands here and
		// closes the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		GridView gridView = (GridView) contentView.findViewById(R.id.gv_panel);
		final CategoryOptionAdapter adapter = new CategoryOptionAdapter(context, selectedOption, options);
		gridView.setAdapter(adapter);
		// The listener decides what to do with the choice; the popup stays open unless it calls
		// dismiss.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String label = adapter.getItem(position);
				if (optionListener != null) {
					optionListener.onOptionSelected(label,adapter);
				}
			}
		});

		int windowHeight, windowWidth;
		windowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		windowHeight= ViewGroup.LayoutParams.MATCH_PARENT;
		// Full-screen and focusable, so it takes key and back presses, and the semi-transparent
		// background dims the screen beneath the grid.
		popupWindow = new PopupWindow(contentView,windowWidth , windowHeight, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);

		// Below Android N the popup hangs from pivotView as a drop-down; from N on it is placed at
		// an explicit screen y, the bottom edge of pivotView.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			popupWindow.showAsDropDown(pivotView, 0, 0);
		} else {

			int[] location = new int[2];
			pivotView.getLocationOnScreen(location);
			// For example, pivotView at screen y 200 with height 120 gives y 320.
			int y = location[1] + pivotView.getHeight();
			// From N_MR1 the height is cut to the space left under pivotView: with a 1920-pixel
			// display and y 320 it becomes 1600, so the window ends at the screen bottom.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				int screenHeight = wm.getDefaultDisplay().getHeight();
				popupWindow.setHeight(screenHeight - y);
			}
			popupWindow.showAtLocation(

					pivotView,
					Gravity.NO_GRAVITY, 0, y);
		}
		// Registers the popup with the app-wide DialogManager once it is on screen.
		DialogManager.getInstance().add(popupWindow);
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (popupWindow != null)
			return popupWindow.isShowing();
		return false;
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_dismiss:
				popupWindow.dismiss();
				break;
		}
	}

	/**
	 * Called by PopupWindow for every close, whether from a tap, a back press or dismiss().
	 */
	@Override
	public void onDismiss() {
		if (dismissCallback != null)
			dismissCallback.onDismissed();
	}
	
	public interface ItemClickCallback {
		public void onItemClick3(View itemView, int type);
	}
	
	public interface DismissCallback {
		public void onDismissed();
	}
	
	public interface OptionSelectedListener {
		public void onOptionSelected(String label, CategoryOptionAdapter optionAdapter);
	}
	
	public void setOptionListener(OptionSelectedListener listener) {
		this.optionListener = listener;
	}
	
	public void setDismissCallback(DismissCallback callback) {
		this.dismissCallback = callback;
	}
	
	/**
	 * Grid adapter whose selectedOption is fixed when it is built; moving the highlight needs a
	 * new adapter or a change to that field before the grid redraws.
	 */
	public static class CategoryOptionAdapter extends ArrayAdapter<String> {

		String selectedOption;
		Context context;
		LayoutInflater inflater;
		ArrayList<String> options;

		public CategoryOptionAdapter(Context context, String selectedOption, ArrayList<String> resId) {
			super(context, R.layout.item_resource_selector_option, resId);
			this.selectedOption = selectedOption;
			this.options = resId;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its holder, so only the label and icon are rebound for each
			// position.
			OptionViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_category_option, null);
				holder = new OptionViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tv_option);
				convertView.setTag(holder);
			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}
			bindIcon(holder,getItem(position));
			return convertView;
		}

		/**
		 * Matches the label against each category string resource and, on a match, sets the top
		 * drawable to the selected form when selectedOption is that same category and to the
		 * unselected form otherwise. Labels that match no category get only their text set.
		 */
		private void bindIcon(OptionViewHolder holder,String label) {

			if (StringUtils3.isEqual(label, context.getString(R.string.cloud_category_document))) {
				if (StringUtils3.isEqual(selectedOption, context.getString(R.string.cloud_category_document))) {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_document_select,0,0);
				} else {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_document_un_select,0,0);
				}
			} else if (StringUtils3.isEqual(label, context.getString(R.string.cloud_category_all))) {
				if (StringUtils3.isEqual(selectedOption, context.getString(R.string.cloud_category_all))) {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_all_select,0,0);
				} else {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_all_un_select,0,0);
				}
			} else if (StringUtils3.isEqual(label, context.getString(R.string.cloud_category_image))) {
				if (StringUtils3.isEqual(selectedOption, context.getString(R.string.cloud_category_image))) {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_img_select,0,0);
				} else {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_img_un_select,0,0);
				}
			} else if (StringUtils3.isEqual(label, context.getString(R.string.cloud_category_music))) {
				if (StringUtils3.isEqual(selectedOption, context.getString(R.string.cloud_category_music))) {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_music_select,0,0);
				} else {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_music_un_select,0,0);
				}
			} else if (StringUtils3.isEqual(label, context.getString(R.string.cloud_category_video))) {
				if (StringUtils3.isEqual(selectedOption, context.getString(R.string.cloud_category_video))) {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_img_select,0,0);
				} else {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_img_un_select,0,0);
				}
			} else if (StringUtils3.isEqual(label, context.getString(R.string.cloud_category_other))) {
				if (StringUtils3.isEqual(selectedOption, context.getString(R.string.cloud_category_other))) {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_other_select,0,0);
				} else {
					holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_other_un_select,0,0);
				}
			}
			holder.label.setText(label);
		}

		static class OptionViewHolder {
			TextView label;
		}
	}
	
	
}
