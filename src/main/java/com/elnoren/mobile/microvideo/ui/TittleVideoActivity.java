/*
 * Hosts the micro video screen: a title bar with back and edit buttons over a TittleVideoFragment.
 * Its three tabs show hot videos, the full video grid and a DownloadTabFragment. The nested
 * fragment reports the selected tab through OnTabSelectedListener, and the activity then shows the
 * edit button only on the download tab. Tapping edit flips the editing flag, relabels the button
 * and passes the flag down through the pager adapter to the current download page.
 */
package com.elnoren.mobile.microvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.base.TabPagerFragment;
import com.elnoren.mobile.opencourse.ui.DownloadTabFragment;
import com.elnoren.mobile.opencourse.ui.OnTabSelectedListener;
import com.gartetor.util.Logger2;

/**
 * 微视频
 */
public class TittleVideoActivity extends LegacyFragmentActivity implements View.OnClickListener,
        OnTabSelectedListener {

    private static final String TAG = TittleVideoActivity.class.getSimpleName();
    private Button editButton;
    private TextView titleView;
    /**
     * Flipped on each edit tap. It starts false and is not reset when tabs change.
     */
    private boolean editing;
    private TittleVideoFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tittlevideo_activity);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("\u5fae\u89c6\u9891");

        Button back = (Button) findViewById(R.id.btnBack);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        editButton = (Button) findViewById(R.id.btnEdit);
        editButton.setOnClickListener(this);
        // The returned fragment is kept so edit taps can reach its pager adapter.
        fragment = TittleVideoFragment.getInstanceAndCommit(
                getSupportFragmentManager(), R.id.fragmentContainer);
        Logger2.info(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnBack) {
            finish();

        } else if (i == R.id.btnEdit) {
            // The label shows the action the next tap performs: done while editing, edit
            // otherwise.
            editing = !editing;
            if (editing) {
                editButton.setText(R.string.done);
            } else {
                editButton.setText(R.string.edit);
            }
            fragment.setEditMode(editing);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this closing animation replaces the default one; the back
        // button also goes through here.
        overridePendingTransition(R.anim.scale_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onTabSelected(int resType) {
        int visibility = View.VISIBLE;
        if (resType == 2) {
            visibility = View.GONE;
        }
        editButton.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public static class TittleVideoFragment extends TabPagerFragment {
        private static final String TAG = TittleVideoActivity.class.getSimpleName() + "$a";

        private TittleVideoPagerAdapter pagerAdapter2;
        private OnTabSelectedListener activityListener;

        /**
         * The download page must already exist, because currentFragment2 stays null until getItem
         * or instantiateItem has handled position 2 or higher.
         */
        public void setEditMode(boolean editMode) {
            pagerAdapter2.getCurrentFragment2().setEditMode(editMode);

        }

        /**
         * The tag is the activity's simple name plus $a. Finding it after a recreate places the
         * restored instance again, so the activity's field points at the live one.
         */
        public static TittleVideoFragment getInstanceAndCommit(FragmentManager fragmentManager, int container) {
            TittleVideoFragment sf = (TittleVideoFragment) fragmentManager.findFragmentByTag(TAG);
            if (sf == null) {
                sf = new TittleVideoFragment();
                Logger2.info(TAG, "onCreate new TittleVideoFragment");
                fragmentManager.beginTransaction().add(container, sf, TAG).commit();
            } else {
                Logger2.info(TAG, "onCreate replaces TittleVideoFragment");
                fragmentManager.beginTransaction().replace(container, sf, TAG).commit();
            }
            return sf;
        }

        @Override
        public int getSelectedColorRes() {
            return 0;
        }

        @Override
        public int getUnselectedColorRes() {
            return 0;
        }

        @Override
        public int getLayoutId() {
            return R.layout.fragment_tittlevideo;
        }

        @Override
        public TabPagerFragment.TabPagerAdapter<Object> createPagerAdapter(Fragment fragment) {
            // Kept in a field so setEditMode can reach the download page; pages are built with the
            // given fragment's child manager.
            pagerAdapter2 = new TittleVideoPagerAdapter(fragment.getChildFragmentManager());
            return pagerAdapter2;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            viewPager.setForbidenScroll(true);
            viewPager.setExpenseOnTouch(true);
            Logger2.info(TAG, "onActivityCreated");
        }


        @Override
        public void onPause() {
            super.onPause();
            Logger2.info(TAG, "onPause");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Logger2.info(TAG, "onDestroy");
        }

        @Override
        public void onResume() {
            super.onResume();
            Logger2.info(TAG, "onResume");
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // The listener stays null when the hosting activity does not implement
            // OnTabSelectedListener, and then only super handles page changes.
            if (activityListener != null) {
                activityListener.onTabSelected(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (activity instanceof OnTabSelectedListener) {
                activityListener = (OnTabSelectedListener) activity;
            }
            Logger2.info(TAG, "onAttach");
        }

        class TittleVideoPagerAdapter extends TabPagerAdapter<Object> {

            private DownloadTabFragment currentFragment2;

            public TittleVideoPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            public DownloadTabFragment getCurrentFragment2() {
                return currentFragment2;
            }

            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 are the hot and full-list pages. Any higher position builds a
                // download page with type 2 and remembers it.
                if (position == 0) {
                    return HotMicroVideoFragment.newInstance();
                } else if (position == 1) {
                    return MicroVideoGridFragment.newInstance(AppUrls.MICRO_VIDEO_LIST_URL);
                }
                currentFragment2 = (DownloadTabFragment) DownloadTabFragment.newInstance(2);
                return currentFragment2;
            }

            /** After a turn the download page is the one the FragmentManager restored, not one getItem built. */
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Whether the base class built the page through getItem or returned an existing
                // one, the stored reference ends up on the page the pager actually holds.
                Object item = super.instantiateItem(container, position);
                if (position >= 2) {
                    currentFragment2 = (DownloadTabFragment) item;
                }
                return item;
            }

            /**
             * Left empty, so a page the pager moves away from is never passed to the base class's
             * destroyItem.
             */
            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {

            }
        }

    }
}
