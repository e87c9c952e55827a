/*
 * Lists the people who have read a notice, or those who have not, depending on the read argument.
 * The list supports pull-to-refresh and load-more on scroll, and the user can search, open a
 * profile or follow someone. Every load goes through loadReaders, which builds a page URL and
 * restarts a single loader. ReadersLoaderCallbacks.onDataLoaded then merges the page into readers,
 * updates counts and paging state, and starts the avatar-detail and follow-state lookups that
 * redraw the adapter when they return. Pull-to-refresh and search set the shared refreshing flag
 * so the next result replaces the list, and onDataLoaded clears it.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.core.CoreApplication;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ContactFlowerLoader;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.ui.ContactListAdapter;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ListDataLoader;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeReadersFragment extends BaseFragment implements AdapterView.OnItemClickListener, ContactListAdapter.OnFollowClickListener, SearchPanel {
	private static final int LOADER_ID = 1;
	private static final int PAGE_SIZE = 28;
	private static final int REQUEST_VALIDATE = 65091;

	private LoaderManager loaderManager;
	private ReaderListAdapter adapter;
	private AttentionManager friendSyncer;
	private ContactFlowerLoader friendTool;
	private SearchStateListener searchHelper;
	private PullToRefreshAndLoadListView listView;
	private List<ContactPersonInfo> readers;//已读已点赞人列表
	private View loadingView;
	private TextView emptyTip;
	private View searchHeader;
	
	private NoticeInfo notice;
	private String keyword;
	private boolean read;//是否是已读或已点赞
	private int totalCount;//列表总人数
	private boolean refreshing;//是否正在刷新

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notify_readers, null);
		listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.lvUser);
		emptyTip = (TextView) view.findViewById(R.id.tvNoDataTip);
		loadingView = view.findViewById(R.id.viewLoading);
		searchHeader = inflater.inflate(R.layout.search_bar_normal, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loaderManager = getLoaderManager();
		friendTool = new ContactFlowerLoader(getActivity());
		friendSyncer = new AttentionManager(getActivity());
		
		Bundle bundle = getArguments();
		notice = bundle.getParcelable("notice");
		read = bundle.getBoolean("read");
		keyword = bundle.getString("kw");

		// The search header is added only when no SearchStateListener has been set by now, so
		// setListener must be called before this point to leave it out.
		if (searchHelper == null) {
			listView.addHeaderView(searchHeader);
		}
		
		searchHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NoticeReadersSearchActivity.class);
				// The search screen gets this fragment's own arguments, so it opens on the same
				// notice and read flag.
				Bundle bundle = getArguments();
				if(bundle != null){
					intent.putExtras(bundle);
				}
				startActivity(intent);
			}
		});
		
		listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
			@Override
			public void onLoadNextPage() {
				loadReaders();
			}
		});
		listView.setOnItemClickListener(this);
		listView.enableLoadNextPage();
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				loadReaders();
			}
		});
		loadingView.setVisibility(View.VISIBLE);
		loadReaders();
	}

	private void loadReaders() {
		// initLoader reuses an existing loader with the same id and ignores new arguments, so the
		// old loader is destroyed first to make the new URL take effect.
		loaderManager.destroyLoader(LOADER_ID);

		Bundle bundle = new Bundle();
		int nextPage = 1;
		if(readers != null && !refreshing){
			// Page numbers start at 1, and a refresh always asks for page 1. Otherwise, with 56
			// readers loaded this gives 56 / 28 + 1 = 3, and any remainder over a multiple of 28
			// adds one more page.
			nextPage = (readers.size() / PAGE_SIZE) + 1;
			if(readers.size() % PAGE_SIZE > 0){
				nextPage ++;
			}
		}
		String noticeId = "" + notice.getId();
		String url = ApiUrls.getNoticeReadersUrl(getActivity(), noticeId, read, keyword, nextPage, PAGE_SIZE);
		bundle.putString("url", url);
		// The empty tip is hidden while loading; onDataLoaded decides again once results arrive.
		emptyTip.setVisibility(View.GONE);
		loaderManager.initLoader(LOADER_ID, bundle, new ReadersLoaderCallbacks());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactPersonInfo personInfo = (ContactPersonInfo)parent.getItemAtPosition(position);
		if (personInfo != null) {
			openProfile(personInfo);
		}
	}

	@Override
	public void search(String kw) {
		this.keyword = kw;
		listView.setSelection(0);
		refreshing = true;
		loadReaders();
	}

	@Override
	public void setListener(SearchStateListener listener) {
		this.searchHelper = listener;
	}

	@Override
	public void reset() {}

	private void resizeAvatars() {
		if(readers == null) return;
		for (int i = 0; i < readers.size(); i++) {
			ContactPersonInfo note = readers.get(i);
			String url = note.getPic();
			// Only avatar URLs carrying the 100_100c size parameter are rewritten, to 60dp in
			// pixels on both sides (for example 180_180c at a density of 3); other URLs are left
			// unchanged.
			if (url != null && url.contains("psize=100_100c")) {
				url = url.replace(
						"psize=100_100c", 
						"psize=" + DisplayUtils.dp2px(CoreApplication.application, 60)
								 + "_" + DisplayUtils.dp2px(CoreApplication.application, 60) + "c");
				note.setPic(url);
			}
		}
	}
	
	private void openProfile(ContactPersonInfo personInfo) {
		Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
		intent.putExtra("uid", personInfo.getUid());
		startActivity(intent);
	}
	
	protected void loadDetails() {
		// The detail lookup runs on the subset that friendTool selects from readers. The callback
		// merges results into readers in place and redraws; it does nothing when the activity is
		// finished or any level of the result is null.
		List<ContactPersonInfo> persons = friendTool.selectPersons(readers);
		friendTool.setPersons(persons);
		friendTool.requestDetails(new TaskCallback2() {
			@Override
			public void onPostExecute(Object result) {
				// 区分Activity是否已关闭
				if (ActivityUtils.isFinished(getActivity())) {
					return;
				}

				if (result == null) {
					return;
				}

				TDataList details = (TDataList) result;
				if (details.getData() == null) {
					return;
				}

				TList listData = details.getData();
				if (listData.getList() == null) {
					return;
				}

				friendTool.mergeDetails(readers, listData.getList());
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class ReadersLoaderCallbacks implements LoaderManager.LoaderCallbacks{
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// Unchecked cast from the raw callback type; the loader built in onCreateLoader yields
			// TListData of ContactPersonInfo.
			onDataLoaded(loader, (TListData<ContactPersonInfo>)data);
		}

		@Override
		public Loader<TListData<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_ID) {
				return new ListDataLoader<ContactPersonInfo>(getActivity(), args, ContactPersonInfo.class, false);
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		public void onDataLoaded(Loader<TListData<ContactPersonInfo>> loader, TListData<ContactPersonInfo> data) {
			// The finished loader is destroyed right away so that the next loadReaders starts a
			// fresh one.
			loaderManager.destroyLoader(LOADER_ID);
			
			// 区分Activity是否已关闭
			if (ActivityUtils.isFinished(getActivity())) {
				return;
			}
			
			loadingView.setVisibility(View.GONE);
			// A zero count from the server keeps the previous total, so an empty next page does not
			// reset it; a refresh's first page gives the total as it is now (everyone may have read it).
			if (data.getAllCount() > 0 || refreshing) {
				totalCount = data.getAllCount();
			}
			
			// When the host is NoticeReadersActivity, this list's total sets one tab count, and
			// the notice's overall count minus that total sets the other. For example, count_all
			// 50 with 30 read gives read 30 and unread 20.
			if(getActivity() instanceof NoticeReadersActivity){
				NoticeReadersActivity temp = (NoticeReadersActivity) getActivity();
				if(read){
					temp.setReadCount(totalCount);
					temp.setUnreadCount(notice.getCount_all() - totalCount);
				}else{
					temp.setUnreadCount(totalCount);
					temp.setReadCount(notice.getCount_all() - totalCount);
				}
			}
			
			// On the first load and on every refresh, a new list and adapter replace the old ones,
			// so the page is appended to an empty list.
			if(readers == null || refreshing){
				readers = new ArrayList<ContactPersonInfo>();
				adapter = new ReaderListAdapter(getActivity(), readers);
				adapter.setAttentionManager(friendSyncer);
				adapter.setOnFollowClickListener(NoticeReadersFragment.this);
				listView.setAdapter(adapter);
			}
			
			List<ContactPersonInfo> list = data.getList();
			if (list != null) {
				// Walks backwards so a removal does not shift entries not yet visited. It drops
				// entries without a uid and any uid already in readers, so a page that overlaps
				// earlier pages adds no one twice.
				for (int i = list.size() - 1; i >= 0; i--) {
					ContactPersonInfo info = list.get(i);
					if (info == null || TextUtils.isEmpty(info.getUid())) {
						list.remove(i);
					} else {
						for (int j = 0; j < readers.size(); j++) {
							if (readers.get(j).getUid().equals(info.getUid())) {
								list.remove(i);
								break;
							}
						}
					}
				}
				readers.addAll(list);
				
				resizeAvatars();
				adapter.notifyDataSetChanged();
				loadDetails();
				
				friendSyncer.loadStates(list, new TaskCallback2() {
					@Override
					public void onPostExecute(Object result) {
						adapter.notifyDataSetChanged();
					}
				});
			}
			
			if(readers.size() > 0){
				emptyTip.setVisibility(View.GONE);
			}else{
				emptyTip.setVisibility(View.VISIBLE);
			}
			
			// More pages are offered while fewer people are loaded than the total, so a total of 0
			// after a refresh ends paging at once.
			if (readers.size() >= totalCount) {
				listView.setHasMoreData(false);
			} else {
				listView.setHasMoreData(true);
			}
			listView.onLoadComplete(true, null);
			refreshing = false;
			if (listView.isRefreshing()) listView.onRefreshComplete();
		}

		@Override
		public void onLoaderReset(Loader loader) {}
	}

	@Override
	public void onFollowClick(ContactPersonInfo person, boolean isFollowed) {
		 ValidateFriendActivity.startByFriendPid(getActivity(), REQUEST_VALIDATE, person.getPuid(), !isFollowed);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VALIDATE) {
			if (resultCode == Activity.RESULT_OK) {
				// A successful validation only redraws the list; no reload is requested.
				adapter.notifyDataSetChanged();
			}
		} 
	}
	
	@Override
	public void onDestroy() {
		// Releases the follow-state manager created in onActivityCreated before the fragment is
		// destroyed.
		friendSyncer.release();
		super.onDestroy();
	}
}
