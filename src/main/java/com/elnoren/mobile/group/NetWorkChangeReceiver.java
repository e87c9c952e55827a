/*
 * Reacts to connectivity broadcasts by checking whether either the mobile or the Wi-Fi network is
 * connected. When neither is, it waits 1.5 seconds, checks again through NetworkUtils2, and shows
 * a connection-closed toast only if that second check also fails.
 */
package com.elnoren.mobile.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.elnoren.mobile.R;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;

public class NetWorkChangeReceiver extends BroadcastReceiver{
	private NetworkChangeCallback callback=null;
	private Handler handler=new Handler();
	@Override
	public void onReceive(final Context context, Intent intent) {
		final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);        
		final NetworkInfo mMobileNetworkInfo  = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);           
		final NetworkInfo mWifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// neither mobile nor wifi connected: re-check after a delay before warning
		if ((mMobileNetworkInfo == null || !mMobileNetworkInfo.isConnected())
				&& (mWifiNetworkInfo == null || !mWifiNetworkInfo.isConnected())) {
			// The delayed re-check skips the toast when the network returns within 1500 ms, so a
			// brief drop while switching networks shows nothing. The Handler posts to the looper
			// of the thread that created this receiver.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(NetworkUtils2.isNetworkConnected(context) || NetworkUtils2.isNetworkAvailable(context)){
						return;
					}else{
						ToastUtils.showToast(context, context.getString(R.string.net_connection_closed_message));
					}
				}
			}, 1500);
			
		}
	}
	

	public void setCallback(NetworkChangeCallback callback) {
		this.callback = callback;
	}

	public interface NetworkChangeCallback{
		public void onNetworkChanged();
	}
}
