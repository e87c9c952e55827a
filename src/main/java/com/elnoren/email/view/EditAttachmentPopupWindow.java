/*
 * Shows a full-screen action sheet for one attachment with preview, rename and delete entries and
 * a cancel button. The caller supplies the rename and preview labels and one click listener shared
 * by all three entries, which tells them apart by view id. Only cancel dismisses the popup from
 * inside this class.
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

// 编辑附件弹出窗口

public class EditAttachmentPopupWindow extends PopupWindow {

	private View contentView;
	private Button cancelButton;

	public EditAttachmentPopupWindow(Activity context, OnClickListener onClickListener, String rename, String yl) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_edit_att_pwindow, null);

		previewView = (TextView) contentView.findViewById(R.id.btn_preview);
		renameView = (TextView) contentView.findViewById(R.id.btn_rename);
		deleteView = (TextView) contentView.findViewById(R.id.btn_del);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

		// The labels come from the caller, so the same layout can show different wording.
		renameView.setText(rename);
		previewView.setText(yl);


		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		// Matching the parent's height lets the translucent background cover the whole screen
		// behind the sheet.
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// The popup does not dismiss itself on these clicks; the shared listener decides what
		// happens.
		previewView.setOnClickListener(onClickListener);
		renameView.setOnClickListener(onClickListener);
		deleteView.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private TextView previewView;

	private TextView renameView;

	private TextView deleteView;
}
