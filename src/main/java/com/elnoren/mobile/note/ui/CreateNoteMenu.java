/*
 * A full-screen popup with a transparent backdrop and three action buttons. Each button dismisses
 * the popup first and then calls the matching OnMenuClickListener method, while tapping the
 * backdrop only dismisses. The text setters show a button with the given label or hide it when the
 * text is empty.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

public class CreateNoteMenu extends PopupWindow implements View.OnClickListener {

	private View parentView; //弹出窗口父视图
	public Button saveCancelButton; //保存并取消按钮
	public Button saveButton; //保存按钮
	public Button cancelButton; //取消按钮

	public CreateNoteMenu(Context context) {
		super(context);
		// The inflated root is both the popup content and the click target for the backdrop, so
		// taps outside the buttons reach onClick as parentView.
		parentView = LayoutInflater.from(context).inflate(R.layout.create_note_menu, null);
		saveCancelButton = (Button) parentView.findViewById(R.id.btn_save_cancel);
		saveButton = (Button) parentView.findViewById(R.id.btnSave);
		cancelButton = (Button) parentView.findViewById(R.id.btnCancel);

		saveCancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		parentView.setOnClickListener(this);
		setContentView(parentView);
		// Filling the whole window makes every touch outside the buttons land on parentView, which
		// dismisses the popup.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// On older Android versions, PopupWindow needs a non-null background to handle outside
		// touches and the back key; a transparent one keeps the backdrop invisible.
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(android.R.color.transparent));
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}

	public interface OnMenuClickListener {
		public void onSaveCancel();
		public void onSave();
		public void onCancel();
	}

	/**
	 * Stays null until set; onClick checks for null, so the buttons still dismiss the popup
	 * without a listener.
	 */
	public OnMenuClickListener menuListener;

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		this.menuListener = listener;
	}

	/**
	 * Empty text hides the button, so a caller can offer fewer than three actions by passing empty
	 * labels.
	 */
	public void setSaveCancelText(String text) {
		if (StringUtils3.isEmpty(text)) {
			saveCancelButton.setVisibility(View.GONE);
		} else {
			saveCancelButton.setVisibility(View.VISIBLE);
			saveCancelButton.setText(text);
		}
	}

	public void setSaveText(String text) {
		if (StringUtils3.isEmpty(text)) {
			saveButton.setVisibility(View.GONE);
		} else {
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setText(text);
		}
	}

	public void setCancelText(String text) {
		if (StringUtils3.isEmpty(text)) {
			cancelButton.setVisibility(View.GONE);
		} else {
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(text);
		}
	}

	/**
	 * Dismissing before the callback means the listener runs with the popup already closed, so it
	 * may show the popup again safely.
	 */
	public void onClick(View v) {
		if (v.equals(saveCancelButton)) {
			dismiss();
			if (menuListener != null) {
				menuListener.onSaveCancel();
			}
		} else if (v.equals(saveButton)) {
			dismiss();
			if (menuListener != null) {
				menuListener.onSave();
			}
		} else if (v.equals(cancelButton)) {
			dismiss();
			if (menuListener != null) {
				menuListener.onCancel();
			}
		} else if (v.equals(parentView)) {
			dismiss();
		}
	}
}
