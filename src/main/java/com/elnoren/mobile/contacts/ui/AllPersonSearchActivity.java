/*
 * Runs a local person search. Before its base class sets up the screen, the activity marks itself
 * as a local search with search type 4. It then supplies a PersonSearchFragment whose arguments
 * are the activity's own intent extras. Keywords arrive through the SearchPanel method search,
 * which queries ContactPersonInfoDao, keeps one entry per distinct person, fills a plain text list
 * and reports the count to the SearchStateListener. reset runs a search with no keyword and then
 * tells the listener. A tap on a row opens LoginInfoActivity with that person's uid and puid.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseSearchActivity2;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索联系人: finds the stored people whose name, pinyin, phone, e-mail, remark name or unit
 * contains the keyword. With the extra "showContacts" the unit's contacts are searched as well as
 * the friends; without it only the friends. A tap opens the person's page.
 */
public class AllPersonSearchActivity extends BaseSearchActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads them.
        setLocalSearch(true);
        searchType = 4;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected SearchPanel createSearchFragment() {
        PersonSearchFragment fragment = new PersonSearchFragment();
        // The extras are passed unchanged, so the fragment's "showContacts" flag comes from the
        // launching intent; with no extras the arguments are null, and search then treats the flag
        // as false.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class PersonSearchFragment extends Fragment implements SearchPanel,
            AdapterView.OnItemClickListener {

        /**
         * Kept in step with adapter: row i of the list shows persons.get(i), and onItemClick
         * relies on that to map a tap back to a person.
         */
        private final List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        private ArrayAdapter<String> adapter;
        private ListView listView;
        private TextView emptyView;
        private SearchStateListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Builds the view in code: the list fills the frame, and the empty notice lies over
            // it, hidden until a keyword finds nobody.
            Context context = inflater.getContext();
            FrameLayout root = new FrameLayout(context);
            listView = new ListView(context);
            adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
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

        @Override
        public void search(String keyword) {
            // Cleared first, so an empty or null keyword, or a fragment no longer attached to an
            // activity, leaves no earlier results.
            persons.clear();
            if (!TextUtils.isEmpty(keyword) && getActivity() != null) {
                ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(getActivity());
                Bundle args = getArguments();
                // With the flag, searchPersons is used; without it, searchPersonsByType with
                // false.
                boolean showContacts = args != null && args.getBoolean("showContacts");
                List<ContactPersonInfo> found = showContacts ? dao.searchPersons(keyword)
                        : dao.searchPersonsByType(keyword, false);
                if (found != null) {
                    for (ContactPersonInfo person : found) {
                        if (!persons.contains(person)) { // one row per department the person is in
                            persons.add(person);
                        }
                    }
                }
            }
            // adapter is null until onCreateView has run; in that case the results still reach the
            // listener.
            if (adapter != null) {
                adapter.clear();
                for (ContactPersonInfo person : persons) {
                    String unit = person.getSchoolname();
                    // A person with unit text shows as the show name, two spaces, then the unit;
                    // with no unit, only the show name.
                    adapter.add(TextUtils.isEmpty(unit) ? person.getShowName() : person.getShowName() + "  " + unit);
                }
                listView.setSelection(0); // a new search's people from the first, not where the last one was scrolled
                // The notice appears only when there was a keyword and nothing matched; an empty
                // keyword leaves a blank list with no notice.
                emptyView.setVisibility(!TextUtils.isEmpty(keyword) && persons.isEmpty() ? View.VISIBLE : View.GONE);
            }
            if (listener != null) {
                // Reports the number of distinct people found, which is 0 after a reset.
                listener.onStateChanged(persons.size());
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes persons directly because the adapter's strings were added in
            // the same order.
            ContactPersonInfo person = persons.get(position);
            LoginInfoActivity.start(getActivity(), person.getUid(), person.getPuid());
        }

        @Override
        public void reset() {
            // A null keyword empties persons and the rows and hides the notice; the listener hears
            // onStateChanged(0) before onReset.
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
            // Returns false: the fragment takes no Back step of its own.
            return false;
        }
    }
}
