/*
 * Loads a URL into an ImageView with Glide, skipping the disk cache and sizing to the screen
 * width. A default drawable shows while loading and on error, and exceptions from the call chain
 * are printed and swallowed.
 */
package com.elnoren.reminder.storage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reminder.R;

public class ImageLoader2 {
    public static void loadImage(Context context, ImageView img, String url) {
        // Drop a view tag that Glide did not set
        if (!(img.getTag() instanceof Request)) {
            // Glide stores its own request in the view tag and rejects views whose tag holds
            // anything else.
            img.setTag(null);
        }
        try {
            Glide.with(context)
                    .applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(R.drawable.reminder_default_image).error(R.drawable.reminder_default_image).override(DensityUtil.getScreenWidth(context)))
                    .load(url)
                    .into(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
