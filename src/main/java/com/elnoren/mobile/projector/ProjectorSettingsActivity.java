/*
 * Lists PCs that announce themselves over UDP and were heard from in the last few seconds, so the
 * user can pick one to connect to. Each datagram is parsed from JSON into a Device on its own
 * thread and merged into now, while an expiry thread drops stale entries every three seconds.
 * Changes reach the screen in two main-thread steps: postDevices copies now into devices, and
 * refreshList copies devices into shown, the adapter's list. Picking a row opens
 * ProjectorConnectActivity, and a RESULT_OK reply redraws the rows.
 */
package com.elnoren.mobile.projector;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.SwipeBackBaseActivity;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ToastUtils;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 投屏设置页面：扫描局域网内的投屏设备并选择连接
 */
public class ProjectorSettingsActivity extends SwipeBackBaseActivity {

	private static final int REQUEST_CODE = 0xff01;

	private Button btnBack;
	private TextView tvTitle;
	private ListView lvDevices;
	private DeviceAdapter adapter;

	private DeviceReceiver receiver;
	/**
	 * Zero or below selects DeviceReceiver's default port.
	 */
	private int port;
	/**
	 * Allows one retry: the first BindException calls startScan again, and the second shows a
	 * toast instead.
	 */
	private int retryCount;

	private List<Device> devices = new ArrayList<>();
	private final List<Device> shown = new ArrayList<>();
	/**
	 * Set by stopScan; it ends the expiry loop.
	 */
	private boolean stopped;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_settings);
		Bundle args = getIntent().getBundleExtra("args");
		if (args != null) {
			// Without the bundle, port stays 0.
			port = args.getInt("port");
		}
		initViews();
		startScan();
		startExpiryThread();
	}

	private void initViews() {
		btnBack = (Button) findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("投屏设置");
		lvDevices = (ListView) findViewById(R.id.lvDevices);
		adapter = new DeviceAdapter(this, shown);
		lvDevices.setAdapter(adapter);
		lvDevices.setOnItemClickListener(new ItemClickListener());
		TextView tvHint = (TextView) findViewById(R.id.tvHint);
		tvHint.setText(Html.fromHtml("通过联接投屏设备，您可以将手机屏幕无线发送到大屏上。" +
				"请在连接大屏的PC机上安装“投屏”软件，软件现在地址：" +
				"<a href=\"https://projector.example/app/server.zip\">https://projector.example/app/server.zip</a>"));
		tvHint.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void startScan() {
		try {
			if (port > 0) {
				receiver = new DeviceReceiver(port);
			} else {
				receiver = new DeviceReceiver();
			}
			receiver.setListener(new DeviceReceiver.MessageListener() {

				@Override
				public void onMessage(String data) {
					// Each datagram is parsed on its own new thread, so the receive loop goes
					// straight back to waiting.
					new DeviceFetchThread(data).start();
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						receiver.listen();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Whether listen returns or throws on a closed socket, scanning stops and
						// the expiry loop is told to end.
						stopScan();
					}
				}
			}).start();
		} catch (BindException e) {
			retryCount++;
			e.printStackTrace();
			if (retryCount > 1) {
				ToastUtils.showText(this, "端口被占用");
			} else {
				startScan();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showText(this, "扫描设备失败");
		}
	}

	/**
	 * Devices heard recently; fetch threads and the expiry thread change it only while holding its
	 * lock.
	 */
	private List<Device> now = new ArrayList<>();

	/**
	 * Merges one announcement into now by ip and never adds a duplicate ip. A known ip gets a new
	 * name and time only when the message is over a second newer (1500 ms newer updates, 800 ms
	 * does not). That Device object is already in devices, so refreshList alone shows the change.
	 * An unknown ip is appended and published.
	 */
	private synchronized void updateDevice(Device device) {
		if (device == null || device.getIp() == null) return;
		synchronized (now) {
			for (Device d : now) {
				if (device.getIp().equals(d.getIp())) {
					if (!device.getIp().equals(d.getIp())
							|| device.getLastSessionTime() - d.getLastSessionTime() > 1000) {
						d.setPcname(device.getPcname());
						d.setLastSessionTime(device.getLastSessionTime());
						refreshList();
					}
					return;
				}
			}
			now.add(device);
			postDevices(now);
			refreshList();
		}

	}

	// The adapter's list is replaced as a whole on the main thread only.
	private void postDevices(List<Device> found) {
		// Callers hold the lock on now, so the copy is consistent, and the main thread later reads
		// it while now keeps changing.
		final List<Device> snapshot = new ArrayList<>(found);
		handler.post(new Runnable() {
			@Override
			public void run() {
				devices.clear();
				devices.addAll(snapshot);
			}
		});
	}

	public void refreshList() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (devices) {
					shown.clear();
					shown.addAll(devices);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void startExpiryThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!stopped) {
					synchronized (now) {
						Iterator<Device> i = now.iterator();
						while (i.hasNext()) {
							Device device = i.next();
							// Removes a device whose stored time is over 3000 ms old. Stored times
							// can lag the last message by up to a second because of the update
							// rule.
							if (System.currentTimeMillis() - device.getLastSessionTime() > 3000) {
								i.remove();
							}
						}
						// Published on every pass, even when nothing expired.
						postDevices(now);
						refreshList();
					}
					try {
						// A silent device can linger up to about six seconds: three of age plus up
						// to three until the next pass.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
					}
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					// Redraws so the device ProjectorManager now holds shows the selected mark.
					adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	private void stopScan() {
		stopped = true;
		if (receiver != null) {
			receiver.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the socket, ending listen, and sets stopped so the expiry loop exits after its
		// current sleep.
		stopScan();
	}


	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Returns early when CommonUtils.isFastClick reports true, so that tap opens nothing.
			if (CommonUtils.isFastClick()) return;
			Device device = (Device) parent.getItemAtPosition(position);
			Intent intent = new Intent(ProjectorSettingsActivity.this, ProjectorConnectActivity.class);
			Bundle args = new Bundle();
			// These are the same "device" and "args" keys that ProjectorConnectActivity reads in
			// onCreate.
			args.putParcelable("device", device);
			intent.putExtra("args", args);
			startActivityForResult(intent, REQUEST_CODE);
		}
	}

	private final class DeviceFetchThread extends Thread {

		private String data;

		DeviceFetchThread(String data) {
			this.data = data;
		}

		@Override
		public void run() {
			Device device;
			try {
				// A malformed message makes Gson throw and is dropped; one without an ip is
				// dropped just below.
				device = GsonHelper.getInstance().fromJson(data, Device.class);
			} catch (RuntimeException e) {
				e.printStackTrace();
				return;
			}
			if (device == null || device.getIp() == null) return;
			// This arrival time, not any value in the message, drives the one-second update rule
			// and the three-second expiry.
			device.setLastSessionTime(System.currentTimeMillis());
			updateDevice(device);
		}
	}
}
