/*
 * Checks device connectivity through ConnectivityManager; only isNetworkAvailable is public.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {

    /**
     * Returns false for a null context, a missing service, no active network, or a network marked
     * unavailable. An available network that is not connected still returns true, as the comment
     * below says, and a connected one returns true through the final state check.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) return false;

        // if the network is available but not connected, simply return true
        if (networkInfo == null || !networkInfo.isConnected()) return true;

        return networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    private static boolean isMobileConnected(Context context) {
        return getNetworkState(context,ConnectivityManager.TYPE_MOBILE) ==
                NetworkInfo.State.CONNECTED;
    }

    private static boolean isWifiConnected(Context context) {
        return getNetworkState(context,ConnectivityManager.TYPE_WIFI) ==
                NetworkInfo.State.CONNECTED;
    }

    /**
     * Returns null when the device has no network of that type, and the callers' comparison with
     * CONNECTED is then false.
     */
    private static NetworkInfo.State getNetworkState(Context context,int ConnectivityManagerType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManagerType);
        return networkInfo == null ? null : networkInfo.getState();
    }
}
