package com.android.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The pager inside a FragmentPagerHost; its adapter supplies the fragment pages.
 */
public class FragmentPagerWidget extends ViewPager {

    public FragmentPagerWidget(Context context) {
        super(context);
    }
}
