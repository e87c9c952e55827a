/*
 * Shows hot micro videos as a banner pager above a grid, both added as child fragments of this
 * fragment. The pager goes into imageContainer, and the grid, fed from the hot-video URL, goes
 * into gvContainer.
 */
package com.elnoren.mobile.microvideo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;

/***
 * 热点微视频
 */
public class HotMicroVideoFragment extends Fragment {

    public static Fragment newInstance() {
        return new HotMicroVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tittlevideo_hot, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The child manager scopes both fragment tags to this fragment. Running here, after
        // onCreateView, means both containers already exist.
        FragmentManager fm = getChildFragmentManager();
        MicroVideoPagerFragment.getInstanceAndCommit(fm, R.id.imageContainer);
        MicroVideoGridFragment.getInstanceAndCommit(fm, R.id.gvContainer, AppUrls.MICRO_VIDEO_HOT_URL, "microVideoByScan");
    }
}
