/*
 * Base screen for topic search. It reads the search type and display options from the launching
 * intent, loads saved history for that type, and shows a history fragment until the user types.
 * Each text change runs updateSearchButton, which toggles the button between search and cancel. It
 * also runs onSearchTextChanged, which either returns to the history fragment or passes the
 * keyword to onKeywordChanged, an empty hook for subclasses to override. Submitted keywords are
 * counted in the history list and database through recordSearch, and an EventBus event can ask the
 * screen to save its current input.
 */
package com.elnoren.mobile.group;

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
import com.elnoren.mobile.app.SearchHistoryFragment;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.note.holder.ContextBox;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicSearchBaseActivity extends SwipeBackActivity implements
		View.OnClickListener, TextView.OnEditorActionListener,
		SearchHistoryFragment.QueryListener, Labeled {
	// control
	protected EditText searchInput;
	protected Button searchButton;
	protected Button backButton;
	private ImageView clearButton;
	private View bottomBar;
	/**
	 * True when the input holds any non-empty text, whitespace included; it decides whether the
	 * search button searches or closes the screen.
	 */
	private boolean hasText = false;
	/**
	 * Records for the current searchType, loaded in onCreate only when showSearchHistory is true;
	 * otherwise this list and historyManager stay null, so recordSearch must not run.
	 */
	protected List<SearchRecord> searchHistory;

	private SearchHistoryDb historyManager;
	protected SearchHistoryFragment searchFragment;

	protected int searchType;
	protected String keyword;

	protected boolean showSearchHistory = true;
	protected boolean showSearchButton = true;
	private boolean isSearchPending = false;
	protected boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		bindViews();
		bindListeners();
		// A subclass may set searchType before calling super.onCreate; only a value of 0 is
		// replaced by the intent's searchType extra.
		if (searchType == 0) {
			searchType = this.getIntent().getIntExtra("searchType", searchType);
		}
		showSearchHistory = this.getIntent().getBooleanExtra(
				"isShowSearchHistory", true);
		showSearchButton = this.getIntent().getBooleanExtra(
				"isShowSearchButton", true);
		// The list and the database are set up before showSearchFragment runs and before any input
		// can reach recordSearch, which needs both.
		if (showSearchHistory) {
			searchHistory = new ArrayList<SearchRecord>();
			historyManager = SearchHistoryDb.getInstance(this);
			searchHistory = historyManager.queryByType(searchType);
		}

		showSearchFragment();
		// Registered so onSaveKeyWordEvent receives ContextBox events; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	/**
	 * Subclasses may swap the layout, but bindViews still looks up the same ids, so the
	 * replacement layout must contain them.
	 */
	protected void setContentLayout() {
		setContentView(R.layout.activity_search);
	}

	protected void bindViews() {
		searchInput = (EditText) findViewById(R.id.edit_keyword);
		searchButton = (Button) findViewById(R.id.btn_search);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		backButton = (Button) findViewById(R.id.btnBack);

		bottomBar = findViewById(R.id.fl_main_bottom);
		bottomBar.setVisibility(View.GONE);
		searchInput.setHint(getSearchHint());

	}

	public String getSearchHint() {
		return getString(R.string.comment_serarch);
	}

	protected void bindListeners() {
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.setOnEditorActionListener(this);
		backButton.setOnClickListener(this);

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (showSearchButton) {
					updateSearchButton(s.toString());
				} else {
					updateSearchButton(s.toString());
				}
				// Every edit ends here: empty text brings the history fragment back, and non-empty
				// text becomes the current keyword and triggers onKeywordChanged.
				onSearchTextChanged(s.toString());
			}

		});

		searchInput.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Creates the history fragment once and hands it the intent extras plus searchType. If the
	 * fragment is not yet attached, it replaces the fragment_search container. If it is attached,
	 * every other fragment in the manager is hidden instead, iterating over a copy of the
	 * manager's list.
	 */
	protected void showSearchFragment() {
		if (searchFragment == null) {
			searchFragment = new SearchHistoryFragment();
			Bundle arguments = getIntent().getExtras();
			if (arguments == null) {
				arguments = new Bundle();
			}
			arguments.putInt("searchType", searchType);
			searchFragment.setArguments(arguments);
		}

		if (!searchFragment.isAdded()) {
			// commitAllowingStateLoss lets this run even after the activity state was saved, at
			// the cost of the change being lost if the activity is restored.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_search, searchFragment)
					.commitAllowingStateLoss();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			List<Fragment> fragments = fm.getFragments();
			if (fragments != null) {
				List<Fragment> list = new ArrayList<Fragment>(fragments);
				for (int i = list.size() - 1; i >= 0; i--) {
					Fragment fragment = list.get(i);
					if (fragment != searchFragment) {
						fm.beginTransaction().hide(fragment)
								.commitAllowingStateLoss();
					}
				}
			}
		}
	}

	/**
	 * Switches the button label between search and 取消 and toggles the clear icon. For example, "a"
	 * sets hasText true and shows the icon, while "" sets it false and hides it.
	 */
	private void updateSearchButton(String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			searchButton.setText(getString(R.string.comment_serarch));
			clearButton.setVisibility(View.VISIBLE);
			if (!hasText) {
				hasText = true;
			}
		} else {
			searchButton.setText("取消");
			hasText = false;
			clearButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// Text like "  " sets hasText but trims to "", so the tap only shows a toast; with no
			// text at all, the button closes the screen.
			if (hasText) {
				String word = searchInput.getText().toString().trim();
				if (!word.equals("")) {
					onQuery(word);
				} else {
					ToastUtils.showToast(this, R.string.message_topic_search);
				}
			} else {
				hideKeyboard(searchInput);
				finish();
			}

			break;
		case R.id.iv_clear:
			// Setting empty text fires the watcher, which already shows the history fragment;
			// resetSearchState then pops one back-stack entry if there is one.
			searchInput.setText("");
			resetSearchState();
			showKeyboard(searchInput);
			break;
		case R.id.edit_keyword:
			break;
		case R.id.btnBack:
			hideKeyboard(searchInput);
			finish();
			break;
		}

	}

	@Subscribe
	public void onSaveKeyWordEvent(ContextBox workHolderBox) {
		// Each event carries its sender's context, and any instance other than this one ignores
		// it.
		Context tag = workHolderBox.context;
		if (tag == null || !tag.equals(this))
			return;
		String keyword = searchInput.getText().toString().trim();
		if (!TextUtils.isEmpty(keyword)) {
			saveKeyword(keyword);
		}
	}

	private void resetSearchState() {
		updateSearchButton(searchInput.getText().toString());
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		}
	}

	/** EditText 输入监听 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Search, done and next IME actions, or an Enter key release, all count as submitting the
		// input.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getAction() == KeyEvent.ACTION_UP && event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// 搜索事件
			hideKeyboard(searchInput);
			String keyword = searchInput.getText().toString().trim();
			// Trimmed text is recorded here, as with the button and the save event. saveKeyword
			// checks showSearchHistory, so the keyword is recorded once.
			if (keyword != null && !keyword.equals("")) {
				saveKeyword(keyword);
				onSearchTextChanged(keyword);
			}
		}
		// Always returns true, so the editor action is consumed even when it matched none of the
		// cases above.
		return true;
	}

	/** Fragment搜索 */
	@Override
	public void onQuery(String keyword) {
		// With history enabled, the query is recorded and written into the input, and the watcher
		// then runs onSearchTextChanged and sets hasText true.
		if (showSearchHistory) {
			recordSearch(keyword);
			searchInput.setText(keyword);
			searchInput.setSelection(keyword.length());

			hideKeyboard(searchInput);
			searchButton.setText("取消");
		}

		// Cleared after the setText above so that the button, now labelled 取消, closes the screen
		// on the next tap instead of searching again.
		hasText = false;
		this.keyword = keyword;
		if (!showSearchHistory) { // else setText above already searched through the text watcher
			onKeywordChanged(keyword);
		}
	}

	/** 保存搜索记录 */
	public void saveKeyword(String keyword) {
		if (showSearchHistory) {
			recordSearch(keyword);
		}
	}

	private void onSearchTextChanged(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			showSearchFragment();
		} else {
			this.keyword = keyword;
			onKeywordChanged(keyword);
		}
	}

	protected void onKeywordChanged(String newKeyword) {

	}

	/**
	 * Looks the keyword up in the in-memory list. A match gets its count raised by one (for
	 * example 2 becomes 3) and a new search time, and is updated in the database. Otherwise a
	 * record with count 1 goes to the front of the list and is inserted. The fragment's history is
	 * refreshed in both cases.
	 */
	public void recordSearch(String keyword) {
		int index = indexOfKeyword(keyword, searchHistory);
		if (index > -1 && index < searchHistory.size()) {
			SearchRecord historyRecord = searchHistory.get(index);
			if (historyRecord != null) {
				historyRecord.setCount(historyRecord.getCount() + 1);
				historyRecord.setSearchTime(System.currentTimeMillis());
				historyManager.update(historyRecord);
			}
		} else {
			SearchRecord newRecord = new SearchRecord();
			newRecord.setCount(1);
			newRecord.setSearchTime(System.currentTimeMillis());
			newRecord.setKeyword(keyword);
			newRecord.setType(searchType);
			searchHistory.add(0, newRecord);
			historyManager.insert(newRecord);
		}
		searchFragment.refreshHistory();
	}

	/**
	 * Returns the position of the first record whose keyword equals the text exactly, case
	 * included, or -1 for a null list or no match.
	 */
	private static int indexOfKeyword(String keyword,
			List<SearchRecord> historyList) {
		if (historyList == null) {
			return -1;
		}
		int i = 0;
		for (SearchRecord searchRecord : historyList) {
			if (searchRecord.getKeyword().equals(keyword)) {
				return i;
			}
			i++;
		}
		return -1;
	}

	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); // 隐藏键盘
	}

	protected void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
	}

	protected void showKeyboard(View v) {
		v.requestFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onBackPressed() {
		hideKeyboard(searchInput);
		finish();
	}

	@Override
	public void finish() {
		// Hides the keyboard on every exit path before closing, then replaces the exit transition
		// with the hold and alpha_out animations.
		hideKeyboard(searchInput);
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);

	}

	@Override
	public String getLabel() {
		// Returns the latest searched or typed keyword, or null before the first non-empty input.
		return keyword;
	}
}
