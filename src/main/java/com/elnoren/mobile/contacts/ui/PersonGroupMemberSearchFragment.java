/*
 * Searches the person lists that ContactManager returns for indices 0 and 1, keeping each person
 * for whom any of six text fields contains the keyword, ignoring case. The matches are shown in a
 * ListView with a centred empty message laid over it. search rebuilds the shared persons list that
 * MemberAdapter reads, then redraws the list, sets the empty message and reports the match count
 * to the SearchStateListener. reset runs a search with no keyword, which empties the list, and
 * then signals onReset. onCreateView must have run before search is called, because search sets
 * emptyView's visibility.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索分组成员: finds, among the people the user follows, those whose name, remark name, pinyin or
 * phone contains the keyword.
 */
public class PersonGroupMemberSearchFragment extends Fragment implements SearchPanel {

    /**
     * Built in onCreateView and laid over the list; search shows it only when a non-empty keyword
     * matched nobody.
     */
    private TextView emptyView;
    /**
     * The current matches, which MemberAdapter reads by position; each change is followed by
     * notifyDataSetChanged so the list never reads stale positions.
     */
    private final List<ContactPersonInfo> persons = new ArrayList<>();
    private final MemberAdapter adapter = new MemberAdapter();
    private SearchStateListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("没有找到相关的人");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /**
     * Tests for a case-insensitive substring by lowercasing both sides. A null field counts as no
     * match, and keyword must not be null. Example: value "Zhang Wei" with keyword "WEI" compares
     * "zhang wei" with "wei" and returns true.
     */
    private static boolean contains(String value, String keyword) {
        return value != null && value.toLowerCase().contains(keyword.toLowerCase());
    }

    @Override
    public void search(String keyword) {
        // Cleared first, so an empty or null keyword, or a fragment with no activity, ends with no
        // results.
        persons.clear();
        if (!TextUtils.isEmpty(keyword) && getActivity() != null) {
            ContactManager contactManager = ContactManager.getInstance(getActivity());
            // The new ArrayList keeps addAll from changing the list that ContactManager returned.
            // A person found in both lists is tested, and can be listed, once for each list.
            List<ContactPersonInfo> all = new ArrayList<>(contactManager.getPersons(0));
            all.addAll(contactManager.getPersons(1));
            for (ContactPersonInfo person : all) {
                // The || chain stops at the first field that matches, so one list entry adds the
                // person at most once.
                if (contains(person.getName(), keyword) || contains(person.getAlias(), keyword)
                        || contains(person.getNick(), keyword) || contains(person.getFullpinyin(), keyword)
                        || contains(person.getSimplepinyin(), keyword) || contains(person.getPhone(), keyword)) {
                    persons.add(person);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The empty message appears only when a real keyword found nothing; with no keyword the
        // blank list stands alone.
        emptyView.setVisibility(!TextUtils.isEmpty(keyword) && persons.isEmpty() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            // The listener gets the number of matches after every search, including 0 after a
            // reset.
            listener.onStateChanged(persons.size());
        }
    }

    @Override
    public void reset() {
        // search(null) clears the results, hides the message and reports 0 through onStateChanged
        // before onReset is sent.
        search(null);
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public void setListener(SearchStateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onBackPressed() {
        // Back is not consumed here, so the host handles it.
        return false;
    }

    private class MemberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows are identified by their position in the current matches.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; simple_list_item_2 is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ContactPersonInfo person = persons.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(person.getShowName(parent.getContext()));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(person.getSchoolname());
            return convertView;
        }
    }
}
