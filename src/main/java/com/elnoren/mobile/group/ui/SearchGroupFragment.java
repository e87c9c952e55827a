/*
 * Shows up to ten recent search keywords as tappable chips, with a child fragment below them that
 * lists the groups found for a keyword. onCreateView inflates the layout and adds a flContainer
 * frame that takes the remaining height. onActivityCreated then fills the chips from
 * GroupSearchHistoryDao and, on first creation only, adds the results fragment to that frame. A
 * chip tap passes its text to the host activity when the activity implements KeywordListener. The
 * delete icon clears the chips, the in-memory list and the stored history.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.dao.GroupSearchHistoryDao;
import com.elnoren.mobile.group.dao.GroupSearchRecord;
import com.elnoren.mobile.widget.WordWrapView;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupFragment extends LegacyFragment implements View.OnClickListener {
    private WordWrapView wordWrap;
    private ImageView deleteButton;
    private List<GroupSearchRecord> groups;
    private GroupSearchHistoryDao groupDao;
    private KeywordListener listener;
    private List<GroupSearchRecord> recentGroups;

    public interface KeywordListener {
        void onKeywordSelected(String keyword);
    }

    /**
     * When the activity does not implement KeywordListener, the listener stays null and chip taps
     * have no effect.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof KeywordListener) {
            this.listener = (KeywordListener) activity;
        }
    }

    /**
     * Each chip is a plain TextView, and the click handler reads the keyword back from the view's
     * own text.
     */
    private View createKeywordView(String keyword) {
        TextView textView = new TextView(getActivity());
        // The height is fixed at 34dp.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(getActivity(), 34.0f)));
        textView.setTextColor(getResources().getColor(R.color.normal_gray));
        textView.setTextSize(16.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.mark_bg);
        textView.setText(keyword);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextView textView = (TextView) view;
                SearchGroupFragment.this.onKeywordSelected(textView.getText().toString());
            }
        });
        return textView;
    }

    /**
     * Copies at most the first ten stored records in the DAO's order, so 15 records give 10 chips.
     * A null result from the DAO leaves the list empty.
     */
    private void fillRecentGroups(List<GroupSearchRecord> list) {
        this.recentGroups = this.groupDao.getAllRecords();
        if (this.recentGroups != null) {
            if (this.recentGroups.size() > 10) {
                list.addAll(this.recentGroups.subList(0, 10));
            } else {
                list.addAll(this.recentGroups);
            }
        }
    }

    private static int indexOfGroup(String keyword, List<GroupSearchRecord> list) {
        int i = 0;
        for (GroupSearchRecord record : list) {
            if (record.getKeyword().equals(keyword)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * This depends on onCreateView having already assigned wordWrap, which holds because
     * onActivityCreated runs after it.
     */
    private void loadRecentGroups() {
        this.groups = new ArrayList<>();
        this.recentGroups = new ArrayList<>();
        this.groupDao = GroupSearchHistoryDao.getInstance(getActivity());
        fillRecentGroups(this.groups);
        for (int i = 0; i < this.groups.size(); i++) {
            this.wordWrap.addView(createKeywordView(this.groups.get(i).getKeyword()));
        }
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        loadRecentGroups();
        if (bundle == null) { // under them, the groups found for the keyword the search screen passes
            // Adds the child only when there is no saved state, because on recreation the child
            // fragment manager restores it and adding it again would duplicate it. The argument is
            // read from "kw" and passed on under "keyword", and getArguments() must be non-null.
            Bundle args = new Bundle();
            args.putString("keyword", getArguments().getString("kw"));
            getChildFragmentManager().beginTransaction().add(R.id.flContainer,
                    com.elnoren.mobile.resource.home.SearchGroupFragment.newInstance(args)).commit();
        }
    }

    /**
     * Only the delete icon is handled here, and any other id is ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                this.wordWrap.removeAllViews();
                this.groups.clear();
                // Also wipes the stored history, so the chips do not come back on the next load.
                this.groupDao.clear();
                return;
            default:
                return;
        }
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, and the root is then cast to ViewGroup so the results frame
        // can be appended to it.
        View inflate = layoutInflater.inflate(R.layout.search_group, null);
        this.wordWrap = (WordWrapView) inflate.findViewById(R.id.view_wordwrap);
        this.deleteButton = (ImageView) inflate.findViewById(R.id.iv_delete);
        this.deleteButton.setOnClickListener(this);
        FrameLayout results = new FrameLayout(getActivity());
        // The id lets the child fragment transaction in onActivityCreated target this frame.
        results.setId(R.id.flContainer);
        ((ViewGroup) inflate).addView(results, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return inflate;
    }

    public void onKeywordSelected(String keyword) {
        if (this.listener != null) {
            this.listener.onKeywordSelected(keyword);
        }
    }

    private void hideKeyboard(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
