/*
 * Two-tab list of course missions. A MissionListFragment of type 1 (in progress) and one of type 2
 * (ended) sit in a pager with swiping turned off, so only the radio tabs switch pages. Each tab
 * switch calls refresh() on the page now shown. The fragments report their counts through
 * updateStatus, which writes them into the tab labels and hides the loading view that has been
 * visible since bindViews.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.group.ui.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class CourseMissionListActivity extends BaseActivity implements View.OnClickListener,MissionListFragment.MissionStatusListener {

    private TextView leftButton;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private NoScrollViewPager viewPager;
    private RadioGroup tabGroup;
    private CourseMissionPagerAdapter pagerAdapter;
    private View loadingView;
    private TextView rightButton;
    private View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_mission_list);
        bindViews();
        setupPages();
        bindListeners();
        // Opens on the first page without animation; setupPages has already installed the adapter
        // that this call needs.
        viewPager.setCurrentItem(0, false);
    }

    private void bindViews() {
        leftButton = (TextView) findViewById(R.id.btnLeft);
        rightButton = (TextView) findViewById(R.id.btnRight);
        leftRadio = (RadioButton) findViewById(R.id.rbtnLeft);
        rightRadio = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        viewPager.setNoScroll(true);
        tabGroup = (RadioGroup) findViewById(R.id.rgContainer);
        loadingView = findViewById(R.id.viewLoading2);
        loadingView.setVisibility(View.VISIBLE);
        titleBar = findViewById(R.id.titlebar);
    }

    /**
     * Pages backing the adapter, indexed by pager position. instantiateItem overwrites entries
     * with the fragments that the FragmentManager actually shows.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private void setupPages() {

        int titleBarHeight = titleBar.getHeight();
        // 进行中
        Bundle underWay = new Bundle();
        underWay.putInt("type", 1);
        underWay.putInt("titlebarHeight", titleBarHeight);
        MissionListFragment overList = MissionListFragment.newInstance(underWay);
        overList.setStatusListener(this);
        fragments.add(overList);

        // 已结束
        Bundle finish = new Bundle();
        finish.putInt("type", 2);
        finish.putInt("titlebarHeight", titleBarHeight);
        MissionListFragment underWayList = MissionListFragment.newInstance(finish);
        underWayList.setStatusListener(this);
        fragments.add(underWayList);

        pagerAdapter = new CourseMissionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than rbtnLeft selects page 1. refresh() then goes to the
                // page the pager reports as current.
                if (checkedId == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    viewPager.setCurrentItem(1, false);
                }
                ((MissionListFragment)fragments.get(viewPager.getCurrentItem())).refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            onBackPressed();
        }
    }

    public class CourseMissionPagerAdapter extends FragmentPagerAdapter {

        public CourseMissionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the activity is recreated, FragmentPagerAdapter can return a fragment restored
            // by the FragmentManager without calling getItem. Storing it in fragments and setting
            // this activity as its listener again keeps refresh() and updateStatus tied to the
            // fragment on screen.
            MissionListFragment fragment = (MissionListFragment) super.instantiateItem(container, position);
            fragment.setStatusListener(CourseMissionListActivity.this);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void updateStatus(MissionStatusBean statusBean) {
        // A report from either page updates both labels. For example, counts 3 and 5 give "进行中: 3"
        // and "已结束: 5". The first report also removes the loading view.
        leftRadio.setText("进行中: " + statusBean.getUnderWayCount());
        rightRadio.setText("已结束: " + statusBean.getFinishCount());
        loadingView.setVisibility(View.GONE);
    }
}
