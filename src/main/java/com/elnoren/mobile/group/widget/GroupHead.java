/*
 * A group avatar view that draws one, two, three or four member photos. setPhotoList clears the
 * view and turns each URL into a large-image URL. With no URLs it shows a placeholder; with one it
 * shows a full-size image; with more it inflates a grid layout and fills its image views with
 * photos in order, each cell sized to half the view. loadPhotoInto shows the placeholder, then
 * uses a cached bitmap at avatar size when there is one, else hands the URL to
 * ActivityUtils.displayImage.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ImageUrls;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.RoundBitmapDisplayer;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class GroupHead extends RelativeLayout {

    private Context context;
    private ImageLoader2 imageLoader;
    private ImageSize imageSize;
    private List<String> photoUrls;

    public GroupHead(Context context) {
        this(context, null);
    }

    public GroupHead(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupHead(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        imageLoader = ImageLoader2.getInstance();
        // The cache lookup size comes from the avatar width and height integer resources.
        int headWidth = context.getResources().getInteger(R.integer.avatar_width);
        int headHeight = context.getResources().getInteger(R.integer.avatar_height);
        imageSize = new ImageSize(headWidth, headHeight);
    }

    /**
     * The thumbnail URL also goes through setPhotoList, which applies largeUrl to it.
     */
    public void setUrl(String url) {
        List<String> urls = new ArrayList<>();
        urls.add(ImageUrls.thumbUrl(context, url));
        setPhotoList(urls);
    }

    /**
     * Adds a full-size image over any children already present, since it does not call
     * removeAllViews.
     */
    public void setImageResource(int imageResId) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Values below 1 fall back to the group placeholder drawable.
        imageResId = imageResId < 1 ? R.drawable.ic_group_head_item : imageResId;
        setPadding(0, 0, 0, 0);
        // -1 is MATCH_PARENT for both width and height.
        addView(imageView, -1, -1);
        imageView.setImageResource(imageResId);
    }

    public void setPhotoList(List<String> photoUrls) {
        // Clearing first means each call replaces whatever was drawn before.
        removeAllViews();
        if (photoUrls == null || photoUrls.isEmpty()) {
            setDefaultHead();
        } else {
            this.photoUrls = new ArrayList<>();
            for (int i = 0; i < photoUrls.size(); i++) {
                this.photoUrls.add(ImageUrls.largeUrl(context, photoUrls.get(i)));
            }
            layoutPhotos();
        }
    }

    public void setDefaultHead() {
        ImageView placeHolder = new ImageView(getContext());
        placeHolder.setScaleType(ImageView.ScaleType.FIT_XY);
        placeHolder.setImageResource(R.drawable.ic_group_head_item);
        setPadding(0, 0, 0, 0);
        addView(placeHolder, -1, -1);
    }

    private void layoutPhotos() {
        // Five or more URLs still use the four-cell grid, so only the first four are drawn.
        if (photoUrls.size() == 1) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            setPadding(0, 0, 0, 0);
            addView(imageView, -1, -1);
            imageView.setImageResource(R.drawable.ic_group_head_item);
            loadPhotoInto(photoUrls.get(0), imageView, true);
        } else if (photoUrls.size() == 2) {
            addGridLayout(R.layout.group_head_item_2);
        } else if (photoUrls.size() == 3) {
            addGridLayout(R.layout.group_head_item_3);
        } else if (photoUrls.size() >= 4) {
            addGridLayout(R.layout.group_head_item_4);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        setPadding(0, 0, 0, 0);
        addView(imageView, -1, -1);
        // The bitmap is drawn with a RoundBitmapDisplayer set to 10.
        new RoundBitmapDisplayer(10).display(bitmap, imageView);
    }

    private void addGridLayout(int layoutId) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The grid is centred vertically and spans the full width.
        layoutParams.addRule(CENTER_IN_PARENT);
        setPadding(0, 0, 0, 0);
        LinearLayout linearLayout = inflateGridLayout(layoutId);
        addView(linearLayout, layoutParams);
    }

    private LinearLayout inflateGridLayout(int layoutId) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutId, null);
        layoutPhotoViews(linearLayout, 0);
        return linearLayout;
    }

    /**
     * Walks nested LinearLayouts depth first and returns the next photo index, so photos fill
     * cells in layout order. The index must stay below photoUrls.size(), so each grid layout needs
     * no more image views than the photo count that selects it. Only the first four children of
     * each group are visited.
     */
    private int layoutPhotoViews(ViewGroup viewGroup, int photoIndex) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (i < 4) {
                View childView = viewGroup.getChildAt(i);
                if (childView instanceof LinearLayout) {
                    photoIndex = layoutPhotoViews((LinearLayout) childView, photoIndex);
                } else {
                    ImageView imageView = (ImageView) childView;
                    setViewParams(imageView);
                    loadPhotoInto(photoUrls.get(photoIndex), imageView, false);
                    photoIndex++;
                }
            }
        }
        return photoIndex;
    }

    private void setViewParams(ImageView imageView) {
        imageView.setImageResource(R.drawable.ic_group_head_item);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Each cell gets half the view's size less one pixel: a 100 px wide view gives (100 - 2) /
        // 2 = 49. This needs the view's own layout params to hold fixed sizes.
        layoutParams.width = (getLayoutParams().width - 2) / 2;
        layoutParams.height = (getLayoutParams().height - 2) / 2;
        imageView.setLayoutParams(layoutParams);
    }

    private void loadPhotoInto(String photoUrl, ImageView imageView, boolean circle) {
        // The placeholder goes in first, so a recycled view never keeps a previous photo while the
        // new one loads.
        imageView.setImageResource(R.drawable.ic_group_head_item);
        if (StringUtils3.isEmpty(photoUrl))
            return;
        String path = CachePaths.getImagePath(photoUrl);
        Bitmap bitmap = imageLoader.getCachedBitmap(path, imageSize);
        if (bitmap != null) {
            // Rounding is applied only to a cached bitmap; the displayImage path draws the photo
            // as it loads.
            if (circle) {
                new RoundBitmapDisplayer(10).display(bitmap, imageView);
            } else
                imageView.setImageBitmap(bitmap);
        } else {
            ActivityUtils.displayImage(context, photoUrl, imageView, R.drawable.ic_group_head_item);
        }
    }
}
