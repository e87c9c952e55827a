/*
 * Gallery that moves by one item per fling: instead of scrolling with the fling's velocity,
 * onFling turns the gesture's direction into a single dpad key press.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SlidePageGallery extends Gallery{

	public SlidePageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlidePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidePageGallery(Context context) {
		super(context);
	}
	
	/**
	 * Compares only the start and end x positions, so a fling with equal x counts as leftward.
	 */
	private boolean isFlingRight(MotionEvent motionEvent1, MotionEvent motionEvent2){
        return motionEvent2.getX() > motionEvent1.getX();
    }
	
	 @Override
     public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
         int keyCode;
         // A finger moving right brings the previous item, so it maps to DPAD_LEFT; returning true
         // consumes the fling so the velocities are never used.
         if(isFlingRight(motionEvent1,motionEvent2)){
             keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
         }else{
             keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
         }
         onKeyDown(keyCode, null);
         return true;
     }
}
