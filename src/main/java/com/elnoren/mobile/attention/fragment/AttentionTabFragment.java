/*
 * A tab page that holds three child fragments (shared resources, trends, shared notes) in a
 * ViewPager, with a tab button over each page and two right-hand title-bar buttons. onCreateView
 * must run initViews before setupPager, because setupPager uses the pager found there. Clicking a
 * tab moves the pager to the index stored in that button's tag. The page-change listener then
 * recolours the tabs, sets the right buttons' visibility, logs an analytics event and tells the
 * newly shown child it is visible. The one fragments list is shared by the adapter, that listener
 * and onActivityResult, so a position means the same child everywhere. Other components reach the
 * right buttons through RightButtonsProvider.
 */
package com.elnoren.mobile.attention.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.PageFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.RightButtonsProvider;
import com.elnoren.mobile.note.ui.ShareNoteFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttentionTabFragment extends PageFragment
        implements View.OnClickListener, RightButtonsProvider {

    private Button rightButton, rightButtonSecond;
    private Button tabButton1;
    private Button tabButton2;
    private Button tabButton3;
    private Button tabButtons[] = null;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments;

    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention, container,
                false);
        initViews(view);
        setupPager();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Forwards the shown event to every child that is a PageFragment; fragments is null until
        // setupPager has run.
        if (fragments != null) {
            for (Fragment fr : fragments) {
                if (fr instanceof PageFragment) {
                    ((PageFragment) fr).onPageShown();
                }
            }
        }
    }

    private void initViews(View view) {
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButtonSecond = (Button) view.findViewById(R.id.btnRight2);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("关注");

        tabButton1 = (Button) view.findViewById(R.id.btnTab1);
        // Each tab's tag holds its page index, and onClick reads it back to move the pager.
        tabButton1.setTag(0);
        tabButton2 = (Button) view.findViewById(R.id.btnTab2);
        tabButton2.setTag(1);
        tabButton3 = (Button) view.findViewById(R.id.btnTab3);
        tabButton3.setTag(2);
        tabButtons = new Button[]{tabButton1, tabButton2, tabButton3};

        viewPager = (ViewPager) view.findViewById(R.id.fragmentPager);
        // With a limit of 3, all three pages stay alive when switching, so their loaded lists are
        // not rebuilt.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
                // The right buttons are shown only when position is 3 and are hidden for every
                // other position.
                setRightButtonsVisibility(position == 3 ? View.VISIBLE : View.GONE);
                trackPageEvent(position);
                // Indexes the same list the adapter pages through, so position picks the fragment
                // being shown.
                Fragment f = fragments.get(position);
                if (f instanceof PageFragment) {
                    ((PageFragment) f).onPageShown();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        tabButton1.setOnClickListener(this);
        tabButton2.setOnClickListener(this);
        tabButton3.setOnClickListener(this);
    }

    private void setupPager() {
        fragments = new ArrayList<Fragment>();
        // Passing false hides each child's own title bar, because this page supplies the title.
        fragments.add(SharedResourceFragment.newInstance(false));
        fragments.add(AttentionTrendFragment.newInstance(false));
        fragments.add(new ShareNoteFragment());
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the second tab, the trends list.
        viewPager.setCurrentItem(1);
    }

    /**
     * 更新Tab标签的颜色
     *
     * @param position 第position个页面被选中
     */
    private void updateTabColors(int position) {
        for (int i = 0; i < tabButtons.length; i++) {
            if (i == position) {
                // The selected tab is coloured #0099ff and all others #666666, judged by array
                // index, which matches each tab's page index.
                tabButtons[i].setTextColor(Color.parseColor("#0099ff"));
            } else {
                tabButtons[i].setTextColor(Color.parseColor("#666666"));
            }
        }
    }

    /**
     * 控制右侧2个按钮可见
     */
    private void setRightButtonsVisibility(int visibility) {
        rightButton.setVisibility(visibility);
        rightButtonSecond.setVisibility(visibility);
    }

    private void trackPageEvent(int position) {
        // Each page index maps to its own event name for MobclickAgent.
        String eventKey = "";
        if (position == 0) {
            eventKey = "getIntoSharedResource";
        } else if (position == 1) {
            eventKey = "getIntoTrend";
        } else if (position == 2) {
            eventKey = "getIntoSharedNote";
        } else if (position == 3) {
            eventKey = "getIntoContacts";
        }
        MobclickAgent.onEvent(activity, eventKey);
    }

    @Override
    public void onClick(View v) {
        if (v == tabButton1 || v == tabButton2 || v == tabButton3) {
            int tp = (Integer) v.getTag();
            // Moves the pager with a smooth scroll to the tab's stored index.
            viewPager.setCurrentItem((Integer) v.getTag(), true);
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragmentList;
        String[] titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
            // Titles come from a string array looked up by position, so the array needs at least
            // as many entries as fragmentList.
            titles = activity.getResources().getStringArray(R.array.attention_title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * These return the buttons found in initViews, so they are null before onCreateView.
     */
    @Override
    public Button getFirstRightButton() {
        return rightButton;
    }

    @Override
    public Button getSecondRightButton() {
        return rightButtonSecond;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 52377:
                // For request code 52377 the result goes to the child on the current page; other
                // codes are ignored.
                Fragment shareFragment = fragments.get(viewPager.getCurrentItem());
                if (shareFragment != null) {
                    shareFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}
