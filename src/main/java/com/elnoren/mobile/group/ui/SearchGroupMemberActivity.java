/*
 * Member search within one group, built on SearchActivity with searchType 12 set before
 * super.onCreate. The "args" bundle extra supplies the group and the caller's "intent_from" code.
 * Each search pushes a new MemberSearchFragment with those values and the keyword, and
 * memberFragment keeps the latest one.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.search.history2.SearchActivity;

public class SearchGroupMemberActivity extends SearchActivity {

    private Group group;
    private MemberSearchFragment memberFragment;
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        searchType = 12;
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("args");
        // Without the bundle, group stays null and fromType stays 0, so finish never sets a
        // result.
        if (bundle != null) {
            group = bundle.getParcelable("groupInfo");
            fromType = bundle.getInt("intent_from");
        }
    }

    @Override
    protected void onSearchSubmitted(String keyword) {
        Bundle args=new Bundle();
        args.putInt("intent_from",fromType);
        args.putString("searchContent",keyword);
        args.putParcelable("groupInfo",group);
        memberFragment = MemberSearchFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_search, memberFragment)
                .addToBackStack(SearchGroupMemberActivity.this.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        // Only after at least one search, and only when the caller's code is 44030, does closing
        // return RESULT_OK. The result carries that code and the latest fragment's delMembers and
        // setAdminMembers; otherwise no result is set.
        if (memberFragment != null && fromType == 44030) {
            Intent intent = new Intent();
            intent.putExtra("request_result_code", fromType);
            Bundle args=new Bundle();
            args.putSerializable("delMembers",memberFragment.delMembers);
            args.putSerializable("setAdminMembers",memberFragment.setAdminMembers);
            intent.putExtra("args",args);
            setResult(RESULT_OK,intent);
        }
        super.finish();
    }
}
