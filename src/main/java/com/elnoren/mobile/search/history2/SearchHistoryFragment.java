/*
 * Shows up to ten of the newest saved keywords of one history type as tappable tags. The type
 * comes from the "type" argument set by newInstance. A tapped tag is passed to the hosting
 * activity when it implements OnKeywordSelectedListener. The delete icon removes every saved
 * keyword of that type. recordKeyword bumps or adds a keyword and then rebuilds the tags from the
 * database.
 */
package com.elnoren.mobile.search.history2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryManager;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchHistoryFragment extends LegacyFragment implements View.OnClickListener {
	public interface OnKeywordSelectedListener {
		void onKeywordSelected(String keyword);
	}
	
	private WordWrapView wordWrapView;
	private ImageView clearButton;
	private SearchHistoryManager historyManager;
	/**
	 * First ten entries of allList, which are the tags on screen.
	 */
	private List<SearchRecord> recentList;
	/**
	 * Full history of this type, replaced on each refresh by the list the manager returns, which
	 * can be null.
	 */
	private List<SearchRecord> allList;
	private OnKeywordSelectedListener listener;
	
	/**
	 * A missing "type" argument would read as 0 in refreshTags, since Bundle.getInt defaults to 0.
	 */
	public static SearchHistoryFragment newInstance(int type) {
		SearchHistoryFragment fragment = new SearchHistoryFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_group, null);
		wordWrapView = (WordWrapView) view.findViewById(R.id.view_wordwrap);
		clearButton = (ImageView) view.findViewById(R.id.iv_delete);
		clearButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// When the activity does not implement the interface, tag taps do nothing.
		if (activity instanceof OnKeywordSelectedListener) {
			listener = (OnKeywordSelectedListener) activity;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Tags are built here, once the view exists, because refreshTags fills wordWrapView.
		super.onActivityCreated(savedInstanceState);
		refreshTags();
	}
	
	private void refreshTags() {
		if (recentList == null) {
			recentList = new ArrayList<SearchRecord>();
		} else {
			recentList.clear();
		}
		if (allList == null) {
			allList = new ArrayList<SearchRecord>();
		} else {
			allList.clear();
		}
		// A new manager is made on every refresh, always with the type from the arguments.
		historyManager = new SearchHistoryManager(getActivity(), getArguments().getInt("type"));
		loadHistory(recentList);
		wordWrapView.removeAllViews();
		for (int i = 0; i < recentList.size(); ++i) {
			wordWrapView.addView(createTagView(recentList.get(i).getKeyword()));
		}
	}
	
	private void loadHistory(List<SearchRecord> list) {
		allList = historyManager.getHistory();
		if (allList != null) {
			// Example: 15 saved keywords give the 10 newest, since getHistory sorts by search
			// time, newest first.
			if (allList.size() > 10) {
				list.addAll(allList.subList(0, 10));
			} else {
				list.addAll(allList);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_delete){
			// Clears the screen, both lists and the database rows for this type. recentList is
			// non-null here once onActivityCreated has run.
			wordWrapView.removeAllViews();
			if (allList != null) {
				allList.clear();
			}
			recentList.clear();
			historyManager.clearAll();
		}
	}
	
	public void selectKeyword(String keyword) {
		if (listener != null) {
			listener.onKeywordSelected(keyword);
		}
	}
	
	/**
	 * The list must not be null; returns the index of the first exact keyword match, or -1.
	 */
	private static int indexOfKeyword(String keyword, List<SearchRecord> list) {
		int index = 0;
		Iterator<SearchRecord> iterator = list.iterator();
		while (iterator.hasNext()) {
			com.elnoren.mobile.search.SearchRecord record = iterator.next();
			if (record.getKeyword().equals(keyword)) {
				return index;
			}
			++index;
		}
		return -1;
	}
	
	public void recordKeyword(String keyword) {
		// Looks the keyword up in the full history, not just the ten shown, so older keywords are
		// bumped rather than added again.
		int index = indexOfKeyword(keyword, allList);
		if (index > -1 && index < allList.size()) {
			SearchRecord record = allList.get(index);
			if (record != null) {
				record.setCount(record.getCount() + 1);
				record.setSearchTime(System.currentTimeMillis());
				historyManager.update(record);
			}
		} else {
			SearchRecord record = new SearchRecord();
			record.setCount(1);
			record.setSearchTime(System.currentTimeMillis());
			record.setKeyword(keyword);
			// SearchHistoryManager.add replaces this type with the manager's own type before
			// inserting.
			record.setType(SearchRecord.TYPE_SECOND);
			historyManager.add(record);
		}
		// Reloading from the database puts the bumped or new keyword first, since it now has the
		// newest time.
		refreshTags();
	}
	
	private void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	/**
	 * Each tag is 34dp tall, converted to pixels, and as wide as its text; a tap reads the keyword
	 * back from the view's own text.
	 */
	private View createTagView(final String keyword) {
		TextView textView = new TextView(getActivity());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				DisplayUtils.dp2px(getActivity(), 34.0F)));
		textView.setTextColor(getResources().getColor(R.color.normal_gray));
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.mark_bg);
		textView.setText(keyword);
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView textView = (TextView)v;
				selectKeyword(textView.getText().toString());
			}
		});
		return textView;
	}
}
