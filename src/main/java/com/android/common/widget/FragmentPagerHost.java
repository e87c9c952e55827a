package com.android.common.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hosts a FragmentPagerWidget and selects its pages by index or by tag. A page's tag is the
 * title its adapter gives it (getPageTitle).
 */
public class FragmentPagerHost extends FrameLayout {

    private final FragmentPagerWidget pagerWidget;

    public FragmentPagerHost(Context context) {
        this(context, null);
    }

    public FragmentPagerHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagerWidget = new FragmentPagerWidget(context);
        // fragment pages are added to the pager by its id
        pagerWidget.setId(View.generateViewId());
        addView(pagerWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public FragmentPagerWidget getPagerWidget() {
        return pagerWidget;
    }

    /** Index of the page shown, or -1 while there are no pages. */
    public int getCurrentPager() {
        PagerAdapter adapter = pagerWidget.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return -1;
        }
        return pagerWidget.getCurrentItem();
    }

    public void setCurrentPager(int index) {
        pagerWidget.setCurrentItem(index);
    }

    /** Tag of the page shown, or null. */
    public String getCurrentPagerTag() {
        int index = getCurrentPager();
        return index < 0 ? null : getPagerTag(index);
    }

    /** Shows the page with this tag; nothing changes if no page has it. */
    public void setCurrentPagerByTag(String tag) {
        PagerAdapter adapter = pagerWidget.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            if (tag.equals(getPagerTag(i))) {
                pagerWidget.setCurrentItem(i);
                return;
            }
        }
    }

    private String getPagerTag(int index) {
        CharSequence title = pagerWidget.getAdapter().getPageTitle(index);
        return title == null ? null : title.toString();
    }
}
