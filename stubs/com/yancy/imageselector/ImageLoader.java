// Stand-in for ImageSelector (yancy): com.yancy.imageselector.ImageLoader (the app's way to show a picture).
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Context context, String path, ImageView imageView);
}
