/*
 * Scans for class-screen PCs and connects to the one tapped. onCreate shows the list and starts
 * DeviceReceiver on a background thread; each message is parsed into a Device off the main thread
 * and added to the list on the main thread through the handler. A tap starts at most one
 * connection at a time; success closes the screen, failure allows another tap. onDestroy stops the
 * receiver.
 */
package com.elnoren.mobile.projector.classscreenprojector;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.DeviceAdapter;
import com.elnoren.mobile.projector.DeviceReceiver;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the class screen PC: lists the PCs announcing themselves on the network (DeviceReceiver);
 * the one chosen is connected through ClassScreenProjector, which then sends the command the
 * screen was opened with (extra "data").
 */
public class ProjectorSettingActivity extends Activity {

    /**
     * Only touched on the main thread, from taps and from runnables posted to handler.
     */
    private final List<Device> devices = new ArrayList<Device>();
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run there
     * and may touch the adapter.
     */
    private final Handler handler = new Handler();
    private DeviceAdapter adapter;
    private DeviceReceiver receiver;
    /**
     * Set on a tap and reset only on failure; after a success the screen finishes.
     */
    private boolean connecting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new DeviceAdapter(this, devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                connect(devices.get(position));
            }
        });
        setContentView(listView);
        startScan();
    }

    private void startScan() {
        try {
            // If the receiver cannot be created, the scan ends with a toast and the list stays
            // empty.
            receiver = new DeviceReceiver();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showText(this, "扫描设备失败");
            return;
        }
        receiver.setListener(new DeviceReceiver.MessageListener() {
            @Override
            public void onMessage(String data) {
                final Device device;
                try {
                    // Malformed JSON in an announcement skips that one message; the scan keeps
                    // going.
                    device = GsonHelper.getInstance().fromJson(data, Device.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                // A device without an IP cannot be connected, since the connection is opened to
                // getIp().
                if (device == null || device.getIp() == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Relies on Device.equals to keep a PC that announces itself repeatedly
                        // from being added more than once.
                        if (!devices.contains(device)) {
                            devices.add(device);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // listen blocks, so it runs on its own thread; onDestroy calls stop on the receiver.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    receiver.listen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void connect(Device device) {
        if (connecting) return; // a second tap would start a second connection
        connecting = true;
        // The "data" extra may be absent, in which case no first command is sent after connecting.
        ClassScreenProjector.getInstance().connect(device, getIntent().getStringExtra("data"),
                new ClassScreenProjector.ConnectListener() {
                    @Override
                    public void onConnected() {
                        // connecting is not reset here, because the screen closes.
                        finish();
                    }

                    @Override
                    public void onConnectFailed() {
                        connecting = false;
                        ToastUtils.showText(ProjectorSettingActivity.this, "连接投屏设备失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            receiver.stop();
        }
        super.onDestroy();
    }
}
