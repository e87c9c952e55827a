/*
 * Hosts the live chat screen as a ViewPager with the chat room first, then an optional course-ware
 * web page, then an optional introduction page. onCreateView reads the arguments before building
 * anything, because the two flags derived from them decide which pages and header tabs exist. It
 * wires the tab clicks last, after the tab views have been found. Tab clicks move the pager, and
 * TabPageChangeListener then slides the underline and recolors the tabs, using currentTab as the
 * underline's last position. Time queries from the chat room go to a DanMuTimeProvider set from
 * outside.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import java.util.ArrayList;
import java.util.List;

public class LiveChatFragment extends BaseFragment {

    private View rootView;

    private Context activity;

    private LiveParams liveParams;

    private int type;

    /**
     * True only when the stream's source is "19" and the logged-in user is not the stream's owner;
     * it adds the course-ware page and shows its tab.
     */
    private boolean showWebTab;

    /**
     * True when either the title or the introduction is non-empty; it adds the introduction page
     * and shows its tab.
     */
    private boolean hasTitleOrIntro;

    private InputMethodManager inputMethodManager;

    private RelativeLayout headLayout;
    private TextView chatTab;
    private TextView courseWareTab;
    private TextView introTab;
    private ImageView underline;

    private LiveChatViewPager viewPager;
    /**
     * The same list object backs TabPagerAdapter, and its size is the tab count used in all of the
     * underline math.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private int screenWidth;
    /**
     * Page index the underline was last moved to; onPageSelected reads it to pick where the slide
     * starts, then updates it.
     */
    private int currentTab = 0;

    private DanMuTimeProvider danMuProvider;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        readArguments();
        initViews();
        initClickListeners();
        return rootView;
    }

    private void readArguments() {
        activity = getActivity();
        // The caller must supply a LiveParams under "liveParams", because it is used right away
        // with no null check.
        liveParams = getArguments().getParcelable("liveParams");
        type = getArguments().getInt("type");
        String liveTitle = liveParams.getLiveTitle();
        String liveIntroduce = liveParams.getLiveIntroduce();
        hasTitleOrIntro = !(TextUtils.isEmpty(liveTitle) && TextUtils.isEmpty(liveIntroduce));
        showWebTab = ("19".equals(liveParams.getSource())) && !isSelfLive(activity, liveParams);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    private void initViews() {
        viewPager = (LiveChatViewPager) rootView.findViewById(R.id.live_viewpager);
        LiveChatRoomFragment liveChatFragment = new LiveChatRoomFragment();
        Bundle args = new Bundle();
        args.putParcelable("liveParams", this.liveParams);
        args.putInt("type", this.type);
        liveChatFragment.setArguments(args);
        // onCreateView runs again whenever the view is recreated, so the list is cleared to avoid
        // stacking a second set of pages.
        fragments.clear();
        fragments.add(liveChatFragment);
        if (showWebTab) {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUseClientTool(0);
            webViewerParams.setUrl(ApiUrls.getLiveCourseWareUrl(liveParams.getStreamName()));
            WebAppViewerFragment webAppViewerFragment = WebAppViewerFragment.newInstance(webViewerParams);
            fragments.add(webAppViewerFragment);
        }
        if (hasTitleOrIntro) {
            LiveIntroductionFragment liveIntroductionFragment = new LiveIntroductionFragment();
            Bundle args2 = new Bundle();
            args2.putParcelable("liveParams", this.liveParams);
            liveIntroductionFragment.setArguments(args2);
            fragments.add(liveIntroductionFragment);
        }
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), fragments));
        // The page listener is attached only when more than one page exists; with the chat page
        // alone the header is hidden and there is no underline to move.
        if (showWebTab || hasTitleOrIntro) {
            viewPager.addOnPageChangeListener(new TabPageChangeListener());
        } else {
            viewPager.addOnPageChangeListener(null);
        }
        headLayout = (RelativeLayout) rootView.findViewById(R.id.rlo_head_view);
        chatTab = (TextView) rootView.findViewById(R.id.tv_live_cxim);
        courseWareTab = (TextView) rootView.findViewById(R.id.tv_live_course_ware);
        introTab = (TextView) rootView.findViewById(R.id.tv_live_introduction);
        underline = (ImageView) rootView.findViewById(R.id.underline);
        underline.setVisibility(View.INVISIBLE);
        // With only the chat page the whole header is removed; otherwise each optional tab is
        // visible exactly when its page was added.
        if (!showWebTab && !hasTitleOrIntro) {
            headLayout.setVisibility(View.GONE);
        } else {
            headLayout.setVisibility(View.VISIBLE);
            courseWareTab.setVisibility(showWebTab ? View.VISIBLE : View.GONE);
            introTab.setVisibility(hasTitleOrIntro ? View.VISIBLE : View.GONE);
        }

        // The provider is looked up on each call, so it may be set after the views are built;
        // until then the chat room gets an empty string.
        liveChatFragment.setDanMuTimeCallback(new LiveChatRoomFragment.DanMuTimeCallback() {
            @Override
            public String getDanMuTime() {
                if (danMuProvider != null) {
                    return danMuProvider.getDanMuTime2();
                } else {
                    return "";
                }
            }
        });

        // Posted so that it runs after layout, when underline.getWidth() returns the real width
        // instead of 0.
        headLayout.post(new Runnable() {
            @Override
            public void run() {
                // Centers the underline under the first tab: with screenWidth 1080, three pages
                // and a 60 px underline, 1080 / 3 / 2 - 30 = 150.
                float offset = screenWidth * 1f / fragments.size() / 2 - underline.getWidth() / 2f;

                Animation animation = new TranslateAnimation(0, offset, 0, 0);
                // Keeps the underline at its end position after the 50 ms slide instead of letting
                // it snap back.
                animation.setFillAfter(true);
                animation.setDuration(50);
                underline.startAnimation(animation);
                underline.setVisibility(View.VISIBLE);
                setTabColors(R.color.tab_live_chat, R.color.color_333333, R.color.color_333333);
            }
        });
    }

    private void initClickListeners() {
        chatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0, true);
            }
        });

        courseWareTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Index 1 is the course-ware page, since this tab is visible only when that page
                // was added second.
                viewPager.setCurrentItem(1, true);
            }
        });

        introTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The introduction page is index 2 when it follows the course-ware page, or index
                // 1 when there is no course-ware page.
                if (showWebTab) {
                    viewPager.setCurrentItem(2, true);
                } else {
                    viewPager.setCurrentItem(1, true);
                }
            }
        });
    }

    /**
     * Any view attached to the window can supply the token needed to close the soft keyboard.
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(introTab.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Arguments are color resource ids in header order: chat, course-ware, introduction. The
     * selected tab gets tab_live_chat and the others get color_333333.
     */
    private void setTabColors(int colorChat, int colorCourseWare, int colorIntro) {
        chatTab.setTextColor(getResources().getColor(colorChat));
        courseWareTab.setTextColor(getResources().getColor(colorCourseWare));
        introTab.setTextColor(getResources().getColor(colorIntro));
    }

    /**
     * Deltas count from the underline's layout position, not from where the last animation
     * stopped, so callers pass absolute positions.
     */
    private void animateUnderline(float fromXDelta, float toXDelta) {
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        underline.startAnimation(animation);
    }

    private boolean isSelfLive(Context context, LiveParams liveParams) {
        String puid = LoginSession.getInstance(context).getUser().getPuid();
        // The stream's puid is turned into a string and compared with the session user's puid; a
        // null liveParams counts as not the user's own stream.
        return liveParams != null
                && TextUtils.equals("" + liveParams.getPuid(), puid);
    }

    public void setDanMuTimeProvider(DanMuTimeProvider danMuProvider) {
        this.danMuProvider = danMuProvider;
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        /**
         * Left empty, so a page that leaves the pager's offscreen range is neither removed nor has
         * its state saved, and each page keeps its fragment instance.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // offset is one tab's width and texOffset is half the underline's width, so tab k's
            // underline position is offset / 2 - texOffset + k * offset. For example, 1080 px and
            // three pages give offset 360, and a 60 px underline gives texOffset 30, so the
            // positions are 150, 510 and 870.
            float offset = screenWidth * 1f / fragments.size();
            float texOffset = underline.getWidth() / 2f;

            switch (i) {
                case 0:
                    float fromXDelta = 0f;
                    float toXDelta = fromXDelta;
                    if (currentTab == 1) {
                        fromXDelta = offset / 2 - texOffset;
                        toXDelta = fromXDelta + offset;
                    } else if (currentTab == 2) {
                        fromXDelta = offset / 2 - texOffset;
                        toXDelta = fromXDelta + 2 * offset;
                    }
                    // The arguments are swapped here, so the slide runs from the old tab's
                    // position back to the first tab's position.
                    animateUnderline(toXDelta, fromXDelta);
                    setTabColors(R.color.tab_live_chat, R.color.color_333333, R.color.color_333333);
                    currentTab = 0;
                    break;

                case 1:
                    fromXDelta = 0f;
                    toXDelta = fromXDelta;
                    if (currentTab == 0) {
                        fromXDelta = offset / 2 - texOffset;
                        toXDelta = fromXDelta + offset;
                    } else if (currentTab == 2) {
                        // Coming back from tab 2: with the example numbers, the underline slides
                        // from 870 to 510.
                        float base = offset / 2 - texOffset;
                        fromXDelta = base + 2 * offset;
                        toXDelta = base + offset;
                    }
                    animateUnderline(fromXDelta, toXDelta);
                    // Without the course-ware page, page 1 is the intro (as the intro tab's click says).
                    if (showWebTab) {
                        setTabColors(R.color.color_333333, R.color.tab_live_chat, R.color.color_333333);
                    } else {
                        setTabColors(R.color.color_333333, R.color.color_333333, R.color.tab_live_chat);
                    }
                    currentTab = 1;
                    break;

                // Reached only when both optional pages exist, since only then are there three
                // pages.
                case 2:
                    fromXDelta = 0f;
                    toXDelta = fromXDelta;
                    if (currentTab == 0) {
                        fromXDelta = offset / 2 - texOffset;
                        toXDelta = fromXDelta + 2 * offset;
                    } else if (currentTab == 1) {
                        float base = offset / 2 - texOffset;
                        fromXDelta = base + offset;
                        toXDelta = base + 2 * offset;
                    }
                    animateUnderline(fromXDelta, toXDelta);
                    setTabColors(R.color.color_333333, R.color.color_333333, R.color.tab_live_chat);
                    currentTab = 2;
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    public interface DanMuTimeProvider {
        String getDanMuTime2();
    }
}
