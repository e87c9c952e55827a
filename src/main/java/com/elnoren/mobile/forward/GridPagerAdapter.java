/*
 * Feeds a fixed list of prebuilt GridViews to a ViewPager. instantiateItem adds the page and
 * returns the view itself as its key, so isViewFromObject compares by identity, and destroyItem
 * removes that same view to be added again later.
 */
package com.elnoren.mobile.forward;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

class GridPagerAdapter extends PagerAdapter {

    List<GridView> pages;

    GridPagerAdapter(List<GridView> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
