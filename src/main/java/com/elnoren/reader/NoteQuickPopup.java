package com.elnoren.reader;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;

/**
 * The popup of the reader's note tools and note list. Mode 1 drops the content down below the
 * anchor (offsetY lower); any other mode places it in the anchor's window at the gravity, margin
 * pixels from the edges. An animation set with setAnimStyle runs on the content each time it
 * shows. The background follows the read mode (0 day, 1 night).
 */
public class NoteQuickPopup extends PopupMenuWindow {
	private final View content;
	private int gravity;
	private int margin;
	private int animStyle;
	private int nightMode;

	public NoteQuickPopup(View anchorView, View content) {
		super(anchorView, content);
		this.content = content;
		setContentView(content);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}

	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setNightMode(int nightMode) {
		this.nightMode = nightMode;
		changeBackground(nightMode);
	}

	/** Day (0) or night (1) background of the popup. */
	public void changeBackground(int readMode) {
		Context context = content.getContext();
		String name = readMode == 1 ? "epub_lum_back_nightmode" : "epub_lum_back";
		int id = ResourceUtil.getResourceId(context, "drawable", name);
		if (id != 0) {
			content.setBackgroundResource(id);
		}
	}

	/** Height of the screen the popup shows on. */
	public int getWindowHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	@Override
	public void show() {
		showPopup();
	}

	public void showPopup() {
		prepareWindow();
		if (animStyle != 0) {
			content.startAnimation(AnimationUtils.loadAnimation(content.getContext(), animStyle));
		}
		if (mode == 1) {
			popupWindow.showAsDropDown(anchorView, 0, offsetY);
		} else {
			popupWindow.showAtLocation(anchorView, gravity, margin, margin + offsetY);
		}
		DialogManager.getInstance().register(popupWindow);
	}
}
