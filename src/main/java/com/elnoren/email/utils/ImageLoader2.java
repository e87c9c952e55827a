/*
 * Loads an image URL into an ImageView through Glide, either with a default placeholder and no
 * disk caching or as a bare drawable request; errors thrown while starting the load are printed
 * and ignored.
 */
package com.elnoren.email.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.elnoren.email.R;

public class ImageLoader2 {

    public static void loadImage(Context context, ImageView imageView, String url) {
        // A tag that is not a Glide Request is cleared first so the library can store its own tag on
        // the view.
        Object tag = imageView.getTag();
        if (!(tag instanceof Request)) {
            imageView.setTag(null);
        }
        try {
            // Options are applied as the request manager's defaults, not only to this load.
            // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL, so the image keeps its source
            // size, and the same drawable shows while loading and on error.
            Glide.with(context)
                    .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .placeholder(R.mipmap.email_default_img)
                            .error(R.mipmap.email_default_img)
                            .override(Integer.MIN_VALUE)
                            .optionalFitCenter())
                    .load(url)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageWithoutPlaceholder(Context context, ImageView imageView, String url) {
        Object tag = imageView.getTag();
        if (!(tag instanceof Request)) {
            imageView.setTag(null);
        }
        try {
            Glide.with(context)
                    .asDrawable()
                    .load(url)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
