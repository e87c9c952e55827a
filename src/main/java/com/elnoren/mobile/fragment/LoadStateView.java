/*
 * Operations a host uses to drive a load-state display: failure, retry, message text and removal.
 */
package com.elnoren.mobile.fragment;

import android.support.v4.app.FragmentManager;

public interface LoadStateView {
	public void showFailure(String message, int resId);
	public void showRetry(String message, int resId);
	public void removeFrom(FragmentManager supportFragmentManager);
	public void setMessage(String message);
}
