/*
 * Sends a praise request for a given id and type on a background thread, then reports a successful
 * result on the thread that created the requester, through its Handler. Only a response whose JSON
 * "result" is 1 triggers the listener. An empty response, any other result, and any exception end
 * silently without a callback.
 */
package com.elnoren.mobile.group.ui;

import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

public class PraiseRequester {

    /**
     * Created along with the requester, so the requester must be constructed on a thread with a
     * Looper, and that thread is where onPraiseSuccess runs.
     */
    private Handler handler = new Handler();
    private OnPraiseListener listener;

    public void requestPraise(String puid, final int praiseType) {
        final String url = ApiUrls.getPraiseUrl(puid, praiseType);
        // A new thread is started on every call; overlapping requests are not merged or cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = NetworkUtils2.httpGet(url);
                    if (StringUtils3.isEmpty(result)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("result") == 1) {
                        // The listener is read when the response arrives, so one set or cleared
                        // after the request was sent is the one that applies.
                        if (listener != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPraiseSuccess(praiseType);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setListener(OnPraiseListener listener) {
        this.listener = listener;
    }

    public interface OnPraiseListener {
        void onPraiseSuccess(int praiseType);
    }
}
