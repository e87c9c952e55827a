/*
 * Draws a circular progress overlay on top of a video cover image. Progress comes from one of two
 * sources. One is a VideoManager.VideoInfo, which gives progress against total size. The other is
 * a manual progress and duration pair set through setProgress. Setting one source clears the
 * other. The view listens to VideoManager only while it is attached to a window. Each callback
 * redraws the view only when it refers to the VideoInfo this view holds.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.mobile.chat.manager.VideoManager;
import com.elnoren.mobile.group.Attachment;
import com.gartetor.util.DisplayUtils;

@SuppressLint("AppCompatCustomView")
public class AutoVideoCoverView extends ImageView implements VideoManager.VideoListener {

    /**
     * ringPaint draws the white 1 dp outline. progressPaint fills the finished wedge in
     * translucent white, and shadePaint darkens the rest of the disc.
     */
    private Paint ringPaint;
    private Paint progressPaint;
    private Paint shadePaint;

    private VideoManager.VideoInfo videoInfo;

    private long progress;
    private long duration;

    public AutoVideoCoverView(Context context) {
        this(context, null);
    }

    public AutoVideoCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        setWillNotDraw(false);

        ringPaint = new Paint();
        ringPaint.setColor(0xffffffff);
        ringPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
        ringPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(0xbfffffff);

        shadePaint = new Paint();
        shadePaint.setColor(0x23000000);
    }

    /**
     * The image is always drawn. The overlay is skipped when there is no progress to show:
     * progress is negative or equal to the size, or the manual duration is not positive. When size
     * and progress are both 0, the equality check returns before any division by zero.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int progressArc = 0;
        if (videoInfo != null) {
            if (videoInfo.getProgress() < 0 || videoInfo.getProgress() == videoInfo.getSize()) {
                return;
            }
            // The arc in degrees is progress over total times 360. For example, progress 250 of
            // size 1000 gives 90 degrees.
            progressArc = (int) (videoInfo.getProgress() * 360 / videoInfo.getSize());
        } else {
            if (duration <= 0) {
                return;
            }
            progressArc = (int) (progress * 360 / duration);
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                DisplayUtils.dpToPx(getContext(), 18), ringPaint);

        int radius = DisplayUtils.dpToPx(getContext(), 16);
        RectF rectF = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius,
                getWidth() / 2 + radius, getHeight() / 2 + radius);
        // The sweep starts at 270 degrees, which is 12 o'clock. A 90 degree arc fills from 12 to 3
        // o'clock in white, and the shade covers the remaining 270 degrees back to 12.
        if (progressArc > 0) {
            canvas.drawArc(rectF, 270, progressArc, true, progressPaint);
        }
        canvas.drawArc(rectF, 270 + progressArc, 360 - progressArc, true, shadePaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        VideoManager.getInstance(getContext()).addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VideoManager.getInstance(getContext()).removeListener(this);
    }

    public VideoManager.VideoInfo getVideoInfo() {
        return videoInfo;
    }

    /**
     * Manual mode: dropping videoInfo makes onDraw use this pair. For example, 30 of 120 gives a
     * 90 degree arc.
     */
    public void setProgress(long progress, long duration) {
        videoInfo = null;
        this.progress = progress;
        this.duration = duration;
        invalidate();
    }

    /**
     * Resets the manual pair. With a null info, onDraw then finds duration 0 and draws no overlay.
     * The cover bitmap is replaced only when the info carries one.
     */
    public void setVideoInfo(VideoManager.VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        this.progress = 0;
        this.duration = 0;
        if (videoInfo != null && videoInfo.getBitmap() != null) {
            setImageBitmap(videoInfo.getBitmap());
        }
    }

    @Override
    public void onAttachmentChanged(VideoManager.VideoInfo videoInfo, Attachment attachment) {
        if (videoInfo == this.videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onVideoStarted(VideoManager.VideoInfo videoInfo) {
        if (videoInfo == this.videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onVideoStopped(VideoManager.VideoInfo videoInfo) {
        if (videoInfo == this.videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onVideoStateChanged(VideoManager.VideoInfo videoInfo, String source) {
        if (videoInfo == this.videoInfo) {
            invalidate();
        }
    }
}
