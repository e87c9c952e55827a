/*
 * Gets the device location once for the page. It answers with latitude and longitude, or with
 * result 0 and an error message. handleCall starts the shared LocationHelper and installs a
 * listener. Each outcome builds a JSON reply and posts the trigger to the main looper through
 * mainHandler.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.sign.location.LocationHelper;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@ApiInfo(name = "CLIENT_USER_LOCATION")
public class UserLocationProtocol extends BaseJsProtocalExecutor {

    /**
     * Bound to the main looper so replies reach the web view on the UI thread, whichever thread
     * the location callbacks use.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserLocationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // A finishing activity gets no location request and no answer.
        if (activity.isFinishing()) return;

        final LocationHelper locationUtil = LocationHelper.getInstance(activity);
        locationUtil.start();
        locationUtil.setListener(new LocationHelper.LocationListener() {
            @Override
            public void onLocated(BDLocation location) {
                try {
                    JSONObject object = new JSONObject();
                    // A null location on the success path is answered the same way as a failure.
                    if (location != null) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        object.put("result", 1);
                        object.put("latitude", latitude);
                        object.put("longitude", longitude);
                    } else {
                        object.put("result", 0);
                        object.put("errMsg", "无法获取到位置信息");
                    }
                    // The located callback may come off the main thread, so the JS trigger is
                    // posted to the main looper. The helper stops itself after a fix.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            triggerJs(protocolName, object.toString());
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLocateFailed(BDLocation location) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("result", 0);
                    object.put("errMsg", "无法获取到位置信息");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            triggerJs(protocolName, object.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the failure path stops the helper here.
                locationUtil.stop();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }
        });
    }
}
