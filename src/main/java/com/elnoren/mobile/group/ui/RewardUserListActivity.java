/*
 * Shows a paged list of the users who rewarded the target named by the "category" and "id" extras,
 * with their flowers and follow state. loadRewards works out the next page from how many rows are
 * already loaded and starts a RewardLoadTask. That task fetches and parses the JSON in the
 * background, and showResult appends the rows and updates the title and the list footer. After
 * each good page, loadFlowers fetches flower data for that page's users and AttentionManager
 * refreshes the follow states, each redrawing the shared adapter. The loadTask field guards
 * against overlapping loads: it is set when a load starts and cleared in showResult.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.FlowerDataManager;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.image.loader.ImageScrollListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 打赏用户列表
 */
public class RewardUserListActivity extends BaseActivity {
	/**
	 * Request code for ValidateFriendActivity; onActivityResult redraws the list only for this
	 * code with RESULT_OK.
	 */
	private static final int REQUEST_VALIDATE_FRIEND = 65303;
	private Context context;
	private Button leftButton;
	private int rewardCount;
	private Button rightButton;
	private TextView titleView;
	private int offset = 0;
	private int pageCount = 1; 
	private PullToRefreshAndLoadListView listView;
	/**
	 * Shared with the adapter by reference. Rows are only ever appended, so its size also drives
	 * the page number in loadRewards.
	 */
	private ArrayList<RewardListUserBean> rewards;
	private RewardUserAdapter adapter;
	private View loadingView;
	private View reloadView;
	private TextView noDataText;
	/**
	 * Used both as the page size sent to the server and as the divisor in loadRewards, so the page
	 * number works out only while the server fills each page up to this size.
	 */
	private static final int PAGE_SIZE = 20;
	private String category;
	private String targetId;
	/**
	 * Non-null while a page is loading; loadRewards returns at once while it is set, so footer
	 * loads and reload taps cannot start two loads.
	 */
	private RewardLoadTask loadTask;
	private int allCount;
	private FlowerDataManager flowerManager;
	private List<UserFlower> flowers;
	private LoaderManager loaderManager;
	private AttentionManager attentionManager;
	private String createId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rewarduserlist);
		this.attentionManager = new AttentionManager(this);
		this.loaderManager = getSupportLoaderManager();
		context = this;
		Intent intent = getIntent();
		category = intent.getStringExtra("category");
		targetId = intent.getStringExtra("id");
		// A value of -1 means the count was not passed (the topic page passes none): the title
		// then shows no count until the first page gives allCount.
		rewardCount = intent.getIntExtra("rewardCount", -1);
		createId = intent.getStringExtra("createid");
		initViews();
		loadRewards();
	}
	public int rewardIndex = 0;
	private void initViews() {
	
		flowerManager = FlowerDataManager.getInstance();
		// 左侧按钮
		leftButton = (Button) findViewById(R.id.btnLeft);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		

		//标题
		titleView = (TextView) findViewById(R.id.tvTitle);
		// The intent count is shown only until the first page arrives, when showResult replaces it
		// with the server's allCount.
		String usersTxt = getString(R.string.user_reward);
		titleView.setText(rewardCount < 0 ? usersTxt : rewardCount + usersTxt);

		// 右侧按钮
		rightButton =  (Button) findViewById(R.id.btnRight);

		// 打赏用户列表（使用自定义下拉刷新ListView）
		listView = (PullToRefreshAndLoadListView) findViewById(R.id.lvPraiseUser);
		listView.setOnScrollListener(new ImageScrollListener(ImageLoader2.getInstance(), false, true));
		loadingView = findViewById(R.id.viewLoading);
		reloadView = findViewById(R.id.viewReload);
		noDataText = (TextView) findViewById(R.id.tvNoData);
		// The footer asks for more rows through this listener; loadRewards ignores the call while
		// a load is running.
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {

			@Override
			public void onLoadNextPage() {
				loadRewards();
			}
		});
		
		rewards = new ArrayList<RewardListUserBean>();
		flowers = new ArrayList<UserFlower>();
		adapter = new RewardUserAdapter(context, rewards, flowers, createId);
		adapter.setContactsCallback(this.attentionManager);
		adapter.setListener(new RewardUserAdapter.RewardUserListener() {
			@Override
			public void onFriendAdd(RewardListUserBean bean) {
				openValidateFriend(bean.getUid() + "", false);
			}
			@Override
			public void onFriendRemove(RewardListUserBean bean) {
				openValidateFriend(bean.getUid() + "", true);
			}
			
			@Override
			public void onItemClick(RewardListUserBean bean) {
				openLoginInfo(bean.getUid());
			}
		});
		listView.setAdapter(adapter);

		// Shown only after a failed load with no rows, so the retry asks for page 1 again.
		reloadView.setOnClickListener(new View.OnClickListener() {  //点击刷新

			@Override
			public void onClick(View v) {
				reloadView.setVisibility(View.GONE);
				loadRewards();
			}
			
		});
		
	}
	
	private void loadRewards() {
		if (loadTask != null) {
			return;
		}
		// Rounds the row count up to whole pages and asks for the next one: 0 rows give page 1, 20
		// rows give page 2, and 25 rows give (25+19)/20+1 = 3.
		int page = (rewards.size() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
		if (page == 1) {
			// The full-screen loading view is used only for the first page; later pages show
			// progress in the list footer.
			loadingView.setVisibility(View.VISIBLE);
		}
		// Requires a logged-in user, whose id goes into the URL along with the target, page and
		// page size.
		String path = ApiUrls.getRewardUsersUrl(LoginManager.getInstance(this).getCurrentUser().getId(), 
				category, targetId, page, PAGE_SIZE);
		loadTask = new RewardLoadTask();
		loadTask.execute(new String[] { path });
	}
	
	private void loadFlowers(List<RewardListUserBean> list) {
		final UserInfo userInfo = LoginManager.getInstance(this).getCurrentUser();
		// Skipped when there is no current user or the page is empty, so no empty uid string is
		// sent.
		if(userInfo == null) {
			return;
		}
		
		if(list.size() == 0) {
			return;
		}
		
		String uids = joinUids(list);
		flowerManager.loadUserFlowersWithLoader(this, loaderManager, userInfo.getId(), uids, "", new FlowerDataManager.UserFlowerListener() {
			@Override
			public void onSuccess(List<UserFlower> flowers) {
				if(flowers != null && !flowers.isEmpty()) {
					// New flowers are appended to the shared list, so rows from earlier pages keep
					// theirs.
					RewardUserListActivity.this.flowers.addAll(flowers);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(String message) {
				if (StringUtils3.isEmpty(message)) {
					message = "加载失败";
				}
				ToastUtils.showToast(RewardUserListActivity.this, message);
			}
		});
	}
	
	/**
	 * Joins the uids with commas and no trailing separator: uids 12, 7 and 30 give "12,7,30", and
	 * an empty list gives "".
	 */
	private String joinUids(List<RewardListUserBean> list) {
		String uids = "";
		int size = list.size();
		for(int i = 0; i < size; i++) {
			if(i == size - 1) {
				uids += list.get(i).getUid();
			} else {
				uids += list.get(i).getUid() + ",";
			}
		}
		return uids;
	}
	
	private void openValidateFriend(String uid, boolean isMyFriend) {
		ValidateFriendActivity.startByFriendId(this, REQUEST_VALIDATE_FRIEND, uid, isMyFriend);
	}
	
	protected void openLoginInfo(int user) {
		Intent it = new Intent(context, LoginInfoActivity.class);
		it.putExtra("uid", user + "");
		context.startActivity(it);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_VALIDATE_FRIEND:
			if (resultCode == RESULT_OK) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 异步加载打赏用户列表
	 */
	private class RewardLoadTask extends AsyncLoader {

		@Override
		protected Object doInBackground(Object... params) {
			return fetchRewards((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((TDataList<RewardListUserBean>) result);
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
			
			// 没有网络，直接跳过该任务
			if (!NetworkUtils.isNetworkAvailable(context)) {
				// Without network the task does not run, but showResult(null) still clears
				// loadTask, hides the loading views and shows the reload view if nothing is loaded
				// yet.
				LogUtils.d("无网络");
				showResult(null);
				return false;
			}
			
			return true;
		}
		
		/**
		 * 获取打赏用户列表(通过http连接网络获取)
		 * @param params 请求地址
		 * @return TDataList<RewardListUserBean>
		 */
		@SuppressWarnings("unchecked")
		protected TDataList<RewardListUserBean> fetchRewards(String... params) {
			String jsonStr = null;
			try {
				jsonStr = NetworkUtils2.getContent(params[0]);
				TDataList<RewardListUserBean> users = new TDataList<RewardListUserBean>();
				// An empty body becomes result 0 with a fixed message rather than null, so
				// showResult takes its failure branch.
				if (!StringUtils3.isEmpty(jsonStr)) {
					JSONObject jo = new JSONObject(jsonStr);
					// A missing "result" reads as 0 and counts as failure; only 1 counts as
					// success.
					int result = jo.optInt("result");
					users.setResult(result);
					if (result == 1) {	// 加载成功
						
						TList<RewardListUserBean> infoList = new TList<RewardListUserBean>();
						List<RewardListUserBean> datas = new ArrayList<RewardListUserBean>();
						
						jo = jo.optJSONObject("data");
						infoList.setAllCount(jo.optInt("allCount"));
						infoList.setPageCount(jo.optInt("pageCount"));
						
						// getJSONArray throws when "list" is missing, and any exception in this
						// method makes it return null, which showResult handles like a network
						// failure.
						JSONArray authorsJALocal = jo.getJSONArray("list");
						for (int j = 0; j < authorsJALocal.length(); j++) {
							RewardListUserBean bean = new RewardListUserBean();
							JSONObject user =  authorsJALocal.getJSONObject(j);
							bean.setUid(user.optInt("uid"));
							bean.setName(user.optString("name"));
							bean.setFid(user.optString("fid"));
							bean.setPhoto(user.optString("photo"));
							bean.setPuid(user.optString("puid"));
							bean.setSchoolName(user.optString("schoolName"));
							bean.setSex(user.optInt("sex"));
							bean.setFee(user.optString("fee"));
							bean.setDstime(user.optString("dstime"));
							datas.add(bean);
						}
						
						infoList.setList(datas);
						users.setData(infoList);
					} else {
						String jsonErrorMsg = jo.optString("errorMsg");
						users.setErrorMsg(jsonErrorMsg);
					}
				} else {
					
					users.setResult(0);
					users.setErrorMsg("数据加载失败了");
				}
				return users;
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				return null;
			}
		}
		
		/**
		 * 显示打赏用户列表
		 * @param messageList 加载结果
		 */
		protected void showResult(TDataList<RewardListUserBean> messageList) {
			// A null result (no network) ends the load too: the reload view stands for an empty
			// list, and the footer loads the page again on the next scroll.
			if (messageList == null) {
				loadTask = null;
				ToastUtils.showToast(context, "数据加载失败了");
				loadingView.setVisibility(View.GONE);
				listView.finishLoading();
				reloadView.setVisibility(rewards.isEmpty() ? View.VISIBLE : View.GONE);
				return;
			}
			
			// Clears the guard and the loading indicators before looking at the result, so both
			// success and failure allow the next load.
			loadTask = null;
			loadingView.setVisibility(View.GONE);
			listView.finishLoading();
			if (messageList.getResult() == 1) {	// 加载成功
				String usersTxt = getString(R.string.user_reward);
				int userCount = messageList.getData().getAllCount();
				titleView.setText(userCount + usersTxt);
				rewards.addAll(messageList.getData().getList());
				adapter.notifyDataSetChanged();
				// Flowers are requested for this page's rows only, since earlier pages already
				// have theirs.
				loadFlowers(messageList.getData().getList());
				allCount = messageList.getData().getAllCount();
				pageCount = messageList.getData().getPageCount();
				// With no rows, the no-data text is shown. Once the loaded rows reach allCount,
				// paging stops; otherwise more pages may load. With allCount 45, 40 loaded rows
				// keep paging on and 45 turn it off.
				if(rewards.isEmpty())
				{
					listView.setFooterVisible(false);
	        		listView.setHasMoreData(false);
	        		noDataText.setVisibility(View.VISIBLE);
				} else if (rewards.size() >= allCount) {
	        		listView.setFooterVisible(false);
	        		listView.setHasMoreData(false);
				}else{
					listView.setHasMoreData(true);
				}
				// Follow states are reloaded for every row loaded so far, not just the new page,
				// and the adapter is redrawn when they arrive.
				attentionManager.loadRewardUserStates(rewards, new TaskCallback2() {
					@Override
					public void onPostExecute(Object object) {
						adapter.notifyDataSetChanged();
					}
				});
			} else {								// 加载失败
				// With no rows yet, the reload view replaces the list. With rows already shown,
				// the failure appears as a toast with the server message or a default text.
				if (rewards == null || rewards.isEmpty()) {
					reloadView.setVisibility(View.VISIBLE);
				} else {
					if (!StringUtils3.isEmpty(messageList.getErrorMsg())) {
						ToastUtils.showToast(context, messageList.getErrorMsg());
					} else {
						ToastUtils.showToast(context, "获取信息失败");
					}
				}
			}
		}
	}
	
	
	@Override
	public void onDestroy() {
		// The attention manager is released before the base class tears the activity down.
		this.attentionManager.release();
		super.onDestroy();
	}
}
