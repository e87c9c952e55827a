package com.elnoren.mobile.widget;

import android.view.animation.Animation;

/**
 * Animation listener for callers that care about the start and end only.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
