/*
 * Search screen with a keyword box, a history panel fragment and a hidden bottom fragment. A
 * keyword is submitted through the keyboard's action key, the search button or a tap in the
 * history panel. When history is shown, each submission is saved to the in-memory history list and
 * to SearchHistoryDb, and the panel is refreshed. The submission then reaches the
 * onSearchSubmitted hook, which subclasses override to run the search. Subclasses can also swap
 * the layout and views through initLayout, bindViews and bindListeners, which onCreate calls in
 * that order. The activity is registered on the EventBus from onCreate to onDestroy.
 */
package com.elnoren.mobile.search.history2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.group.ui.SwipeBackBaseActivity;
import com.elnoren.mobile.main.ui.MainBottomFragment;
import com.elnoren.mobile.note.holder.ContextBox;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SearchActivity extends SwipeBackBaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, Labeled, SearchHistoryFragment2.OnHistoryClickListener{
	/**
	 * A subclass may preset a nonzero value; only when it is still 0 is it read from the intent.
	 */
	protected int searchType;
	protected SearchHistoryFragment2 historyPanel;
	protected EditText keywordInput;
	protected Button searchButton;
	private ImageView clearButton;
	/**
	 * True while the box holds text. The search button then submits; when false the same button
	 * closes the screen.
	 */
	private boolean searchMode = false;
	/**
	 * Loaded only when history is shown, and replaced by the query result, which can be null when
	 * the database is not open.
	 */
	protected List<SearchRecord> historyList;
	private SearchHistoryDb historyManager;
	protected boolean showHistory = true;
	protected boolean showSearchButton = true;
	protected String keyword;
	protected Button backButton;
	private boolean pendingFlag = false;
	protected boolean autoSearch = false;
	protected MainBottomFragment bottomFragment;
	private View bottomContainer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before bindViews looks up views, and views must exist
		// before bindListeners attaches to them.
		initLayout();
		bindViews();
		bindListeners();
		if (searchType == 0) {
			searchType = getIntent().getIntExtra("searchType", searchType);
		}
		showHistory = getIntent().getBooleanExtra("isShowSearchHistory", true);
		showSearchButton = getIntent().getBooleanExtra("isShowSearchButton", true);
		if (this.showHistory) {
			historyList = new ArrayList<SearchRecord>();
			historyManager = SearchHistoryDb.getInstance(this);
			historyList = historyManager.queryByType(searchType);
		}
		// Called whether or not history is shown, so the panel fragment is always added.
		showHistoryPanel();
		EventBus.getDefault().register(this);
		bottomFragment = new MainBottomFragment();
		// The bottom fragment gets the same intent extras, but its container was hidden in
		// bindViews.
		Bundle bundle = this.getIntent().getExtras();
		bottomFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_main_bottom, bottomFragment).commitAllowingStateLoss();
	}
	
	protected void initLayout() {
		setContentView(R.layout.activity_search);
	}

	protected void bindViews() {
		keywordInput = (EditText) findViewById(R.id.edit_keyword);
		searchButton = (Button) findViewById(R.id.btn_search);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		backButton = (Button) findViewById(R.id.btnBack);
		bottomContainer = findViewById(R.id.fl_main_bottom);
		// Hidden right after lookup, so the bottom fragment added in onCreate is not visible by
		// default.
		bottomContainer.setVisibility(View.GONE);
		keywordInput.setHint(getHintText());
	}

	public String getHintText(){
		return getString(R.string.comment_serarch);
	}

	protected void bindListeners() {
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		keywordInput.setOnEditorActionListener(this);
		backButton.setOnClickListener(this);
		keywordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Without a search button every edit also runs a live search; an empty box sends the
			// user back to the history panel.
			@Override
			public void afterTextChanged(Editable s) {
				if (showSearchButton) {
					updateButton(s.toString());
				}else {
					updateButton(s.toString());
					updateSearch(s.toString());
				}
			}
		});
		keywordInput.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	protected void showHistoryPanel() {
		// Created only once, with searchType added to the extras so the panel reads the same type
		// as this activity.
		if (historyPanel == null) {
			historyPanel = new SearchHistoryFragment2();
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				extras = new Bundle();
			}
			extras.putInt("searchType", searchType);
			historyPanel.setArguments(extras);
		}
		// The first call places the panel; later calls hide every other fragment except the panel
		// and the bottom fragment. The loop walks a copy of the list, from last to first.
		if (!historyPanel.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_search, historyPanel).commitAllowingStateLoss();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			List<Fragment> fragments = fragmentManager.getFragments();
			if (fragments != null) {
				List<Fragment> fs = new ArrayList<Fragment>(fragments);
				for (int i = fs.size() - 1; i >= 0; --i) {
					Fragment f = fs.get(i);
					if (f == historyPanel || f == bottomFragment) {
						continue;
					} else {
						fragmentManager.beginTransaction().hide(f).commitAllowingStateLoss();
					}
				}
			}
		}
	}
	
	/**
	 * Example: typing "a" shows the search label and the clear icon and sets searchMode. Deleting
	 * back to "" shows "取消", hides the icon and clears searchMode.
	 */
	private void updateButton(String keyword) {
		if(!TextUtils.isEmpty(keyword)){	
			searchButton.setText(getString(R.string.comment_serarch));
			clearButton.setVisibility(View.VISIBLE);
			if (!searchMode) {
				searchMode = true;
			}
		}else{
			searchButton.setText("取消");
			searchMode = false;
			clearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_search:
				//搜索按钮 点击
				if (searchMode) {
					String keyword = keywordInput.getText().toString().trim();
					// A box holding only spaces still sets searchMode, but trims to empty, so the
					// user gets a toast instead of a search.
					if (!keyword.equals("")) {
						onKeywordClick(keyword);
					} else {
						ToastUtils.showToast(this, R.string.message_topic_search);
					}
				} else {
					hideKeyboard3(keywordInput);
					finish();
				}
				break;
			case R.id.iv_clear:
				//清除按钮 点击
				keywordInput.setText("");
				// Clearing the text already runs the watcher; resetSearch also pops every back
				// stack entry.
				resetSearch();
				showKeyboard2(keywordInput);
				break;
			case R.id.edit_keyword:
				break;
			case R.id.btnBack:
				//返回按钮 点击
				hideKeyboard3(keywordInput);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Every registered SearchActivity receives this event, so it acts only when the event's
	 * context is this instance.
	 */
	@Subscribe
	public void onSaveKeyWordEvent(ContextBox contextBox){
		if (contextBox.context!=null && contextBox.context.equals(this)) {
			String keyword = keywordInput.getText().toString().trim();
			if (!TextUtils.isEmpty(keyword)) {
				saveHistoryIfShown(keyword);
			}
		}
	}

	private void resetSearch(){
		updateButton(keywordInput.getText().toString());
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); // every search's results, back to the history
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, Done and Next actions and an Enter key release all submit. Returning true
		// consumes the action in every case, including a blank box.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			hideKeyboard3(keywordInput);
			String keyword = keywordInput.getText().toString().trim();
			if (keyword != null && !keyword.equals("")) {
				// When history is shown the keyword is saved once here, through
				// saveHistoryIfShown, so its count rises by 1.
				saveHistoryIfShown(keyword);
				updateSearch(keyword);
			}
		}
		return true;
	}

	/**
	 * Called by the history panel and by the search button with a keyword.
	 */
	@Override
	public void onKeywordClick(String keyword) {
		if (showHistory) {
			saveHistory(keyword);
			// setText fires the text watcher, which briefly sets searchMode; the lines below then
			// set the button back to "取消" and searchMode to false.
			keywordInput.setText(keyword);
			keywordInput.setSelection(keyword.length());
			hideKeyboard3(keywordInput);
			searchButton.setText("取消");
		}
		searchMode = false;
		this.keyword = keyword;
		// With history shown and no search button, the setText above already submitted through the
		// watcher and updateSearch, so this call is skipped to avoid submitting twice.
		if (!showHistory || showSearchButton) {
			onSearchSubmitted(keyword);
		}
	}
	
	/**
	 * 页面正式提交提问时触发
	 */
	protected void onSearchSubmitted(String keyword) {
		
	}

	public void saveHistoryIfShown(String keyword){
		if (showHistory) {
			saveHistory(keyword);
		}
	}

	/**
	 * An empty keyword returns to the history panel rather than submitting.
	 */
	private void updateSearch(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			showHistoryPanel();
		} else {
			this.keyword = keyword;
			onSearchSubmitted(keyword);
		}
	}
	
	/**
	 * Example: a keyword already listed with count 2 gets count 3 and the current time but keeps
	 * its place in the list. A new keyword goes to the front with count 1 and is inserted into the
	 * database.
	 */
	public void saveHistory(String keyword){
		int index = indexOfKeyword(keyword, historyList);
		if (index > -1 && index < historyList.size()) {
			SearchRecord record = historyList.get(index);
			if (record != null) {
				record.setCount(record.getCount() + 1);
				record.setSearchTime(System.currentTimeMillis());
				if (!historyManager.update(record)) { // its row was cleared from the history panel since
					historyManager.insert(record);
				}
			}
		} else {
			SearchRecord record = new SearchRecord();
			record.setCount(1);
			record.setSearchTime(System.currentTimeMillis());
			record.setKeyword(keyword);
			record.setType(searchType);
			historyList.add(0, record);
			historyManager.insert(record);
		}
		historyPanel.refreshViews();
	}
	
	/**
	 * Returns -1 for a null list or no match; matching is exact and case-sensitive, and the first
	 * match wins.
	 */
	private static int indexOfKeyword(String keyword, List<SearchRecord> list) {
		if(list == null){
			return -1;
		}
		int index = 0;
		Iterator<SearchRecord> iterator = list.iterator();
		while (iterator.hasNext()) {
			SearchRecord record = iterator.next();
			if (record.getKeyword().equals(keyword)) {
				return index;
			}
			++index;
		}
		return -1;
	}
	
	protected void hideKeyboard2(){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
	}

	protected void hideKeyboard3(View v){
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	protected void showKeyboard2(View v){
		// The view takes focus first, since the soft keyboard opens for the focused view.
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		//得到InputMethodManager的实例
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}


	@Override
	public void onBackPressed() {
		hideKeyboard3(keywordInput);
		finish();
	}

	@Override
	public void finish() {
		hideKeyboard3(keywordInput);
		super.finish();
		// Must come right after super.finish() for the window transition to use these animations.
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
	}

	@Override
	public String getLabel() {
		return keyword;
	}

	@Override
	public void beforeFinish() {
	}
}
