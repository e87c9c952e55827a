/*
 * Answers the page's CLIENT_DEVICE_ID call with a JSON object whose uuid field holds an identifier
 * picked by resolveDeviceId. handleCall drives reportDeviceId, which resolves the id, wraps it and
 * pushes it to the page through triggerJs under this action's protocol name. checkPermission
 * allows the call only when the payload matches the protocol name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;


@ApiInfo(name = "CLIENT_DEVICE_ID")
public class DeviceIdAction extends BaseJsProtocalExecutor {


    public DeviceIdAction(Activity activity, WebClient webClient){
		super(activity, webClient);
    
    }

    @Override
    public void handleCall(String jsonData) {
        reportDeviceId();
    }



    @Override
    public boolean checkPermission(String jsonData) {
        // Allowed only when StringUtils3.isEqual reports the payload equal to protocolName; any
        // other payload is refused.
        if(StringUtils3.isEqual(protocolName,jsonData)){
            return true;
        }
        return false;
    }

    private void reportDeviceId(){
        String did = resolveDeviceId();
        JSONObject jObject = new JSONObject();
        try {
            // A null id is sent as an empty string, so the page gets a uuid key either way.
            if(did!=null){
                jObject.put("uuid",did);
            }else {
                jObject.put("uuid", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is sent even if filling the object failed; in that case it is an empty object.
        triggerJs(getProtocolName(), jObject.toString());
    }

    // Prefers the device id, then the SIM serial, then the Android id
    private String resolveDeviceId(){
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "";
        String simSerial = "";
        // Both reads share one try block. A refused permission therefore leaves any value not yet
        // read at its empty default.
        try {
            tmDevice = tm.getDeviceId();
            simSerial = tm.getSimSerialNumber();
        } catch (SecurityException e) { // the phone permission was refused
        }
        String androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Example: device id A with SIM serial B gives A. An empty device id with B gives B. When
        // both are empty, the Android id is used, or an empty string if that is empty too.
        String deviceId = simSerial;
	            deviceId = StringUtils3.isEmpty(tmDevice) ? deviceId :tmDevice;
	            deviceId = StringUtils3.isEmpty(deviceId) ? (StringUtils3.isEmpty(androidId) ? "" : androidId) :deviceId;
        return deviceId;
    }
    
    private String getWifiMac() {
        WifiManager wifi = (WifiManager) activity.getApplication()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        } else {
            WifiInfo info = wifi.getConnectionInfo();
            if (info == null) {
                return "";
            } else {
                return info.getMacAddress();
            }
        }
    }
    
    private String getPhoneDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        return deviceId;
    }
}
