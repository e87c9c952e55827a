package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.group.GroupCate;

/**
 * Finding a group to join: the groups of the category named 小组 (ispublic 0), with the top bar,
 * as the group list's "join" menu opens them in GroupCateFragment. Given arguments are kept; the
 * category and the top bar are added to them.
 */
public class JoinGroupFragment extends GroupCateFragment {

    public static JoinGroupFragment newInstance(Bundle args) {
        Bundle bundle = args == null ? new Bundle() : new Bundle(args);
        GroupCate cate = new GroupCate();
        cate.setCateName("小组");
        cate.setIspublic(0);
        bundle.putSerializable("cate", cate);
        bundle.putBoolean("isShowTopBar", true);
        JoinGroupFragment fragment = new JoinGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
