/*
 * Shows an attachment action sheet with send, sc, share and save entries and a cancel button that
 * dismisses it. The popup spans the parent's width, wraps its height, takes focus and has a
 * translucent black background.
 */
package com.elnoren.email.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.email.R;

/** 添加附件弹出窗口 */
public class AttachmentPopupWindow extends PopupWindow {

	private View contentView;
	private Button cancelButton;

	public AttachmentPopupWindow(Activity context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_attachment_pwindow, null);

		sendView = (TextView) contentView.findViewById(R.id.btn_send);
		scView = (TextView) contentView.findViewById(R.id.btn_sc);
		shareView = (TextView) contentView.findViewById(R.id.btn_share);
		saveView = (TextView) contentView.findViewById(R.id.btn_save);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// The ARGB color has alpha 0xB0 over black, so the screen behind shows through dimmed.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * These fields are declared after the constructor but assigned inside it; none has an
	 * initializer, so their position in the file has no effect.
	 */
	private TextView sendView;
	private TextView scView;
	private TextView shareView;
	private TextView saveView;
}
