/*
 * Runs a local web server over Wi-Fi so that a computer's browser can send book files to the app,
 * and shows each transfer on screen. onCreate registers a connectivity receiver that starts the
 * server when Wi-Fi connects and stops it when Wi-Fi drops. refreshState makes the first attempt
 * once the views are bound. The server reports back through the TransferListener methods, and each
 * of them only posts a numbered message to the handler. The handler updates the views on the
 * thread that created the fragment. successCount and failCount accumulate across transfers for the
 * summary line.
 */
package com.elnoren.bookshelf.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.wifi.util.NetworkUtils2;
import com.elnoren.core.LegacyFragment;
import com.elnoren.core.ResourceUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;

public class WifiSendFragment extends LegacyFragment implements View.OnClickListener, TransferListener {
    @Inject
    @Named("uniqueId")
    private String uniqueId;
    @Inject
    private ShelfDao bookShlefDao;
    @Inject
    private BookDao bookDao;
    private ImageView ivBack;
    private Context context;
    private TextView pcInputText;
    private TextView wifiStateText;
    private TextView wifiNameText;
    private TextView sendStateText;
    private TextView serverAddressText;
    private TextView sendTipText;
    private IntentFilter connectivityFilter;
    private WebNetBroadcastReceiver netReceiver = new WebNetBroadcastReceiver();
    private SimpleWebServer server;
    private CirceScaleView circleView;
    private ProgressBar progressBar;
    private LinearLayout wifiConnectLayout;
    private int successCount = 0;
    private int failCount = 0;

    /**
     * The message codes pair with the callbacks below: 0 server started with the port in obj, 1
     * Wi-Fi connected, 2 file size known, 3 file name in obj, 4 percentage in arg1, 5 failure
     * text, 6 success text, and 7 Wi-Fi lost; senders and cases must stay in step.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String wifiName;
            switch (msg.what) {
                case 0:
                    // The port arrives boxed in obj from obtainMessage(0, port) in
                    // onServerStarted.
                    int port = (Integer) msg.obj;
                    wifiName = "已连接WI-FI名称为" + NetworkUtils2.getWifiSsid(context);
                    wifiNameText.setText(wifiName);
                    wifiStateText.setText(""); // Wi-Fi may have come on while the page said it was off
                    pcInputText.setText(ResourceUtil.getResourceId(context, "string", "pc_input"));
                    // This is the address the user opens on the computer, built from the phone's
                    // current Wi-Fi IP and the port the server reported.
                    String serverAddressName = "http://" + NetworkUtils2.getWifiIp(context) + ":" + port;
                    serverAddressText.setText(serverAddressName);
                    break;
                case 1:
                    wifiConnectLayout.setVisibility(View.VISIBLE);
                    sendTipText.setText(getString(ResourceUtil.getResourceId(context, "string", "noclose")));
                    sendStateText.setText(ResourceUtil.getResourceId(context, "string", "wifi_connected"));
                    break;
                case 2:
                    circleView.startAnimation();
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(100);
                    progressBar.setProgress(0); // a transfer that failed left its percentage on the bar
                    break;
                case 3:
                    String name = (String) msg.obj;
                    sendStateText.setText(name);
                    break;
                case 4:
                    progressBar.setProgress(msg.arg1);
                    break;
                case 5:
                    String errorInfo = (String) msg.obj;
                    progressBar.setVisibility(View.INVISIBLE);
                    circleView.stopAnimation();
                    sendStateText.setText("传输失败" + errorInfo);
                    failCount++;
                    // The summary string receives the total attempts and the failures, e.g. after
                    // 3 successes and this 1 failure it gets 4 and 1.
                    sendTipText.setText(getString(ResourceUtil.getResourceId(context, "string", "wifi_send_over"), successCount + failCount, failCount));
                    break;
                case 6:
                    circleView.stopAnimation();
                    progressBar.setVisibility(View.INVISIBLE);
                    // Clears the bar so the next file starts from empty.
                    progressBar.setProgress(0);
                    String massage = (String) msg.obj;
                    sendStateText.setText("传输完成" + massage);
                    successCount++;
                    sendTipText.setText(getString(ResourceUtil.getResourceId(context, "string", "wifi_send_over"), successCount + failCount, failCount));
                    break;
                case 7:
                    wifiStateText.setText("WIFI服务已关闭");
                    wifiNameText.setText(""); // no longer connected to the network it named
                    serverAddressText.setText("网络连接异常");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for resource lookups and for the receiver, which
        // must be unregistered from the same context in onDestroy.
        context = getActivity();
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered for the fragment's whole life, not just while its view exists, so
        // connectivity changes are handled from creation to destruction.
        context.registerReceiver(netReceiver, connectivityFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(context, "wifi_send_fragment"), null);
        bindViews(view);
        // Must follow bindViews, because refreshState writes to pcInputText and wifiStateText.
        refreshState();
        setListeners();
        return view;
    }

    private void bindViews(View view) {
        ivBack = (ImageView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "btnBack"));
        pcInputText = (TextView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "tv_pc_input"));
        serverAddressText = (TextView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "tv_severAddress"));
        wifiStateText = (TextView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "tv_wifi_open_state"));
        wifiNameText = (TextView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "tv_wifi_name"));
        sendStateText = (TextView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "tvSendState"));
        sendTipText = (TextView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "tvSendTip"));
        progressBar = (ProgressBar) findViewIn(view, ResourceUtil.getResourceId(context, "id", "upload_proBar"));
        wifiConnectLayout = (LinearLayout) findViewIn(view, ResourceUtil.getResourceId(context, "id", "llWifi_connnect"));
        circleView = (CirceScaleView) findViewIn(view, ResourceUtil.getResourceId(context, "id", "circeView"));
    }

    private void setListeners() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are looked up by name at runtime through ResourceUtil, so they are compared with if
        // rather than a switch.
        if (id == ResourceUtil.getResourceId(context, "id", "btnBack")) {
            getActivity().finish();
        }
    }

    public void refreshState() {
        // With Wi-Fi on, the address text waits for onServerStarted to fill it; without Wi-Fi, the
        // receiver starts the server later when a connection appears.
        if (NetworkUtils2.isWifiConnected(context)) {
            pcInputText.setText("正在获取地址..");
            startServer();
        } else {
            pcInputText.setText("");
            wifiStateText.setText("WIFI服务未开启");
        }
    }

    public void startServer() {
        // Any held server object, running or not, is left alone; only a null field leads to a new
        // server.
        if (server != null) {
            return;
        }
        if (server == null) {
            // This fragment is passed in as the TransferListener, so all server events return
            // through the callbacks below.
            server = new SimpleWebServer(NetworkUtils2.getWifiIp(context), bookShlefDao, bookDao, this, uniqueId, context);
        }
        if (!(server.isRunning())) {
            try {
                server.start();
            } catch (IOException e) {
                e.printStackTrace();
                server = null; // the next Wi-Fi connection tries again
                pcInputText.setText("创建服务失败");
            } catch (Exception e) {
                Log.e("server", e.toString());
                e.printStackTrace();
                server = null; // the next Wi-Fi connection tries again
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The server is stopped before the receiver goes away, so no later connectivity event can
        // restart it.
        if (server != null) {
            server.stop();
            server = null;
        }
        context.unregisterReceiver(netReceiver);
    }

    public class WebNetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (NetworkUtils2.isWifiConnected(WifiSendFragment.this.context)) {
                    // A new start is only attempted when no running server is held.
                    if (server == null || !server.isRunning()) {
                        startServer();
                    }
                } else {
                    if (null != server) {
                        // stop is called without clearing the field; onServerStopped is where the
                        // server is released and the field is set to null.
                        server.stop();
                    }
                    handler.sendEmptyMessage(7);
                }
            }
        }
    }

    @Override
    public void onServerStarted(int port) {
        Message msg = handler.obtainMessage(0, port);
        msg.sendToTarget();
    }

    @Override
    public void onServerStopped() {
        // After this the field is null, so the next Wi-Fi connection builds a fresh server through
        // startServer.
        server.release();
        server = null;
    }

    @Override
    public void onWifiConnected() {
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onSendStart() {

    }

    @Override
    public void onProgress(long loaded, long total) {
        // The percentage for a bar with max 100, e.g. 30 of 120 gives 25; the sizes of books over
        // 2 GB do not fit the message's int arguments.
        handler.obtainMessage(4, (int) (loaded * 100.0 / total), 0).sendToTarget();
    }

    @Override
    public void onSendFailed(Throwable error, String message) {
        // Only the message text reaches the screen, through code 5.
        handler.obtainMessage(5, message).sendToTarget();
    }

    @Override
    public void onFileSize(long size) {
        // The size itself is not used, since the bar shows a percentage from onProgress; this only
        // starts the animation and resets the bar.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onFileName(String filename) {
        handler.obtainMessage(3, filename).sendToTarget();
    }

    @Override
    public void onSendSuccess(String message) {
        handler.obtainMessage(6, message).sendToTarget();
    }

}
