/*
 * A dialog that shows a loading layout with one line of text. Every constructor sets the content
 * view and finds the text view, both looked up by resource name through ResourceUtil, so
 * setMessage can be called right after construction.
 */
package com.gartetor.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

public class WaitDialog extends Dialog {
	private TextView messageView;
	private Context context;

	public WaitDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		initView();
	}

	public WaitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	public WaitDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		// The layout and id are found by name at runtime, not through the generated R class.
		setContentView(ResourceUtil.getResourceId(context, "layout", "wait_circle_bar_with_text"));
		messageView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "tvLoading"));
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
	}

	public void setMessage(int msgId) {
		messageView.setText(msgId);
	}
}
