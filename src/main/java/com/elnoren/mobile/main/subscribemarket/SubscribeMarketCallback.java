/*
 * Base callback with empty hooks; subclasses override only those they need.
 */
package com.elnoren.mobile.main.subscribemarket;

import com.elnoren.mobile.IResourceInfo;

public class SubscribeMarketCallback {
	public void onResourceChanged(IResourceInfo resInfo) {}
	public void onDataChanged() {}
}
