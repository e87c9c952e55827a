/*
 * Shows an image chat message as a thumbnail. With a readable local file, bindMessage sizes the
 * ImageView through scaleToFit, loads the file with Glide at that size, and opens the message in
 * the hosting ChattingActivity on click. Without one but with a thumbnail URL, it shows the
 * placeholder, marks the message in progress and asks the Hyphenate chat manager to download the
 * thumbnail. The loaded bitmap is shown only if the view's tag equals the file path when Glide
 * delivers it, so that tag must be set by then. resetView returns the view to a square placeholder
 * with no listener or tag.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.note.sync.VideoPlaybackManager;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.ImageUtils;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ImageMessageView extends RelativeLayout {

    public ImageView imageView;
    public View coverView;
    private int thumbnailSize = 0; // 图片缩略图最大高度 或 宽度
    private int thumbnailShortSize = 0; // 图片缩略图最短边 高度 或 宽度

    private VideoPlaybackManager noteHelper;

    private ChattingActivity chattingActivity;

    public ImageMessageView(Context context) {
        super(context);
    }

    public ImageMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        noteHelper = new VideoPlaybackManager(getContext());
        // chattingActivity stays null for any other context, and then a click on the thumbnail
        // does nothing.
        if (getContext() instanceof ChattingActivity) {
            chattingActivity = ((ChattingActivity) getContext());
        }
        // 150dp bounds the long side of every thumbnail, and 84dp is the short side used only for
        // very elongated images.
        thumbnailSize = DisplayUtils.dp2px(getContext(), 150);
        thumbnailShortSize = DisplayUtils.dp2px(getContext(), 84);

        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.iv_image_message);
        coverView = findViewById(R.id.iv_cover);
    }

    /**
     * resetView clears the click listener and tag and restores the square placeholder, so a reused
     * view shows nothing of the previous message. It always returns true.
     */
    public boolean resetView() {
        setOnClickListener(null);
        setTag(null);
        ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
        vlp.width = thumbnailSize;
        vlp.height = thumbnailSize;
        imageView.setLayoutParams(vlp);
        imageView.setImageResource(R.drawable.dynamic_place_holder);
        return true;
    }

    public boolean bindMessage(final EMMessage message, String msgThumbUrl, final String filePath) {
        coverView.setVisibility(View.VISIBLE);
        // Starting from a square size means a view bound without a local file does not keep the
        // previous message's dimensions.
        ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
        vlp.width = thumbnailSize;
        vlp.height = thumbnailSize;
        imageView.setLayoutParams(vlp);

        final File imageFile = new File(filePath);
        if (!TextUtils.isEmpty(filePath)
                && imageFile.isFile()) {
            // 根据图片尺寸调整imageView大小
            int[] imageInfo = ImageUtils.getImageSize(filePath);
            // Index 0 of the size array is treated as the width and index 1 as the height.
            Point targetSize = scaleToFit(new Point(imageInfo[0], imageInfo[1]));
            vlp.width = targetSize.x;
            vlp.height = targetSize.y;
            imageView.setLayoutParams(vlp);

            // RESOURCE caches the decoded, resized result on disk, and override makes Glide decode
            // at exactly the size given to the ImageView.
            RequestOptions requestOptions = RequestOptions
                    .diskCacheStrategyOf(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.drawable.dynamic_place_holder)
                    .error(R.drawable.ic_default_chat_image)
                    .override(targetSize.x, targetSize.y)
                    .optionalFitCenter();

            Glide
                    .with(getContext())
                    .applyDefaultRequestOptions(requestOptions)
                    .asBitmap()
                    .load(imageFile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap localImageBitmap, Transition<? super Bitmap> glideAnimation) {
                            // 相关Activity或Fragment已经finish时，无需显示图片
                            if (ActivityUtils.isFinishing(getContext())) {
                                return;
                            }

                            // The tag check drops bitmaps that arrive after the view was rebound
                            // to another path. In that case the tag is cleared instead.
                            if (imageView != null
                                    && localImageBitmap != null
                                    && !localImageBitmap.isRecycled()
                                    && filePath.equals(getTag())) {
                                imageView.setImageBitmap(localImageBitmap);
                            } else {
                                setTag(null);
                            }
                        }
                    });

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chattingActivity != null) {
                        chattingActivity.openImageMessage(message);
                    }
                }
            });

        } else {
            // 从服务器下载缩略图，只显示占位图即可
            if (!TextUtils.isEmpty(msgThumbUrl)) {
                // resetView also removes any click listener, so a message with no local file is
                // not clickable.
                resetView();
                setTag(null);

                // Marking the message INPROGRESS before requesting means a rebind during the
                // download skips starting a second one.
                if (message.status() != EMMessage.Status.INPROGRESS) {
                    message.setStatus(EMMessage.Status.INPROGRESS);
                    EMClient.getInstance().chatManager().downloadThumbnail(message);

                }
            }
        }
        return true;
    }

    /**
     * Maps image pixels to a thumbnail size in px using integer math. For 1000x3000, 1000*23 <
     * 10*3000, so the image counts as tall and gets 84dp by 150dp. For 600x900, 13800 is not below
     * 9000, so the height becomes 150dp and the width 600*150dp/900, i.e. two thirds of it. A
     * square image takes the landscape branch and becomes 150dp by 150dp.
     */
    private Point scaleToFit(final Point imageSize) {
        Point targetSize = new Point(imageSize);
        if (imageSize.x < imageSize.y) { // 图片的高度大于宽度（即竖图）
            if (imageSize.x * 23 < 10 * imageSize.y) { // 竖排长图情况
                targetSize.x = thumbnailShortSize;
                targetSize.y = thumbnailSize;
            } else { // 竖图，以高度参照调整尺寸
                targetSize.y = thumbnailSize;
                targetSize.x = imageSize.x * targetSize.y / imageSize.y;
            }
        } else {
            if (imageSize.y * 23 < 10 * imageSize.x) { // 横排长图情况
                targetSize.y = thumbnailShortSize;
                targetSize.x = thumbnailSize;
            } else { // 横图，以宽度参照调整尺寸
                targetSize.x = thumbnailSize;
                targetSize.y = imageSize.y * targetSize.x / imageSize.x;
            }
        }
        return targetSize;
    }

    /**
     * 将文件尺寸转换为带M的尺寸
     *
     * @param size 文件尺寸
     * @return 带M的尺寸
     */
    protected String formatSize(long size) {
        // Uses binary megabytes with one decimal, e.g. 1572864 bytes gives "1.5M".
        DecimalFormat df = new DecimalFormat("0.0");
        double st = (double) size / (1024d * 1024d);
        return df.format(st) + "M";
    }

    /**
     * 格式化毫秒为具体时间
     *
     * @param duration 毫秒
     * @return 具体时间
     */
    private String formatDuration(long duration) {
        // Formatting in GMT keeps the device time zone from shifting the value. 95000 ms gives
        // "01:35", and minutes wrap at an hour, so 3700000 ms gives "01:40".
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(new Date(duration));
    }
}
