/*
 * Draws a grey filled circle with a ring whose size follows a volume level, plus a fading halo
 * that expands and restarts. Everything is centred horizontally at a fixed offset above the bottom
 * of the visible window. Two background threads, each started once by startPulse or setLevel, post
 * a message about every 5 ms to the handler created with the view. That handler advances radius,
 * currentLevel and alpha, then invalidates. While receding is set, both threads post recede ticks
 * instead, shrinking the halo and the level until the end listener fires.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * 动画向外扩散,消失于透明
 */
public class HeartBeatShapeView1 extends View {
	
	private static final String TAG = HeartBeatShapeView1.class.getSimpleName();
	
	private static final int MSG_LEVEL = 0;
	private static final int MSG_PULSE = 1;
	private static final int MSG_RECEDE = 2;
	
	private Handler animHandler = new Handler(){
		public void handleMessage(Message msg){
			int count = 3;
			switch(msg.what){
			case MSG_PULSE:
				// Layout is recomputed only on pulse ticks, so positions and baseRadius stay zero
				// until the first pulse.
				updateLayout();
				if(radius > 300){
					radius = baseRadius;
					pulsing = false;
				}
				// Each pulse tick grows the halo by one pixel. Past 300 it restarts from
				// baseRadius and the inner ring is switched off.
				radius ++;
				// Alpha fades linearly to zero at 300. For example, radius 150 gives 255*150/300 =
				// 127.
				alpha = (int)(255 * (300 - radius) / 300);
				invalidate();
				break;
			case MSG_LEVEL:
				// currentLevel steps by one toward level only while it lies more than count (3)
				// away, so small changes do not jitter. With level 20, currentLevel 10 becomes 11,
				// but currentLevel 18 stays.
				if(currentLevel < level-count){
					currentLevel++;
				}else if(currentLevel > level+count){
					currentLevel--;
				}
				invalidate();
				break;
				
			case MSG_RECEDE:
				if(recedeEnded){
					break;
				}
				// When both worker threads run, each sends recede ticks, so radius and
				// currentLevel shrink by two per round of ticks.
				radius--;
				currentLevel--;
				alpha = (int)(255 * (300 - radius) / 300);
				// Ends only when both the halo and the level have shrunk below baseRadius. The
				// listener is called once, and later recede ticks are ignored until the next
				// startReceding().
				if(radius < baseRadius && currentLevel < baseRadius){
					recedeEnded = true;
					endListener.onAnimationEnd();
					level =0;
					currentLevel = 0;
				}
				invalidate();
				break;
			}
		}
	};

	private Paint paint;
	private int screenHeight;
	private int screenWidth;
	
	private float radius;
	private float baseRadius;
	
	private int currentLevel;
	private int level;
	
	private int alpha;
	private float bottomOffset;
	private boolean stopped=false;
	private Thread pulseThread;
	private Thread levelThread;
	protected boolean receding;
	private boolean pulsing;
	
	private static final int MAX_WAVE = 300;   //大椭圆半径,也用做条件控制;
	
	public HeartBeatShapeView1(Context context) {
		this(context,null);
	}

	public HeartBeatShapeView1(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public HeartBeatShapeView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);

	}
	
	private void updateLayout() {
		Rect frame = new Rect();
		getWindowVisibleDisplayFrame(frame);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();

		int screenWidth  = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// The expression reduces to frame.bottom - frame.top, the visible window height. That
		// value becomes the drawing baseline despite the local name.
		int statusBarHeight = screenHeight - frame.top - (screenHeight - frame.bottom);

		this.screenHeight = statusBarHeight;    
		this.screenWidth  = screenWidth;
		
		float btnSpeakMarginBottom = dm.density * 74 + 0.5f;    
		float btnSpeakHeight = dm.density * 90;
		
		Log.i(TAG, "screenHeight:"+screenHeight+", btnSpeakHeight:"+btnSpeakHeight+", btnSpeakMarginBottom : "+btnSpeakMarginBottom+", statusBarHeight:"+frame);

        // For example, with density 2: button height 180 and margin 148.5, so bottomOffset is
        // 238.5 and baseRadius is 75.
        this.bottomOffset = btnSpeakHeight / 2 + btnSpeakMarginBottom;
        this.baseRadius  = btnSpeakHeight / 2 - 15f;
	}

	public void startPulse(){   //触发脉冲
		receding = false;
		radius = baseRadius;
		pulsing = true;
		// The worker thread is created only once; later calls just reset the halo. Its loop exits
		// after stop() sets stopped.
		if(pulseThread == null){
			pulseThread = new Thread(){
				@Override
				public void run() {
					while(!stopped){
						if(receding){
							animHandler.sendEmptyMessage(MSG_RECEDE);
						}else{
							animHandler.sendEmptyMessage(MSG_PULSE);
						}
						SystemClock.sleep(5);
					}
				}
			};
			pulseThread.start();
		}
	}
	
	public void setLevel(int level){    //触发音量
		// The new target is picked up by the next MSG_LEVEL tick. currentLevel, not level, is what
		// gets drawn.
		this.level = level;
		invalidate();
		if(levelThread == null){
			levelThread = new Thread(){
				public void run() {
					while(!stopped){
						if(receding){
							animHandler.sendEmptyMessage(MSG_RECEDE);
						}else{
							animHandler.sendEmptyMessage(MSG_LEVEL);
						}
						SystemClock.sleep(5);
					}
				};
			};
			levelThread.start();
		}
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		float level = currentLevel;
		// Each level unit widens the circle by 3 pixels. For example, baseRadius 75 and level 10
		// give 105.
		int radius = (int) (baseRadius + level*3);
		drawFilledCircle(canvas, radius);
		drawRingStroke(canvas, radius);
		// The halo sets no style and relies on the STROKE left by drawRingStroke. Drawing it right
		// after drawFilledCircle would fill it instead.
		drawHalo(canvas);
	}

	private void drawHalo(Canvas canvas) {
		paint.setColor(Color.argb(alpha, 205, 205, 205));
		paint.setStrokeWidth(6);
		canvas.drawCircle(screenWidth / 2, screenHeight - bottomOffset, radius + 1, paint);
		// The second ring trails 20 pixels inside the first. It shows only while pulsing, once the
		// halo is more than 20 pixels past baseRadius.
		if(radius > (baseRadius + 20) && pulsing){
			canvas.drawCircle(screenWidth / 2, screenHeight - bottomOffset, radius - 20, paint);
		}
	}
	
	private void drawRingStroke(Canvas canvas, int radius) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(195, 195, 195));
		canvas.drawCircle(screenWidth / 2, screenHeight - bottomOffset, radius+1, paint);
	}

	private void drawFilledCircle(Canvas canvas, int radius) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(221, 221, 221));
		canvas.drawCircle(screenWidth / 2, screenHeight - bottomOffset, radius, paint);
	}

	public void startReceding(OnEndListener endListener){
		// Resetting recedeEnded re-arms the one-time end callback. The direct message starts
		// shrinking even if no worker thread runs yet.
		receding = true;
		recedeEnded = false;
		this.endListener = endListener;
		animHandler.sendEmptyMessage(MSG_RECEDE);
	}
	
	private OnEndListener endListener;
	private boolean recedeEnded;
	
	public interface OnEndListener{
		void onAnimationEnd();
	}
	
	public void stop() {
		// Worker loops check this flag on each pass. It is never cleared, and the thread fields
		// stay non-null, so startPulse and setLevel cannot restart the loops afterwards.
		stopped = true;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
