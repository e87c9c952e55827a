package com.elnoren.reminder.storage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.request.b_2;
import com.elnoren.reminder.R;

public class ImageLoader2 {
    public static void loadImage(Context context, ImageView img, String url) {
        // Drop a view tag that Glide did not set
        if (!(img.getTag() instanceof b_2)) {
            img.setTag(null);
        }
        // Shows the default drawable while loading and on error, scaled against the screen width;
        // exceptions are only logged.
        try {
            c_2.c(context)
                    .c(com.bumptech.glide.request.f.a(com.bumptech.glide.load.engine.g.b).f(R.drawable.reminder_default_image).h(R.drawable.reminder_default_image).i(DensityUtil.getScreenWidth(context)))
                    .a(url)
                    .a(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
