/*
 * Shows the signed-in user's scan history as a list and lets the user open, select and delete
 * entries. onCreate wires an adapter to the shared records list, gets the per-user DAO and starts
 * a LoadRecordsThread. That thread reads the database off the UI thread and reports only through
 * RecordsMessageHandler messages, so records is changed only on the main thread. Deletion runs the
 * same way: the adapter calls selectionListener, deleteRecord removes the row in the database on a
 * worker thread, and the handler's MSG_DELETE then updates the list.
 */
package com.elnoren.mobile.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.Logger2;
import com.gartetor.util.ToastUtils;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.LoadingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扫描历史记录
 */
public class ScannedRecordsActivity 
	extends LegacyActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final static String TAG = ScannedRecordsActivity.class.getSimpleName();
	
	private TextView titleView;
	private ImageView doneView;
	private Button leftButton, rightButton;
	private TextView countView;
	private RelativeLayout countLayout;
	private ListView listView;
	private View waitView;
	private View footerView;
	private RelativeLayout footerLayout;
	
	private GestureDetector gestureDetector;
	
	/**
	 * Backing list shared by reference with the adapter; only handler code and onCreate change it,
	 * and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> records;

	private ScannedRecordsAdapter adapter;
	private ScannedRecordsDao dao;
	private LoadRecordsThread loadThread;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; worker threads
	 * post to it and never touch views directly.
	 */
	private RecordsMessageHandler handler;
	
	/**
	 * currentPage starts at 1 and MSG_LOAD_NEXT advances it only while it is below pageCount.
	 */
	private int pageCount;
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scanned_records);

		initViews();
		
		records = new ArrayList<Map<String,Object>>();
		handler = new RecordsMessageHandler();
		adapter = new ScannedRecordsAdapter(this, 
				records, R.layout.scanned_records_list_item);
		adapter.setOnDeleteListener(selectionListener);
		listView.setAdapter(adapter);
		
		// The DAO is cached per user name, so each signed-in user reads and writes their own
		// records table.
		UserInfo user = LoginSession.getInstance(this).getUser();
		dao = ScannedRecordsDao.getInstance(getApplicationContext(), user.getName());
		
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		doneView.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Full reload, not append: the thread first posts MSG_SHOW_LOADING, which clears the list
		// and shows the spinner.
		loadRecords(false);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("扫描历史");
		doneView = (ImageView) findViewById(R.id.btnDone);
		doneView.setVisibility(View.GONE);
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setText("完成");
		rightButton = (Button) findViewById(R.id.btnRight2);
		rightButton.setText("删除");
		listView = (ListView) findViewById(R.id.lvContent);
		waitView = findViewById(R.id.pbWait);
		countView = (TextView) findViewById(R.id.tvCount);
		countLayout = (RelativeLayout) findViewById(R.id.rlCount);
		//默认不显示
		countLayout.setVisibility(View.GONE);
	}

	/**
	 * While gestureDetector is null, every event goes straight to the normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (null != gestureDetector 
				&& gestureDetector.onTouchEvent(ev))
				return true;
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Only one load runs at a time as far as results go: the previous thread is flagged, and it
	 * checks that flag just before posting its records, so its results are dropped. It can still
	 * post loading or empty messages before that check.
	 */
	protected void loadRecords(boolean append) {
		if (loadThread != null)	loadThread.setCancelled(true);
		loadThread = new LoadRecordsThread(append);
		loadThread.start();
	}
	
	/**
	 * Runs on the loading thread; each cover that finishes loading posts MSG_REFRESH so the rows
	 * are redrawn and can pick up the cached bitmap. Failed or cancelled loads leave the row on
	 * its placeholder.
	 */
	private void loadCovers(List<Map<String, Object>> list) {
		if (list == null)	return;
		for (Map<String, Object> item : list) {
			SearchResultInfo searchInfo = (SearchResultInfo) item.get("resultInfo");
			String coverUrl = searchInfo.getCoverUrl();
			ImageLoader2.getInstance().loadImage(coverUrl, new ImageLoadListener() {
				@Override
				public void onComplete(String imageUri, View view, Bitmap loadedImage) {
					handler.obtainMessage(RecordsMessageHandler.MSG_REFRESH).sendToTarget();
				}
				@Override
				public void onCancelled(String imageUri, View view) {}
				@Override
				public void onFailed(String imageUri, View view, LoadingException error) {}
				@Override
				public void onStarted(String imageUri, View view) {}
			});
		}
	}
	
	/**
	 * The empty view is part of the layout and is only filled in and made visible here; nothing in
	 * this class hides it again.
	 */
	private void showEmptyView() {
		View emptyView = findViewById(R.id.view_no_content);
		((ImageView) emptyView.findViewById(R.id.iv_item)).setImageResource(R.drawable.iv_no_scan);
		((TextView) emptyView.findViewById(R.id.tvText)).setText(R.string.no_scan_history);
		((TextView) emptyView.findViewById(R.id.tvTips)).setText(R.string.no_scan_tips);
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks past the end of records, such as on a footer row, are ignored.
		if (position >= records.size())	return;
		// In edit mode a tap only toggles the row's check box and does not open the record.
		if (adapter.isSelectionMode()) {
			adapter.toggleSelection(position);
			return;
		}
		
		Map<String, Object> item = records.get(position);
		SearchResultInfo result = (SearchResultInfo) item.get("resultInfo");
		
		Intent it = new Intent(this, CaptureISBNLoading.class);
		// The ISBN is passed with its separators removed, for example "978-7-111" becomes
		// "9787111".
		it.putExtra("CaptureIsbn", result.getIsbn().replaceAll("·", "").replaceAll("-", ""));
		startActivity(it);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press enters edit mode and selects the pressed row in one step.
		setEditMode(true);
		adapter.toggleSelection(position);
		return true;
	}

	@Override
	public void onClick(View v) {
		Logger2.log(TAG, "v.getId():" + v.getId());
		int id = v.getId();
		if (id == R.id.btnLeft) {	// 完成
			setEditMode(false);
		} else if (id == R.id.btnDone) {
			super.onBackPressed();
		} else if (id == R.id.btnRight2) {	// 列表项：删除
			deleteSelected();
		}
	}
	
	/**
	 * Deletes each selected row through selectionListener.
	 */
	private void deleteSelected() {
		adapter.deleteSelected();
	}
	
	/**
	 * Reads the record at the given position, deletes it by ssnum on a background thread, then has
	 * the handler remove that same record from the list, whatever its position is by then.
	 */
	private void deleteRecord(final int position) {
		// The map is read now on the UI thread, so later list changes can't alter which record is
		// deleted.
		final Map<String, Object> map = records.get(position);
		new Thread() {
			public void run() {
				SearchResultInfo resultInfo = (SearchResultInfo) map.get("resultInfo");
				dao.deleteBySsnum(resultInfo.getSsnum());
				handler.obtainMessage(RecordsMessageHandler.MSG_DELETE, position, 0, map).sendToTarget();
			}
		}.start();
	}

	/**
	 * The Done icon and the edit-mode buttons are shown in turn; leaving edit mode also clears the
	 * adapter's selection.
	 */
	private void setEditMode(boolean editMode) {
		leftButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		rightButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		doneView.setVisibility(editMode ? View.GONE : View.VISIBLE);
		adapter.setSelectionMode(editMode);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, Back leaves edit mode instead of closing the screen.
		if (adapter.isSelectionMode()) {
			setEditMode(false);
			return;
		}
		super.onBackPressed();
	}
	
	/**
	 * 加载扫描记录处理线程
	 */
	class LoadRecordsThread extends Thread {
		
		private boolean isAppend = false;
		/**
		 * Set from the UI thread by loadRecords and read by this thread before it posts records.
		 */
		private boolean cancelled = false;
		
		public LoadRecordsThread(boolean append) {
			isAppend = append;
		}
		
		@Override
		public void run() {
			// Appends keep the current rows on screen, so only a full load shows the spinner and
			// clears the list.
			if (!isAppend) {
				handler.obtainMessage(RecordsMessageHandler.MSG_SHOW_LOADING).sendToTarget();
			}
			int count = dao.countRecords();
			// With no rows the thread stops here, so neither covers nor records are loaded.
			if (count == 0) {
				handler.obtainMessage(RecordsMessageHandler.MSG_EMPTY).sendToTarget();
				return;
			}
			ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
			list = dao.queryAll();
			loadCovers(list);
			if (isCancelled())
				return;
			if (isAppend) {
				// Both arg1 and arg2 carry the total row count; MSG_FIRST_PAGE shows arg1 as the
				// count text.
				handler.obtainMessage(RecordsMessageHandler.MSG_APPEND, count, count, list).sendToTarget();
			} else {
				handler.obtainMessage(RecordsMessageHandler.MSG_FIRST_PAGE, count, count, list).sendToTarget();
			}
		}
		
		public boolean isCancelled() {
			return cancelled;
		}
		
		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}
	}
	
	/**
	 * 加载扫描记录消息处理
	 */
	class RecordsMessageHandler extends Handler {
		
		private static final int MSG_FIRST_PAGE = 0;
		private static final int MSG_REFRESH = 1;
		protected static final int MSG_SHOW_LOADING = 2;
		private static final int MSG_LOAD_NEXT = 3;
		private static final int MSG_APPEND = 4;
		private static final int MSG_DELETE = 5;
		private static final int MSG_EMPTY = 6;
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FIRST_PAGE:
				waitView.setVisibility(View.GONE);	// 隐藏转动圈
				setCountText(msg.arg1);	// 显示总录结果数
				countLayout.setVisibility(View.VISIBLE);
				appendRecords((ArrayList<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case MSG_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			case MSG_SHOW_LOADING:
				waitView.setVisibility(View.VISIBLE);	// 显示转动圈
				// Clearing here, on the main thread, stops the old rows from showing under the
				// spinner while the new load runs.
				records.clear();
				adapter.notifyDataSetChanged();
				break;
			case MSG_LOAD_NEXT:
				// Loads the next page only when one remains; for example with pageCount 3, pages 2
				// and 3 are requested and the request on page 3 does nothing.
				if (currentPage < pageCount) {
					currentPage += 1;
					loadRecords(true);
				}
				break;
			case MSG_APPEND:
				footerLayout.setVisibility(View.GONE);
				appendRecords((ArrayList<Map<String, Object>>) msg.obj);
				// The footer is removed once the last page has been appended.
				if (currentPage == pageCount) {
					listView.removeFooterView(footerView);
				}
				adapter.notifyDataSetChanged();
				break;
			// Removes the record reported by the delete thread, then updates the
			// count. When the last row is gone, the screen switches to the empty state and edit
			// mode ends.
			case MSG_DELETE:
				// 删除数据源数据
				int position = msg.arg1;
				// Removes by the record map sent in the message, not by msg.arg1, so earlier
				// removals that shifted positions do not matter.
				records.remove(msg.obj);
				adapter.notifyDataSetChanged();
				setCountText(records.size());
				if (records.size() == 0) {
					setEditMode(false);
					showEmptyView();
					countLayout.setVisibility(View.GONE);
					// 禁用底部的分隔线
					listView.setFooterDividersEnabled(false);
				}
				break;
			case MSG_EMPTY:
				waitView.setVisibility(View.GONE);	// 隐藏转动圈
				showEmptyView();
				ToastUtils.showToast(ScannedRecordsActivity.this, "暂无扫描记录");
				break;
			}
		}
		
		private void setCountText(int count) {
			countView.setText(String.format("共%d条扫描记录", count));
		}
		
		private void appendRecords(ArrayList<Map<String, Object>> list) {
			if (list != null) {
				records.addAll(list);
				// The thread's list is emptied after copying, so the rows exist only in records.
				list.clear();
				// 解除底部的分隔线的禁止
				listView.setFooterDividersEnabled(true);
			}
		}
	}
	
	/**
	 * Bridges adapter deletions to deleteRecord; each call deletes one position.
	 */
	ScannedRecordsAdapter.OnDeleteListener selectionListener = new ScannedRecordsAdapter.OnDeleteListener() {
		
		@Override
		public void onDelete(int position) {
			deleteRecord(position);
		}
	};
}
