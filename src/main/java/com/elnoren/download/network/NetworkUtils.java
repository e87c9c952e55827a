/*
 * Static helpers that report whether any network is connected or connecting, and derive a file
 * name from the last path segment of a URL.
 */
package com.elnoren.download.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.UUID;

public class NetworkUtils {

    public NetworkUtils() {
    }

    /**
     * Returns false when the connectivity service is unavailable; otherwise true as soon as any
     * reported network is CONNECTED or CONNECTING.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED
                        || info[i].getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * url must be non-null. For "a/b.apk?x=1" the '?' is at 7, the last '/' before it at 1, giving
     * "b.apk"; a '?' at index 0 or 1 falls to the plain branch. A URL ending in '/' yields an
     * empty name, replaced by a random UUID plus ".apk".
     */
    public static String fileNameFromUrl(final String url){
        String ret = null;
        int index;
        if((index = url.lastIndexOf('?')) > 1){
            // Only a '/' before the '?' marks the start of the name.
            ret = url.substring(
                    url.lastIndexOf('/', index) + 1, index);
        }else{
            ret = url.substring(url.lastIndexOf('/') + 1);
        }

        if (ret == null || "".equals(ret.trim())) {
            ret = UUID.randomUUID() + ".apk";
        }

        return ret;
    }
}
