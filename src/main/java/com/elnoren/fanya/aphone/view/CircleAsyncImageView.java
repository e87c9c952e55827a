package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gartetor.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Round avatar that loads its picture from an address in the background.
 */
public class CircleAsyncImageView extends CircleImageView {

    public CircleAsyncImageView(Context context) {
        super(context);
    }

    public CircleAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows defaultResId while url loads, and keeps it when the load fails or url is empty.
     */
    public void loadImage(String url, int defaultResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, this, options);
    }
}
