/*
 * Shows a horizontal row of eight small dot images and animates them as a wave. startAnimation
 * runs the scale animation on each dot, staggered by 125 ms, then a Timer repeats the wave every
 * second. stopAnimation cancels the timer and clears the animations. The timer field is the shared
 * state that the attach and detach hooks check to resume or cancel the loop.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.core.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CirceScaleView extends LinearLayout {

    private static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

    private LinearLayout dotContainer;
    private Timer timer;
    private TimerTask timerTask;

    public CirceScaleView(Context context) {
        this(context, null);
    }

    public CirceScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        dotContainer = new LinearLayout(getContext());
        dotContainer.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        dotContainer.setOrientation(HORIZONTAL);
        addView(dotContainer);
		
        // animateDots and stopAnimation only act when exactly 8 cells exist, so changing this
        // count needs the same change there.
        int numberOfDots = 8;
        for (int i = 0; i < numberOfDots; i++) {
			
            LinearLayout group = new LinearLayout(getContext());
            // Each cell gets an equal weight, so the row splits into eight equal cells with one
            // centred dot each.
            LayoutParams params = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            params.weight = 1;
            group.setLayoutParams(params);
            group.setGravity(Gravity.CENTER);

            ImageView image = new ImageView(getContext());
            // The size is given in raw pixels, not density-scaled units.
            image.setLayoutParams(new LayoutParams(2, 2));
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(ResourceUtil.getResourceId(getContext(), "drawable", "circe"));

            group.addView(image);

            dotContainer.addView(group, i);
        }
    }

    private void animateDotDelayed(final ImageView dot, long delay) {
        final Animation animation = AnimationUtils.loadAnimation(getContext(), ResourceUtil.getResourceId(getContext(), "anim", "scale_centern"));
        // Keeps each dot at the animation's end state until the next wave or clearAnimation resets
        // it.
        animation.setFillAfter(true);
        // postDelayed runs the start on the view's UI thread, which matters because the Timer
        // calls animateDots from its own thread.
        dot.postDelayed(new Runnable() {
            @Override
            public void run() {
                dot.startAnimation(animation);
            }
        }, delay);
    }

    private void animateDots() {
        int count = dotContainer.getChildCount();
        if (count == 8) {
            for (int i = 0; i < 8; i++) {
                LinearLayout group = (LinearLayout) dotContainer.getChildAt(i);
                ImageView image = (ImageView) group.getChildAt(0);
                // The delays run 0, 125, … 875 ms, so one wave starts within the 1000 ms timer
                // period.
                animateDotDelayed(image, 125 * i);
            }
        }
    }

    public void stopAnimation() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        int count = dotContainer.getChildCount();
        if (count == 8) {
            for (int i = 0; i < 8; i++) {
                LinearLayout group = (LinearLayout) dotContainer.getChildAt(i);
                ImageView image = (ImageView) group.getChildAt(0);
                image.clearAnimation();
            }
        }
    }

    public void startAnimation() {
        animateDots();
        // Each call cancels any previous Timer before creating a new one.
        if (timer != null)
            timer.cancel();
        // A cancelled Timer cannot schedule again, so each start needs a fresh one.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                animateDots();
            }
        };
        // Together with the direct call above, waves begin at 0, 1000, 2000 ms and so on.
        timer.schedule(timerTask, 1000, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer != null)
            startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer is cancelled but left non-null, so onAttachedToWindow sees it and restarts the
        // loop when the view is attached again.
        if (timer != null)
            timer.cancel();
    }
}
