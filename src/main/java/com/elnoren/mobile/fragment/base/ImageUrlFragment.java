/*
 * Shows one image named by a path or address held in the fragment's arguments. It tries three
 * sources in order. First the image loader's cached bitmap for the local cache path, then a file
 * at that path decoded from disk, then a download through ImageLoader2. The downloaded bitmap is
 * shown and saved to that path. Every source that yields a bitmap passes it to showBitmap, which
 * also sets the scaling. Subclasses supply the layout and handle clicks.
 */
package com.elnoren.mobile.fragment.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageLoadListener;

import java.io.File;

public abstract class ImageUrlFragment extends Fragment implements View.OnClickListener{
    protected static final String KEY_IMAGE_URL = "image_download_url";
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    /**
     * 显示图片的ImageView
     * 把图片加载到ImageView上
     */
    protected ImageView imageView;

    /**
     * Returns the same fragment with its arguments replaced; the path is read back in
     * onActivityCreated.
     */
    public static ImageUrlFragment newInstance(ImageUrlFragment fragment, String imagePath) {
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URL, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called after every bitmap is set; FIT_XY stretches the image to the view without keeping its
     * aspect ratio, and subclasses may override it.
     */
    protected void setupImageView() {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(getLayoutId(), container, false);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            imageView.setOnClickListener(this);
            return view;
        }

    protected abstract int getLayoutId();

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String imagePath = getArguments().getString(KEY_IMAGE_URL);
        // The cache lookup is keyed by the local cache path, not by the original path.
        Bitmap bitmap = imageLoader.getCachedBitmap(CachePaths.getImagePath(imagePath));
        if (bitmap != null) {
            showBitmap(bitmap);
        } else {
            loadImage(imagePath);
        }
    }

    private void showBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        setupImageView();
    }

    private void loadImage(final String imagePath) {
        final String path = CachePaths.getImagePath(imagePath);
        // With no local path nothing is shown and no download starts.
        if (StringUtils3.isEmpty(path)) {
            return;
        }

        File cache = new File(path);
        // When the file is already on disk it is decoded and shown instead of being fetched.
        if (cache.exists()) {
            // BitmapFactory.decodeFile returns null for an unreadable file; the code then falls
            // through to the download.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                showBitmap(bitmap);
                return;
            }
        }

        imageLoader.loadImage(imagePath, new ImageLoadListener() {
            @Override
            public void onComplete(String imageUri, View view, Bitmap loadedImage) {
                showBitmap(loadedImage);
                // The file is saved after the bitmap is shown, so a later opening finds it at the
                // disk step.
                ActivityUtils.saveBitmap(loadedImage, path);
            }
        });
    }

    public interface Callback{
        void onDone();
    }
}
