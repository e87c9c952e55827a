/*
 * Builds an image-viewer page in code: a FrameLayout with a full-size PhotoView, plus an optional
 * position label and an optional button. onCreateView reads the arguments, stores the address in
 * url and builds the views. onViewCreated runs after it and loads the large version of url into
 * photoView. The button reloads the same view with the original version. Both tap callbacks finish
 * the host activity, so once an image is shown a single tap anywhere closes the viewer.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ImageUrls;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.widget.PhotoTapListeners;
import com.elnoren.mobile.group.widget.PhotoView;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

/**
 * One page of the topic image viewer: a zoomable image ("url", or the TopicImage "imageItem") with
 * its position "offset + 1 / totalCount". With "canCheckOriImg" the large image is shown first and
 * a tap on the "original" button loads the original. A tap on the image closes the viewer.
 */
public class TopicImageFragment extends Fragment {

    private PhotoView photoView;
    private String url;

    /**
     * Only attaches the bundle; every key (url, imageItem, canCheckOriImg, totalCount, offset) is
     * read later, in onCreateView.
     */
    public static TopicImageFragment newInstance(Bundle args) {
        TopicImageFragment fragment = new TopicImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments an empty Bundle stands in, so url is null, there is no button and
        // totalCount reads as 0.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        url = args.getString("url");
        TopicImage imageItem = args.getParcelable("imageItem");
        // A parcelled TopicImage wins over the plain "url" string when both are given.
        if (imageItem != null) {
            url = imageItem.getImgUrl();
        }
        boolean canCheckOriImg = args.getBoolean("canCheckOriImg", false);

        FrameLayout root = new FrameLayout(getActivity());
        photoView = new PhotoView(getActivity());
        // ZoomAttacher reports a tap inside the drawn image here and any other single tap to the
        // view-tap listener below.
        photoView.setOnPhotoTapListener(new PhotoTapListeners.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        photoView.setOnViewTapListener(new PhotoTapListeners.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                getActivity().finish();
            }
        });
        root.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int padding = DensityUtil.dpToPx(getActivity(), 12);
        int totalCount = args.getInt("totalCount");
        // The label appears only for two or more images; a missing totalCount reads as 0 and hides
        // it too.
        if (totalCount > 1) {
            TextView indexView = new TextView(getActivity());
            indexView.setTextColor(0xFFFFFFFF);
            indexView.setPadding(padding, padding, padding, padding);
            // offset is zero-based: offset 2 with totalCount 5 shows "3/5".
            indexView.setText((args.getInt("offset") + 1) + "/" + totalCount);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            root.addView(indexView, params);
        }

        // The original address is derived from url, so the button is offered only when url is
        // non-empty.
        if (canCheckOriImg && !StringUtils3.isEmpty(url)) {
            final TextView originalButton = new TextView(getActivity());
            originalButton.setTextColor(0xFFFFFFFF);
            originalButton.setPadding(padding, padding, padding, padding);
            originalButton.setText("查看原图");
            originalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden before loading, so the original can be requested only once per page.
                    originalButton.setVisibility(View.GONE);
                    loadImage(ImageUrls.originalUrl(url));
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            root.addView(originalButton, params);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already set url; with none, nothing is loaded and the PhotoView stays
        // empty.
        if (!StringUtils3.isEmpty(url)) {
            loadImage(ImageUrls.largeUrl(getActivity(), url));
        }
    }

    private void loadImage(String imageUrl) {
        ActivityUtils.loadImage(getActivity(), imageUrl, photoView, R.drawable.bg_img_default);
    }
}
