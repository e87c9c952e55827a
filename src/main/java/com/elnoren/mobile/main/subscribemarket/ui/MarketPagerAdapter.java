package com.elnoren.mobile.main.subscribemarket.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager of a market screen. A market shows one page, the fragment its subclass builds in
 * getItem; T names the kind of fragment the subclass keeps.
 */
public abstract class MarketPagerAdapter<T> extends FragmentPagerAdapter {

    public MarketPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 1;
    }
}
