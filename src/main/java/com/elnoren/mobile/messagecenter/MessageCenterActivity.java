/*
 * Shows message categories as tabs above a ViewPager, with one MessageCategoryFragment per
 * category. onCreate first shows the categories cached for the user's unit, then fetches the list
 * on a background thread. That thread posts the parsed list or an error to MessageHandler, which
 * on the main thread replaces the list and the cache only when the server's list differs by id,
 * name or needLogin. refreshIndicators rebuilds the tab views; after layout, layoutIndicators
 * measures them to choose between a scrolling strip and an evenly weighted row, then calls
 * setupPager to rebuild the pages. categories, indicatorViews, indicatorTexts and fragments stay
 * index-aligned, and PageChangeListener scrolls the strip and restyles the tabs as pages change.
 */
package com.elnoren.mobile.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageCenterActivity extends LegacyFragmentActivity implements View.OnClickListener {
    private static final String TAG = "MessageCenterActivity";

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        public static final int MSG_LOAD_SUCCESS = 1;
        public static final int MSG_LOAD_FAILED = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // Holds the activity's lock while the current list and the cache are compared
                    // and replaced.
                    synchronized (MessageCenterActivity.this) {
                        loadingView.setVisibility(View.GONE);
                        List<MessageCategory> newCates = (List<MessageCategory>) msg.obj;
                        // A successful response with no usable categories leaves the current tabs
                        // as they are and only hides the loader.
                        if (newCates != null && !newCates.isEmpty()) {
                            if (categories.isEmpty()) {//初次加载，直接显示
                                categories.addAll(newCates);
                                refreshIndicators();
                                for (MessageCategory cate : categories) {
                                    categoryCache.insertCategory(cate);
                                }
                            } else {
                                boolean same = true;
                                // Lists of different sizes always count as different. Equal sizes
                                // are compared position by position, so the same categories in a
                                // new order also count as a change.
                                if (categories.size() == newCates.size()) {
                                    for (int i = 0; i < categories.size(); i++) {
                                        MessageCategory oldCate = categories.get(i);
                                        MessageCategory newCate = newCates.get(i);
                                        if (!isSameCategory(oldCate, newCate)) {
                                            same = false;
                                            break;
                                        }
                                    }
                                } else {
                                    same = false;
                                }

                                if (!same) {//不同，清空已有数据，刷新
                                    // The unit's cached rows are removed before the new ones are
                                    // inserted, so categories dropped on the server do not
                                    // reappear from the cache on the next start.
                                    categoryCache.deleteCategoriesByUnit(unitId);

                                    for (MessageCategory newCate : newCates) {
                                        categoryCache.insertCategory(newCate);
                                    }

                                    for (int i = 0; i < categories.size(); i++) {
                                        MessageCategory oldCate = categories.get(i);
                                        for (int j = 0; j < newCates.size(); j++) {
                                            MessageCategory newCate = newCates.get(j);
                                            if (oldCate.getId() == newCate.getId()) {
                                                break;
                                            }
                                        }

                                    }

                                    //更新数据，并刷新界面
                                    categories.clear();
                                    categories.addAll(newCates);
                                    // Rebuilds the tabs and, after layout, the pager, so the
                                    // visible page returns to the first one or to the one named by
                                    // the intent.
                                    refreshIndicators();
                                }
                            }
                        }
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // The loader is hidden on every failure. When tabs are already on screen, from
                    // the cache or an earlier load, the failure is otherwise silent.
                    loadingView.setVisibility(View.GONE);
                    //无数据
                    if (categories == null || categories.isEmpty()) {
                        // obj is null when the fetch thread caught an exception, so in that case
                        // only the retry button appears.
                        if (msg.obj != null) {
                            Toast.makeText(MessageCenterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        //只是显示重试按钮，数据不变
                        refreshView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Ignores indexes with no matching tab, such as while the tab lists are empty after
            // resetViews.
            if (index < 0 || index >= indicatorViews.size()) {
                return;
            }
            // Widths are measured here only when layoutIndicators has not already recorded them.
            if (indicatorWidths == null || indicatorWidths.isEmpty()) {
                indicatorScrollWidth = indicatorScroll.getWidth();
                indicatorWidths = new ArrayList<Integer>();
                for (int i = 0; i < indicatorViews.size(); i++) {
                    indicatorWidths.add(indicatorViews.get(i).getWidth());
                }
            }
            // Moving forward, startX is the right edge of the chosen tab plus half of the next
            // tab. With widths 100, 120, 80 and 90 and index 2, startX = 100+120+80+45 = 345. On a
            // 300-pixel strip it scrolls to 45, so part of the next tab is visible.
            if (index > currentPage) {
                int startX = 0;
                for (int i = 0; i <= index; i++) {
                    startX += indicatorWidths.get(i);
                }
                if (index < indicatorViews.size() - 1) {
                    startX += indicatorWidths.get(index + 1) / 2;
                }
                if (startX > indicatorScrollWidth) {
                    indicatorScroll.smoothScrollTo(startX - indicatorScrollWidth, 0);
                }
            } else {
                // Moving back, startX is the left edge of the chosen tab minus half of the
                // previous tab. With the same widths, index 2 gives 220 − 60 = 160, and the strip
                // scrolls there only when it is currently scrolled further right than 160.
                int startX = 0;
                for (int i = 0; i < index; i++) {
                    startX += indicatorWidths.get(i);
                }
                if (index > 0) {
                    startX -= indicatorWidths.get(index - 1) / 2;
                }
                if (startX < indicatorScroll.getScrollX()) {
                    indicatorScroll.smoothScrollTo(startX, 0);
                }
            }
            // Every tab is first set to the normal look and then only the chosen one is
            // highlighted, so exactly one tab appears selected.
            for (int i = 0; i < indicatorViews.size(); i++) {
                View indicatorItem = indicatorViews.get(i);
                indicatorItem.setBackgroundResource(R.drawable.bg_message_center_category_normal);
                TextView indicator = indicatorTexts.get(i);
                indicator.setTextAppearance(MessageCenterActivity.this, R.style.message_center_indicator_default);
            }
            View indicatorItem = indicatorViews.get(index);
            indicatorItem.setBackgroundResource(R.drawable.bg_message_center_category_selector);
            TextView indicator = indicatorTexts.get(index);
            indicator.setTextAppearance(MessageCenterActivity.this, R.style.message_center_indicator_selected);
            // Kept as the previous index for the direction test on the next selection.
            currentPage = index;
        }
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * This is the activity's own fragments list, assigned by reference, so clearing that list
         * also changes what this adapter reports.
         */
        private List<Fragment> fragments;

        public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /** Pages are kept by their category, so a list rebuilt after the server's answer gets its own categories' pages. */
        @Override
        public long getItemId(int position) {
            // Looks up categories by position, so categories must match fragments in order and
            // size whenever the pager asks for an id.
            MessageCategory category = categories.get(position);
            // The category id fills the upper 32 bits. The lower 32 bits are name.hashCode() × 31
            // + needLogin, masked to an unsigned value; for example, id 5 sets the upper half to
            // 5.
            return ((long) category.getId() << 32) | ((category.getName().hashCode() * 31 + category.getNeedLogin()) & 0xffffffffL);
        }
    }

    private class IndicatorClickListener implements View.OnClickListener {
        /**
         * Position of this tab in indicatorViews, which is also its page index in the pager.
         */
        private int index;

        IndicatorClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; onPageSelected then restyles the tabs and scrolls the strip.
            viewPager.setCurrentItem(index, true);
        }

    }

    private Handler handler;
    private LayoutInflater inflater;
    /**
     * Local store of categories, read and written per unit id.
     */
    private MessageCenterDao categoryCache;

    /**
     * Changed only on the main thread; the fetch thread builds its own list and hands it over
     * through handler.
     */
    private List<MessageCategory> categories;
    private List<Fragment> fragments;

    private String unitId;
    private View loadingView;
    private View refreshView;
    private ViewPager viewPager;

    private HorizontalScrollView indicatorScroll;
    private LinearLayout indicatorLayout;
    private LinearLayout indicatorLayout2; //宽度铺满时使用

    //tabs
    private List<View> indicatorViews;
    private List<TextView> indicatorTexts;
    /**
     * Widths of indicatorViews in the same order, used by PageChangeListener to compute scroll
     * positions.
     */
    private List<Integer> indicatorWidths;

    private int indicatorScrollWidth = 0;
    /**
     * Index of the last selected page; onPageSelected compares against it to tell which direction
     * the user moved.
     */
    private int currentPage = 0;

    private ImageView doneButton;

    private PopupWindow loadingPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        // Must exist before loadCachedCategories, whose refreshIndicators posts to it, and before
        // fetchCategories starts its thread.
        handler = new MessageHandler();

        // Needs a logged-in user, since getUser() is dereferenced. The unit id scopes both the
        // cache queries and the fetched categories.
        unitId = LoginSession.getInstance(this).getUser().getUnitId();
        categoryCache = new MessageCenterDao(this);
        inflater = LayoutInflater.from(this);
        categories = new ArrayList<MessageCategory>();
        indicatorViews = new ArrayList<View>();
        indicatorTexts = new ArrayList<TextView>();
        indicatorWidths = new ArrayList<Integer>();
        fragments = new ArrayList<Fragment>();

        // Views are looked up before the cache is read, because loadCachedCategories may build
        // tabs right away.
        initViews();
        loadCachedCategories();
        fetchCategories();
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.setting_message_center);
        doneButton = (ImageView) findViewById(R.id.btnDone);
        doneButton.setVisibility(View.GONE);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        indicatorScroll = (HorizontalScrollView) findViewById(R.id.hsvIndicator);
        indicatorLayout = (LinearLayout) findViewById(R.id.llIndication);
        indicatorLayout2 = (LinearLayout) findViewById(R.id.llIndication2);

        loadingView = findViewById(R.id.pbLoading);
        refreshView = findViewById(R.id.refresh);

        refreshView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fetchCategories();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.vpMessage);

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
    }

    public void showLoading() {
        View view = inflater.inflate(R.layout.wait_circle_bar_with_text, null);
        TextView tvLoading = (TextView) view.findViewById(R.id.tvLoading);
        tvLoading.setText(R.string.loading);
        // Focusable and outside-touchable with a transparent background, so a tap outside
        // dismisses it. Each call creates a new popup and replaces loadingPopup, so hideLoading
        // reaches only the latest one.
        loadingPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        loadingPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        loadingPopup.setOutsideTouchable(true);
        loadingPopup.showAtLocation((View) findViewById(R.id.parent), Gravity.CENTER, 0, 0);
        DialogManager.getInstance().addPopupWindow(loadingPopup);
    }

    public void hideLoading() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
    }

    /**
     * True when no popup has been created or the last one is no longer showing.
     */
    public boolean isNotLoading() {
        if (loadingPopup == null || !loadingPopup.isShowing()) {
            return true;
        }
        return false;
    }

    private void loadCachedCategories() {
        List<MessageCategory> cachedCates = categoryCache.queryCategoriesByUnit(unitId);
        if (cachedCates != null && !cachedCates.isEmpty()) {
            categories.clear();
            categories.addAll(cachedCates);
            refreshIndicators();
        }
    }

    private void fetchCategories() {
        // Hides the retry button for this attempt. The spinner is shown only when no tabs exist
        // yet; with cached tabs the refresh runs in the background without it.
        refreshView.setVisibility(View.GONE);
        if ((categories == null || categories.isEmpty())) {
            //first view
            loadingView.setVisibility(View.VISIBLE); //show loader
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String url = ApiUrls.getMessageCategoryUrl(MessageCenterActivity.this);
                    String result = NetworkUtils2.fetchString(url);
                    if (result == null || result.trim().equals("")) {
                        // Failure messages carry a display string in obj, which the handler shows
                        // as a toast.
                        handler.obtainMessage(MessageHandler.MSG_LOAD_FAILED, getString(R.string.loading_failed)).sendToTarget();
                        return;
                    }
                    JSONObject response = new JSONObject(result);
                    int resultCode = response.optInt("result", 0);
                    if (resultCode != 1) {
                        String errorMsg = response.optString("errorMsg", getString(R.string.loading_failed));
                        handler.obtainMessage(MessageHandler.MSG_LOAD_FAILED, errorMsg).sendToTarget();
                        return;
                    }
                    JSONObject msg = response.optJSONObject("msg");
                    // These paging values come from the envelope and are copied onto every
                    // category parsed from it.
                    int page = msg.optInt("page", 0);
                    int pageSize = msg.optInt("pageSize", 0);
                    int totalCount = msg.optInt("totalCount", 0);
                    JSONArray results = msg.optJSONArray("results");
                    List<MessageCategory> tmpCates = new ArrayList<MessageCategory>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject cateJson = results.optJSONObject(i);
                        if (cateJson != null) {
                            MessageCategory category = new MessageCategory();
                            category.setPage(page);
                            category.setPageSize(pageSize);
                            category.setTotalCount(totalCount);
                            category.setId(cateJson.optInt("id", 0));
                            category.setName(cateJson.optString("name", null));
                            category.setNeedLogin(cateJson.optInt("needLogin", 0));
                            category.setUnitId(unitId);
                            // Entries without a non-zero id or without a name are dropped, so no
                            // fetched or cached category has id 0.
                            if (category.getId() != 0 && category.getName() != null) {
                                tmpCates.add(category);
                            }
                        }
                    }
                    handler.obtainMessage(MessageHandler.MSG_LOAD_SUCCESS, tmpCates).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MessageHandler.MSG_LOAD_FAILED);
                }
            }
        }).start();
    }

    private void refreshIndicators() {
        // Clears the tabs, widths and pager first, so an empty list leaves the screen blank.
        resetViews();
        if (categories == null || categories.isEmpty()) {
            return;
        }
        indicatorScroll.setVisibility(View.VISIBLE);
        buildIndicators(indicatorLayout);

        // Posted so layoutIndicators runs after the new tab views have been laid out. Measured
        // right away, their widths may still be 0.
        handler.post(new Runnable() {

            @Override
            public void run() {
                layoutIndicators();
            }
        });
    }

    /**
     * Both containers are emptied so the tabs live in only one of them. The new views go into the
     * layout passed in, and the first tab starts out selected.
     */
    private void buildIndicators(LinearLayout layout) {
        indicatorLayout.removeAllViews();
        indicatorLayout2.removeAllViews();

        indicatorViews.clear();
        indicatorTexts.clear();

        for (int i = 0; i < categories.size(); i++) {
            MessageCategory category = categories.get(i);
            View indicatorView = inflater.inflate(R.layout.message_center_indicator, null);
            TextView tv = (TextView) indicatorView.findViewById(R.id.tvIndicator);
            if (i == 0) {
                indicatorView.setBackgroundResource(R.drawable.bg_message_center_category_selector);
                tv.setTextAppearance(this, R.style.message_center_indicator_selected);
            }
            tv.setText(category.getName());
            indicatorViews.add(indicatorView);
            indicatorTexts.add(tv);

            IndicatorClickListener click = new IndicatorClickListener(i);
            indicatorView.setOnClickListener(click);

            layout.addView(indicatorView);
        }
        layout.postInvalidate();
    }

    private void layoutIndicators() {
        indicatorWidths.clear();
        indicatorScrollWidth = indicatorScroll.getWidth();

        // averageWidth is the strip's width split evenly and rounded up; 720 pixels over 4 tabs
        // gives 180. If the widest tab fits in that share and all tabs at that width fit the
        // strip, the tabs move to indicatorLayout2 with equal weights and the scroller is hidden.
        // Otherwise the scrolling strip stays.
        int averageWidth = (int) Math.ceil((double) indicatorScrollWidth / indicatorViews.size());
        int maxWidth = 0;
        for (View indicatorView : indicatorViews) {
            maxWidth = Math.max(maxWidth, indicatorView.getWidth());
            indicatorWidths.add(indicatorView.getWidth());
        }

        int countWidth = indicatorViews.size() * maxWidth;
        if (maxWidth <= averageWidth && countWidth <= indicatorScroll.getWidth()) {
            indicatorScroll.setVisibility(View.GONE);
            indicatorLayout2.setWeightSum(indicatorViews.size());
            // This creates fresh views and replaces indicatorViews and indicatorTexts, so the loop
            // below adjusts the new views.
            buildIndicators(indicatorLayout2);

            for (View indicatorView : indicatorViews) {
                // The cast holds because addView gave each view its container's default
                // LinearLayout params.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) indicatorView.getLayoutParams();
                param.width = 0;
                param.weight = 1.0f;
                indicatorView.setLayoutParams(param);
            }

            indicatorLayout2.setVisibility(View.VISIBLE);
            indicatorLayout2.invalidate();
        } else {
            indicatorLayout2.setVisibility(View.GONE);
            indicatorScroll.setVisibility(View.VISIBLE);
            indicatorScroll.invalidate();
        }

        // Runs only after the tab set is final, because the page count follows indicatorViews.
        setupPager();
    }

    private void setupPager() {
        // Each call makes new fragments, one per tab, each holding its category under "category".
        currentPage = 0;
        fragments.clear();
        for (int i = 0; i < indicatorViews.size(); i++) {
            MessageCategoryFragment fragment = new MessageCategoryFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("category", categories.get(i));
            fragment.setArguments(bundle);

            fragments.add(fragment);
        }
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The listener is attached before the jump below, so a change of position also restyles
        // the tabs and scrolls the strip.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        for (int i = 0; i < categories.size(); i++) { // the category tapped on the Message tab
            // "cataid" defaults to 0, which matches no category because id 0 is dropped in
            // parsing; the pager then stays on the first page.
            if (categories.get(i).getId() == getIntent().getIntExtra("cataid", 0)) {
                viewPager.setCurrentItem(i, false);
            }
        }
    }

    private void resetViews() {
        // Null checks let this run even if the views or lists are not set yet.
        if (indicatorLayout != null) {
            indicatorLayout.removeAllViews();
        }
        if (indicatorLayout2 != null) {
            indicatorLayout2.removeAllViews();
        }

        if (indicatorViews != null) {
            indicatorViews.clear();
        }
        if (indicatorTexts != null) {
            indicatorTexts.clear();
        }
        if (indicatorWidths != null) {
            indicatorWidths.clear();
        }
        if (fragments != null) {
            fragments.clear();
            if (viewPager != null) {
                // An empty adapter detaches the old pages before the tab lists are rebuilt.
                viewPager.setAdapter(new CategoryPagerAdapter(getSupportFragmentManager(), fragments));
            }
        }
        currentPage = 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
            // Leaves with the slide-out animation instead of the default transition.
            overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Calls equals on a's name, so a must have a non-null name; parsing guarantees this for every
     * fetched category.
     */
    private boolean isSameCategory(MessageCategory a, MessageCategory b) {
        if (a.getId() != b.getId())
            return false;

        if (!a.getName().equals(b.getName()))
            return false;

        if (a.getNeedLogin() != b.getNeedLogin())
            return false;

        return true;
    }
}
