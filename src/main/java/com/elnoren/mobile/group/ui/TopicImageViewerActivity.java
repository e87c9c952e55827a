/*
 * Shows a swipeable pager of topic images, built either from a list of image URLs or from a list
 * of TopicImage parcelables. The static start helpers pack the list, a starting offset and an
 * optional original-image flag into a Bundle under the "args" extra, then launch with a fade
 * transition. onCreate unpacks that Bundle, and setupViewPager turns each entry into one
 * TopicImageFragment in the fragments list, which the inner adapter serves by position. When both
 * lists are supplied, the URL list wins and the items are ignored.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.WindowManager;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.reminder.view.ImageViewPager;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicImageViewerActivity extends BaseActivity2{
    /**
     * Every start helper applies these fade animations through overridePendingTransition, right
     * after launching the activity.
     */
    private static int fadeInAnim = R.anim.fade_in;
    private static int fadeOutAnim = R.anim.fade_out;

    private Handler handler = new Handler();
    private ImageViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Holds one fragment per image, filled once in setupViewPager; the adapter reads this list
     * directly, so its order is the page order.
     */
    private List<TopicImageFragment> fragments = new ArrayList<>();

    /**
     * The requested starting page, taken from the launch bundle; setupViewPager resets it to 0
     * when it falls outside the pages.
     */
    private int offset;
    private ArrayList<String> imageUrls;
    private ArrayList<TopicImage> imageItems;
    /**
     * Passed unchanged to every page fragment under "canCheckOriImg"; it is false when the
     * launcher did not set it.
     */
    private boolean canCheckOriImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_image_viewer);
        Bundle args = getIntent().getBundleExtra("args");

        // Without the "args" bundle there is nothing to show, so the activity shows a toast and
        // backs out; the return keeps the rest of onCreate from reading a null bundle.
        if (args == null) {
            ToastUtils.show(this, "没有图片可以显示");
            onBackPressed();
            return;
        }
        offset = args.getInt("offset");
        canCheckOriImg = args.getBoolean("canCheckOriImg", false);
        imageUrls = args.getStringArrayList("imageUrlList");
        imageItems = args.getParcelableArrayList("imageItemList");

        // Either list being non-empty is enough; when both are null or empty, for example after
        // start was given an empty list, the same toast-and-back path runs.
        if ((imageUrls != null && !imageUrls.isEmpty()) ||
                (imageItems != null && !imageItems.isEmpty())) {
            setupViewPager();
        } else {
            ToastUtils.show(this, "没有图片可以显示");
            onBackPressed();
        }
    }

    private void setupViewPager() {
        viewPager = (ImageViewPager) findViewById(R.id.vpImage);
        // The URL list is checked first, so if a caller supplied both lists, imageItems is never
        // turned into pages.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            for (int i = 0; i < imageUrls.size(); i++) {
                String url = imageUrls.get(i);
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putInt("offset", i);
                // Only URL pages get "edit" and "showOpt" set to 1; item pages never receive these
                // keys.
                args.putInt("edit", 1);
                args.putInt("showOpt", 1);
                // Each page gets its zero-based index and the list size; for example, the third of
                // five URLs gets offset 2 and totalCount 5.
                args.putInt("totalCount", imageUrls.size());
                args.putBoolean("canCheckOriImg", canCheckOriImg);
                TopicImageFragment fragment = TopicImageFragment.newInstance(args);
                fragments.add(fragment);
            }
        } else if (imageItems != null && !imageItems.isEmpty()) {
            for (int i = 0; i < imageItems.size(); i++) {
                TopicImage imageItem = imageItems.get(i);
                Bundle args = new Bundle();
                args.putParcelable("imageItem", imageItem);
                args.putInt("offset", i);
                args.putInt("totalCount", imageItems.size());
                args.putBoolean("canCheckOriImg", canCheckOriImg);
                TopicImageFragment fragment = TopicImageFragment.newInstance(args);
                fragments.add(fragment);
            }
        }

        adapter = new ImagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The clamp runs after the list is built, so it checks against the real page count: offset
        // 7 with 5 pages, or -1, both become 0 before setCurrentItem.
        if (offset < 0 || offset >= fragments.size()) {
            offset = 0;
        }
        viewPager.setCurrentItem(offset);
    }

    /**
     * Sets or clears FLAG_FULLSCREEN on the window attributes and FLAG_LAYOUT_NO_LIMITS on the
     * window as a pair.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Copies imageUrls into a new ArrayList, because the Bundle needs an ArrayList whatever List
     * type the caller passes. The context must be an Activity, since it is cast to one for the
     * transition.
     */
    public static void start(Context context, List<String> imageUrls, int offset) {
        ArrayList<String> imageArrayList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(imageUrls)) {
            imageArrayList.addAll(imageUrls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", imageArrayList);
        args.putInt("offset", offset);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(fadeInAnim, fadeOutAnim);
    }

    /**
     * Works the same as start and also stores canCheckOriImg, so pages can receive true; start
     * leaves the key out, and onCreate then reads false.
     */
    public static void startWithCheck(Context context, List<String> imageUrls,
                                      int offset, boolean canCheckOriImg) {
        ArrayList<String> imageArrayList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(imageUrls)) {
            imageArrayList.addAll(imageUrls);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("imageUrlList", imageArrayList);
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(fadeInAnim, fadeOutAnim);
    }

    /**
     * Copies the items into an ArrayList<Parcelable> for the Bundle; imageItems must not be null,
     * because the ArrayList copy constructor throws on null. Like the URL helpers, it casts
     * context to Activity.
     */
    public static void startWithItems(Context context,
                                      List<TopicImage> imageItems,
                                      int offset, boolean canCheckOriImg) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<Parcelable>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(context, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(fadeInAnim, fadeOutAnim);
    }

    /**
     * Builds the same bundle as startWithItems but launches through startActivityForResult, so the
     * calling activity's onActivityResult later receives requestCode.
     */
    public static void startForResult(Activity activity,
                                      List<TopicImage> imageItems,
                                      int offset, boolean canCheckOriImg,
                                      int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("imageItemList", new ArrayList<Parcelable>(imageItems));
        args.putInt("offset", offset);
        args.putBoolean("canCheckOriImg", canCheckOriImg);
        Intent intent = new Intent(activity, TopicImageViewerActivity.class);
        intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(fadeInAnim, fadeOutAnim);
    }

    /**
     * Creates no fragments itself and only indexes the outer fragments list, so that list must be
     * filled before setAdapter, which is the order setupViewPager keeps.
     */
    private class ImagePagerAdapter extends FragmentPagerAdapter{
        public ImagePagerAdapter(FragmentManager fm) {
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
}
