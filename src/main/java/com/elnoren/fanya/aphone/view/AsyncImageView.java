package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageView that loads its picture from an address in the background (covers, avatars).
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the image at url once it is loaded; the view is blank until then and when the load fails.
     */
    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this,
                new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true).build());
    }
}
