/*
 * An ImageView that draws a four-petal flower into a square bitmap off the UI thread and then
 * shows it. Each refresh variant settles the pixel size (28dp by default, which the userPetal
 * styleable can override) and calls renderAsync. renderAsync starts a new Thread to run
 * createPetalBitmap and posts the result to a Handler bound to the constructing thread's looper.
 * createPetalBitmap draws the petals one at a time and rotates the canvas a quarter turn about its
 * centre between them. Each petal's image is chosen by its stage and its scale by its fraction.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;

public class ViewSubPetal extends ImageView {

    /**
     * createPetalBitmap always reads exactly four entries from each array; this value only sets
     * the rotation step.
     */
    private static int petalCount = 4;
    /**
     * Created with the view, so it posts to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private int petalSize;

    public ViewSubPetal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 28dp is the default; when attributes are given, index 0 of R.styleable.userPetal, read
        // as a pixel dimension, replaces it.
        petalSize = DensityUtil.dpToPx(getContext(), 28);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.userPetal);
            petalSize = array.getDimensionPixelSize(0, petalSize);
            array.recycle();
        }
    }

    public ViewSubPetal(Context context) {
        this(context, null);
    }

    public ViewSubPetal(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * fractions and stages need at least four entries each, since createPetalBitmap indexes 0 to 3
     * without checks.
     */
    public void refresh(float[] fractions, int[] stages) {
        renderAsync(petalSize, fractions, stages);
    }

    /**
     * Stores the converted size, so later plain refresh calls reuse it.
     */
    public void refreshWithDp(int sizeDp, float[] fractions, int[] stages) {
        petalSize = DensityUtil.dpToPx(getContext(), sizeDp);
        renderAsync(petalSize, fractions, stages);
    }

    /**
     * The value is taken as pixels as-is and, as in refreshWithDp, kept for later refresh calls.
     */
    public void refreshWithPx(int sizeFactor, float[] fractions, int[] stages) {
        petalSize = sizeFactor;
        renderAsync(petalSize, fractions, stages);
    }

    /**
     * Each call spawns its own thread. The bitmap is applied only on the handler's thread, where
     * the view may be changed, and only if it has not been recycled.
     */
    public void renderAsync(final int size, final float[] fractions, final int[] stages) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createPetalBitmap(size, fractions, stages);
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && !bitmap.isRecycled()) {
                                ViewSubPetal.this.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private Bitmap createPetalBitmap(int size, float[] fractions, int[] petalStages) {
        // Petals are drawn into the top-left quadrant before each rotation, so a petal image
        // larger than size / 2 is clipped at the canvas edge.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Bitmap nullPetal = BitmapFactory.decodeResource(getResources(), R.drawable.sub_flower_null);

        //绘制第1瓣花瓣
        int petalDrawableRes = getPetalDrawable(petalStages[0]);
        // Each decode may reuse the previous petal's bitmap, so every petal is drawn onto the
        // canvas before the next decode can overwrite its pixels.
        Bitmap bitmapFirst = decodeReusable(getContext(), petalDrawableRes, null);
        drawPetal(bitmapFirst, fractions[0], canvas, size, nullPetal);

        //绘制第2瓣花瓣
        float degree = 360 / petalCount;
        // 360 / petalCount is integer division, giving 90 here. Rotating about the centre moves
        // the quadrant where drawPetal paints to the next quarter.
        canvas.rotate(degree, size / 2, size / 2);
        petalDrawableRes = getPetalDrawable(petalStages[1]);
        Bitmap bitmapSecond = decodeReusable(getContext(), petalDrawableRes, bitmapFirst);
        drawPetal(bitmapSecond, fractions[1], canvas, size, nullPetal);

        //绘制第3瓣花瓣
        degree = 360 / petalCount;
        canvas.rotate(degree, size / 2, size / 2);
        petalDrawableRes = getPetalDrawable(petalStages[2]);
        Bitmap bitmapThird = decodeReusable(getContext(), petalDrawableRes, bitmapSecond);
        drawPetal(bitmapThird, fractions[2], canvas, size, nullPetal);

        //绘制第4瓣花瓣
        degree = 360 / petalCount;
        canvas.rotate(degree, size / 2, size / 2);
        petalDrawableRes = getPetalDrawable(petalStages[3]);
        Bitmap bitmapFourth = decodeReusable(getContext(), petalDrawableRes, bitmapThird);
        drawPetal(bitmapFourth, fractions[3], canvas, size, nullPetal);
        // The canvas already holds the pixels of the final petal, so its bitmap can be recycled
        // before returning.
        bitmapFourth.recycle();

        return bitmap;
    }

    /**
     * Places the image so its bottom-right corner sits 0.5 px up and left of the centre. A
     * fraction of zero or less draws the unscaled null petal, and a fraction between 0 and 1 draws
     * the petal scaled into a temporary bitmap. A fraction of 1 or more draws it at full size, so
     * fractions above 1 never enlarge it.
     */
    private void drawPetal(Bitmap petal, float fraction, Canvas canvas, int size, Bitmap nullPetal) {
        if (fraction <= 0) {
            canvas.drawBitmap(nullPetal,
                    size / 2.0f - nullPetal.getWidth() - 0.5f,
                    size / 2.0f - nullPetal.getHeight() - 0.5f,
                    null);
        } else if (fraction < 1) {
            Matrix matrix = new Matrix();
            matrix.postScale(fraction, fraction);
            // Skips the petal when scaling would round either side below one pixel, since
            // createBitmap cannot make an empty bitmap: a 40 px petal at 0.01 gives round(0.4) =
            // 0.
            if (Math.round(petal.getWidth() * fraction) < 1 || Math.round(petal.getHeight() * fraction) < 1) return;
            Bitmap scaledPetal = Bitmap.createBitmap(petal, 0, 0, petal.getWidth(), petal.getHeight(), matrix, true);
            canvas.drawBitmap(scaledPetal,
                    size / 2.0f - scaledPetal.getWidth() - 0.5f,
                    size / 2.0f - scaledPetal.getHeight() - 0.5f,
                    null);
            scaledPetal.recycle();
        } else {
            canvas.drawBitmap(petal,
                    size / 2.0f - petal.getWidth() - 0.5f,
                    size / 2.0f - petal.getHeight() - 0.5f,
                    null);
        }
    }

    /**
     * Decodes a drawable in two passes. The first pass, with inJustDecodeBounds, reads only
     * outWidth and outHeight. If canReuseBitmap accepts the given bitmap, it becomes inBitmap and
     * the second pass decodes into it instead of allocating. inMutable keeps the result mutable so
     * it can be offered for reuse in the next call, and inBitmap needs API 11.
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

    /**
     * Accepts a candidate only if it is non-null, not recycled and mutable, the sample size is
     * exactly 1, and its width and height equal the decoded bounds divided by that sample size.
     */
    private static boolean canReuseBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (candidate == null || candidate.isRecycled() || !candidate.isMutable()) return false;
        if (targetOptions.inSampleSize != 1) return false;
        int width = targetOptions.inSampleSize == 0 ? targetOptions.outWidth : targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.inSampleSize == 0 ? targetOptions.outHeight : targetOptions.outHeight / targetOptions.inSampleSize;
        return candidate.getWidth() == width && candidate.getHeight() == height;
    }

    /**
     * Stages 1 to 6 share the first image, and 7, 8 and 9 each have their own. Every other stage,
     * including 0 and negatives, gets the hollow image.
     */
    private int getPetalDrawable(int stage) {
        if (stage <= 6 && stage > 0) {
            return R.drawable.flower_sub_first;
        } else if (stage == 7) {
            return R.drawable.flower_sub_second;
        } else if (stage == 8) {
            return R.drawable.flower_sub_third;
        } else if (stage == 9) {
            return R.drawable.flower_sub_forth;
        } else {
            return R.drawable.flower_sub_hollow;
        }
    }

}
