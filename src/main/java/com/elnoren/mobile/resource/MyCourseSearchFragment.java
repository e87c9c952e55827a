/*
 * Builds a keyword box above a list in code and loads the user's courses once the activity exists.
 * Each text change then refills the list with the display names that contain the keyword, ignoring
 * case. The adapter holds only names, so a row carries no link back to its Resource.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.db.CourseResourceDao;
import com.elnoren.mobile.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the user's courses (CourseResourceDao) by name as the keyword is typed; the "key"
 * argument is the keyword to start with.
 */
public class MyCourseSearchFragment extends LegacyFragment {

    /**
     * All courses of the user, refilled in onActivityCreated; search only reads this list, so
     * every keyword is matched against the full set.
     */
    private final List<Resource> courses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static MyCourseSearchFragment getInstance(Bundle args) {
        MyCourseSearchFragment fragment = new MyCourseSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText keywordView = new EditText(inflater.getContext());
        keywordView.setSingleLine(true);
        root.addView(keywordView);
        ListView listView = new ListView(inflater.getContext());
        // Starts empty; search is the only code that fills it.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        keywordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // The watcher is already attached, so setText here runs search at once, before the courses
        // are loaded, and the list stays empty until onActivityCreated searches again with the
        // same key.
        String key = getArguments() != null ? getArguments().getString("key") : null;
        if (key != null) {
            keywordView.setText(key);
        }
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserInfo user = LoginSession.getInstance(activity).getUser();
        courses.clear();
        courses.addAll(CourseResourceDao.getInstance(activity).listByUserId(user.getId()));
        String key = getArguments() != null ? getArguments().getString("key") : null;
        // A missing key becomes "", and since every string contains "", the list then shows all
        // courses whose name is not null.
        search(key == null ? "" : key);
    }

    private void search(String keyword) {
        // Needed because search can run before onCreateView has made the adapter.
        if (adapter == null) {
            return;
        }
        // Cleared first so that results from the previous keyword do not stay in the list.
        adapter.clear();
        // Only the keyword is trimmed: " Math " becomes "math" and matches "Advanced Mathematics",
        // and an all-space keyword becomes "" and matches every name.
        String lower = keyword.trim().toLowerCase();
        for (Resource course : courses) {
            String name = ResourceConverter.nameOf(course);
            // Courses with no name from ResourceConverter.nameOf are skipped rather than shown as
            // empty rows.
            if (name != null && name.toLowerCase().contains(lower)) {
                adapter.add(name);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
