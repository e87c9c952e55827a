/*
 * Draws an on/off slide switch from one prebuilt bitmap. initSizes converts the dp constants to
 * pixels, lays out the ON half, the OFF half and the slider rectangles, and paints them into the
 * bitmap through getBtnBg. onDraw then copies a shifted window of that bitmap into the left half
 * of the view, shifted by the checked state or by the finger while it is down. onTouchEvent turns
 * taps and drags into a new checked value and reports changes to the listener set by
 * setOnToggleListener.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.util.DisplayUtils;

public class SlipButton extends View{
	private boolean enabled = true; //是否可以触发状态切换
	/**
	 * Set by setChecked(true) and cleared again by the next onDraw.
	 */
	public boolean needsSnap = false; //是否需要自动滑动
	public boolean checked = false;
	private boolean touching = false;
	/**
	 * downX is where the press started; touchX follows the finger and sets the slider offset while
	 * touching.
	 */
	public float downX = 0;
	public float touchX = 0;
	private boolean hasListener = false;
	private boolean moved = false; //move距离超过10像素时变成true
	private OnToggleListener listener;
	private Rect onRect, offRect, slideRect, fullRect, clipRect;
	private Bitmap bitmap;
	private String key;
	
    private int onTextWidthDp = 86;
    private int offTextWidthDp = 36;
    private int slideWidthDp = 60;
    private int slideHeightDp = 26;
    private int widthDp  = 146; //整个button的宽度
    private int textSizeDp = 18; 
    
    private int onTextX; //绘制"OFF"的x坐标
    private int height; //整个button的高度
	private int slideWidth;
	private int slideHeight;
	private int width; //整个button的宽度
	private int textSize; //字体大小
	
	/**
	 * 当滑块释放时，调用这个接口，告诉其状态的改变。
	 */
	public interface OnToggleListener{
		public void onToggle(String key, boolean enabled);
	}
	
	public SlipButton(Context context, AttributeSet attrs){
		super(context, attrs);
		initSizes();
	}
	
	public SlipButton(Context context) {
		super(context);
		initSizes();
	}

	/**
	 * needsSnap and touchX only matter during a touch, because when not touching onDraw derives
	 * the offset from checked alone; no listener is notified here.
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			this.needsSnap = true;
			this.checked = true;
			this.touchX = onRect.width() /2 + 2;
		}else{
			this.needsSnap = false;
			this.checked = false;
			this.touchX = 0;
		}
		invalidate();
	}
	
	public boolean isChecked() {
		return this.checked;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Only the local flag changes; onTouchEvent checks it to ignore input.
		if (enabled) 
			this.enabled = true;
		else
			this.enabled = false;
	}
	
	private void initSizes() {
		onTextX = DisplayUtils.dpToPx(getContext(), (float) onTextWidthDp);
		height = DisplayUtils.dpToPx(getContext(), (float) offTextWidthDp);
		slideWidth = DisplayUtils.dpToPx(getContext(), (float) slideWidthDp);
		slideHeight = DisplayUtils.dpToPx(getContext(), (float) slideHeightDp);
		width = DisplayUtils.dpToPx(getContext(), (float) widthDp);
		textSize = DisplayUtils.spToPx(getContext(), textSizeDp);
		
        onRect = new Rect(0, 0, width/2, height);
        // The slider rectangle spans slideWidth to slideWidth + slideHeight horizontally.
        slideRect = new Rect(slideWidth, 0, slideWidth + slideHeight, height);
        offRect = new Rect(width / 2, 0, width, height);
        // fullRect sets the width of the window copied each frame, from slideWidth to the bitmap's
        // right edge.
        fullRect = new Rect(slideWidth, 0, width, height);
        // The whole background is rendered once here, and later draws only copy parts of it.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getBtnBg();
        clipRect = new Rect();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (needsSnap) {
            this.touchX = onRect.width() /2 + 2;
            needsSnap = false;
		}
		// At density 1: onRect is 0..73, slideRect 60..86, offRect 73..146, fullRect 60..146, and
		// dx is clamped to 0..60. dx 0 copies bitmap 60..146 (slider, then OFF) and dx 60 copies
		// 0..86 (ON, then slider). Checked gives offRect.left 73, which is clamped to 60.
		float dx = 0;
		if (touching) {
            if (touchX >= onRect.width()) {
                dx = onRect.width() - slideRect.width() / 2;
            }else {
                // Centers the slider under the finger: at density 1, touchX 40 gives dx 40 - 13 =
                // 27.
                dx = touchX - slideRect.width() / 2;
            }
		}else {
            if (checked) {
                dx = offRect.left;
            }else {
                dx = onRect.left;
            }
		}
		if (dx < 0) {
		    dx = 0;
        }else if(dx > onRect.width() - slideRect.width() / 2) {
            dx = onRect.width() - slideRect.width() / 2;
        }
		
		// The source window, 86 wide at density 1, is scaled into the 73-wide onRect, so only the
		// left half of the view is painted.
		clipRect.set(fullRect.left - (int)dx, 0, fullRect.right - (int)dx, fullRect.bottom);
		canvas.drawBitmap(bitmap, clipRect, onRect, null);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// super runs first so the base View sees every event, even while this button is disabled.
		super.onTouchEvent(event);
        if (!enabled) {
        	return false;
        }
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press outside the left half is rejected; returning false on ACTION_DOWN means the
            // rest of that gesture is not delivered here.
            if (event.getX() > onRect.width() || event.getY() > onRect.height())
            	return false;
            touching = true;
            // The start point is the touch x, so movement is measured from where the finger went
            // down.
            downX = event.getX();
            touchX = downX;
            moved = false;
            break;
        case MotionEvent.ACTION_MOVE:
            touchX = event.getX();
            // Once the finger strays more than 10 px from downX, moved stays true for the rest of
            // the gesture, even if the finger comes back.
            if (Math.abs(touchX - downX) > 10) {
            	moved = true;
            }
            break;
        case MotionEvent.ACTION_UP: 
        	touching = false;
        	boolean lastChecked = checked;
        	
        	// A tap flips the state. A drag is decided by where it ended: x at or beyond half of
        	// onRect (36 px when onRect is 73 wide) turns it on.
        	if (!moved) {
                checked = !checked;
			}else {
	            if (event.getX() >= (onRect.width() / 2)) {
	                checked = true;
	            } else {
	                checked = false;
	            }
	        }
            
            // Only real changes are reported, together with the key passed to setOnToggleListener.
            if (hasListener && (lastChecked != checked)){
            	listener.onToggle(key, checked);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        	// Cancel keeps the previous checked value, and the slider returns to its resting
        	// position on the next draw.
        	touching = false;
        	break;
        default:
        	break;
        }
        
        // Every handled event redraws, so the slider tracks the finger.
        invalidate();
        return true;
	}
	
	/**
	 * 设置回调函数
	 */
	public void setOnToggleListener(String key, OnToggleListener listener){
		this.key = key;
		this.hasListener = true;
		this.listener = listener;
	}
	
	
	/**
	 * Paints into the bitmap in order: the ON background over the left half, the ON text, the OFF
	 * background over the right half, the OFF text at onTextX, and the slider last so it sits on
	 * top.
	 */
	private void getBtnBg() {
		//初始化canvas以及相关画笔
	    Canvas canvas = new Canvas(bitmap);
	    Paint mPaint = new Paint();
	    mPaint.setARGB(255, 0, 160, 222);
	    
	    //画on的背景色
	    canvas.drawRect(onRect, mPaint);
	    
	    //设置文字的样式
	    TextPaint textPaint = new TextPaint();
	    textPaint.setTextSize(textSize);
	    textPaint.setAntiAlias(true);
	    textPaint.setFakeBoldText(true);
	    textPaint.measureText("H");
	    textPaint.setShadowLayer(2f, 2f, 2f, 0x404040);
	    textPaint.setColor(Color.WHITE);
	    
	    //获取文字的高度
	    Rect bounds = new Rect();
	    StaticLayout layout = new StaticLayout("ON", textPaint, slideWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
	    layout.getLineBounds(0, bounds);
	    
	    //为了让文字居中,所以需要translate
	    //画on的文字
	    canvas.save();
		int translate = (height - bounds.height()) / 2; 
	    canvas.translate(0, translate);
	    layout.draw(canvas);	
	    canvas.restore();
	    
	    //画off的背景色
	    mPaint.setARGB(255, 180, 180, 180);
	    canvas.drawRect(offRect, mPaint);
	    
	    //画off的文字
	    layout = new StaticLayout("OFF", textPaint, slideWidth, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
	    layout.getLineBounds(0, bounds);
	    canvas.save();
	    translate = (height - bounds.height()) / 2; 
	    canvas.translate(onTextX, translate);
	    layout.draw(canvas);
	    canvas.restore();
	    
	    //画滑块
	    mPaint.setARGB(255, 222, 222, 222);
	    canvas.drawRect(slideRect, mPaint);
	}
	
}
