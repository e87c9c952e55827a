/*
 * Pairs a radio group of tabs with a view pager and keeps the checked tab and the visible page in
 * step, remembering the position across recreation. Checking a tab runs onCheckedChanged, which
 * recolours every button and moves the pager to the checked child's index. A page change runs
 * onPageSelected, which records currentPosition and checks the matching tab, and that runs
 * onCheckedChanged again. The page count is the number of radio buttons, so pages must match the
 * group's children one to one. Subclasses supply the layout, the adapter and the tab colours, and
 * may refuse a tab through canSelectTab.
 */
package com.elnoren.mobile.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.widget.ForbidenScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class TabPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private static final String SELECTED_POSITION_KEY = "selectedItemPosition";

    protected RadioGroup tabGroup;

    protected ForbidenScrollViewPager viewPager;

    /**
     * Holds the view id of the checked button, not its index; it is checked again when
     * canSelectTab refuses a tab.
     */
    protected int checkedPosition;

    private TabPagerAdapter<?> pagerAdapter;

    /**
     * Index of the current page; it is saved in onSaveInstanceState and restored in
     * onActivityCreated.
     */
    private int currentPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        tabGroup = (RadioGroup) view.findViewById(R.id.rgContainer);
        tabGroup.setOnCheckedChangeListener(this);

        viewPager = (ForbidenScrollViewPager) view.findViewById(R.id.myContentContainer);

        return view;
    }

    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created only after the view exists, because its getCount reads tabGroup.
        pagerAdapter = createPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Arguments are applied only when there is no saved state, so a restored position is kept
        // after recreation.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(SELECTED_POSITION_KEY);
        } else {
            currentPosition = 0;
        }

        // For example, with no saved state and a position of 2 in the arguments, the third tab is
        // checked.
        if (savedInstanceState == null && getArguments() != null) {
            currentPosition = getArguments().getInt(SELECTED_POSITION_KEY);
        }

        // Checking the tab fires onCheckedChanged, which moves the pager to the same index.
        selectTab(currentPosition);
    }

    public abstract TabPagerAdapter createPagerAdapter(Fragment fragment);

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_POSITION_KEY, currentPosition);
    }

    protected void selectTab(int position) {
        // A position at or beyond the child count is ignored; with 3 tabs, position 3 changes
        // nothing.
        if (tabGroup.getChildCount() > position) {
            View child = tabGroup.getChildAt(position);
            tabGroup.check(child.getId());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected boolean canSelectTab(int checkedId) {
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!canSelectTab(checkedId)) {
            // RadioGroup.check fires the listener again, now with the previously checked id, which
            // restores that tab and page.
            group.check(checkedPosition);
            return;
        }
        checkedPosition = checkedId;
        // A child's index in the group is its page index; every child must be a RadioButton or the
        // cast fails.
        for (int position = 0; position < group.getChildCount(); position++) {
            RadioButton button = (RadioButton) group.getChildAt(position);
            if (button.getId() == checkedId) {
                button.setChecked(true);
                button.setTextColor(getTabColor(getSelectedColorRes(), true));
                viewPager.setCurrentItem(position);
            } else {
                button.setChecked(false);
                button.setTextColor(getTabColor(getUnselectedColorRes(), false));
            }
        }
    }

    public abstract int getUnselectedColorRes();

    public abstract int getSelectedColorRes();

    protected int getTabColor(int color, boolean selected) {
        int result;
        // A colour resource of 0 means none was given, so built-in blue and gray are used for
        // selected and unselected tabs.
        if (color == 0) {
            if (selected) {
                result = getResources().getColor(R.color.normal_blue);
            } else {
                result = getResources().getColor(R.color.open_course_gray);
            }
        } else {
            result = getResources().getColor(color);
        }
        return result;
    }

    public TabPagerAdapter<?> getPagerAdapter() {
        return pagerAdapter;
    }

    protected int getCurrentPosition() {
        return currentPosition;
    }

    protected void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public abstract class TabPagerAdapter<T> extends FragmentPagerAdapter {
        private Fragment currentFragment;
        protected List<T> items = new ArrayList<T>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One page per child of the radio group.
            return tabGroup.getChildCount();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object item) {
            super.setPrimaryItem(container, position, item);
            // Records the page the pager currently shows, returned by getCurrentFragment.
            currentFragment = (Fragment) item;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            //do nothing
        }

        public void addItem(final T item) {
            // Posted to the fragment's view queue, so the list changes and the notify run together
            // on the UI thread; the fragment must have a view when this is called.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    items.add(item);
                    notifyDataSetChanged();
                }
            });
        }

        public void clearItems() {
            // Posted the same way as addItem, so it needs a view and takes effect on a later turn
            // of the queue.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    notifyDataSetChanged();
                }
            });
        }
    }

}
