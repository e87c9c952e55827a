package com.elnoren.mobile.contentcenter.newspaper.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of the newspaper browser, in the order they are added; each tab is a fragment class
 * with its arguments and title, built when the pager first shows it.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /** The browser has three tabs: all, area and hot. */
    public static final int TAB_COUNT = 3;

    private final FragmentActivity activity;
    private final List<Tab> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    public void addTab(Class<? extends Fragment> fragmentClass, Bundle args, String title) {
        tabs.add(new Tab(fragmentClass, args, title));
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Tab tab = tabs.get(position);
        return Fragment.instantiate(activity, tab.fragmentClass.getName(), tab.args);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    private static class Tab {
        final Class<? extends Fragment> fragmentClass;
        final Bundle args;
        final String title;

        Tab(Class<? extends Fragment> fragmentClass, Bundle args, String title) {
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.title = title;
        }
    }
}
