package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Menu of the sources a file can come from: my cloud disk, the web cloud resources and the local
 * files, shown below an anchor view. The choice goes to the CloudDiskMenuListener set at the time
 * of the tap.
 */
public class CloudDiskPopupHelper {

	private Activity activity;
	private View anchorView;
	private PopupWindow popupWindow;
	private CloudDiskMenuListener menuListener;
	private boolean enabled = true;
	private boolean selectMode;
	private int mode;

	public CloudDiskPopupHelper(Activity activity, View anchorView) {
		this.activity = activity;
		this.anchorView = anchorView;
	}

	/** A disabled helper shows nothing. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The caller's mode (how it uses the chosen files); kept for the caller. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** True when the menu picks files to hand back rather than to open them. */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setListener(CloudDiskMenuListener listener) {
		this.menuListener = listener;
	}

	public void setMenuListener(CloudDiskMenuListener listener) {
		this.menuListener = listener;
	}

	public void show() {
		if (!enabled || activity.isFinishing()) {
			return;
		}
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(Color.WHITE);
		addItem(contentView, "我的云盘", 0);
		addItem(contentView, "网络云盘", 1);
		addItem(contentView, "本地文件", 2);

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
		popupWindow.setOutsideTouchable(true);
		if (anchorView != null) {
			popupWindow.showAsDropDown(anchorView, 0, 0);
		} else {
			popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	private void addItem(LinearLayout parent, String label, final int item) {
		View itemView = LayoutInflater.from(activity).inflate(R.layout.item_category_option, parent, false);
		TextView optionView = (TextView) itemView.findViewById(R.id.tv_option);
		optionView.setText(label);
		optionView.setGravity(Gravity.CENTER);
		int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
		optionView.setPadding(0, padding, 0, padding);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (menuListener == null) {
					return;
				}
				if (item == 0) {
					menuListener.onMyCloudClick();
				} else if (item == 1) {
					menuListener.onWebCloudClick();
				} else {
					menuListener.onLocalFileClick();
				}
			}
		});
		parent.addView(itemView);
	}
}
