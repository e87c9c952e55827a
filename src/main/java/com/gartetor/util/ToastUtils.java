package com.gartetor.util;

import android.content.Context;
import android.widget.Toast;

import com.gartetor.core.R;

public class ToastUtils {

	/**
	 * One shared Toast, so a new message replaces the visible one rather than queuing behind it.
	 */
	private static Toast toast;

	private ToastUtils() {
	}

	private static void showToast(Context context, String msg, int duration) {
		if (toast == null) {
			// Application context keeps the static Toast from holding an Activity.
			toast = Toast.makeText(context.getApplicationContext(), msg, duration);
		} else {
			toast.setText(msg);
			toast.setDuration(duration);
		}
		toast.show();
	}

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int msgId) {
		showToast(context, context.getString(msgId));
	}

	public static void showText(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showText(Context context, int msgId) {
		showToast(context, msgId);
	}

	public static void showTextRes(Context context, int msgId) {
		showToast(context, msgId);
	}

	public static void show(Context context, String msg) {
		showToast(context, msg);
	}

	public static void show(Context context, int msgId) {
		showToast(context, msgId);
	}

	public static void showShort(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showMessage(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showError(Context context, String msg) {
		showToast(context, msg);
	}

	public static void showLongText(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	public static void showNetworkError(Context context) {
		showToast(context, R.string.message_no_network);
	}

	public static void showNetworkUnavailable(Context context) {
		showToast(context, R.string.message_no_network);
	}

	public static void showNoNetwork(Context context) {
		showToast(context, R.string.message_no_network);
	}

	public static void showNoNetworkToast(Context context) {
		showToast(context, R.string.message_no_network);
	}
}
