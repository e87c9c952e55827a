package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.PhotoTapListeners;
import com.elnoren.mobile.group.widget.PhotoView;
import com.gartetor.image.loader.ImageDisplayOptions;
import com.gartetor.util.ActivityUtils;

public class PhotoPreviewFragment extends Fragment {

    private String url;
    private ImageDisplayOptions imageLoader;

    private PhotoView photoView;
    private Activity activity;
    private ProgressBar progressBar;

    private PhotoPreviewListener listener;

    public interface PhotoPreviewListener {
        void onPhotoTap();

        void onViewTap();
    }

    /**
     * The URL is stored in the arguments rather than a field so the framework restores it when the
     * fragment is rebuilt.
     */
    public static PhotoPreviewFragment newInstance(String imageUrl) {
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // url is null when the fragment was made without arguments.
        url = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.preview_photo_item, container, false);
        // Captured here, so loadImage works only after onCreateView has run.
        activity = getActivity();

        photoView = (PhotoView) rootView.findViewById(R.id.mPhotoView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        // Photo taps and view taps are reported separately, and each is ignored while no listener
        // is set.
        photoView.setOnPhotoTapListener(new PhotoTapListeners.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onPhotoTap();
                }
            }
        });

        photoView.setOnViewTapListener(new PhotoTapListeners.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null) {
                    listener.onViewTap();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists, using the URL read in onCreate.
        loadImage(url);
    }

    public void loadImage(String url) {
        if (url.startsWith("file://")) {
            Glide.with(activity).load(url).into(photoView);
        } else {
            ActivityUtils.loadImage(activity, url, photoView, R.drawable.bg_img_default);
        }
    }

    public void setPreviewListener(PhotoPreviewListener listener) {
        this.listener = listener;
    }
}
