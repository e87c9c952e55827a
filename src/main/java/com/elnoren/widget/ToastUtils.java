/*
 * Shows short or long toasts from a string or a string resource through one static Toast: the
 * first call creates it and later calls reuse it with new text and duration, so a new message
 * replaces the shown one instead of queuing behind it.
 */
package com.elnoren.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	private static Toast toast;

	public static void showShortToast(Context context, String msg) {
		if (toast == null) {
			// The application context is used because the toast lives in a static field for the
			// whole process.
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showShortToast(Context context, int msgId) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), context.getResources().getString(msgId), Toast.LENGTH_SHORT);
		} else {
			toast.setText(context.getResources().getString(msgId));
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}
	
	public static void showLongToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
		} else {
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}
	
	public static void showLongToast(Context context, int msgId)
	{
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), context.getResources().getString(msgId), Toast.LENGTH_LONG);
		} else {
			toast.setText(context.getResources().getString(msgId));
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

}
