/*
 * Shows the students of one homework job on two swipeable pages, with a two-button radio tab bar
 * kept in step with the pager. Both pages receive the same student count, course, class, knowledge
 * and job extras from the intent. They differ only in the "finished" flag: true on page 0 and
 * false on page 1. Tab clicks move the pager, and page changes check the matching tab, so either
 * input updates both. Public setters let other code relabel the two tabs with counts.
 */
package com.elnoren.mobile.fanya.ui;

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

public class HomeworkStudentsActivity extends BaseActivity2 {
    private RadioGroup tabGroup;
    private RadioButton leftTab;
    private RadioButton rightTab;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_students);

        initViews();
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_head);
        leftTab = (RadioButton) findViewById(R.id.rb_notice_tab_left);
        rightTab = (RadioButton) findViewById(R.id.rb_notice_tab_right);
        pager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter calls getIntent() for its extras each time it builds a page.
        pager.setAdapter(new StudentsPagerAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only two pages exist, so any position other than 0 is page 1 and checks the
                // right tab.
                if (position == 0) {
                    tabGroup.check(leftTab.getId());
                } else {
                    tabGroup.check(rightTab.getId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Each tab moves the pager to its page. onPageSelected then checks the same tab the click
        // already marked.
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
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
     * Builds each page fresh from the intent extras. FragmentStatePagerAdapter may destroy and
     * rebuild pages as they leave and return, so getItem must not depend on earlier instances.
     */
    private class StudentsPagerAdapter extends FragmentStatePagerAdapter {

        public StudentsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                Fragment fragment = new HomeworkStudentsFragment();
                Bundle bundle = new Bundle();
                // A missing "students" extra becomes 0. The string extras pass through unchanged
                // and are null when absent.
                bundle.putInt("students", getIntent().getIntExtra("students", 0));
                bundle.putString("courseid", getIntent().getStringExtra("courseid"));
                bundle.putString("clazzid", getIntent().getStringExtra("clazzid"));
                bundle.putString("knowledgeid", getIntent().getStringExtra("knowledgeid"));
                bundle.putString("jobid", getIntent().getStringExtra("jobid"));
                // Page 0 gets finished set to true. Every other position, which here is only page
                // 1, gets false.
                bundle.putBoolean("finished", true);
                fragment.setArguments(bundle);
                return fragment;
            } else {
                Fragment fragment = new HomeworkStudentsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("students", getIntent().getIntExtra("students", 0));
                bundle.putString("courseid", getIntent().getStringExtra("courseid"));
                bundle.putString("clazzid", getIntent().getStringExtra("clazzid"));
                bundle.putString("knowledgeid", getIntent().getStringExtra("knowledgeid"));
                bundle.putString("jobid", getIntent().getStringExtra("jobid"));
                bundle.putBoolean("finished", false);
                fragment.setArguments(bundle);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two to match the two tabs.
            return 2;
        }
    }

    /**
     * Public so code outside this class can update the left tab. The number replaces the tab's
     * text.
     */
    public void setLeftTabCount(int finished) {
        leftTab.setText("" + finished + "");
    }

    public void setRightTabCount(int unfinished) {
        rightTab.setText("" + unfinished + "");
    }
}
