/*
 * Lets the user pick mail recipients from a list and returns them to the calling screen. On start,
 * a pool thread reads recent recipients from the local database and then messages
 * RecipientHandler. On the main thread, the handler binds any cached contact JSON (or shows a
 * loading view) and then starts LoadRecipientsTask to fetch the contacts again. Typing filters
 * both the contacts and the recent list, and tapping a row toggles its selection. The commit
 * button returns the selection with RESULT_OK. During a fling, a self-reposting task keeps the
 * sidebar index in step with the top row.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.RecipientSelectAdapter;
import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.database.EmailDao;
import com.elnoren.email.utils.AsyncTaskBase;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.TestAccounts;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.view.AutoClearEditText;
import com.elnoren.email.view.recipients.Sidebar;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件人选择
 *
 */
public class RecipientSelectActivity extends SwipeToolbarActivity{

	/**
	 * Key of the result extra that carries the selected recipients, cast to Serializable.
	 */
	public static final String SELECT_DATA_KEY = "select_data";

	private static final String TAG = "RecipientSelectActivity.class";
	private ListView recipientListView;
	private AutoClearEditText searchView;
	private TextView sendView;
	private RecipientSelectAdapter adapter;

	private Sidebar sideBar;
	private TextView indexView;

	/**
	 * Contacts parsed from cached or fetched JSON, or from TestAccounts when that JSON is null or
	 * empty; bindRecipients clears and refills this list.
	 */
	private List<Recipient> recipients = new ArrayList<Recipient>();
	/**
	 * Reused for the contact matches of each search; it is cleared on every edit of the search
	 * box.
	 */
	private List<Recipient> searchResults = new ArrayList<Recipient>();
	/**
	 * Recent recipients from EmailDao, replaced by the pool thread in loadRecipientsAsync and
	 * given to the adapter as its second list.
	 */
	private List<Recipient> allRecipients = new ArrayList<Recipient>();

	/**
	 * Created in initView and set to null in onDestroy; the pool thread reads it into a local and
	 * posts only when it is non-null, so a database read that ends after onDestroy sends no
	 * message.
	 */
	private RecipientHandler handler;
	private LoadRecipientsTask loadTask;

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
		bindListeners();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recipient;
	}

	@Override
	protected void initView() {
		recipientListView = (ListView) findViewById(R.id.recipientLv);
		indexView = (TextView) findViewById(R.id.indexTv);
		setBackClick();
		setTitle(ResourceUtils.getString5(this, R.string.recipient_title));

		searchView = (AutoClearEditText) findViewById(R.id.searchView);
		sendView = (TextView) findViewById(R.id.actionbar_tv_send);
		sendView.setVisibility(View.VISIBLE);
		sendView.setText(ResourceUtils.getString5(this, R.string.commit));
		setPicVisible(false);
		sideBar = (Sidebar) findViewById(R.id.side_bar);
		handler = new RecipientHandler(this);

	}

	@Override
	protected void initData() {
		adapter = new RecipientSelectAdapter(this);
		recipientListView.setAdapter(adapter);
		sideBar.setListView(recipientListView);
		sideBar.setIndexView(indexView);

		loadRecipientsAsync();
	}

	/**
	 * The database read runs off the main thread; the empty message it then sends makes
	 * RecipientHandler start the contact load, so that load always begins after allRecipients has
	 * been assigned.
	 */
	private void loadRecipientsAsync() {
		ThreadUtils.executeOnPool(new Runnable() {
			@Override
			public void run() {
				allRecipients = EmailDao.getInstance().queryRecentRecipients();
				RecipientHandler h = handler;
				if (h != null) {
					h.obtainMessage().sendToTarget();
				}
			}
		});
	}

	// 滑动时让侧边栏的索引跟随第一个可见项
	private Runnable scrollSyncTask = new Runnable() {

		@Override
		public void run() {
			// The row at the top as the adapter lists it: the recent recipients first, or a search's results.
			if (recipientListView.getFirstVisiblePosition() >= 0
					&& recipientListView.getFirstVisiblePosition() <= adapter.getCount() - 1) {
				sideBar.showIndex(true,
						((Recipient) adapter.getItem(recipientListView.getFirstVisiblePosition()))
								.getFullpinyin());
			}
			// Reposts itself every 100 ms for as long as the list keeps flinging; the idle state
			// removes it from the handler.
			handler.postDelayed(this, 100);
		}
	};

	private void bindListeners() {
		recipientListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if (adapter.getCount() > 0) {
							// Toggling changes what the commit button returns, and updateSendColor
							// recolours the button to match.
							adapter.toggleSelect(position);
							updateSendColor();
						}
					}
				});

		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(SELECT_DATA_KEY, (Serializable)adapter.getSelectedRecipients());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including a cleared box; an empty query matches every row
				// because contains("") is always true.
				filterRecipients(s.toString());
			}
		});

		// 快速滑动下的特效停止滑动后完成
		recipientListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling starts the index sync and the idle state stops it. Touch scrolling
				// changes nothing. Starting the sync and hiding the index both happen only once
				// contacts are loaded, but removing the task happens every time.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 删除回调
					handler.removeCallbacks(scrollSyncTask);
					// 滑动停止后自动消失
					if (!CollectionUtils.isEmpty(recipients)) {
						sideBar.showIndex(false,"");
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					if (!CollectionUtils.isEmpty(recipients)) {
						handler.post(scrollSyncTask);
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Both lists are matched with the same test: the email or name lower-cased, the full pinyin
	 * with spaces removed on both sides, or the simple pinyin. For example, "zhang san" and
	 * "zhangsan" both match a full pinyin of "zhang san". Contact matches go into searchResults
	 * and recent matches into a fresh list, and the adapter receives the two lists together.
	 */
	private void filterRecipients(String search) {
		search = search.trim().toLowerCase(); // in any case, as the editor's own suggestions match (pinyin is kept in lower case); a space after the word, as the contacts search takes it
		searchResults.clear();
		List<Recipient> temp = new ArrayList<Recipient>();

		// Nothing is filtered until a list has loaded (the contacts or, for one with no contact
		// email, the recent recipients). Until then the adapter keeps whatever it last showed.
		if (!CollectionUtils.isEmpty(recipients) || !CollectionUtils.isEmpty(allRecipients)) {
			for (Recipient recipient : recipients) {
				if (recipient.getEmail().toLowerCase().contains(search)
						|| recipient.getName().toLowerCase().contains(search)
						|| recipient.getFullpinyin().replace(" ", "").contains(search.replace(" ", "")) // its syllables spaced, as the contacts search reads them
						|| recipient.getSimplepinyin().contains(search)) {
					searchResults.add(recipient);
				}
			}
			if (!CollectionUtils.isEmpty(allRecipients)) {
				for (Recipient recipient : allRecipients) {
					if (recipient.getEmail().toLowerCase().contains(search)
							|| recipient.getName().toLowerCase().contains(search)
							|| recipient.getFullpinyin().replace(" ", "").contains(search.replace(" ", ""))
							|| recipient.getSimplepinyin().contains(search)) {
						temp.add(recipient);
					}
				}
			}
			adapter.updateRecipients(searchResults, temp);
		}
	}

	/**
	 * The colour only marks whether anything is selected; the send view is never disabled, so it
	 * can be pressed with nothing selected.
	 */
	private void updateSendColor() {
		if (!CollectionUtils.isEmpty(adapter.getSelectedRecipients())) {
			sendView.setTextColor(getResources().getColor(R.color.elnorenBlue));
		} else {
			sendView.setTextColor(getResources().getColor(R.color.boxEmailContent));
		}
	}

	/**
	 * Fills the list from the cache at once so it is not blank while the fetch runs. With no
	 * cache, a loading view is shown, which onRecipientsLoaded later hides. A parse failure is
	 * only logged, and the fetch that follows still runs.
	 */
	private void loadCachedRecipients() {
		String json = CurrentUserCache.getInstance().getRecipients(this);
		if (json != null && json.length() > 0) {
			try {
				JSONArray array = new JSONArray(json);
				bindRecipients(array);
			} catch (JSONException e) {
				LogUtils2.log(TAG,Log.getStackTraceString(e));
			}
		} else {
			showLoading(R.string.xlistview_header_hint_loading);
		}
	}

	private void startLoadTask() {
		loadTask = new LoadRecipientsTask(this);
		loadTask.execute(new Void[0]);
	}

	/**
	 * For a non-empty array, the contacts are replaced by entries that have a "name" key. An entry
	 * missing any of the four fields throws, is logged and is skipped. For a null or empty array,
	 * the TestAccounts list is used instead, and it is not cached.
	 */
	private void bindRecipients(JSONArray array) {
		if (array != null && array.length() > 0) {
			recipients.clear();
			LogUtils2.log(TAG,"Study Email Data:" + array.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item;
				Recipient entity;
				try {
					item = array.getJSONObject(i);
					entity = new Recipient();
					if (item.has("name")) {
						entity.setName(item.getString("name"));
						entity.setSimplepinyin(item.getString("simplepinyin"));
						entity.setEmail(item.getString("email"));
						entity.setFullpinyin(item.getString("fullpinyin"));
						recipients.add(entity);
					}
				} catch (JSONException e) {
					LogUtils2.log(TAG,Log.getStackTraceString(e));
				}
			}

			// The whole array is cached, including entries skipped above, so the next visit parses
			// the same input again.
			CurrentUserCache.getInstance().saveRecipients(this,array.toString());
			adapter.updateRecipients(recipients, allRecipients);
			adapter.notifyDataSetChanged();
		} else {
			LogUtils2.log(TAG,"Local User.txt");
			recipients.clear();
			JSONArray localArray = TestAccounts.loadUserAccounts(this);
			for (int i = 0; i < localArray.length(); i++) {
				try {
					JSONObject item = localArray.getJSONObject(i);
					recipients.add(new Recipient(item.getString("name"), item
							.getString("email"), item.getString("fullpinyin"), item
							.getString("simplepinyin")));
				} catch (JSONException e) {
					LogUtils2.log(TAG,Log.getStackTraceString(e));
				}
			}

			adapter.updateRecipients(recipients, allRecipients);
			adapter.notifyDataSetChanged();

		}
	}


	/**
	 * Created on the main thread in initView, so handleMessage and the scroll task both run there.
	 * The weak reference lets a pending message avoid keeping the activity alive. Every message,
	 * whatever its content, starts the load.
	 */
	private static class RecipientHandler extends Handler {
		WeakReference<RecipientSelectActivity> activityRef;

		RecipientHandler(RecipientSelectActivity activity) {
			activityRef = new WeakReference<RecipientSelectActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RecipientSelectActivity activity = activityRef.get();
			if (activity != null) {
				// The cache is bound before the fetch starts, so cached rows show first and the
				// fetched ones replace them.
				activity.loadCachedRecipients();
				activity.startLoadTask();
			}
		}
	}

	/**
	 * Fetches the contact JSON in the background and hands it to bindRecipients, but only while
	 * the activity is still alive and not finishing.
	 */
	private static class LoadRecipientsTask extends AsyncTaskBase {

		private WeakReference<RecipientSelectActivity> activityRef;

		private LoadRecipientsTask(RecipientSelectActivity activity) {
			activityRef = new WeakReference<RecipientSelectActivity>(activity);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchRecipients((Void[]) params);
		}

		@Override
		public void onResult(Object result) {
			onRecipientsLoaded((JSONArray) result);
		}

		public void onRecipientsLoaded(JSONArray array) {
			RecipientSelectActivity activity = activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			activity.bindRecipients(array);
			// The sidebar is hidden whenever no contacts were bound, including when the fallback
			// list is empty as well.
			activity.sideBar.setVisibility(CollectionUtils.isEmpty(activity.recipients)?View.GONE:View.VISIBLE);
			activity.hideLoading();
		}

		protected JSONArray fetchRecipients(Void... params) {
			// Cancellation is checked only before the fetch starts; a fetch already under way runs
			// to the end.
			if (isCancelled()) {
				return null;
			}
			return CurrentUserCache.getInstance().fetchRecipients(activityRef.get());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacks(scrollSyncTask);
			handler = null;
		}

		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
}
