/*
 * Lets the user pick a nearby Bluetooth device and hand the current book to it. onCreate reads the
 * Book from the starting intent. checkBluetooth then either reports a missing adapter, asks the
 * system to enable Bluetooth (continuing in onActivityResult), or goes straight to startDiscovery.
 * A broadcast receiver collects found devices into the shared devices list and, when discovery
 * ends, posts message 2 to the handler, which shows the list. Tapping an entry builds a sender
 * that shares the same handler, and messages 3 to 5 on that handler start the send, report failure
 * or close the page.
 */
package com.elnoren.booktransfer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.ResourceUtil;
import com.elnoren.document.Book;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过蓝牙发送图书的页面
 */
public class BluetoothSendActivity extends LegacyActivity{
    
    private static final String TAG = "BluetoothSendActivity";
    
    /**
     * Request code passed to startActivityForResult when asking to enable Bluetooth;
     * onActivityResult acts only on this code.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 0;
    
    /**
     * Holds the activity itself so that inner classes, where this means the anonymous object, can
     * pass it to ResourceUtil.
     */
    private Context context;   
    
    private TextView        titleView;
    private ProgressBar     progressBar;
    private TextView        statusView;
    private LinearLayout    tipLayout;
    private ListView        deviceList;
    
    /**
     * Found devices, one entry per hardware address. It stays null until the first ACTION_FOUND
     * broadcast, and showDeviceList treats null and empty alike as nothing found.
     */
    private List<BluetoothDevice>  devices;
    
    private Book book;
    
    private BluetoothAdapter       bluetoothAdapter;  
    /**
     * Kept so that onDestroy can unregister the discovery receiver when the page closes before
     * discovery finishes.
     */
    private BroadcastReceiver      bcr;
    /**
     * Created in onCreate, so it handles messages on the main thread, dispatching on msg.what; it
     * is also handed to the sender built in connectDevice.
     */
    private Handler                handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        
        this.setContentView(ResourceUtil.getResourceId(BluetoothSendActivity.this, "layout", "activity_bluetooth_send"));
        bindViews();
        // The starting intent must carry a serializable Book under the key "book"; an intent
        // without extras makes this line throw.
        book = (Book) getIntent().getExtras().getSerializable("book");
        // The title view's layout text is used as a format pattern: a pattern such as "Sending %s"
        // with title "Hamlet" becomes "Sending Hamlet".
        String bookName = titleView.getText().toString();
        titleView.setText(String.format(bookName, book.title));
        
        handler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1: // 未找到蓝牙设备
                    progressBar.setVisibility(View.INVISIBLE);
                    statusView.setText(ResourceUtil.getResourceId(context, "string", "bluetooth_dev_not_found"));
                    break;
                // Posted by the discovery receiver once discovery has finished.
                case 2:
                    showDeviceList();        
                    break;
                case 3:
                    // Starts the sender chosen in connectDevice on a background thread, then
                    // closes this page while the send goes on; connectTask must already be set by
                    // a list click.
                    new Thread(connectTask).start();
                    BluetoothSendActivity.this.finish();
                    break;
                case 4:
                    // Shows the failure toast but keeps the page open, so another device can be
                    // chosen.
                    showConnectFailed();
                    break;
                case 5:
                    // Unlike message 4, shows the failure toast and then closes the page.
                    Toast.makeText(BluetoothSendActivity.this, ResourceUtil.getResourceId(context, "string", "bluetooth_connect_fail"), 
                        Toast.LENGTH_LONG).show();
                    Log.d(TAG, "show Toast!");
                    BluetoothSendActivity.this.finish();
                    break;
                default:
                    break;
                }
                
            }
            
        };
        // A touch released on the root layout outside the send panel plays the exit animation and
        // closes the page; every event is consumed by returning true.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int id = v.getId();
                // ACTION_MASK strips the pointer index bits before the comparison, and the id
                // check limits this to touches on the root layout itself.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && id == ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "ll_bs")){
                    boolean notColseFileSendWidow = isInsideView(event.getX(),
                            event.getY(), sendLayout);
                    Log.d(TAG, "notColseFileSendWidow:" + notColseFileSendWidow);
                    if (!notColseFileSendWidow) {
                        // finish runs 450 ms later on the Timer's own thread, leaving time for the
                        // exit animation; the task cancels its timer so that thread ends.
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {

                            @Override
                            public void run() {
                                finish();
                                timer.cancel();
                            }
                        };
                        startExitAnimation();
                        timer.schedule(task, 450);
                    }
                }
                return true;
            }

            // Bounds are exclusive, so a touch exactly on an edge of the panel counts as outside
            // and closes the page.
            private boolean isInsideView(float x, float y, View v) {
                return x > v.getLeft() && x < v.getRight() && y > v.getTop()
                        && y < v.getBottom();
            }

            private void startExitAnimation() {
                Animation animation = AnimationUtils.loadAnimation(
                        BluetoothSendActivity.this, ResourceUtil.getResourceId(context, "anim", "recent_finish"));
                sendLayout.startAnimation(animation);
            }

        });
        // Runs last, after the views and handler exist, because every branch updates the views and
        // discovery ends by posting to the handler.
        checkBluetooth();        
    }
    
    private LinearLayout rootLayout;
    private LinearLayout sendLayout;
    /**
     * 绑定布局 
     */
    private void bindViews() {
        titleView     = (TextView) findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "book_on_send"));
        progressBar   = (ProgressBar) findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "bluetooth_pro"));
        statusView    = (TextView) findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "bluetooth_status"));
        tipLayout     = (LinearLayout) findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "bluetooth_tip"));
        deviceList    = (ListView) findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "bluetooth_list"));
        rootLayout    = (LinearLayout) findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "ll_bs"));
        sendLayout    = (LinearLayout)findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "ll_booksend"));
    }
    
    /**
     * 检查手机蓝牙状态
     */
    private void checkBluetooth() {
        // getDefaultAdapter returns null on hardware without Bluetooth, and the flow then stops
        // with a status message.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            progressBar.setVisibility(View.INVISIBLE);
            statusView.setText(ResourceUtil.getResourceId(context, "string", "bluetooth_not_found"));
        }else if (!bluetoothAdapter.isEnabled()){
            // This action string is the system's enable-Bluetooth request; the answer arrives in
            // onActivityResult under REQUEST_ENABLE_BLUETOOTH.
            Intent openBT = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            startActivityForResult(openBT, REQUEST_ENABLE_BLUETOOTH);            
        }else {
            startDiscovery();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_ENABLE_BLUETOOTH:
            // The result code is not consulted; the adapter's current state alone decides whether
            // discovery starts.
            boolean isBtOpen = bluetoothAdapter.isEnabled();
            if (isBtOpen) {
                startDiscovery();
            }else {
                progressBar.setVisibility(View.INVISIBLE);
                statusView.setText(ResourceUtil.getResourceId(context, "string", "bluetooth_open_fail"));
            }
            break;
        }
    }
    
    /**
     * 开启发现外部蓝牙设备服务
     */
    private void startDiscovery(){        
        statusView.setText(ResourceUtil.getResourceId(context, "string", "search_bluetooth"));
        // An already running scan is not restarted; the receiver registered below still collects
        // its remaining results and its finish broadcast.
        if (!bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.startDiscovery();
        }        
        IntentFilter filter = new IntentFilter();  
        filter.addAction(BluetoothDevice.ACTION_FOUND);  
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        bcr = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // 发现设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.v(TAG, "find device:" + device.getName()+device.getAddress());
                    if (devices == null) {
                        devices = new ArrayList<BluetoothDevice>();
                    }
                    // Entries with the same address are removed and the new object is appended, so
                    // a device seen twice keeps one entry and moves to the end: [A, B] plus a new
                    // A becomes [B, A].
                    List<BluetoothDevice> temp = new ArrayList<BluetoothDevice>();
                    for(BluetoothDevice oldDev:devices){
                        if(oldDev.getAddress().equals(device.getAddress())){
                            temp.add(oldDev);
                        }
                    }
                    devices.removeAll(temp);
                    devices.add(device); 
                }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // 停止发现设备
                    Log.v(TAG, "find device over!");
                    // The receiver removes itself so later broadcasts are ignored, then message 2
                    // leads the handler to call showDeviceList.
                    BluetoothSendActivity.this.unregisterReceiver(this);
                    handler.sendEmptyMessage(2);
                }
                
            }
        };
        registerReceiver(bcr, filter);
    }
    
    /**
     * 显示所有找到的外部蓝牙设备
     */
    private void showDeviceList(){
        Log.d(TAG, "showBtDevList()");
        // Also reached when discovery finishes without any ACTION_FOUND broadcast, since devices
        // then stays null.
        if (devices == null || devices.isEmpty()) {
            progressBar.setVisibility(View.INVISIBLE);
            statusView.setText(ResourceUtil.getResourceId(context, "string", "bluetooth_dev_not_found"));
        }else{
            tipLayout.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            DeviceListAdapter adapter = new DeviceListAdapter();
            deviceList.setAdapter(adapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The position indexes devices directly because the adapter reads the same
                    // list in the same order.
                    connectDevice(devices.get(position));
                }                
            });
        }
    }
    
    /**
     * Set only by a list click and started by handler message 3.
     */
    private FileSender connectTask;
    /**
     * 连接选定的外部设备后进行文件发送
     * @param device 外部设备
     */
    private void connectDevice(BluetoothDevice device){
        Log.d(TAG, "devName:" + device.getName());
        // Only builds the sender with this activity and the shared handler; nothing is sent until
        // message 3 reaches the handler.
        connectTask = new BluetoothFileSender(device, book, this,handler);
    }
    
    /**
     * 显示连接失败提示
     */
    private void showConnectFailed(){
        Toast.makeText(this, ResourceUtil.getResourceId(context, "string", "bluetooth_connect_fail"), Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void onDestroy() {
        // The receiver may already have unregistered itself when discovery finished; unregistering
        // again throws, so any exception here is ignored.
        if (bcr != null) {
            try {
                unregisterReceiver(bcr);
            } catch (Exception e) {}
        }
        super.onDestroy();
    }

    /**
     * 蓝牙设备列表适配器
     */
    class DeviceListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the live devices list, which showDeviceList attaches only when it is
            // non-empty.
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered, then sets the device name on
            // whichever view is used.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(ResourceUtil.getResourceId(parent.getContext(), "layout", "file_send_item"), null);
            }
            TextView textView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(BluetoothSendActivity.this, "id", "tv_item"));
            String name = devices.get(position).getName();
            textView.setText(name);
            return convertView;
        }
        
    }
}
