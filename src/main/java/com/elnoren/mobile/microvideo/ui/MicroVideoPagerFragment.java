/*
 * Shows a banner pager of micro videos fetched from the banner URL, with one image page per video.
 * Tapping a page starts playback through MicroVideoAdapter.playVideo. loadData cancels any running
 * loader before starting a new one, and onDestroyView cancels it so no result arrives after the
 * views are gone.
 */
package com.elnoren.mobile.microvideo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.base.BannerPagerFragment;
import com.elnoren.mobile.fragment.base.ImageUrlFragment;
import com.elnoren.mobile.fragment.LoadStateFragment.OnRetryListener;
import com.elnoren.mobile.microvideo.MicroVideoInfo;
import com.elnoren.mobile.microvideo.MicroVideoLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.Logger2;

public class MicroVideoPagerFragment extends BannerPagerFragment<MicroVideoInfo>
        implements ViewPager.OnPageChangeListener, View.OnTouchListener,
        OnRetryListener, TaskCallback {
    public static final String TAG5 = "a";

    private MicroVideoLoader videoLoader;

    /**
     * Looks the fragment up by the fixed tag TAG5, so a fragment restored by the manager is placed
     * in container again instead of a second one being added.
     */
    public static Fragment getInstanceAndCommit(FragmentManager fragmentManager, int container) {
        Fragment fragment = fragmentManager.findFragmentByTag(TAG5);
        if (fragment == null) {
            fragment = new MicroVideoPagerFragment();
            Logger2.debug(TAG5, "getInstanceAndCommit add");
            fragmentManager.beginTransaction().add(container, fragment, TAG5).commit();
        } else {
            Logger2.debug(TAG5, "getInstanceAndCommit replace");
            fragmentManager.beginTransaction().replace(container, fragment, TAG5).commit();
        }
        return fragment;
    }

    @Override
    protected void loadData() {
        // Cancels any earlier loader first, so only the latest loader reports to this fragment.
        setupViews();
        videoLoader = new MicroVideoLoader();
        videoLoader.setCallback(this);
        // The banner URL's two format slots take 1 and 6.
        videoLoader.execute(new String[]{String
                .format(AppUrls.MICRO_VIDEO_BANNER_URL, 1, 6)});
    }

    // Cancels and detaches the running loader, if any
    private void setupViews() {
        if (videoLoader != null) {
            if (!videoLoader.isCancelled()) {
                videoLoader.cancel(true);
            }
            // Detaching the callback stops results from a loader still finishing after cancel.
            videoLoader.setCallback(null);
            videoLoader = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The loader is cancelled before super tears down the views its results would fill.
        setupViews();
        super.onDestroyView();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.image_show;
    }

    @Override
    public Fragment createPageFragment(MicroVideoInfo model, int position) {
        // Each page gets the whole video as a parcel for playback, plus its cover URL for the
        // image.
        return MicroVideoImageFragment.newInstance(model, model.getCover());
    }

    @Override
    protected String getTitle(MicroVideoInfo model) {
        return model.getVideoName();
    }


    @Override
    protected String getImageUrl(MicroVideoInfo model) {
        return model.getCover();
    }

    public static class MicroVideoImageFragment extends ImageUrlFragment {

        public static Fragment newInstance(MicroVideoInfo video, String url) {
            Fragment fragment = new MicroVideoImageFragment();
            Bundle args = new Bundle();
            args.putParcelable("videoInfo", video);
            args.putString("image_download_url", url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onClick(View v) {
            // Reads back the parcel written in newInstance, so both sides must use the same key,
            // and MicroVideoInfo must stay Parcelable.
            Bundle args = getArguments();
            MicroVideoAdapter
                    .playVideo(
                            getActivity(),
                            (MicroVideoInfo) args
                                    .getParcelable("videoInfo"));
        }
        @Override
        protected int getLayoutId() {
            return R.layout.fragment_image;
        }
    }

}
