/*
 * Renders a flower the same way as the sub petal view, but with five petals 72 degrees apart, a
 * default size of 24dp and a small filled dot at the centre. Rendering runs on an executor shared
 * by every instance. renderGeneration, incremented on each renderAsync call, lets only the newest
 * request's bitmap reach setImageBitmap. An empty petal is the null-petal image shrunk by
 * petalScale, and every petal sits petalOffset pixels up and left of the centre. An
 * OutOfMemoryError during rendering leaves the current image in place.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ChatExecutors;

import java.util.concurrent.Executor;

public class ViewUserPetal extends ImageView {

    /**
     * One executor serves every instance of the class.
     */
    private static Executor executor = ChatExecutors.newExecutor(3, 3, 5);
    /**
     * Gap in pixels between each petal's bottom-right corner and the centre.
     */
    private float petalOffset = 0.8f;
    private Handler handler = new Handler();
    /**
     * Scale applied to the null-petal image for empty petals: a 100 px image is drawn at 26 px.
     */
    private float petalScale = 0.26f;
    private int petalSize;
    /**
     * Number of the latest render request; each posted runnable compares its own number against
     * it.
     */
    private int renderGeneration;

    public ViewUserPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 24dp is the default; index 0 of R.styleable.userPetal overrides it when attributes are
        // given.
        petalSize = DensityUtil.dpToPx(getContext(), 24);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.userPetal);
            petalSize = array.getDimensionPixelSize(0, petalSize);
            array.recycle();
        }
    }

    public ViewUserPetal(Context context) {
        this(context, null);
    }

    public ViewUserPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * fractions and stages need at least five entries each, since createPetalBitmap indexes 0 to
     * 4.
     */
    public void refresh(float[] fractions, int[] stages) {
        renderAsync(petalSize, fractions, stages);
    }

    public void refreshWithDp(int sizeDp, float[] fractions, int[] stages) {
        petalSize = DensityUtil.dpToPx(getContext(), sizeDp);
        renderAsync(petalSize, fractions, stages);
    }

    public void refreshWithPx(int sizeFactor, float[] fractions, int[] stages) {
        petalSize = sizeFactor;
        renderAsync(petalSize, fractions, stages);
    }

    public void renderAsync(final int size, final float[] fractions, final int[] stages) {
        // Example: refresh A gets generation 1 and refresh B gets generation 2. If A's bitmap
        // arrives after B's, 1 differs from 2 and A's bitmap is dropped, so an older render never
        // replaces a newer one.
        final int generation = ++renderGeneration;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = createPetalBitmap(size, fractions, stages);
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null && !bitmap.isRecycled() && generation == renderGeneration) {
                                    ViewUserPetal.this.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (OutOfMemoryError e) {
                    // Nothing is posted after an out-of-memory failure and a collection is
                    // requested, so the view keeps its previous image.
                    System.gc();
                }
            }
        });
    }

    private Bitmap createPetalBitmap(int size, float[] fractions, int[] petalStages) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Bitmap nullPetal = BitmapFactory.decodeResource(getResources(), R.drawable.user_flower_null);

        //绘制第1瓣花瓣
        int petalDrawableRes = getPetalDrawable(petalStages[0]);
        // As in the sub view, each petal is drawn before the next decode, which may write into
        // that petal's bitmap.
        Bitmap bitmapFirst = decodeReusable(getContext(), petalDrawableRes, null);
        drawPetal(bitmapFirst, fractions[0], canvas, size, nullPetal);

        //绘制第2瓣花瓣
        float degree = 360 / 5;
        // 360 / 5 is integer division, exactly 72 degrees, so the five petals complete the circle.
        canvas.rotate(degree, size / 2, size / 2);
        petalDrawableRes = getPetalDrawable(petalStages[1]);
        Bitmap bitmapSecond = decodeReusable(getContext(), petalDrawableRes, bitmapFirst);
        drawPetal(bitmapSecond, fractions[1], canvas, size, nullPetal);

        //绘制第3瓣花瓣
        degree = 360 / 5;
        canvas.rotate(degree, size / 2, size / 2);
        petalDrawableRes = getPetalDrawable(petalStages[2]);
        Bitmap bitmapThird = decodeReusable(getContext(), petalDrawableRes, bitmapSecond);
        drawPetal(bitmapThird, fractions[2], canvas, size, nullPetal);

        //绘制第4瓣花瓣
        degree = 360 / 5;
        canvas.rotate(degree, size / 2, size / 2);
        petalDrawableRes = getPetalDrawable(petalStages[3]);
        Bitmap bitmapFourth = decodeReusable(getContext(), petalDrawableRes, bitmapThird);
        drawPetal(bitmapFourth, fractions[3], canvas, size, nullPetal);

        //绘制第5瓣花瓣
        degree = 360 / 5;
        canvas.rotate(degree, size / 2, size / 2);
        petalDrawableRes = getPetalDrawable(petalStages[4]);
        Bitmap bitmapFifth = decodeReusable(getContext(), petalDrawableRes, bitmapFourth);
        drawPetal(bitmapFifth, fractions[4], canvas, size, nullPetal);

        //绘制花心
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        // This later setStyle replaces STROKE, so the centre dot is filled; it is drawn with a
        // radius of 2 px.
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(Color.parseColor("#B11B1B"));
        canvas.drawCircle(size / 2.0f, size / 2.0f, 2, p);

        // After all drawing, the last decoded petal and the null-petal image are recycled; the
        // returned bitmap keeps its own pixels.
        bitmapFifth.recycle();
        nullPetal.recycle();
        return bitmap;
    }

    /**
     * Uses the same three fraction cases as the sub view but with petalOffset as the gap. An empty
     * petal draws the null image scaled by petalScale into a temporary bitmap that is recycled
     * after drawing.
     */
    private void drawPetal(Bitmap petal, float fraction, Canvas canvas, int size, Bitmap nullPetal) {
        if (fraction <= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(petalScale, petalScale);
            Bitmap scaledNullPetal = Bitmap.createBitmap(nullPetal, 0, 0, nullPetal.getWidth(), nullPetal.getHeight(), matrix, true);
            canvas.drawBitmap(scaledNullPetal,
                    size / 2.0f - scaledNullPetal.getWidth() - petalOffset,
                    size / 2.0f - scaledNullPetal.getHeight() - petalOffset,
                    null);
            scaledNullPetal.recycle();
        } else if (fraction < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(fraction, fraction);
            // Skips the petal when either scaled side would round below one pixel, because
            // createBitmap cannot make an empty bitmap.
            if (Math.round(petal.getWidth() * fraction) < 1 || Math.round(petal.getHeight() * fraction) < 1) return;
            Bitmap scaledPetal = Bitmap.createBitmap(petal, 0, 0, petal.getWidth(), petal.getHeight(), matrix, true);
            canvas.drawBitmap(scaledPetal,
                    size / 2.0f - scaledPetal.getWidth() - petalOffset,
                    size / 2.0f - scaledPetal.getHeight() - petalOffset,
                    null);
            scaledPetal.recycle();
        } else {
            canvas.drawBitmap(petal,
                    size / 2.0f - petal.getWidth() - petalOffset,
                    size / 2.0f - petal.getHeight() - petalOffset,
                    null);
        }
    }

    /**
     * Uses the same two-pass decode with optional bitmap reuse as ViewSubPetal.decodeReusable; the
     * bounds pass lets canReuseBitmap compare sizes before any pixels are allocated.
     */
    public static Bitmap decodeReusable(Context context, int res, Bitmap bitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), res, options);
        if (Build.VERSION.SDK_INT >= 11 && canReuseBitmap(bitmap, options)) {
            options.inBitmap = bitmap;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(context.getResources(), res, options);
    }

    private static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (candidate == null || candidate.isRecycled() || !candidate.isMutable()) return false;
        if (targetOptions.inSampleSize != 1) return false;
        int width = targetOptions.inSampleSize == 0 ? targetOptions.outWidth : targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.inSampleSize == 0 ? targetOptions.outHeight : targetOptions.outHeight / targetOptions.inSampleSize;
        return candidate.getWidth() == width && candidate.getHeight() == height;
    }

    /**
     * Stages 1 to 6, 7, 8 and 9 map to four images. Any other stage gets the null image, which is
     * scaled by the fraction rather than by petalScale when the fraction is positive.
     */
    private int getPetalDrawable(int stage) {
        if (stage <= 6 && stage > 0) {
            return R.drawable.user_flower_first;
        } else if (stage == 7) {
            return R.drawable.user_flower_second;
        } else if (stage == 8) {
            return R.drawable.user_flower_third;
        } else if (stage == 9) {
            return R.drawable.user_flower_forth;
        } else {
            return R.drawable.user_flower_null;
        }
    }

}
