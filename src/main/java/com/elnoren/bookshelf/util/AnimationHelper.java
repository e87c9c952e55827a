/*
 * Builds view animations for slide and rotate transitions in two ways. The methods without
 * parameters construct translate animations in code. Each lasts 400 ms, uses an accelerating curve
 * and measures its offsets in multiples of the parent's size. The Context methods look up an anim
 * resource by name at run time and pass it through loadAnimation, which fixes the start time and
 * can attach a callback for the end of the animation. Each one-argument Context method delegates
 * to its two-argument form with a null action, so no listener is set.
 */
package com.elnoren.bookshelf.util;

import android.content.Context;
import android.os.SystemClock;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.elnoren.core.ResourceUtil;

public class AnimationHelper {
	/**
	 * Duration in milliseconds shared by all eight code-built animations; the resource-loaded
	 * animations never have their duration set here.
	 */
	private static final int ANIMATION_DURATION = 400;
	
	public static Animation slideInFromRight() {
		// The arguments are fromX, toX, fromY and toY, each relative to the parent. X goes from
		// 1.0, a full parent width to the right, to 0.0, the view's laid-out place, so the view
		// enters from the right edge.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}
	
	public static Animation slideOutToLeft() {
		// Mirrors the entry above with X running from 0.0 to -1.0, which moves the view one parent
		// width to the left until it is outside the parent.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}

	public static Animation slideInFromLeft() {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}
	
	public static Animation slideOutToRight() {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}
	
	public static Animation slideInFromBottom() {
		// Only Y changes here: 1.0 starts the view one parent height below its place, so it rises
		// into position.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}
	
	public static Animation slideOutToTop() {
		// Y runs from 0.0 to -1.0, which lifts the view one parent height upward and out past the
		// parent's top.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}
	
	public static Animation slideInFromTop() {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}
	
	public static Animation slideOutToBottom() {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		anim.setDuration(ANIMATION_DURATION);
		anim.setInterpolator(new AccelerateInterpolator());
		
		return anim;
	}
	
	/**
	 * Every Context-based method ends here. It loads the anim resource and pins its start time to
	 * the current uptime rather than the first drawn frame. When action is not null, it also runs
	 * action once the animation ends. Without an action the animation gets no listener at all.
	 */
	private static Animation loadAnimation(Context context, int animationId, final Runnable action) {
		Animation anim = AnimationUtils.loadAnimation(context, animationId);
		anim.setStartTime(SystemClock.uptimeMillis());
		
		if(null != action) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Start and repeat events are ignored, so action runs only when the end
					// callback fires and not at the start of each pass.
					action.run();
				}
			});
		}
		
		return anim;
	}

	public static Animation slideInTop(Context context, final Runnable action) {
		// The resource is found by its name under the anim type, so the XML file must keep exactly
		// this name; the compiler does not check it.
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_in_top"), action);
	}
	
	public static Animation slideInTop(Context context) {
		return slideInTop(context, null);
	}
	
	public static Animation slideOutTop(Context context, final Runnable action) {
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_out_top"), action);
	}
	
	public static Animation slideOutTop(Context context) {
		return slideOutTop(context, null);
	}
	
	public static Animation slideInBottom(Context context, final Runnable action) {
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_in_bottom"), action);
	}
	
	public static Animation slideInBottom(Context context) {
		return slideInBottom(context, null);
	}
	
	public static Animation slideOutBottom(Context context, final Runnable action) {
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_out_bottom"), action);
	}
	
	public static Animation slideOutBottom(Context context) {
		return slideOutBottom(context, null);
	}
	
	public static Animation slideInLeft(Context context, final Runnable action) {
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_in_left"), action);
	}
	
	public static Animation slideInLeft(Context context) {
		return slideInLeft(context, null);
	}
	
	public static Animation slideOutLeft(Context context, final Runnable action) {
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_out_left"), action);
	}
	
	public static Animation slideOutLeft(Context context) {
		return slideOutLeft(context, null);
	}
	
	public static Animation slideInRight(Context context, final Runnable action) {
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_in_right"), action);
	}
	
	public static Animation slideInRight(Context context) {
		return slideInRight(context, null);
	}
	
	public static Animation slideOutRight(Context context, final Runnable action) {
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "slide_out_right"), action);
	}
	
	public static Animation slideOutRight(Context context) {
		return slideOutRight(context, null);
	}
	
	public static Animation rotate(Context context, final Runnable action) {
		// Same lookup pattern with the rotate resource. Whether it repeats depends on that
		// resource, and action runs only if the end callback fires.
		return loadAnimation(context, ResourceUtil.getResourceId(context, "anim", "rotate"), action);
	}
	
	public static Animation rotate(Context context) {
		return rotate(context, null);
	}
}
