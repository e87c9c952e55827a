/*
 * Shows who has and has not read a notice as pages of NoticeReadersFragment in a ViewPager, with
 * two radio tabs kept in step with the pager. The notice comes from the intent's "notice" extra
 * and must be set before initViews, because the pager adapter reads its source type. When
 * getSourceType() is 10000 there is one page, listing read users only, and the unread tab is
 * hidden. For any other value, page 0 lists read users and page 1 lists unread users.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.notify.NoticeInfo;

/**
 * 已读未读组装的Activity
 *
 */
public class NoticeReadersActivity extends BaseActivity2 {

    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private RadioButton readTab;
    private RadioButton unreadTab;

    private NoticeInfo notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify_readers);

        Intent intent = getIntent();
        notice = intent.getParcelableExtra("notice");

        initViews();

        // Runs after initViews because the tabs are looked up there. The extra must be present, as
        // notice is used without a null check.
        if (notice.getSourceType() == 10000){
            unreadTab.setVisibility(View.GONE);
            // With only one tab left, its background resource is removed.
            readTab.setBackgroundResource(0);
        } else {
            unreadTab.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_head);
        readTab = (RadioButton) findViewById(R.id.rb_notice_tab_left);
        unreadTab = (RadioButton) findViewById(R.id.rb_notice_tab_right);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentStatePagerAdapter may discard and rebuild off-screen pages, so getItem creates
        // each page's fragment anew from the notice and the read flag.
        viewPager.setAdapter(new ReadersPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page checks the matching tab, so a swipe moves the tab too. With the
                // single-page source type, the read tab is always the one checked.
                if (notice.getSourceType() == 10000){
                    tabGroup.check(readTab.getId());
                }else {
                    if (position == 0) {
                        tabGroup.check(readTab.getId());
                    } else {
                        tabGroup.check(unreadTab.getId());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        readTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks move the pager, whose listener then checks the tab, so tab and page
                // stay in step from either side.
                viewPager.setCurrentItem(0);
            }
        });
        unreadTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * setReadCount and setUnreadCount let other code put counts into the tab labels, which read
     * like 已读(12) and 未读(3).
     */
    public void setReadCount(int count) {
        readTab.setText("已读(" + count + ")");
    }

    public void setUnreadCount(int count) {
        unreadTab.setText("未读(" + count + ")");
    }

    private class ReadersPagerAdapter extends FragmentStatePagerAdapter {

        public ReadersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every page gets the same notice. Only the "read" flag differs: it is true for the
            // single page or page 0, and false for page 1.
            if (notice.getSourceType() == 10000){
                NoticeReadersFragment fragment = new NoticeReadersFragment();
                Bundle arg = new Bundle();
                arg.putParcelable("notice", notice);
                arg.putBoolean("read", true);
                fragment.setArguments(arg);
                return fragment;
            }else {
                if (position == 0) {
                    NoticeReadersFragment fragment = new NoticeReadersFragment();
                    Bundle arg = new Bundle();
                    arg.putParcelable("notice", notice);
                    arg.putBoolean("read", true);
                    fragment.setArguments(arg);
                    return fragment;
                } else {
                    NoticeReadersFragment fragment = new NoticeReadersFragment();
                    Bundle arg = new Bundle();
                    arg.putParcelable("notice", notice);
                    arg.putBoolean("read", false);
                    fragment.setArguments(arg);
                    return fragment;
                }
            }
        }

        @Override
        public int getCount() {
            // Must agree with getItem and with the tab visibility set in onCreate: one page when
            // the unread tab is hidden, two otherwise.
            if (notice.getSourceType() == 10000){
                return 1;
            }else {
                return 2;
            }
        }
    }

}
