/*
 * Looks through every network interface for a non-loopback IPv4 address and sends it to the page,
 * or sends an empty string when none is found.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import org.json.JSONObject;

/**
 * 把本机的 IPv4 地址交给页面：{"ip": "..."}。
 */
@ApiInfo(name = "CLIENT_GET_IP")
public class GetIpExecutor extends BaseJsProtocalExecutor {

    public GetIpExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        String ip = "";
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // There is no break, so when several addresses match, the last one enumerated
                    // wins.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                    }
                }
            }
            JSONObject result = new JSONObject();
            result.put("ip", ip);
            triggerEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
