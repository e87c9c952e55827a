/*
 * Lets the user pick a PC screen-casting device found on the local network, and hands that device
 * back to the calling screen. A DeviceReceiver runs on its own thread, and each message it
 * receives is parsed on a new thread into the shared cachedDevices list. A scan thread drops
 * devices that have gone quiet, and the adapter's list is only swapped on the main thread through
 * the handler. When a device is tapped and the extras carry a "url", the file is downloaded unless
 * it is already cached, and then a ProjectorClient connects and sends the file path.
 * connectionState (0, then 1 while downloading, then 2 once connected) decides what the stop
 * button tears down.
 */
package com.elnoren.mobile.fanya.coursescreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadConfig;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.DeviceAdapter;
import com.elnoren.mobile.projector.DeviceReceiver;
import com.elnoren.mobile.projector.ProjectorManager;
import com.elnoren.mobile.projector.pptprojector.ProjectorClient;
import com.elnoren.mobile.projector.pptprojector.ProjectorConfig;
import com.gartetor.util.HashUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProjectorSettingsActivity extends FragmentActivity implements View.OnClickListener{
    private static final int REQUEST_CODE = 0xFF01;
    private Button backButton;
    private TextView titleText;
    private ListView deviceList;
    private DeviceAdapter deviceAdapter;
    private List<Device> devices = new ArrayList<Device>();
    private List<Device> cachedDevices = new ArrayList<Device>();
    /**
     * Set by releaseProjector. It ends the scan loop, but only after that loop's current sleep
     * finishes.
     */
    private boolean stopped;
    private DeviceReceiver projectorServer;
    private Handler handler = new Handler();
    /**
     * Counts BindException failures, so the server is started at most twice before the user is
     * told the port is taken.
     */
    private int bindRetryCount;

    private View mainView;
    private View connectingView;
    private TextView stopText;
    private TextView statusText;
    private Bundle extras;
    /**
     * Is 0 until a download starts, 1 while the download runs, and 2 once the client has
     * connected. stopProjection switches on it.
     */
    private int connectionState;
    private DownloadManager downloadManager;
    private DownloadTask downloadTask;
    private ProjectorClient pptProjector;

    private View deviceListContainer;
    /**
     * Is 0 before the first connect failure and 1 after it. It goes back to 0 on a successful
     * connection, so each new connection gets one silent retry.
     */
    private int webRetryCount;
    private TextView emptyMessageView;

    private static final String DOWNLOAD_URL = "download.example/tps.zip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coursescreen_setting);
        extras = getIntent().getExtras();
        // Without extras, setup is skipped entirely: no views are wired, no receiver is started
        // and no scan runs. Every later use of extras assumes it is non-null.
        if (extras == null) {
            return;
        }
        // Views must exist before the server and the scan start, because both post updates that
        // touch deviceAdapter and the list views.
        initViews();
        startProjectorServer();
        startDeviceScan();
    }


    private void initViews() {
        mainView = findViewById(R.id.rlMainView);
        connectingView = findViewById(R.id.rlConnView);
        stopText = (TextView) findViewById(R.id.tvStop);
        statusText = (TextView) findViewById(R.id.tvStatus);
        stopText.setOnClickListener(this);
        mainView.setVisibility(View.VISIBLE);
        connectingView.setVisibility(View.GONE);

        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.course_screen_screensetting));
        deviceList = (ListView) findViewById(R.id.lvDevices);
        deviceAdapter = new DeviceAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new DeviceItemClickListener());
        TextView tvHint = (TextView) findViewById(R.id.tvHint);
        // A long press copies the download address to the clipboard, as a second way to get it
        // besides tapping the link in the text.
        tvHint.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(DOWNLOAD_URL);
                ToastUtils.showToast(ProjectorSettingsActivity.this,R.string.copy_tip);
                return true;
            }
        });
        deviceListContainer = findViewById(R.id.device_list);
        tvHint.setText(Html.fromHtml("第一步：<br>在电脑端的浏览器输入网址：<br><a href=\""+"http://"+DOWNLOAD_URL+"\">"+DOWNLOAD_URL+"</a>，下载投屏软件压缩包。<br><br>第二步：<br>软件安装完成后，将手机连入和电脑相同的WiFi中。<br><br>第三步：<br>在手机端点击可连接的投屏设备名称，即可进行投屏操作。"));
        // LinkMovementMethod makes the anchor in the HTML text clickable; without it the link
        // would render but do nothing.
        tvHint.setMovementMethod(LinkMovementMethod.getInstance());

        emptyMessageView = (TextView)findViewById(R.id.tv_empty_message);
        emptyMessageView.setText(Html.fromHtml("第一步：<br>在电脑端的浏览器输入网址：<br><a href=\""+"http://"+DOWNLOAD_URL+"\">"+DOWNLOAD_URL+"</a>，下载投屏软件压缩包。<br><br>第二步：<br>软件安装完成后，将手机连入和电脑相同的WiFi中。<br><br>第三步：<br>在手机端点击可连接的投屏设备名称，即可进行投屏操作。"));
        emptyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyMessageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(DOWNLOAD_URL);
                ToastUtils.showToast(ProjectorSettingsActivity.this,R.string.copy_tip);
                return true;
            }
        });
        // Both the list and the empty message start hidden. The scan thread's first pass calls
        // refreshDeviceList, which then shows exactly one of them.
        deviceListContainer.setVisibility(View.GONE);
        emptyMessageView.setVisibility(View.GONE);
    }

    /**
     * Any listen failure or normal exit on the background thread runs releaseProjector in finally,
     * so the scan loop stops when the receiver stops. The BindException branch can only catch
     * failures from building the receiver, not from listen. Example: the first BindException sets
     * the count to 1 and retries; a second one makes it 2, which is above 1, so the port-in-use
     * toast is shown.
     */
    private void startProjectorServer() {
        try {
            projectorServer = new DeviceReceiver();
            projectorServer.setListener(new DeviceReceiver.MessageListener() {
                @Override
                public void onMessage(String message) {
                    new DeviceParseThread(message).start();
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        projectorServer.listen();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        releaseProjector();
                    }
                }
            }).start();
        } catch (BindException e) {
            ++bindRetryCount;
            e.printStackTrace();
            if (bindRetryCount > 1) {
                ToastUtils.showToast(this, getString(R.string.course_screen_portisused));
            } else {
                startProjectorServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.course_screen_screenfailed));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvStop) {
            stopProjection();
        }
    }

    /**
     * In state 0 this only closes the screen. In state 1 the download task is paused, cancelled,
     * cleared and removed from the shared manager. In state 2 the client connection is closed.
     */
    private void stopProjection() {
        switch (connectionState) {
            case 1: // 正在下载
                if(downloadManager != null && downloadTask != null){
                    downloadManager.pauseTask(downloadTask);
                    downloadManager.cancelTask(downloadTask);
                    downloadManager.clearTask(downloadTask);
                    downloadManager.removeTask(downloadTask);
                }
                break;
            case 2: // 已连接投屏
                pptProjector.close();
                pptProjector = null;
                break;
        }
        finish();
    }

    /**
     * Synchronized on the activity and also on cachedDevices, because the scan thread edits the
     * same list under the cachedDevices lock.
     */
    private synchronized void addOrUpdateDevice(Device device) {
        if (device == null) {
            return;
        }
        synchronized (cachedDevices) {
            // cachedDevices holds the devices found, and devices, the adapter's copy, is only
            // replaced as a whole on the main thread, so the adapter never sees a half-built list.
            for (Device d : cachedDevices) {
                // Devices are matched by IP, so a repeat announcement never adds a second entry.
                // The stored name and time are only refreshed when the new time is more than 1000
                // ms later. Example: stored at 10000 and heard at 10800 is a difference of 800, so
                // nothing changes. Heard at 11500 is a difference of 1500, so it updates.
                if (device.getIp().equals(d.getIp())) {
                    if (device.getIp().equals(d.getIp())
                            && device.getLastSessionTime() - d.getLastSessionTime() > 1000) {
                        d.setPcname(device.getPcname());
                        d.setLastSessionTime(device.getLastSessionTime());
                        refreshDeviceList();
                    }
                    return;
                }
            }
            cachedDevices.add(device);
            // postDevices is queued before refreshDeviceList. The handler runs posts in order, so
            // the visibility check sees the new list.
            postDevices(cachedDevices);
            refreshDeviceList();
        }
    }

    private void postDevices(List<Device> newDevices) {
        // The copy is taken on the calling thread while the caller holds the cachedDevices lock.
        // The main thread therefore never iterates cachedDevices itself.
        final List<Device> snapshot = new ArrayList<Device>(newDevices);
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (devices) {
                    devices.clear();
                    devices.addAll(snapshot);
                }
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs on the main thread through the handler. It decides visibility from the adapter's list,
     * not from cachedDevices.
     */
    public void refreshDeviceList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deviceAdapter.notifyDataSetChanged();
                if(devices.isEmpty()){
                    deviceListContainer.setVisibility(View.GONE);
                    emptyMessageView.setVisibility(View.VISIBLE);
                }else{
                    deviceListContainer.setVisibility(View.VISIBLE);
                    emptyMessageView.setVisibility(View.GONE);
                }
            }
        });
    }

    private final class DeviceParseThread extends Thread {
        private String json;

        DeviceParseThread(String json) {
            this.json = json;
        }

        @Override
        public void run() {
            Gson gson = new Gson();
            // A malformed message makes Gson throw, or return null for empty input. Both are
            // dropped here.
            Device device;
            try {
                device = gson.fromJson(json, Device.class);
            } catch (JsonParseException e) {
                return;
            }
            if (device == null) {
                return;
            }
            // The receive time is stamped locally, replacing any time value in the message. Both
            // the 1000 ms update rule and the 3000 ms expiry rule compare against this clock.
            device.setLastSessionTime(System.currentTimeMillis());
            addOrUpdateDevice(device);
        }
    }

    /**
     * Every 3000 ms, it drops devices not heard from for over 3000 ms, then republishes the list.
     * Example: a device last heard at t=0 survives a pass at t=2999, so it is only removed at the
     * next pass, near t=5999.
     */
    private void startDeviceScan() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    synchronized (cachedDevices) {
                        Iterator<Device> it = cachedDevices.iterator();
                        while (it.hasNext()) {
                            Device device = it.next();
                            if (System.currentTimeMillis() - device
                                    .getLastSessionTime() > 3000) {
                                it.remove();
                            }
                        }
                        postDevices(cachedDevices);
                        refreshDeviceList();
                    }
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    private final class DeviceItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {

            // Taps that come too close together are ignored, so one tap does not start two
            // downloads or connections.
            if(CommonUtils.isFastClick()){
                return;
            }

            Device device = (Device) parent.getItemAtPosition(position);
            downloadAndConnect(device);
        }

    }

    private void releaseProjector() {
        // Also called from the receiver thread's finally block, so this can run twice. Each step
        // is only a flag set and a stop call.
        stopped = true;
        if (projectorServer != null) {
            projectorServer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseProjector();
        // The shared manager keeps this screen's listener, which would send the file to the PC for a screen left.
        if (downloadTask != null && downloadManager.getTaskById(downloadTask.getId()) != null) {
            downloadManager.removeTask(downloadTask);
        }
        if (pptProjector != null) {
            pptProjector.close();
        }
    }

    /**
     * With no "url" extra, the tapped device is returned to the caller immediately. Otherwise the
     * file is named after the hash of the URL plus the "filetype" extra, so the same URL always
     * maps to the same cached file (for type ppt, <hash>.ppt). When that file already exists, the
     * download is skipped. The full path is stored in extras under "filepath", and the connected
     * client sends the whole extras bundle.
     */
    private void downloadAndConnect(final Device device) {
        String url = extras.getString("url");
        String type = extras.getString("filetype");
        if (StringUtils3.isEmpty(url)) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("device", device);
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        downloadManager = DownloadManager.getInstance(this);
        downloadTask = new DownloadTask();
        downloadTask.setCateId(-2);
        downloadTask.setUrl(url);
        downloadTask.setFilePath(DownloadConfig.DOWNLOAD_DIR);
        String id = HashUtils.hash(url);
        downloadTask.setFileName(id+"." + type);
        downloadTask.setId(id);

        extras.putString("filepath", DownloadConfig.DOWNLOAD_DIR+File.separator+id+"." + type);//保存路径
        if(new File(DownloadConfig.DOWNLOAD_DIR+File.separator+id+"." + type).exists()){
            connectToDevice(device);
            return;
        }

        // Any earlier entry for this task in the shared manager is removed before the task is
        // started again. A start failure is only logged, and the listener is still attached
        // afterwards.
        downloadManager.removeTask(downloadTask);
        try {
            downloadManager.startTask(downloadTask);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        downloadManager.addListener(downloadTask, new PptDownloadListener(downloadTask, device));
        connectingView.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        statusText.setText(getString(R.string.course_screen_connectedres));
    }

    /**
     * The manager is shared, so every callback first checks that its key matches this task's id.
     * Callbacks for other downloads are ignored.
     */
    private class PptDownloadListener implements DownloadListener{
        private DownloadTask downloadTask;
        private Device device;

        public PptDownloadListener(DownloadTask downloadTask, Device device) {
            this.downloadTask = downloadTask;
            this.device = device;
        }

        @Override
        public void onSuccess(String pid, String itemID) {
            if(downloadTask.getId().equals(itemID)){
                // The client connection starts before the task is removed from the manager.
                // onDestroy therefore finds no task left to remove.
                connectToDevice(device);
                downloadManager.removeTask(downloadTask);
            }
        }

        @Override
        public void onStart(String key) {
            if(downloadTask.getId().equals(key)){
                // Switching to state 1 here is what lets the stop button cancel the download.
                connectionState = 1;
                connectingView.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
                statusText.setText(getString(R.string.course_screen_isdownloaddingppt));
            }
        }

        @Override
        public void onProgress(long finished, long length, int progress, String key) {

        }

        @Override
        public void onFailure(String key) {
            if(!downloadTask.getId().equals(key)){
                return;
            }
            CustomerDialog dialog = new CustomerDialog(ProjectorSettingsActivity.this);
            dialog.setMessage(getString(R.string.course_screen_webconnectfailed));
            // Retrying restarts the same task object. The listener added earlier stays in place,
            // so a later success still connects.
            dialog.setOkButton(getString(R.string.course_screen_retest), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog1, int which) {
                    if(downloadManager != null && downloadTask != null) {
                        try {
                            downloadManager.startTask(downloadTask);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setCancelButton(getString(R.string.course_screen_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog12, int which) {
                    finish();
                }
            }).show();
        }

        @Override
        public void onPause(String key) {

        }

        @Override
        public void onCancel(String key) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE is only checked here. A matching OK result just redraws the device list.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    public void connectToDevice(final Device device) {
        // Integer.getInteger reads the port from the system property named by PORT_PROPERTY. It
        // falls back to SERVER_PORT when that property is unset or is not a number.
        pptProjector = new ProjectorClient(device.getIp(),
                Integer.getInteger(ProjectorManager.PORT_PROPERTY, ProjectorConfig.SERVER_PORT),this);
        pptProjector.setCallback(new ProjectorClient.ClientCallback() {
            @Override
            public void onConnected() {
                connectionState = 2;
                statusText.setText(getString(R.string.course_screen_connectedwebserver));
                // Sends command 4 with result -1 and the extras bundle, which carries the
                // "filepath" set during download. Success or failure comes back through
                // onCommandOk or onCommandFailed.
                pptProjector.sendCommand(4, -1, extras);
                webRetryCount = 0;
            }

            @Override
            public void onConnectFailed() {
                // The first failure retries without telling the user. A second one shows a dialog
                // whose retry button reconnects again.
                if(webRetryCount == 0){
                    webRetryCount = 1;
                    pptProjector.connect();
                }else{
                    CustomerDialog dialog = new CustomerDialog(ProjectorSettingsActivity.this);
                    dialog.setMessage(getString(R.string.course_screen_connectedwebserverfailed));
                    dialog.setOkButton(getString(R.string.course_screen_retest), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pptProjector.connect();
                        }
                    }).setCancelButton(getString(R.string.course_screen_cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                }
            }

            @Override
            public void onNotConnected() {
                pptProjector.connect();
            }

            @Override
            public void onPageChanged(int total) {

            }

            @Override
            public void onCommandOk() {
                // After the server accepts the command, the connection is closed and the device is
                // returned to the caller as RESULT_OK.
                pptProjector.close();
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", device);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError() {

            }

            @Override
            public void onFileMissing() {
                CustomerDialog dialog = new CustomerDialog(ProjectorSettingsActivity.this);
                dialog.setMessage(getString(R.string.course_screen_webreadpptfield));
                dialog.setOkButton(getString(R.string.course_screen_retest), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pptProjector.connect();
                    }
                }).setCancelButton(getString(R.string.course_screen_cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
            }

            @Override
            public void onCommandFailed() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProjectorSettingsActivity.this, getString(R.string.course_screen_connectfaild), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        pptProjector.connect();
        connectingView.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
    }
}
