/*
 * Shows one avatar full screen, zoomable between 1x and 2x. loadImage turns the launch "imageUrl"
 * into its original-size URL and first tries the cached file at that path, decoded within
 * 1024x1024; only on a miss does it download through ImageLoader2 and save the result to that
 * path. A single tap closes the screen, a double tap toggles the zoom, and a long press on a
 * loaded image opens a save-to-gallery popup. A failed download makes the image a tap-to-retry
 * target.
 */
package com.elnoren.mobile.group.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ImageUrls;
import com.elnoren.mobile.group.widget.PhotoView;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.image.loader.LoadingException;

public class UserAvatarViewerActivity extends LegacyFragmentActivity {

    private String imageUrl;
    /**
     * The launch bundle; it must be present, because onCreate reads imageUrl from it without a
     * check.
     */
    private Bundle args;
    /**
     * Set only when a download completes; an image from the cache is shown without touching this
     * field.
     */
    private Bitmap bitmap;

    private RelativeLayout container;
    private PhotoView imageView;
    private ProgressBar progressBar;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen window flags are applied before super.onCreate and setContentView, so the
        // first layout is already fullscreen.
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar_viewer);

        args = getIntent().getBundleExtra("args");
        imageUrl = args.getString("imageUrl");

        initViews();
    }

    private void initViews() {
        container = (RelativeLayout) findViewById(R.id.rlContainer);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_user_avatar);
        container.startAnimation(animation);
        imageView = (PhotoView) findViewById(R.id.ivImage);
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // This 1 to 2 scale range matches the two values that the double-tap handler switches
        // between.
        imageView.setMinimumScale(1);
        imageView.setMaximumScale(2);

        imageView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any scale below 2 jumps to 2, and otherwise it resets to 1; for example, a pinch
                // to 1.5 followed by a double tap goes to 2.
                if (imageView.getScale() < 2) {
                    imageView.setScale(2);
                } else {
                    imageView.setScale(1);
                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });

        loadImage();
    }

    private void loadImage() {
        // Overwrites the imageUrl field, so a retry from the failure click passes the already
        // converted URL through originalUrl again.
        imageUrl = ImageUrls.originalUrl(imageUrl);
        final String path = CachePaths.getImagePath(imageUrl);
        // When the cached file decodes, the image appears without any network request and the
        // loader branch is skipped.
        Bitmap decode = imageLoader.decodeFile(path, new ImageSize(1024, 1024));
        if (decode != null) {
            imageView.setImageBitmap(decode);
            setupLongClick(decode);
        } else {
            imageLoader.load(imageUrl, new ImageLoadListener() {
                @Override
                public void onStarted(String imageUri, View view) {
                    // Removes any retry listener and the failure background left by an earlier
                    // failed attempt, then shows the spinner.
                    imageView.setOnClickListener(null);
                    imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(String imageUri, View view, Bitmap decode) {
                    // Callbacks can arrive after the activity has started closing; returning early
                    // keeps them from touching views or showing toasts then.
                    if (isFinishing()) {
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    // A null or recycled bitmap is skipped, which leaves the spinner hidden and no
                    // image set.
                    if (decode != null && !decode.isRecycled()) {
                        bitmap = decode;
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            setupLongClick(decode);
                        }
                        // Saved under the path derived from the original URL, so the next open of
                        // the same avatar takes the cache branch.
                        ActivityUtils.saveBitmap(decode, path);
                    }
                }

                @Override
                public void onFailed(String imageUri, View view, LoadingException e) {
                    if (isFinishing()) {
                        return;
                    }
                    ToastUtils.show(UserAvatarViewerActivity.this, e.getErrorMessage());
                    progressBar.setVisibility(View.GONE);
                    // Shows the failure drawable and makes a tap rerun loadImage; onStarted of
                    // that retry removes this listener again.
                    imageView.setBackgroundResource(R.drawable.ic_default_image_load_failed);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadImage();
                        }
                    });
                }
            });
        }
    }

    /**
     * Captures the bitmap passed in here rather than the field; the long press is consumed only
     * while that bitmap is non-null and not recycled.
     */
    private void setupLongClick(final Bitmap bitmap) {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    showSaveDialog(bitmap);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void showSaveDialog(final Bitmap bitmap) {
        // A focusable popup that fills the screen; tapping its own viewContainer area dismisses
        // it, and it is registered with DialogManager after being shown.
        View view = LayoutInflater.from(this).inflate(R.layout.pw_put_image_to_gallery, null);
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);
        view.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        // Anchored to the activity's own viewContainer view, which is a separate view from the one
        // inside the popup that has the same ID.
        popup.showAtLocation((View) findViewById(R.id.viewContainer), Gravity.CENTER, 0, 0);
        DialogManager.getInstance().register(popup);

        Button btnSave =  (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the popup before the save runs, so it does not stay on screen while
                // saveToGallery runs.
                popup.dismiss();
                ActivityUtils.saveToGallery(UserAvatarViewerActivity.this, bitmap);
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    /**
     * Same window-flag toggle as the image pager; onCreate calls it with true only.
     */
    private void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(params);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
