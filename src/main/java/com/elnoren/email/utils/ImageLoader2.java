package com.elnoren.email.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.request.b_2;
import com.elnoren.email.R;

public class ImageLoader2 {

    /**
     * Loads url into imageView with the default mail image as placeholder and error image;
     * failures are printed and swallowed.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        // A tag that is not a b_2 request is cleared first so the library can store its own tag on
        // the view.
        Object tag = imageView.getTag();
        if (!(tag instanceof b_2)) {
            imageView.setTag(null);
        }
        try {
            c_2.c(context)
                    .c(com.bumptech.glide.request.f.a(com.bumptech.glide.load.engine.g.b)
                            .f(R.mipmap.email_default_img)
                            .h(R.mipmap.email_default_img)
                            .i(Integer.MIN_VALUE)
                            .m())
                    .a(url)
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadImage but with no placeholder or error image.
     */
    public static void loadImageWithoutPlaceholder(Context context, ImageView imageView, String url) {
        Object tag = imageView.getTag();
        if (!(tag instanceof b_2)) {
            imageView.setTag(null);
        }
        try {
            c_2.c(context)
                    .k()
                    .a(url)
                    .a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
