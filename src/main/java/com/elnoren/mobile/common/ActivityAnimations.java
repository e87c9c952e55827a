/*
 * Starts an Activity with a slide-in-from-right animation, unless the calling Activity is already
 * finishing.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.elnoren.mobile.R;

/**
 * 处理界面动画切换的方法类
 */
public class ActivityAnimations {

    /**
     * 带动画的启动Activity
     */
    public static void startActivityWithSlide(Activity context, Intent intent) {
        // Launching from a finishing Activity is skipped; fake_anim is passed as the exit
        // animation of the outgoing screen.
        if (!context.isFinishing()) {
            ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeCustomAnimation(context,
                    R.anim.slide_in_right, R.anim.fake_anim).toBundle());
        }
    }

}
