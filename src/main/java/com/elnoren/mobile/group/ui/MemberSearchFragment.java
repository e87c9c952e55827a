package com.elnoren.mobile.group.ui;

import android.os.Bundle;

/**
 * The members of a group that match a search ("searchContent"); the actions on them are those of
 * MemberListFragment, whose delMembers and setAdminMembers the search screen returns.
 */
public class MemberSearchFragment extends MemberListFragment {

    public static MemberSearchFragment newInstance(Bundle args) {
        MemberSearchFragment fragment = new MemberSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
