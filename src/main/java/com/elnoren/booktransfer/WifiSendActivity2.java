/*
 * Lets the user pick a nearby device over WiFi and sends it the book passed in the intent extras.
 * Once WiFi is on, scheduleDeviceSearch starts two things on timer threads: a multicast of this
 * phone's IP on port 20453 and a TCP server on port 20389. Each client that connects sends its
 * name as a UTF string, which becomes a WifiBean in devices. Eight seconds after listening starts,
 * the server closes and handler message 3 shows the list. Tapping an entry starts a
 * SocketFileSender thread to that device's port 20386 and closes the page.
 */
package com.elnoren.booktransfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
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

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.document.Book;
import com.elnoren.bookshelf.wifi.util.NetworkUtils2;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * @描述: 发送文件Activity
 */
public class WifiSendActivity2 extends LegacyActivity{
	
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView tv_wifi_status;
	private LinearLayout tipLayout;
	private ListView deviceList;
	private LinearLayout backgroundLayout;
	private LinearLayout bookSendLayout;
	private List<WifiBean> devices;
	private Book book;
	private WifiManager wifiManager;
	private static final String TAG = "WifiSendActivity";
	private Handler handler;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		this.setContentView(ResourceUtil.getResourceId(this, "layout", "activity_wifi_send_file"));
		this.bindViews();
		Bundle bundle = this.getIntent().getExtras();
		// The starting intent must carry a serialized Book under "book"; its title is read
		// straight away.
		book = (Book) bundle.getSerializable("book");
		// The layout's title text is used as a format pattern and filled with book.title.
		String format = titleView.getText().toString();
		titleView.setText(String.format(format, book.title));
		// The handler is created on the main thread, so timer and socket threads post UI work
		// through it. Message 3 shows the collected devices, and message 4 sets the status text to
		// the searching string.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					WifiSendActivity2.this.showDeviceList();
					break;
				case 4:
					tv_wifi_status.setText(ResourceUtil.getResourceId(context, "string", "search_wifi"));
					break;
				default:
					break;
				}
			}
		};
		//点击背景关闭窗口
		backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				// Masking drops the pointer-index bits, and only the final ACTION_UP can close the
				// page. Returning true consumes every touch on the background.
				int action = event.getAction()&MotionEvent.ACTION_MASK;
				if(action == MotionEvent.ACTION_UP){
					if(id==ResourceUtil.getResourceId(WifiSendActivity2.this, "id", "ll_bs")){
						// Touch coordinates are relative to the touched background view, while
						// getLeft and the others are relative to bookSendLayout's parent. A point
						// exactly on an edge counts as outside.
						boolean inside = isInside(event.getX(), event.getY(), bookSendLayout);
						Log.d(TAG,"notColseFileSendWidow:"+inside);
						if(!inside){
							final Timer timer = new Timer();
							TimerTask task = new TimerTask() {
								
								@Override
								public void run() {
									WifiSendActivity2.this.finish();
									timer.cancel();
								}
							};
							// The 450 ms delay lets the close animation play before finish; the
							// Timer is cancelled once its task has run.
							playCloseAnimation();
							timer.schedule(task,450);
						}
					}
				}
				return true;
			}
			
			/**
			 * @描述 判断当前点击是否在指定的视图内
			 * @return
			 */
			private boolean isInside(float x,float y,View view){
				return x > view.getLeft() && x < view.getRight()
				    	 && y > view.getTop() && y < view.getBottom();
			}
			
			
			/**
			 * @描述 播放关闭动画
			 */
			private void playCloseAnimation(){
				Animation am = AnimationUtils.loadAnimation(WifiSendActivity2.this,ResourceUtil.getResourceId(context, "anim", "recent_finish"));
				bookSendLayout.startAnimation(am);
			}
		});
		// ensureWifiEnabled starts the search, so it runs last, after the handler and views it
		// relies on are set.
		this.ensureWifiEnabled();
	}

	private void bindViews() {
		this.titleView = (TextView) this.findViewById(ResourceUtil.getResourceId(this,"id", "book_on_send"));
		this.progressBar = (ProgressBar) this.findViewById(ResourceUtil.getResourceId(this, "id", "wifi_pro"));
		this.tv_wifi_status = (TextView) this.findViewById(ResourceUtil.getResourceId(this,"id", "wifi_status"));
		this.tipLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId(this,"id", "wifi_tip"));
		this.deviceList = (ListView) this.findViewById(ResourceUtil.getResourceId(this, "id", "wifi_list"));
		this.backgroundLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId(this, "id", "ll_bs"));
		this.bookSendLayout = (LinearLayout) this.findViewById(ResourceUtil.getResourceId(this, "id", "ll_booksend"));
	}
	
	/**
	 * @描述 安排读取设备列表的任务
	 * @param timeSpan 时间跨度
	 */
	private void scheduleDeviceSearch(int timeSpan){
		// A fresh Vector is created on each search; accept-handler threads hand each device to the
		// UI thread, which adds it and reads the list.
		devices = new Vector<WifiBean>();
		handler.sendEmptyMessage(4);
		// Two one-shot timers fire after the same delay, so listening and the multicast start at
		// about the same moment on separate threads. Each timer cancels itself after its task so
		// its thread ends.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				listenForConnections();
				timer.cancel();
			}
		};
		timer.schedule(task,timeSpan);
		final Timer netTimer = new Timer();
		TimerTask netTask = new TimerTask() {
			
			@Override
			public void run() {
				sendNetBroadcast();
				netTimer.cancel();
			}
		};
		netTimer.schedule(netTask, timeSpan);
	}
	
	/**
	 * @描述 wifi广播(多波广播，将自己的IP地址等这属性广播出去)
	 */
	private void sendNetBroadcast(){
		Log.d(TAG,"sendNetBroadcast....");
		MulticastSocket ms=null;
		InetAddress address = null;
		DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
	    // The DHCP address is an int in network byte order; NetworkUtils2.intToIp converts it to dotted text,
	    // which is the whole payload sent.
	    String ip = NetworkUtils2.intToIp(dhcpinfo.ipAddress);
		try {
			// The group address can be overridden by the system property named by
			// ProtocolConstants.MULTICAST_GROUP_PROPERTY; otherwise
			// ProtocolConstants.MULTICAST_GROUP is used.
			address = InetAddress.getByName(System.getProperty(ProtocolConstants.MULTICAST_GROUP_PROPERTY, ProtocolConstants.MULTICAST_GROUP));
			ms = new MulticastSocket(20453);
			ms.joinGroup(address);
			byte[] data = ip.getBytes();
			DatagramPacket dp = new DatagramPacket(data,data.length,address,20453);
			// A single datagram is sent per search, and nothing here resends it.
			ms.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// ms stays null when the group lookup or socket creation failed, so cleanup runs only
			// for an opened socket.
			if(ms!=null){
				try {
					ms.leaveGroup(address);
				} catch (IOException e) {
					e.printStackTrace();
				}
				ms.close();
			}
		}
		
	}
	
	/**
	 * @描述 监听wifi客户端连接
	 */
	private void listenForConnections(){
		try {
			final ServerSocket serverSocket;
			try {
				serverSocket = new ServerSocket(20389);
			} catch (IOException e) {
				e.printStackTrace();
				// If the port cannot be bound, message 3 goes out at once, and the page shows the
				// not-found state instead of waiting.
				handler.sendEmptyMessage(3);
				return;
			}
			// After 8000 ms this timer closes the server socket. The blocked accept below then
			// throws, which ends the loop through the outer catch, and only after that is message
			// 3 sent.
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				
				@Override
				public void run() {
					try {
						serverSocket.close();
						handler.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
					}
					timer.cancel();
				}
			};
			timer.schedule(task,8000);
			while(true){
				final Socket client = serverSocket.accept();
				// Each client is read on its own thread, so a slow sender does not hold up accept
				// for the others.
				new Thread(new Runnable() {
					@Override
					public void run() {
						WifiSendActivity2.this.readDevice(client);
					}
				}).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @描述 读取wifi客户端列表
	 * @param socket
	 */
	private void readDevice(Socket socket){
		DataInputStream in = null;
		try {
			in = new DataInputStream(socket.getInputStream());
			// readUTF expects a two-byte length followed by modified UTF-8. The address comes from
			// the socket, not from the message.
			final WifiBean wifiBean = new WifiBean(in.readUTF(), socket.getInetAddress());
			handler.post(new Runnable() {
				@Override
				public void run() {
					devices.add(wifiBean);
					// The adapter exists only after showDeviceList has run. Devices that arrive
					// earlier are just added and appear when the list is built.
					if(deviceList.getAdapter() != null){
						((BaseAdapter) deviceList.getAdapter()).notifyDataSetChanged();
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * @描述 显示设备列表
	 */
	private void showDeviceList(){
		Log.d(TAG,"showWifiDevList()");
		// A null or empty list hides the spinner and shows the not-found text; otherwise the tip
		// is swapped for the list.
		if(devices!=null&&!devices.isEmpty()){
			Log.d(TAG,"wifiCount:"+devices.size());
			tipLayout.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
			BaseAdapter adapter = new WifiDevAdapter();
			deviceList.setAdapter(adapter);
			deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// position indexes devices directly, the same list WifiDevAdapter reads, so
					// rows and entries line up.
					connectToDevice(devices.get(position));
				}
			});
		}else{
			progressBar.setVisibility(View.INVISIBLE);
			tv_wifi_status.setText(ResourceUtil.getResourceId(context, "string", "wifi_dev_not_found"));
		}
	}
	
	/**
	 * @描述 连接指定客户端，并传输图书文件
	 * @param item 设备列表项
	 */
	private void connectToDevice(WifiBean item){
		String userName = item.getName();
		Log.d(TAG,"userName:"+userName);
		// The address is the one the client connected from; the book goes to port 20386 there.
		InetSocketAddress address = new InetSocketAddress(item.getAddress(),20386);
		// The application context is handed to the sender because this activity finishes right
		// after the thread starts, while the sender keeps running.
		Context context = WifiSendActivity2.this.getApplicationContext();
		SocketFileSender sender = new SocketFileSender(address, book,context);
		new Thread(sender).start();
		WifiSendActivity2.this.finish();
	}

	/**
	 * @描述 确保wifi开启
	 */
	private boolean ensureWifiEnabled(){
		wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		if(!wifiManager.isWifiEnabled()){
			// setCancelable(false) makes the user choose Yes or Cancel; back does not dismiss the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(ResourceUtil.getResourceId(context, "string", "info")).setCancelable(false)
					.setMessage(ResourceUtil.getResourceId(context, "string","wifi_not_open"))
					.setPositiveButton(ResourceUtil.getResourceId(context, "string", "yes"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							wifiManager.setWifiEnabled(true);
							// The search waits 12000 ms here against 100 ms when WiFi was already
							// on, since setWifiEnabled returns before the radio is connected.
							scheduleDeviceSearch(12000);
						}
					}).setNegativeButton(ResourceUtil.getResourceId(context, "string", "cancel"), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							WifiSendActivity2.this.finish();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
			// The shown dialog is also registered with DialogManager.
			DialogManager.getInstance().addDialog(dialog);
		}else{
			scheduleDeviceSearch(100);
		}
		// The result is always true, and the caller ignores it.
		return true;
	}
	
	
	/**
	 * Reads the activity's devices list live, so notifyDataSetChanged after an add shows the new
	 * entry.
	 */
	class WifiDevAdapter extends BaseAdapter{
		public WifiDevAdapter(){
			
		}
		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView is reused, so only the text is rebound for each position.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(ResourceUtil.getResourceId(parent.getContext(), "layout", "file_send_item"),null);
			}
			TextView textView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(WifiSendActivity2.this, "id", "tv_item"));
			Log.d(TAG,"wifiDev:"+devices.get(position));
			textView.setText(devices.get(position).getName());
			return convertView;
		}
		
	}
	
}
