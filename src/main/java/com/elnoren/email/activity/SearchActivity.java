/*
 * Searches one mail folder and lists the matching mails. The keyword follows the edit box, but a
 * search runs only on the keyboard's search action or a tap on one of the four tabs. Either one
 * sets searchType, marks one tab selected and restarts an EmailListLoader built from the folder,
 * keyword, type and starred or unread flags. The results are copied into the list the adapter
 * shows, and the loader is then destroyed. Tapping a result passes it and every result's UID
 * through EmailSession to EmailDetailActivity, and the search runs again on return.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.EmailBoxAdapter;
import com.elnoren.email.bean.Email;
import com.elnoren.email.enums.TypeSearch;
import com.elnoren.email.loader.EmailListLoader;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.EmailSession;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.view.AutoClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SwipeToolbarActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {

	/**
	 * Every search uses this one id, so restartLoader replaces the previous query's loader instead
	 * of keeping several.
	 */
	private static final int LOADER_ID = 0x1111;

	/**
	 * Extra naming the folder to search; the starred and unread folder names are turned into the
	 * inbox name plus a filter flag.
	 */
	public static final String EXTRA_EMAIL_TYPE = "emailType";

	private TextView allTab;
	private TextView fromTab;
	private TextView toTab;
	private TextView subjectTab;
	protected EmailBoxAdapter adapter;
	/**
	 * Shared with the adapter: onSearchResults changes it in place, and click positions index it
	 * directly.
	 */
	private List<Email> results = new ArrayList<>();
	/**
	 * Starts as ALL, so a keyboard search before any tab is tapped searches all fields.
	 */
	private int searchType = TypeSearch.ALL.getType();
	private TextView emptyTipView;
	/**
	 * Updated on every edit but read only when a loader is created, so typing alone starts no
	 * search.
	 */
	private String keyword = "";
	private String folderName;
	private boolean starredOnly = false;
	private boolean unreadOnly = false;
	private ListView searchList;

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onSearchResults(loader, (List<Email>) data);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		initView();
		initData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_email_search;
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		PrefUtils prefUtils = new PrefUtils(this, "spConfigInfo");
		folderName = intent.getStringExtra(EXTRA_EMAIL_TYPE);
		// 星标和未读都在收件箱中查找，只是附加过滤条件
		if (!TextUtils.isEmpty(folderName) && folderName.equalsIgnoreCase(prefUtils.getString("sp_star_folder_name"))) {
			starredOnly = true;
			folderName = prefUtils.getString("sp_inbox_folder_name");
		} else if (!TextUtils.isEmpty(folderName) && folderName.equalsIgnoreCase(prefUtils.getString("sp_no_read_folder_name"))){
			unreadOnly = true;
			folderName = prefUtils.getString("sp_inbox_folder_name");
		}
		AutoClearEditText searchEdit = (AutoClearEditText) findViewById(R.id.search_et);
		allTab = (TextView) findViewById(R.id.tv_by_all);
		searchList = (ListView) findViewById(R.id.search_lv);
		fromTab = (TextView) findViewById(R.id.tv_by_from);
		toTab = (TextView) findViewById(R.id.tv_by_to);
		subjectTab = (TextView) findViewById(R.id.tv_by_subject);
		emptyTipView = (TextView) findViewById(R.id.noDataTip_tv);

		// The adapter receives the folder name after the starred or unread mapping, so those
		// searches are shown as inbox mails.
		adapter = new EmailBoxAdapter(this, results,folderName);
		searchList.setAdapter(adapter);
		findViewById(R.id.cancelTv).setOnClickListener(this);
		allTab.setOnClickListener(this);
		fromTab.setOnClickListener(this);
		toTab.setOnClickListener(this);
		subjectTab.setOnClickListener(this);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				keyword = s.toString();
			}
		});

		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.getCount() > 0) {
					Email item = (Email) adapter.getItem(position);
					if(item.isReplysign()){
						// The row's blue indicator is removed from the layout (GONE) when the mail
						// is marked as replied; otherwise it is hidden but keeps its space.
						view.findViewById(R.id.receiver_iv_blue).setVisibility(View.GONE);
					}else{
						view.findViewById(R.id.receiver_iv_blue).setVisibility(View.INVISIBLE);
					}
					EmailSession mailSession = EmailSession.getInstance();
					mailSession.setSelectedIndex(-1);
					// Positions index results directly because the adapter is backed by that same
					// list. The folder name travels via setSubject and the message UID via
					// setBody, as the detail screen reads them.
					mailSession.setSubject(folderName);
					mailSession.setPosition(position);
					mailSession.setBody(results.get(position).getMsgUID());
					mailSession.setEmail(results.get(position));
					// the detail's arrows and its move on after a delete go through these results
					ArrayList<String> msgUids = new ArrayList<>();
					for (Email result : results) {
						msgUids.add(String.valueOf(result.getMsgUID()));
					}
					mailSession.setRecipients(msgUids);
					Intent detailIntent = new Intent(SearchActivity.this,EmailDetailActivity.class);
					startActivity(detailIntent);
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchByCurrentType();
				}
				// Returning false lets the editor still run its own handling of the action.
				return false;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from a result's detail, the results show a mail deleted, moved or read there as the mailbox's list does
		if (allTab.isSelected() || fromTab.isSelected() || toTab.isSelected() || subjectTab.isSelected()) {
			getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The loader captures the fields at creation; each search calls restartLoader, so each new
		// loader reads the latest keyword and type.
		return new EmailListLoader(this, folderName, keyword, searchType,starredOnly,unreadOnly);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		
	}

	public void onSearchResults(Loader<List<Email>> loader, List<Email> strings) {
		// The loader is destroyed after each delivery, so every later search, including the one in
		// onRestart, must go through restartLoader.
		getSupportLoaderManager().destroyLoader(LOADER_ID);
		results.clear();
		if (!CollectionUtils.isEmpty(strings)) {
			results.addAll(strings);
		}
		adapter.notifyDataSetChanged();
		updateEmptyView(keyword);
		hideLoading();
	}

	/**
	 * Callers pass exactly one true flag, so one tab is shown as selected. The flag order is all,
	 * subject, from, to.
	 */
	private void updateTabs(int selectedType, boolean all, boolean subject, boolean from,boolean to) {
		allTab.setSelected(all);
		subjectTab.setSelected(subject);
		fromTab.setSelected(from);
		toTab.setSelected(to);
		searchType = selectedType;
		getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancelTv) {
			finish();
		} else if (id == R.id.tv_by_all) {
			searchByType(TypeSearch.ALL.getType());
		} else if (id == R.id.tv_by_to) {
			searchByType(TypeSearch.RECIPIENT.getType());
		} else if (id == R.id.tv_by_from) {
			searchByType(TypeSearch.SENDER.getType());
		} else if (id == R.id.tv_by_subject) {
			searchByType(TypeSearch.SUBJECT.getType());
		}
	}

	/**
	 * Sets the type from the tapped tab, while searchByCurrentType below reuses the stored one. A
	 * type matching no branch shows the loading view but starts no search.
	 */
	private void searchByType(int type) {
		showLoading(R.string.email_search_loading);
		if (type == TypeSearch.ALL.getType()) {
			updateTabs(type, true, false, false,false);
		} else if (type == TypeSearch.SENDER.getType()) {
			updateTabs(type, false, false, true,false);
		} else if (type == TypeSearch.SUBJECT.getType()) {
			updateTabs(type, false, true, false,false);
		} else if (type == TypeSearch.RECIPIENT.getType()) {
			updateTabs(type, false, false, false,true);
		}
	}
	
	private void searchByCurrentType() {
		showLoading(R.string.email_search_loading);
		if (searchType == TypeSearch.ALL.getType()) {
			updateTabs(searchType, true, false, false,false);
		} else if (searchType == TypeSearch.SENDER.getType()) {
			updateTabs(searchType, false, false, true,false);
		} else if (searchType == TypeSearch.SUBJECT.getType()) {
			updateTabs(searchType, false, true, false,false);
		} else if (searchType == TypeSearch.RECIPIENT.getType()) {
			updateTabs(searchType, false, false, false,true);
		}
	}

	/**
	 * If the keyword is "abc" and nothing is found, "abc" is formatted into the empty hint and the
	 * list is hidden. The text passed in is the current box text, which may have changed since the
	 * search began.
	 */
	private void updateEmptyView(String keyword) {
		if (!CollectionUtils.isEmpty(results)) {
			searchList.setVisibility(View.VISIBLE);
			emptyTipView.setVisibility(View.GONE);
		} else {
			emptyTipView.setVisibility(View.VISIBLE);
			String emptySearchTipMsg = String.format(ResourceUtils.getString5(this, R.string.email_search_nothing_hint),keyword);
			emptyTipView.setText(emptySearchTipMsg);
			searchList.setVisibility(View.GONE);
		}
	}
}
