/*
 * Lists the users who praised a topic, one page of PAGE_SIZE at a time, in a pull-to-refresh list
 * that asks for the next page on scroll. loadPraiseUsers works out the page number from how many
 * users are already held and starts a PraiseLoadTask. That task fetches and parses the JSON off
 * the main thread, then hands the result to showResult on the main thread. showResult appends the
 * users to userList, then fetches flower marks and friend states for them, and each of those calls
 * refreshes the shared adapter when it returns. userList and flowerList are the adapter's own
 * lists, so they are changed in place and never replaced.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FlowerDataManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageScrollListener;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示赞话题的人
 *
 */
public class PraiseUserActivity extends LegacyFragmentActivity {

	/**
	 * Request code for ValidateFriendActivity, matched in onActivityResult to refresh the list
	 * when that screen returns RESULT_OK.
	 */
	private static final int REQUEST_VALIDATE_FRIEND = 0xff17;

	private Context context;

	private Button leftButton;
	private TextView titleView;
	private Button rightButton;

	private PullToRefreshAndLoadListView listView;
	private View loadingView;// 加载中界面
	private View reloadView;// 重新加载界面
	private TextView noDataView;// 无数据

	private static final int PAGE_SIZE = 40;

	private PraiseLoadTask loadTask;
	/**
	 * Only pageCount starts at 1 and the rest at 0; topicId and praiseCount come from the intent,
	 * with -1 when the extra is missing.
	 */
	private int praiseCount, topicId, pageIndex, allCount, pageCount = 1;
	/**
	 * Backing list shared with the adapter; its size also decides which page loadPraiseUsers asks
	 * for next.
	 */
	private ArrayList<PraiseUser> userList;
	private PraiseUserAdapter adapter;
	private AttentionManager friendHelper;
	private FlowerDataManager flowerManager;
	private LoaderManager loaderManager;
	private List<UserFlower> flowerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise_user);
		friendHelper = new AttentionManager(this);
		loaderManager = getSupportLoaderManager();
		context = this;
		Intent intent = getIntent();
		topicId = intent.getIntExtra("topicId", -1);
		praiseCount = intent.getIntExtra("praiseCount", -1);
		initViews();
		// initViews must run first, because loadPraiseUsers reads userList and loadingView.
		loadPraiseUsers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Refreshes rows when returning to the screen, so that friend and flower state changed
			// elsewhere shows up.
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		flowerManager = FlowerDataManager.getInstance();
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleView = (TextView) findViewById(R.id.tvTitle);
		// Title uses the praiseCount extra as passed, so a missing extra shows -1.
		titleView.setText(praiseCount + "人觉得这个话题很赞");

		rightButton = (Button) findViewById(R.id.btnRight);

		listView = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
		listView.setOnScrollListener(new ImageScrollListener(ImageLoader2.getInstance(), false, true));

		loadingView = findViewById(R.id.viewLoading);
		reloadView = findViewById(R.id.viewReload);
		noDataView = (TextView) findViewById(R.id.tvNoData);

		// The list calls back here when scrolled to its footer, which starts the next page load.
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
			@Override
			public void onLoadNextPage() {
				loadPraiseUsers();
			}
		});

		userList = new ArrayList<>();
		flowerList = new ArrayList<>();
		// The adapter keeps these two list references, so later addAll calls on them show up after
		// notifyDataSetChanged.
		adapter = new PraiseUserAdapter(context, userList, flowerList);
		adapter.setFriendStateProvider(friendHelper);
		adapter.setListener(new PraiseUserAdapter.OnPraiseUserActionListener() {
			@Override
			public void onAddAttention(PraiseUser user) {
				openValidateFriend(user.getUid() + "", false);
			}

			@Override
			public void onRemoveAttention(PraiseUser user) {
				openValidateFriend(user.getUid() + "", true);
			}

			@Override
			public void onItemClick(PraiseUser user) {
				openUserInfo(user.getUid());
			}
		});
		listView.setAdapter(adapter);

		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadView.setVisibility(View.GONE);
				loadPraiseUsers();
			}
		});
	}

	private void loadPraiseUsers() {
		// Next page is the number of pages already held plus one: 0 users gives page 1, and 40
		// users gives (40+39)/40+1 = 2.
		int nextPage = (userList.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;

		// The full-screen loading view appears only for the first page; later pages use the list
		// footer.
		if (nextPage == 1) {
			loadingView.setVisibility(View.VISIBLE);
		}

		String url = ApiUrls.getPraiseUsersUrl(topicId, nextPage, PAGE_SIZE, pageIndex);
		loadTask = new PraiseLoadTask();
		loadTask.execute(new String[] { url });
	}

	// 加载闪花标记
	private void loadFlowers(List<PraiseUser> users) {
		UserInfo user = LoginSession.getInstance(PraiseUserActivity.this).getUser();
		// Flower marks are only fetched for a logged-in user; otherwise the rows show none.
		if (user == null) {
			return;
		}

		String targetUserIds = joinUids(users);
		flowerManager.loadUserFlowersWithLoader(this, loaderManager, user.getId(), targetUserIds, "",
				new FlowerDataManager.UserFlowerListener() {
					@Override
					public void onSuccess(List<UserFlower> flowers) {
						// Flowers are appended, not replaced, so each page adds the marks for its
						// own users to the shared list.
						if (flowers != null && !flowers.isEmpty()) {
							flowerList.addAll(flowers);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(String error) {
						if (StringUtils3.isEmpty(error)) {
							error = "加载失败";
						}
						ToastUtils.showText(PraiseUserActivity.this, error);
					}
				});
	}

	/**
	 * Joins uids with commas and no trailing comma: uids 3, 7 and 9 give "3,7,9"; an empty list
	 * gives "".
	 */
	private String joinUids(List<PraiseUser> users) {
		String uids = "";
		int size = users.size();
		for (int i = 0; i < size; i++) {
			if (i == size - 1) {
				uids += users.get(i).getUid();
			} else {
				uids += users.get(i).getUid() + ",";
			}
		}
		return uids;
	}

	private void openValidateFriend(String uid, boolean isAdd) {
		ValidateFriendActivity.startByFriendId(this, REQUEST_VALIDATE_FRIEND, uid, isAdd);
	}

	protected void openUserInfo(int uid) {
		Intent intent = new Intent(context, LoginInfoActivity.class);
		intent.putExtra("uid", uid + "");
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the friend-state helper before the activity is torn down.
		friendHelper.release();
		super.onDestroy();
	}

	/**
	 * 加载赞的人
	 */
	private class PraiseLoadTask extends AsyncLoader {

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs off the main thread; params[0] is the URL built in loadPraiseUsers.
			return parseResponse((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((TDataList<PraiseUser>) result);
		}

		/**
		 * Returns result 0 with a message for an empty response, the parsed page for result 1, and
		 * the server's errorMsg otherwise; any exception, such as a missing "data" object, is
		 * logged and gives null.
		 */
		protected TDataList<PraiseUser> parseResponse(String... params) {
			try {
				String response = NetworkUtils2.getResponse(params[0]);
				TDataList<PraiseUser> result = new TDataList<PraiseUser>();
				if (StringUtils3.isEmpty(response)) {
					result.setResult(0);
					result.setErrorMsg("数据加载失败了");
				} else {
					JSONObject json = new JSONObject(response);
					int resultValue = json.optInt("result");
					result.setResult(resultValue);
					if (resultValue == 1) {
						TList<PraiseUser> list = new TList<PraiseUser>();
						ArrayList<PraiseUser> praiseUsers = new ArrayList<PraiseUser>();
						JSONObject obj = json.optJSONObject("data");
						list.setAllCount(obj.optInt("allCount"));
						list.setPageCount(obj.optInt("pageCount"));
						JSONArray arr = obj.getJSONArray("list");
						// Each entry becomes a PraiseUser, with missing fields left at the opt
						// defaults (0 or "").
						for (int i = 0; i < arr.length(); i++) {
							PraiseUser user = new PraiseUser();
							JSONObject o = arr.getJSONObject(i);
							user.setUid(o.optInt("createrUserId"));
							user.setUname(o.optString("createUserName"));
							user.setUphoto(o.optString("uphoto"));
							user.setInsertTime(o.optLong("insertTime"));
							user.setSchoolName(o.optString("schoolName"));

							praiseUsers.add(user);
						}
						list.setList(praiseUsers);
						result.setData(list);
					} else {
						result.setErrorMsg(json.optString("errorMsg"));
					}
				}
				return result;
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
			}
			return null;
		}

		@Override
		protected boolean onPreExecute() {
			if (isFinishing()) {
				LogUtils.d("isFinishing()");
				return false;
			}
			if (this.isRunning()) {
				LogUtils.d("isRunning");
				return false;
			}
			if (!NetworkUtils.isNetworkAvailable(context)) {
				LogUtils.d("无网络");
				showResult(null);
				return false;
			}
			return true;
		}

		protected void showResult(final TDataList<PraiseUser> result) {
			// A null result (no network) ends the load too: the reload view stands for an empty
			// list, and the footer loads the page again on the next scroll.
			if (result == null) {
				ToastUtils.showText(context, "数据加载失败了");
				loadingView.setVisibility(View.GONE);
				listView.onLoadComplete();
				reloadView.setVisibility(userList.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				// Clears the task reference only after a parsed response; the null path leaves it
				// set.
				loadTask = null;
				loadingView.setVisibility(View.GONE);
				listView.onLoadComplete();
				if (result.getResult() == 1) {
					userList.addAll(result.getData().getList());
					adapter.notifyDataSetChanged();
					// 加载闪花标记
					loadFlowers(result.getData().getList());
					// allCount from the response is the total; with allCount 85, two pages give 80
					// users, so more data stays enabled, and the third page reaches 85 and turns
					// paging off.
					allCount = result.getData().getAllCount();
					pageCount = result.getData().getPageCount();
					if (userList.isEmpty()) {
						listView.setLoadNextPageEnabled(false);
						listView.setHasMoreData(false);
						noDataView.setVisibility(View.VISIBLE);
					} else if (userList.size() >= allCount) {
						listView.setLoadNextPageEnabled(false);
						listView.setHasMoreData(false);
					} else {
						listView.setHasMoreData(true);
					}
					// 加载好友状态
					if (userList != null && userList.size() > 0) {
						// Friend states are requested for every user held so far, not only the new
						// page, and the callback refreshes the whole adapter.
						final List<String> uidList = new ArrayList<>();
						for (int i = 0; i < userList.size(); i++) {
							uidList.add(userList.get(i).getUid() + "");
						}
						friendHelper.requestStates(null, uidList, new TaskCallback2() {

							@Override
							public void onPostExecute(Object result) {
								adapter.notifyDataSetChanged();
							}
						});
					}
				} else {
					// A server failure with nothing shown yet offers the reload view; once rows
					// exist, only a toast is shown so the rows stay on screen.
					if (userList == null || userList.isEmpty()) {
						reloadView.setVisibility(View.VISIBLE);
					} else {
						if (!StringUtils3.isEmpty(result.getErrorMsg())) {
							ToastUtils.showText(context, result.getErrorMsg());
						} else {
							ToastUtils.showText(context, "获取信息失败");
						}
					}
				}
			}
		}
	}

}
