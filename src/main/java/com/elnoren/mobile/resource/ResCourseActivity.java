/*
 * Shows a two-tab screen: a radio group switches a non-swiping pager between a WebCourseFragment
 * on page 0 and a web viewer on page 1 that loads the course market URL. onCreate must look up the
 * views before building the pager and listeners, since both use those view fields. The right
 * toolbar button, shown only on page 0, opens a popup that starts either a web page for creating a
 * course or a course list editor. Back presses, from the system or the left toolbar button, go
 * first to the course fragment's own history.
 */
package com.elnoren.mobile.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.ui.NoScrollViewPager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.PopupListMenu;

import java.util.ArrayList;
import java.util.List;

public class ResCourseActivity extends SwipeBackActivity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton leftRadioButton;
    private RadioButton rightRadioButton;
    private NoScrollViewPager viewPager;
    private WebCourseFragment courseFragment;
    private WebAppViewerFragment webAppFragment;
    private List<Fragment> fragments = new ArrayList<>();
    private WebViewerParams webViewerParams;
    private Button leftButton;
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_market);
        // Must run first: setupViewPager and setupListeners dereference viewPager, radioGroup and
        // rightButton, which stay null until this assigns them.
        findViews();
        setupViewPager();
        setupListeners();
    }

    private void setupViewPager() {
        // Page 0 gets toolBar and mode values through its arguments bundle; page 1 is configured
        // through WebViewerParams instead.
        courseFragment = WebCourseFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 2);
        bundle.putInt("mode", 26928);
        courseFragment.setArguments(bundle);
        webViewerParams = new WebViewerParams();
        String resCourseUrl = AppUrls.getCourseMarketUrl();
        webViewerParams.setUrl(resCourseUrl);
        webViewerParams.setToolbarType(2);
        webViewerParams.setIsOffline(2);
        webViewerParams.setLoadType(0);
        webAppFragment = WebAppViewerFragment.newInstance(webViewerParams);
        // List order fixes the page indices the radio listener uses: 0 for the course fragment, 1
        // for the web viewer.
        fragments.add(courseFragment);
        fragments.add(webAppFragment);
        viewPager.setCurrentItem(0, false);
        // 设置当前显示标签页为第一页
        viewPager.setNoScroll(true);
        viewPager.setAdapter(new CoursePagerAdapter(getSupportFragmentManager()));
        // After a turn the pager shows the course page the FragmentManager restored; Back asks that one
        Fragment shown = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        if (shown instanceof WebCourseFragment) {
            courseFragment = (WebCourseFragment) shown;
        }
    }

    private void setupListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reads the group's checked id rather than the checkedId argument; any id other
                // than rbtnLeft selects page 1.
                if (group.getCheckedRadioButtonId() == R.id.rbtnLeft) {
                    viewPager.setCurrentItem(0, false);
                    // The add button belongs to page 0 only, so it is hidden whenever the web
                    // viewer page shows.
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    viewPager.setCurrentItem(1, false);
                    rightButton.setVisibility(View.GONE);
                }
            }
        });
    }

    private void findViews() {
        radioGroup = (RadioGroup) findViewById(R.id.rgContainer);
        leftRadioButton = (RadioButton) findViewById(R.id.rbtnLeft);
        rightRadioButton = (RadioButton) findViewById(R.id.rbtnRight);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        // The add icon goes in the left drawable slot; the button starts visible to match page 0.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                // The left toolbar button shares the back logic below, so it also steps back
                // through the course fragment's history first.
                onBackPressed();
                break;
            case R.id.btnRight:
                showAddMenu();
                break;
            default:
                break;
        }
    }

    private void showAddMenu() {
        List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.create_course));
        menus.add(getString(R.string.sort_resource));
        final PopupListMenu menu = new PopupListMenu();
        menu.setItems(this, menus);
        menu.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        menu.setOnItemClickListener(new PopupListMenu.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The menu is closed before acting; the clicked item is matched by its label text
                // against the same string resources used to build the list, so the two labels must
                // differ.
                menu.dismiss();
                if (StringUtils3.isEqual(item, getString(R.string.create_course))) {
                    openCreateCourse();
                } else if (StringUtils3.isEqual(item, getString(R.string.sort_resource))) {
                    openSortResource();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Asks the course fragment whatever tab is shown; the activity only finishes once that
        // fragment has no history left.
        if (courseFragment != null && courseFragment.canGoBack()) {
            courseFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void openCreateCourse() {
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        // Packs the params into the intent under the key webViewerParams, with a fixed title.
        params.setUseClientTool(2);
        String url = ApiUrls.getCreateCourseUrl();
        params.setUrl(url);
        params.setTitle("新建课程");
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSortResource() {
        Intent intent = new Intent(this, CourseListEditorActivity.class);
        startActivity(intent);
    }

    /**
     * Serves pages straight from the activity's fragments list, so the page count is the two
     * fragments added in setupViewPager.
     */
    class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
