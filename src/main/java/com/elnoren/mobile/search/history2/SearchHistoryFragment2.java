/*
 * Shows the stored search keywords of one search type as tappable chips in a wrapping layout and
 * passes a tapped keyword to a listener. onAttach reads the type from the arguments and gets the
 * history store, onCreateView finds the views, and onActivityCreated fills the chips through
 * refreshViews, so refreshViews needs both earlier steps done first. The chips and historyList are
 * rebuilt together on each refresh. The delete button asks for confirmation before it removes
 * every record of the type from the store and the screen.
 */
package com.elnoren.mobile.search.history2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.dao.GroupSearchRecord;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.SearchHistoryDb;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach when the activity implements the interface, or through setListener;
     * whichever runs last wins, so an implementing activity replaces a listener that was set
     * before attach.
     */
    private OnHistoryClickListener listener;
    /**
     * Read from the "searchType" argument and used both to query and to delete records, so the
     * fragment only touches one type's history.
     */
    private int searchType;
    private TextView noSearchText;
    private ImageView deleteButton;
    private WordWrapView wordWrapView;
    private SearchHistoryDb historyManager;
    /**
     * Holds the records currently shown as chips; confirmClearAll reads it to decide whether there
     * is anything to delete.
     */
    private List<SearchRecord> historyList = new ArrayList<>();

    private boolean editMode = false;
    public interface OnHistoryClickListener {
        public void onKeywordClick(String keyword);
    }

    /**
     * The layout from getLayoutId must contain view_wordwrap, tv_nosearch and iv_delete, since
     * each is cast and used without a null check. It is inflated without a parent, so the root's
     * layout parameters are not resolved against the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), null);
        wordWrapView = (WordWrapView) v.findViewById(R.id.view_wordwrap);

        noSearchText = (TextView) v.findViewById(R.id.tv_nosearch);
        deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);
        return v;
    }

    /**
     * getArguments must be set before the fragment is attached; without a bundle, getInt is called
     * on null and attach fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        searchType = args.getInt("searchType");
        historyManager = SearchHistoryDb.getInstance(getActivity());

        if (activity instanceof OnHistoryClickListener)
            listener = (OnHistoryClickListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    private void initData() {
        refreshViews();

    }

    /**
     * Clears the list and the chips before loading, so repeated calls never duplicate chips. The
     * hint is blanked up front, and only loadHistory sets it again, when the store returns an
     * empty list. Records are loaded even when the fragment is no longer added, but chips are
     * built only while it is.
     */
    public void refreshViews() {
        historyList.clear();
        wordWrapView.removeAllViews();
        noSearchText.setText(""); // set again below while there is no history
        loadHistory(historyList);
        if (!isAdded())
            return;

        for (int i = 0; i < historyList.size(); i++) {
            SearchRecord record = historyList.get(i);
            View historyView = createHistoryView(record.getKeyword());
            // createHistoryView returns null when no activity is available, and such a record gets
            // no chip.
            if (historyView != null)
                wordWrapView.addView(historyView);
        }
    }

    /**
     * Builds one single-line chip 34 dp high with the keyword as its text; it returns null when
     * the fragment is not added or has no activity.
     */
    private View createHistoryView(String keyword) {
        Activity activity = null;
        try {
            if (isAdded()) {
                activity = getActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (activity == null)
            return null;

        TextView view = new TextView(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dp2px(getActivity(), 34.0f));
        view.setLayoutParams(lp);
        view.setMaxLines(1);
        view.setTextColor(getResources().getColor(R.color.normal_gray));
        view.setTextSize(14.0f);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.group_search_input_bg);
        view.setText(keyword);
        // The handler reads the keyword back from the tapped view's text rather than capturing the
        // argument.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                String keyword = tv.getText().toString();
                onHistoryClick(keyword);
            }
        });
        return view;
    }

    public void setListener(OnHistoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies at most the first 10 records into the given list: with 15 results, records 0 to 9 are
     * added and the other 5 are dropped. subList is a view, so clearing it removes those 10 from
     * resultList after addAll has copied them; resultList is then emptied. A null result adds
     * nothing and leaves the hint blank.
     */
    private void loadHistory(List<SearchRecord> historyList) {
        List<SearchRecord> resultList = historyManager.queryByType(searchType);
        if (resultList != null) {
            if (resultList.size() == 0)
                showEmptyHint();
            // show at most 10 records
            if (resultList.size() > 10) {
                List<SearchRecord> recordList = resultList.subList(0, 10);
                historyList.addAll(recordList);
                recordList.clear();
            } else {
                historyList.addAll(resultList);
            }
            resultList.clear();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_delete) {
            confirmClearAll();
        }
    }

    /**
     * Returns without a dialog when nothing is shown; the cancel button has no listener and only
     * closes the dialog.
     */
    private void confirmClearAll() {
        if (historyList.isEmpty())
            return;
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(getString(R.string.comment_delete_all));
        dialog.setCancelButton(getString(R.string.comment_cancle), null);
        dialog.setOkButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                clearAllHistory();
            }
        });
        dialog.show();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Clears the screen and the list, then removes every stored record of this search type, before
     * showing the empty hint.
     */
    private void clearAllHistory() {
        wordWrapView.removeAllViews();
        historyList.clear();
        historyManager.deleteByType(searchType);
        showEmptyHint();
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onHistoryClick(String keyword) {
        if (listener != null) {
            listener.onKeywordClick(keyword);
        }
    }

    /**
     * Returns the position of the first record whose keyword equals the given one, or -1; for
     * keywords [b, a] and "a" it returns 1.
     */
    private static int indexOfItem(String keyword, List<GroupSearchRecord> list) {
        int i = 0;
        for (GroupSearchRecord item : list) {
            if (item.getKeyword().equals(keyword))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; this needs an attached
     * activity.
     */
    private void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Subclasses can override this to use another layout that has the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.search_group;
    }

    public void showEmptyHint() {
        noSearchText.setText(getString(R.string.public_search_no_search_history));
    }
}
