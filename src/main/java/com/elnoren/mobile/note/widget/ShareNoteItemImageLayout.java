/*
 * Built again on each setTopicImageList call: existing views are removed, then up to MAX_IMAGES
 * square ImageViews of 90dp are added left to right with 4dp between them. Each one is cropped to
 * fill its square and loaded through ActivityUtils.loadImage.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.mobile.group.TopicImage;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;

import java.util.List;

/**
 * A row of up to three square thumbnails of a shared item's images; the small image (litimg) is
 * shown when there is one, the full image otherwise.
 */
public class ShareNoteItemImageLayout extends LinearLayout {

    private static final int MAX_IMAGES = 3;

    public ShareNoteItemImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTopicImageList(List<TopicImage> images) {
        removeAllViews();
        // A null list leaves the row empty, and so does an empty list, since the loop then never
        // runs.
        if (images == null) {
            return;
        }
        int size = DisplayUtils.dp2px(getContext(), 90);
        int gap = DisplayUtils.dp2px(getContext(), 4);
        // Example: five images show only the first three; a single image is shown with no left
        // margin.
        for (int i = 0; i < images.size() && i < MAX_IMAGES; i++) {
            TopicImage image = images.get(i);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = gap;
            }
            addView(imageView, params);
            // The small image is used when it is non-empty; otherwise the full image URL is used.
            String url = !TextUtils.isEmpty(image.getLitimg()) ? image.getLitimg() : image.getImgUrl();
            ActivityUtils.loadImage(getContext(), url, imageView);
        }
    }
}
