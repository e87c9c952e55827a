/*
 * Shows up to ten recent search keywords of one search type as tappable chips, with an empty hint
 * when there are none. The type comes from the "searchType" argument read in onAttach. Records are
 * read from SearchHistoryDb into historyList, and one TextView per keyword is added to the
 * WordWrapView. Tapping a chip hands its text to the QueryListener. The delete button asks for
 * confirmation, then wipes both the view and the database rows of that type.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.dao.GroupSearchRecord;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索记录界面
 */
public class SearchHistoryFragment extends BaseFragment implements View.OnClickListener {

    private WordWrapView wordWrapView;
    private TextView emptyView;

    private SearchHistoryDb historyManager;
    /**
     * Holds the records currently shown; refreshHistory and clearHistory empty it before anything
     * else.
     */
    private List<SearchRecord> historyList = new ArrayList<SearchRecord>();

    /**
     * Selects which rows are read and deleted; it is fixed once the fragment attaches.
     */
    private int searchType;

    private boolean enabled = false;
    private ImageView deleteButton;

    /**
     * Receives the keyword of a tapped chip.
     */
    public interface QueryListener {
        void onQuery(String keyword);
    }

    private QueryListener listener;


    protected int getLayoutId() {
        return R.layout.search_group;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the root tag of the XML are not
        // applied.
        View rootView = inflater.inflate(getLayoutId(), null);
        wordWrapView = (WordWrapView) rootView.findViewById(R.id.view_wordwrap);
        emptyView = (TextView) rootView.findViewById(R.id.tv_nosearch);
        deleteButton = (ImageView) rootView.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires an arguments Bundle with "searchType". A missing key reads as 0.
        this.searchType = getArguments().getInt("searchType");
        historyManager = SearchHistoryDb.getInstance(getActivity());
        // The activity becomes the listener only if it implements the interface;
        // setOnQueryListener can replace it afterwards.
        if (activity instanceof QueryListener) {
            listener = (QueryListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHistory();
    }

    private void initHistory() {
        refreshHistory();
    }

    /**
     * Runs once the activity is created, because it needs wordWrapView from onCreateView and
     * historyManager from onAttach. Callers can run it again to reload the list from the database.
     */
    public void refreshHistory() {
        historyList.clear();
        wordWrapView.removeAllViews();
        loadHistory(historyList);
        // When detached, the list is still loaded but no chips are built; the empty hint then
        // follows historyList, not the views.
        if (this.isAdded()) {
            for (int i = 0; i < historyList.size(); i++) {
                View view = createHistoryItem(historyList.get(i).getKeyword());
                if (view != null) {
                    wordWrapView.addView(view);
                }
            }
        }

        updateEmptyView();

    }

    /**
     * Returns null when the fragment is not added or the activity is gone; refreshHistory skips
     * such items.
     */
    private View createHistoryItem(String name) {
        FragmentActivity activity = null;
        try {
            if (isAdded()) {
                activity = getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (activity == null) {
            return null;
        }
        TextView view = new TextView(getActivity());
        // Height is fixed at 34dp.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(getActivity(), 34)));
        view.setMaxLines(1);
        view.setTextColor(getResources().getColor(R.color.normal_gray));
        view.setTextSize(14);
        view.setGravity(android.view.Gravity.CENTER);
        view.setBackgroundResource(R.drawable.group_search_input_bg);
        view.setText(name);
        // Uses the chip's own text as the query keyword.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                notifyQuery(textView.getText().toString());
            }
        });
        return view;
    }

    public void setOnQueryListener(QueryListener listener) {
        this.listener = listener;
    }

    /**
     * Appends into the given list rather than returning one. For 15 stored records, the first 10
     * are copied, then those 10 are cleared from the source through the sublist view, and the
     * source is emptied.
     */
    private void loadHistory(List<SearchRecord> array) {
        List<SearchRecord> listHistory = historyManager.queryByType(searchType);
        if (listHistory == null) {
            return;
        }
        if (listHistory.size() > 10) {
            List<SearchRecord> sublist = listHistory.subList(0, 10);
            array.addAll(sublist);
            sublist.clear();
        } else {
            array.addAll(listHistory);
        }
        listHistory.clear();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_delete) {
            confirmClear();
        }
    }

    /**
     * Nothing is shown when no history is displayed, so the dialog never opens for an empty list.
     */
    private void confirmClear() {
        if (historyList.isEmpty()) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getString(R.string.comment_delete_all));
        dialog.setCancelButton(getString(R.string.comment_cancle), null);
        dialog.setOkButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearHistory();
            }
        });
        dialog.show();

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Removes the chips, the in-memory list and all stored rows of this search type, then shows
     * the empty hint.
     */
    private void clearHistory() {
        wordWrapView.removeAllViews();
        historyList.clear();
        historyManager.deleteByType(searchType);

        updateEmptyView();

    }


    public void notifyQuery(String keyword) {
        if (listener != null) {
            listener.onQuery(keyword);
        }
    }


    private static int indexOfItem(String name, List<GroupSearchRecord> data) {
        int index = 0;
        for (GroupSearchRecord item : data) {
            if (item.getKeyword().equals(name)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    private void updateEmptyView() {
        // Guards against calls before onCreateView has found the view.
        if (emptyView == null) {
            return;
        }
        if (historyList == null || historyList.isEmpty()) {
            emptyView.setText(getString(R.string.public_search_no_search_history));
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

}
