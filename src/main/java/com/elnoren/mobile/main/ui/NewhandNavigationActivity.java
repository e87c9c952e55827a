/*
 * Shows a swipeable series of full-screen guide images and closes itself when the user goes past
 * the last one. The activity hosts one NavigationFragment, which reads drawable IDs from an array
 * resource into a static array. A FragmentStatePagerAdapter builds one FinalPageFragment per ID,
 * and the page whose name matches the last index gets a button that finishes the activity. A page
 * listener also finishes it when the user drags on the last page, and the extra "fromLast" set to
 * true opens the pager on the final image.
 */
package com.elnoren.mobile.main.ui;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.base.ImageResourceFragment;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.Logger2;

public class NewhandNavigationActivity extends LegacyFragmentActivity {
    private static final String TAG = "NewhandNavigationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhand_navigation);
        FragmentManager fm    = getSupportFragmentManager();
        // The tag lookup comes first so that, after the activity is re-created, the fragment the
        // FragmentManager restored is reused rather than a second copy being added.
        Fragment        newHandHelper = fm.findFragmentByTag("newHelper");

        if(newHandHelper == null){
            // The activity's intent extras become the fragment's arguments, which is how
            // "fromLast" reaches onCreateView.
            newHandHelper = NavigationFragment.newInstance(getIntent().getExtras());
            fm.beginTransaction().add(R.id.fragmentContainer, newHandHelper, "newHelper").commit();

            Logger2.debug(TAG, "add fragment");
        }else{
            fm.beginTransaction().replace(R.id.fragmentContainer,newHandHelper,"newHelper").commit();
            Logger2.debug(TAG,"replace fragment");
        }
    }
    @Override
    public void finish() {
        super.finish();
        // This call follows super.finish() so that it applies to this closing transition: the
        // screen underneath holds still while this one slides out to the left.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left);
    }
    public static class NavigationFragment extends Fragment{
        public static NavigationFragment newInstance(Bundle args){
            NavigationFragment fragment = new NavigationFragment();
            fragment.setArguments(args);
            return fragment;
        }
        /**
         * Static, so FinalPageFragment can read the last index from it. It is filled in onCreate,
         * which runs before onCreateView, so it is set before the adapter or the last-page check
         * uses it.
         */
        private static int[] drawableIds;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Each entry of the array resource is resolved to its drawable resource ID, and an
            // entry that is not a resource becomes -1.
            TypedArray array = getResources().obtainTypedArray(
                    R.array.newhand_navigation_drawables);
            drawableIds = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                drawableIds[i] = array.getResourceId(i, -1);
            }
            // The TypedArray is recycled only after every ID has been copied into drawableIds.
            array.recycle();
        }

        protected ViewPager contentPager;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_new_navigation, container, false);
            contentPager = (ViewPager) rootView.findViewById(R.id.myContentContainer);
            // The child FragmentManager is used because the page fragments belong to this
            // fragment, not to the activity.
            FragmentManager fm = getChildFragmentManager();
            contentPager.setAdapter(new NavigationPagerAdapter(fm));
            contentPager.setOnPageChangeListener(new PageChangeListener());
            // With fromLast true and 4 images, the pager starts at index 3. Missing arguments or a
            // missing flag leave it on the first page.
            if (getArguments()!=null&&getArguments().getBoolean("fromLast")){
                contentPager.setCurrentItem(drawableIds.length-1);
            }

            return rootView;
        }

        class PageChangeListener implements ViewPager.OnPageChangeListener{
            /**
             * Holds the latest state reported to onPageScrollStateChanged. It starts as idle, so
             * no drag is assumed before the first event.
             */
            private int scrollState=ViewPager.SCROLL_STATE_IDLE;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Finishes the activity when the current item is the last one, a drag is in
                // progress and the reported pixel offset is 0. With 4 pages, the check needs
                // current item 3 and SCROLL_STATE_DRAGGING.
                if(contentPager.getCurrentItem() == contentPager.getAdapter().getCount() - 1
                        &&scrollState==ViewPager.SCROLL_STATE_DRAGGING
                        &&positionOffsetPixels==0){
                    getActivity().finish();
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                this.scrollState = state;

            }
        }

        /**
         * One image page. Its layout comes from getLayoutId, and the extra finish button is added
         * only on the last page.
         */
        public static class FinalPageFragment extends ImageResourceFragment {
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                // imageName is compared with the last index written as a decimal string, so with 4
                // drawables only the page named "3" gets the button. The adapter passes each
                // position to newInstance in this same string form.
                if (imageName.equals("" + (drawableIds.length - 1))) {
                    {
                        // The layout must contain a RelativeLayout with the id container, because
                        // the button is placed with RelativeLayout rules.
                        final RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
                        ImageButton goInButton = new ImageButton(getActivity());
                        goInButton.setBackgroundResource(android.R.color.transparent);
                        goInButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().finish();
                            }
                        });
                        goInButton.setImageResource(R.drawable.navigation_btn);
                        goInButton.setPadding(10, 10, 10, 10);
                        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // The 20dp bottom margin is converted to pixels for the current screen
                        // density.
                        lps.bottomMargin = DisplayUtils.dp2px(getActivity(), 20f);
                        container.addView(goInButton, lps);
                    }
                }
            }

            @Override
            protected int getLayoutId() {
                return R.layout.newhand_navigation_fragment_image;
            }

            /**
             * Left empty; the only click handling on these pages is the listener set on
             * goInButton.
             */
            @Override
            public void onClick(View v) {

            }
        }

        /**
         * FragmentStatePagerAdapter keeps only nearby page fragments and saves the state of the
         * rest, so getItem may be called again for a page the user returns to.
         */
        public class NavigationPagerAdapter extends FragmentStatePagerAdapter {

            public NavigationPagerAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public int getCount() {
                // One page per drawable, and this count is what the last-page check in
                // PageChangeListener compares against.
                return drawableIds.length;
            }

            @Override
            public Fragment getItem(int position) {
                // A new FinalPageFragment is passed to newInstance together with the drawable ID
                // for this page and the position as a string.
                FinalPageFragment imageFragment = new FinalPageFragment();
                return FinalPageFragment.newInstance(imageFragment,  drawableIds[position], "" + position);
            }


        }
    }
}
