/*
 * Lists the messages of one message species, named by the fragment arguments, in a pull-to-refresh
 * swipe list. onAttach looks up the species, and onActivityCreated sets up the header, adapter and
 * listeners before the first loadMessages call. loadMessages builds a paged URL and starts a
 * MessageTDataLoader; handleResult merges the returned page into messageItems, copies the species
 * counters, and shows an empty tip, a reload view or a toast. Tapping an item opens its link and
 * marks it read, and swiping and confirming deletes it on the server and then from the list.
 * messageItems is shared state: a refresh replaces it with a new list, and handleResult rebinds
 * the adapter to it.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.MessageItem;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.MessageTDataList;
import com.elnoren.mobile.chat.MessageTDataLoader;
import com.elnoren.mobile.chat.manager.MessageManager;
import com.elnoren.mobile.util.LinkOpener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsg;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class MessageMergeFragment extends BaseFragment implements View.OnClickListener, MessageItemAdapter.OnDeleteClickListener {

	/**
	 * PAGE_SIZE is both the page size sent to the server and the divisor used to work out the next
	 * page from how many items are loaded.
	 */
	private static final int PAGE_SIZE = 20;
	private static final int LOADER_ID = 0x45;
	// UI控件
	private TextView titleView;
	private View topView;

	private View searchBar;

	private SwipeListView listView;
	private ViewGroup noListTip;
	private Button leftButton;
	private Button rightButton;

	private View loadingView;
	private TextView loadingText;
	private View noDataArrow;
	private TextView noDataTip;

	private View reloadView;

	// 消息相关
	private List<MessageItem> messageItems;
	/**
	 * The server's total message count; once messageItems reaches it, the list is told there is no
	 * more data.
	 */
	private int totalCount;

	private String speciesId;
	private String title;
	private String keyword;
	private LoaderManager loaderManager;

	private MessageItemAdapter adapter;
	
	private Activity activity;

	private MessageManager messageManager;

	private MessageSpecies messageSpecies;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// After super.onAttach, getActivity() returns the same activity that was passed in.
		this.activity = getActivity();
		loaderManager = getLoaderManager();
		messageManager = new MessageManager(activity);
		Bundle arguments = getArguments();
		speciesId = arguments.getString("messageSpeciesId");
		title = arguments.getString("title");
		keyword = arguments.getString("kw");
		// The species can be null for an unknown id, in which case loadMessages returns without
		// loading anything.
		messageSpecies = messageManager.getMessageSpecies(speciesId);
	}


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_merge, null);
		searchBar = inflater.inflate(R.layout.search_bar_normal, null);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		// 标题视图
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		topView = view.findViewById(R.id.top);

		// 消息列表
		listView = (SwipeListView) view.findViewById(R.id.listView);
		noListTip = (ViewGroup) view.findViewById(R.id.vg_no_list_tip);
		noDataArrow = view.findViewById(R.id.v_no_data_arrow);
		noDataArrow.setVisibility(View.GONE);
		noDataTip = (TextView) view.findViewById(R.id.tv_no_data_tip);
		// The placeholder tip is set here and may later be replaced by a server message in
		// handleResult.
		noDataTip.setText("没有数据");

		listView.setLoadEnabled(false);
		loadingView = view.findViewById(R.id.viewLoading);
		loadingText = (TextView) view.findViewById(R.id.tvLoading);
		reloadView = view.findViewById(R.id.viewReload);

		// 左按钮
		leftButton = (Button) view.findViewById(R.id.btnLeft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		searchBar.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		messageItems = new ArrayList<MessageItem>();

		listView.initFooter();
		// With a search keyword, the title bar is hidden and no search header is added; otherwise
		// the title is shown and the search bar becomes the list header.
		if (!TextUtils.isEmpty(keyword)) {
			topView.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
			listView.addHeaderView(searchBar);
		}

		adapter = new MessageItemAdapter(activity, messageItems);
		adapter.setDeleteListener(this);
		listView.setAdapter(adapter);
		// 点击，侧滑
		listView.setSwipeMode(SwipeListView.MODE_SWIPE_DELETE);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh swaps in a new empty list so the next page works out to 1. The adapter
				// keeps showing the old list until handleResult either binds the new one or, on
				// failure, copies the old rows back into it.
				messageItems = new ArrayList<>();
				loadMessages();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				MessageItem item = (MessageItem) adapterView.getItemAtPosition(position);
				// Only destination types 1 and 2 react to a tap, and only when the item has a
				// non-blank URL. Type 1 opens through LinkOpener and type 2 opens the built-in web
				// viewer.
				if (item.getDesType() == 1
						|| item.getDesType() == 2) {
					if (!StringUtils3.isBlank(item.getDesUrl())) {
						if (item.getDesType() == 1) {
							LinkOpener.open(activity, item.getTitle(), item.getDesUrl());
						} else {
							WebViewerParams params = new WebViewerParams();
							params.setUrl(item.getDesUrl());
							params.setUseClientTool(3);
							params.setCanPull(true);
							Intent intent = new Intent(activity, WebAppViewerActivity.class);
							intent.putExtra("webViewerParams", params);
							activity.startActivity(intent);
						}
						// The unread counter is lowered only for an item that is still unread, so
						// opening the same message twice counts it once.
						if (item.getIsRead() == 0) {
							item.setIsRead(1);
							messageManager.decreaseUnreadCount(speciesId);
						}
					}
				}
			}
		});
		loadMessages();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return, for example to show items marked read while another screen was
		// open.
		adapter.notifyDataSetChanged();
	}


	private void loadMessages() {
		if (messageSpecies == null) {
			return;
		}
		// initLoader reuses an existing loader with the same id and ignores the new args, so the
		// old loader is destroyed first to make sure the new URL is used.
		loaderManager.destroyLoader(LOADER_ID);
		if (adapter.getCount() == 0) {
			loadingView.setVisibility(View.VISIBLE);
		}
		reloadView.setVisibility(View.GONE);
		reloadView.setOnClickListener(null);
		// The page number comes from the items already loaded, for example 0 items gives page 1,
		// 40 gives page 3, and 45 gives page 3 (integer division).
		int page = messageItems.size() / PAGE_SIZE + 1;
		String url = ApiUrls.getMessageListUrl(activity, String.valueOf(messageSpecies.getId()), messageSpecies.getExtend_param(), keyword, page, PAGE_SIZE);
		Bundle args = new Bundle();
		args.putString("url", url);
		loaderManager.initLoader(LOADER_ID, args, new MessageLoaderCallbacks());
	}

	private final class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks {
		@Override
		public Loader onCreateLoader(int id, Bundle args) {
			if (id == LOADER_ID) {
				return new MessageTDataLoader(activity, args, MessageItem.class, false);
			}
			return null;
		}


		@Override
		public void onLoadFinished(Loader loader, Object data) {
			handleResult(loader, (MessageTDataList) data);
		}

		public void handleResult(Loader loader, MessageTDataList result) {
			// The loader is destroyed as soon as it delivers, so the next loadMessages always
			// starts a fresh one.
			loaderManager.destroyLoader(LOADER_ID);
			loadingView.setVisibility(View.GONE);
			listView.onRefreshComplete();
			listView.onLoadComplete();
			noListTip.setVisibility(View.GONE);

			if (result.getResult() == 1) {
				totalCount = result.getData().getAllCount();

				// The species object is updated with the server's total, unread count and update
				// time, so the stored copy matches the list just loaded.
				messageSpecies.setAllCount(totalCount);
				messageSpecies.setNoRead(result.getData().getNoRead());
				messageSpecies.setUpdateTime(result.getData().getUpdateTime());
				// An empty messageItems here means a refresh or first load has just replaced the
				// list, so the adapter is rebound to it before the merge fills it.
				if(messageItems.isEmpty()){
					adapter.setMessageItems(messageItems);
				}
				mergeMessages(messageItems, result.getData().getList());
				adapter.notifyDataSetChanged();
				// For example, with totalCount 45, loading 40 items keeps more data available,
				// while loading 45 stops it.
				if (messageItems.size() >= totalCount) {
					listView.setHasMoreData(false);
				} else {
					listView.setHasMoreData(true);
				}

				if (messageItems.isEmpty()) {
					noListTip.setVisibility(View.VISIBLE);

					if (StringUtils3.isBlank(result.getMsg())) {
						noDataTip.setText("没有数据");
					} else {
						noDataTip.setText(result.getMsg());
					}
				}
			} else {
				// A failed refresh takes back the items the adapter still shows.
				if (messageItems.isEmpty()) {
					for (int i = 0; i < adapter.getCount(); i++) {
						messageItems.add((MessageItem) adapter.getItem(i));
					}
					adapter.setMessageItems(messageItems);
				}
				if (messageItems.isEmpty()) {
					reloadView.setVisibility(View.VISIBLE);
					reloadView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadMessages();
						}
					});
				}
				// The error toast falls back to a fixed text when the server gives no error
				// message.
				String errorMsg = result.getErrorMsg();
				if (StringUtils3.isEmpty(errorMsg)) {
					errorMsg = "加载失败";
				}
				ToastUtils.showText(activity, errorMsg);
			}
		}


		public void onLoaderReset(Loader loader) {
		}
	}

	@Override
	public void onDeleteClick(final MessageItem item) {
			// Deletion needs the user to confirm first; cancelling closes the dialog without doing
			// anything.
			new CustomerDialog(getActivity()).setMessage("您确定要删除该消息？")
			.setCancelButton(getString(R.string.comment_cancle), null)
			.setOkButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface paramDialogInterface,
						int paramInt) {
					deleteMessage(item);
				}
			}).show();
	}

	public void deleteMessage(final MessageItem item) {
		// Any swiped-open row is closed before the request so the list does not stay in its swiped
		// state while the delete runs.
		listView.closeOpenedItems();

		new JsonTask<>(this.activity, item.getDeleteUrl(), String.class, new TaskCallback2() {

			@Override
			public void onPostExecute(Object result) {
				// A null result is reported with a fixed failure toast; otherwise the result is
				// cast to TMsg, whose result code 1 means success.
				if(result == null) {
					ToastUtils.showText(activity, "操作失败");
					return;
				}

				TMsg msg = (TMsg) result;

				if (msg.getResult() == 1) {
					if (messageItems != null) {
						messageItems.remove(item);
						adapter.notifyDataSetChanged();
						// The manager is told whether the deleted item had been read, so it can
						// adjust counts for that species.
						messageManager.onMessageDeleted(speciesId, item.getIsRead() == 1);
					}
					ToastUtils.showText(activity, (String) msg.getMsg());
				} else {
					ToastUtils.showText(activity, msg.getErrorMsg());
				}
			}
		}).execute();
	}

	/**
	 * For each incoming item, the last existing item equal to it (as MessageItem.equals decides)
	 * is removed, and then the whole page is appended. For example, [A,B,C] merged with [B,D]
	 * becomes [A,C,B,D], so a repeated message moves to its newly loaded place instead of
	 * appearing twice.
	 */
	private void mergeMessages(List<MessageItem> items, List<MessageItem> incoming) {
		if (items == null || incoming == null) {
			return;
		}

		for (MessageItem item : incoming) {
			for (int i = items.size() - 1; i >= 0; i--) {
				MessageItem result = items.get(i);
				if (result.equals(item)) {
					items.remove(i);
					break;
				}
			}
		}

		items.addAll(incoming);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			activity.finish();
		} else if (v == searchBar) {
			Intent intent = new Intent(activity, MessageSearchActivity.class);
			// The search screen receives the same arguments as this fragment, including the
			// species id and title.
			intent.putExtras(getArguments());
			startActivity(intent);
		}
	}
}
