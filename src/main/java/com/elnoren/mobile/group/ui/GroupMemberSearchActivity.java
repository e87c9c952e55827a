/*
 * Group member search screen built on TopicSearchBaseActivity. Each keyword change stacks a new
 * GroupInfoFragment carrying the keyword and group. Closing the screen returns the newest
 * fragment's group and change flag to the caller.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicSearchBaseActivity;

/**
 * 小组 成员 管理 搜索
 */
public class GroupMemberSearchActivity extends TopicSearchBaseActivity {

    private Group group;
    private GroupInfoFragment searchFragment2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        searchType = 12;
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            group = bundle.getParcelable("group");
        }
    }

    @Override
    protected void onKeywordChanged(String keyword) {
        Bundle args = new Bundle();
        // Each call adds another fragment and back stack entry. Only the newest is kept in
        // searchFragment2, so finish reports that one.
        args.putInt("from", 1);
        args.putString("searchContent", keyword);
        args.putParcelable("group", group);
        searchFragment2 = GroupInfoFragment.newInstance(args);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_search, searchFragment2).addToBackStack(getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // If no keyword was ever entered, no result is set before finishing.
        if (searchFragment2 != null) {
            Intent intent = new Intent();
            Bundle data = new Bundle();
            data.putBoolean("dataChanged", searchFragment2.isDataChanged());
            data.putParcelable("group", searchFragment2.getGroup());
            intent.putExtra("data", data);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
    }
}
