/*
 * Runs a status check on a background thread about once a minute and reports through
 * Listener.onFailed. Each round fetches and caches a URL if one is not already held, then loads
 * settings from it. On the handler it calls onFailed, and clears the cached URL, when settings
 * came back and are not locked. The running flag keeps rounds from overlapping. The next round is
 * scheduled 60 seconds later only while a listener is set.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.content.Context;
import android.os.Handler;

import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.config.SettingsHolder;
import com.gartetor.util.StringUtils3;

/**
 * 每隔一分钟轮询一次状态，失效时通知监听者
 */
public class StatusPoller {

    private static StatusPoller instance;

    private static Context appContext;

    /**
     * Created when the class loads, so it uses that thread's Looper. All result handling and
     * rescheduling run there.
     */
    private static Handler mainHandler = new Handler();

    private ApiClient.DiscussListener params;//请求用到的参数

    private Listener listener;
    private String cachedUrl = null;
    private boolean running;

    /**
     * Created on first call and shared afterwards.
     */
    public static StatusPoller getInstance() {
        if (instance == null)
            instance = new StatusPoller();
        return instance;
    }

    /**
     * Replaces the listener and params. If a round is already in flight, poll returns at once, and
     * that round and later ones read the new values.
     */
    public void start(Context context, Listener listener, ApiClient.DiscussListener params) {
        appContext = context.getApplicationContext();
        this.listener = listener;
        this.params = params;
        poll();
    }

    /**
     * Clears only when the given listener is the current one. Once cleared, no further round is
     * scheduled.
     */
    public void removeListener(Listener listener) {
        if (this.listener == listener)
            this.listener = null;
    }

    private synchronized void poll() {
        // A second call while a round is in flight returns at once. running is reset only on the
        // handler, after the result is handled.
        if (running) return;
        running = true;

        new Thread() {

            @Override
            public void run() {
                SettingsHolder holder = null;
                try {
                    // The URL is fetched once and reused until a failure clears it.
                    if (StringUtils3.isEmpty(cachedUrl)) {
                        String filePath = ApiClient.fetchUrl(appContext, params);
                        if (!StringUtils3.isEmpty(filePath))
                            cachedUrl = filePath;
                    }
                    if (!StringUtils3.isEmpty(cachedUrl)) {
                        holder = ApiClient.fetchSettings(appContext, cachedUrl, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    final SettingsHolder holderTemp = holder;
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A null result, from an exception or from having no URL, counts as no
                            // failure, and so does a locked one. Only an unlocked result triggers
                            // onFailed.
                            if (holderTemp == null || holderTemp.locked) {
                            } else {
                                cachedUrl = null;
                                if (listener != null) {
                                    listener.onFailed();
                                }
                            }
                            running = false;
                            if (listener != null) {
                                // 60000 ms is one minute.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        poll();
                                    }
                                }, 60000);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    public static interface Listener {
        public void onFailed();
    }

}
