/*
 * Builds translate animations whose offsets are fractions of the animated view's own size, each
 * lasting 800 ms. The named helpers are presets that slide a view fully in from one edge or out to
 * one edge. For example, slideOutToBottom moves the Y offset from 0 to 1.0, which is down by one
 * full view height.
 */
package com.gartetor.scholarship.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationFactory {
	
	public static Animation createTranslateAnimation( float fromXDelta, float toXDelta, float fromYDelta,float toYDelta ) {
		// RELATIVE_TO_SELF on all four values means 1.0 equals the view's own width or height, not
		// the parent's size or a pixel count.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF
				, toXDelta,Animation.RELATIVE_TO_SELF, fromYDelta,Animation.RELATIVE_TO_SELF, toYDelta);
		anim.setDuration(800);
		return anim;
	}
	
	public static Animation slideOutToBottom() {
		return createTranslateAnimation(0.0f, 0.0f, 0.0f, 1.0f);
	}
	
	public static Animation slideInFromTop() {
		return createTranslateAnimation(0.0f, 0.0f, -1.0f, 0.0f);
	}
	
	public static Animation slideOutToTop() {
		return createTranslateAnimation(0.0f, 0.0f, 0.0f, -1.0f);
	}
	
	public static Animation slideInFromTopAlt() {
		return createTranslateAnimation(0.0f, 0.0f, -1.0f, 0.0f);
	}
	
	public static Animation slideInFromLeft() {
		return createTranslateAnimation(-1.f, 0.0f, 0.0f, 0.0f);
	}
	
	public static Animation slideInFromRight() {
		return createTranslateAnimation(1.0f, 0.0f, 0.0f, 0.0f);
	}
	
	public static Animation slideOutToLeft() {
		return createTranslateAnimation(0.0f, -1.0f, 0.0f, 0.0f);
	}
	
	public static Animation slideOutToRight() {
		return createTranslateAnimation(0.0f, 1.0f, 0.0f, 0.0f);
	}
}
