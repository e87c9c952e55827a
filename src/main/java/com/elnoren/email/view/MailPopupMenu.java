/*
 * Shows a full-screen translucent confirmation sheet with yes and no entries, labelled by the
 * caller, and a cancel button. Yes and no share the caller's listener, which tells them apart by
 * view id and must dismiss the popup itself if it should close. Cancel dismisses the popup
 * directly.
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

public class MailPopupMenu extends PopupWindow {

	private View contentView;
	private Button cancelButton;

	public MailPopupMenu(Activity context, OnClickListener onClickListener, String yes, String no) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.layout_alert_pwindow, null);

		noView = (TextView) contentView.findViewById(R.id.btn_no);
		yesView = (TextView) contentView.findViewById(R.id.btn_yes);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		// The labels are set for each use, so one layout can serve different questions.
		yesView.setText(yes);
		noView.setText(no);


		this.setContentView(contentView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		noView.setOnClickListener(onClickListener);
		yesView.setOnClickListener(onClickListener);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private TextView noView;
	private TextView yesView;
}
