/*
 * Lists the downloaded cache entries passed in the launching intent, lets the user tick some, and
 * asks a bound ClearCacheService to delete them after a confirmation dialog. The service is bound
 * in onCreate, and the clear and load callbacks are registered only once the connection arrives,
 * so every service call first checks that the binder is set. When the service reports a finished
 * clear, the ticked entries are dropped from the shown list, the selection is emptied and the
 * cleared flag is set, which onBackPressed turns into RESULT_OK. Entries are matched by item type
 * plus item id throughout, not by object identity. The remaining list is saved with the instance
 * state so a rebuilt screen shows only what is left.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.clouddisk.CloudDiskIconUtils;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.settings.ClearCacheService;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ClearDownloadActivity extends SwipeBackActivity implements View.OnClickListener {
	
	private Button backButton;
	private TextView titleView;
	private Button cleanButton;
	private ListView cleanListView;
	private View progressView;
	private TextView tipView;
	private TextView noDataTipView;

	/**
	 * The adapter is built on this exact list instance, so it must only be changed in place
	 * (addAll, clear, remove); assigning a new list here would leave the adapter showing the old
	 * one.
	 */
	private List<ClearCacheItem> cacheItems = new ArrayList<ClearCacheItem>(); 
	private ClearCacheData cacheData;
	private ClearCacheAdapter adapter;
	private CustomerDialog confirmDialog;
	/**
	 * Holds at most one entry per (item type, item id) pair, because onItemCheckedChanged adds an
	 * item only when no match is already present.
	 */
	private List<ClearCacheItem> selectedItems = new ArrayList<ClearCacheItem>();
	/**
	 * Set only by onClearFinish and read by onBackPressed to choose the result code.
	 */
	private boolean cleared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_download);
		Intent intent = new Intent(this, ClearCacheService.class);
		// Binding completes asynchronously, so cacheService stays null until onServiceConnected
		// runs; the dialog's OK handler and the teardown methods check for that.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		initViews();
		loadCacheData(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Copied into an ArrayList because putParcelableArrayList takes that type, not a List.
		outState.putParcelableArrayList("cacheItems", new ArrayList<ClearCacheItem>(cacheItems));
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btnLeft);
		titleView = (TextView) findViewById(R.id.tvTitle);
		cleanButton = (Button) findViewById(R.id.btnRight);
		cleanButton.setVisibility(View.VISIBLE);
		cleanListView = (ListView) findViewById(R.id.lvClean);
		progressView = findViewById(R.id.pbWait);
		tipView = (TextView) findViewById(R.id.tvTip);
		noDataTipView = (TextView) findViewById(R.id.tvNoDataTip);
		
		titleView.setText(R.string.clean_download);
		adapter = new ClearCacheAdapter(this, cacheItems);
		adapter.setListener(itemSelectionListener);
		cleanListView.setAdapter(adapter);

		cleanButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * With an empty selection the button is grey and not clickable; with, say, three ticked
	 * entries it is blue, clickable and reads the clean label followed by "(3)".
	 */
	private void updateCleanButton() {
		if (selectedItems.isEmpty()) {
			cleanButton.setTextColor(Color.parseColor("#999999"));
			cleanButton.setText(R.string.clean_btn);
			cleanButton.setClickable(false);
		} else {
			cleanButton.setTextColor(Color.parseColor("#0099ff"));
			cleanButton.setText(getString(R.string.clean_btn) + "(" + selectedItems.size() + ")");
			cleanButton.setClickable(true);
		}
	}

	/**
	 * Entries are appended in a fixed order: course, then subject, then shelf; a category that is
	 * null or has no children adds nothing.
	 */
	private void loadCacheData(Bundle savedInstanceState) {
		Intent intent = getIntent();
    	Bundle args = intent.getBundleExtra("args");
    	if (args != null) {
    		cacheData = args.getParcelable("cacheData");
    		if (cacheData != null) {
    			if (cacheData.getCourseCache() != null) {
					if (!cacheData.getCourseCache().getChildItem().isEmpty()) {
						cacheItems.addAll(cacheData.getCourseCache().getChildItem());
					}
				}
    			if (cacheData.getSubjectCache() != null) {
    				if (!cacheData.getSubjectCache().getChildItem().isEmpty()) {
   						cacheItems.addAll(cacheData.getSubjectCache().getChildItem());
    				}
				}
    			if (cacheData.getShelfCache() != null) {
    				if (!cacheData.getShelfCache().getChildItem().isEmpty()) {
    					cacheItems.addAll(cacheData.getShelfCache().getChildItem());
    				}
				}
    		}
    	}
    	if (savedInstanceState != null) { // what a clear left, not all the screen was opened with
    		cacheItems.clear();
    		cacheItems.addAll(savedInstanceState.<ClearCacheItem>getParcelableArrayList("cacheItems"));
    	}
    	adapter.notifyDataSetChanged();
    	progressView.setVisibility(View.GONE);
    	tipView.setVisibility(View.GONE);
    	// The empty-list tip is only ever made visible, never hidden, because the list can only
    	// shrink on this screen.
    	if (cacheItems.isEmpty()) {
    		noDataTipView.setVisibility(View.VISIBLE);
    	}
    	updateCleanButton();
	}

	/**
	 * Bridges the adapter and selectedItems: the adapter asks whether a row is ticked, reports
	 * tick changes and row taps.
	 */
	private ClearCacheAdapter.ClearCacheListener itemSelectionListener = new ClearCacheAdapter.ClearCacheListener() {

		@Override
		public boolean isItemChecked(ClearCacheItem item) {
			// Linear scan by type and id, so a different object with the same identity, such as a
			// parceled copy after restore, still counts as ticked.
			for (ClearCacheItem selectedItem : selectedItems) {
				if (selectedItem.getItemType() == item.getItemType()
						&& StringUtils3.isEqual(selectedItem.getItemId(), item.getItemId())) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onItemCheckedChanged(ClearCacheItem item, boolean isChecked) {
			ClearCacheItem selectedItem = null;
			for (ClearCacheItem tempItem : selectedItems) {
				if (tempItem.getItemType() == item.getItemType()
						&& StringUtils3.isEqual(tempItem.getItemId(), item.getItemId())) {
					selectedItem = tempItem;
					break;
				}
			}
			// Ticking an already-ticked entry or unticking one that is not ticked changes nothing;
			// on untick the stored instance is removed, which may be a different object from the
			// one passed in.
			if (isChecked) {
				if (selectedItem == null) {
					selectedItems.add(item);
				}
			} else {
				if (selectedItem != null) {
					selectedItems.remove(selectedItem);
				}
			}
			updateCleanButton();
		}

		@Override
		public void onItemClicked(ClearCacheItem item) {
			// Only entries of this item type are opened on tap; all others are ignored.
			if (item.getItemType() == 40960) {
				String filePath = item.getItemPath();
				// The suffix is the text after the last dot, e.g. "/x/report.pdf" gives "pdf";
				// with no dot, lastIndexOf returns -1 and the whole path is used.
				String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);

				CloudDiskIconUtils.openFile(ClearDownloadActivity.this, filePath, suffix);
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		if (v == cleanButton) {
			showConfirmDialog();
		} else if (v == backButton) {
			onBackPressed();
		}
	}

	private void showConfirmDialog() {
		// The dialog is built once and reused; its OK handler reads selectedItems when clicked, so
		// a reused dialog acts on the current selection.
		if (confirmDialog == null) {
			confirmDialog = new CustomerDialog(this);

			confirmDialog.setMessage(R.string.clear_cache_tip)
				.setOkButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (cacheService != null) {
						cacheService.clearItems(selectedItems);
					}
				}
				
			}).setCancelButton(R.string.btn_no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					confirmDialog.dismiss();
				}
				
			});
		}
		
		// Skips show() while the dialog is already up, so a second tap on the clean button does
		// not stack another one.
		if (confirmDialog != null && !confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		if (cleared) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		
		finish();
	}

	/**
	 * Unbinding happens in onDestroy, so every exit path, including recreation, releases the
	 * service. Callback removal is skipped when the connection never completed.
	 */
	@Override
	public void finish() {
		if (cacheService != null) {
			cacheService.removeLoadCallback(loadCallback);
		}

		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Detaches both callbacks added in onServiceConnected before unbinding, so the service no
		// longer calls into this activity's views.
		if (cacheService != null) {
			cacheService.removeLoadCallback(loadCallback);
			cacheService.removeClearCallback(cleanCallback);
		}
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private ClearCacheService.LoadCallback loadCallback = new ClearCacheService.LoadCallback() {

		@Override
		public void onLoadStart() {
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadSuccess(ClearCacheData cacheData) {
			progressView.setVisibility(View.GONE);
			ClearDownloadActivity.this.cacheData = cacheData;
		}

		@Override
		public void onLoadFailed() {

		}
		
	};
	/**
	 * Null until onServiceConnected assigns the binder.
	 */
	private ClearCacheService.ClearCacheBinder cacheService;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The clear callback is registered before the load callback.
			cacheService = (ClearCacheService.ClearCacheBinder) service;
			cacheService.addClearCallback(cleanCallback);
			cacheService.addLoadCallback(loadCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the load callback is removed here; the clear callback is removed in onDestroy.
			cacheService.removeLoadCallback(loadCallback);
		}
		
	};
	private ClearCacheService.ClearCallback cleanCallback = new ClearCacheService.ClearCallback() {

		@Override
		public void onClearProgress(int progress) {

		}

		@Override
		public void onClearStart() {
			progressView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClearFinish() {
			// A finishing activity skips all list and view updates.
			if (isFinishing()) {
				return;
			}
			
			// For each ticked entry, the first list item with the same type and id is removed; the
			// break is needed because removing from cacheItems inside its own for-each loop would
			// throw ConcurrentModificationException on the next step. E.g. two ticked out of five
			// leaves three rows and a grey button.
			for (ClearCacheItem selectedItem : selectedItems) {
				for (ClearCacheItem item : cacheItems) {
					if (selectedItem.getItemType() == item.getItemType()
							&& StringUtils3.isEqual(selectedItem.getItemId(), item.getItemId())) {
						cacheItems.remove(item);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
			progressView.setVisibility(View.GONE);
			ToastUtils.showText(ClearDownloadActivity.this, getString(R.string.persioninfo_clearfinish));
			selectedItems.clear();
			updateCleanButton();
			if (cacheItems.isEmpty()) {
				noDataTipView.setVisibility(View.VISIBLE);
			}
			
			cleared = true;
		}
		
	};

}
