/*
 * Shows a grid of micro videos loaded from a URL passed in the arguments, sharing
 * BaseListFragment's items list by reference with MicroVideoAdapter. loadData cancels any earlier
 * MicroVideoLoader and then starts one for the current page. bindItem downloads covers missing
 * from the image cache and refreshes the grid. A load cut off by onPause is restarted in onResume.
 */
package com.elnoren.mobile.microvideo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fragment.base.BaseListFragment;
import com.elnoren.mobile.microvideo.MicroVideoInfo;
import com.elnoren.mobile.microvideo.MicroVideoLoader;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.Logger2;
import com.gartetor.util.StringUtils3;

import java.io.File;

public class MicroVideoGridFragment extends BaseListFragment<MicroVideoInfo> {
    private static final String TAG = "c";
    public static final String DATA_URL = "dataUrl";

    private MicroVideoAdapter adapter;

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    private MicroVideoLoader videoLoader;
    /** Set when a pause stopped a load still running. */
    private boolean loadCutOff;

    public static Fragment newInstance(String url) {
        MicroVideoGridFragment fragment = new MicroVideoGridFragment();
        Bundle args = new Bundle();
        args.putString(DATA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Reuses a fragment already registered under tag and places it in container again. Only a
     * newly created fragment receives url, since an existing one keeps its original arguments.
     */
    public static Fragment getInstanceAndCommit(FragmentManager fragmentManager, int container, String url, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new MicroVideoGridFragment();
            Bundle args = new Bundle();
            args.putString(DATA_URL, url);
            fragment.setArguments(args);
            Logger2.debug(TAG, "getInstanceAndCommit add");
            fragmentManager.beginTransaction().add(container, fragment, tag).commit();
        } else {
            Logger2.debug(TAG, "getInstanceAndCommit replace");
            fragmentManager.beginTransaction().replace(container, fragment, tag).commit();
        }
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing items rather than a copy means refreshItems and the adapter's add and clear all
        // act on one list.
        adapter = new MicroVideoAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Cancelling first means only the newest loader has its callback pointing at this
        // fragment.
        loadNextPage();

        videoLoader = new MicroVideoLoader();
        videoLoader.setCallback(this);
        String dataUrl = getArguments().getString(DATA_URL);
        // The data URL is a format string whose two slots take pageIndex and 100.
        String url = String.format(dataUrl, pageIndex, 100);
        Logger2.debug(TAG, "loadCataListData " + url);
        videoLoader.execute(new String[]{url});
    }

    // Cancels and detaches the running loader, if any
    private void loadNextPage() {
        if (videoLoader != null) {
            if (!videoLoader.isCancelled()) {
                videoLoader.cancel(true);
            }
            // Clearing the callback keeps results from a loader still finishing after cancel from
            // reaching this fragment.
            videoLoader.setCallback(null);
            videoLoader = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must be read before loadNextPage, which sets videoLoader to null.
        loadCutOff = videoLoader != null && videoLoader.isRunning();
        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page the pause stopped is loaded again, or the list would stay empty under its loading word.
        if (loadCutOff) {
            loadCutOff = false;
            loadData();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tittlevideo_gridview;
    }

    @Override
    protected void refreshItems() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void bindItem(MicroVideoInfo item) {
        final String cover = item.getCover();
        // This path must match the one getView builds, because the saved file is what the adapter
        // reads.
        final String imagePath = CachePaths.getImagePath(cover);
        // An existing file means the cover is already cached, and an empty path leaves nowhere to
        // save it; both cases skip the download.
        if (!StringUtils3.isEmpty(imagePath) && !new File(imagePath).exists()) {
            imageLoader.loadImage(cover, new ImageLoadListener() {

                @Override
                public void onComplete(String imageUri, View view,
                                       Bitmap loadedImage) {
                    if (loadedImage != null) {
                        ActivityUtils.saveBitmap(loadedImage, imagePath);
                        // The refresh makes getView read the newly saved file.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

}
