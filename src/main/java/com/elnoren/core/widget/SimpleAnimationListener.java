package com.elnoren.core.widget;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener that does nothing; subclasses override the callbacks they need.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
