/*
 * Draws a filled circle with a grey outline, centred horizontally near the bottom of the screen,
 * and animates it by shrinking it to nothing. startWave resets the radius to 1280 and starts a
 * thread that keeps posting message 1 to the handler while animating is true. Each message lowers
 * the radius by 0.8 and redraws. Once the radius is no longer positive, the handler calls the
 * listener and clears the flag, which ends the thread's loop.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.elnoren.core.ResourceUtil;

public class SpeechWaveView extends View {
	private Context context;
	private int screenWidth, screenHeight;
	private final static int INITIAL_RADIUS = 1280;
	private float radius = INITIAL_RADIUS;
	private float circleOffset;
	private boolean animating;
	private Paint paint;
	private OnAnimationEndListener animationListener;

	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Lowers the radius by 0.8 per message, so from 1280 it takes about 1600 messages
				// to reach zero. The animating check makes the end callback run only once, even if
				// more messages are still queued.
				if (radius > 0) {
					radius -= 0.8;
					invalidate();
				} else if (animating) {
					animationListener.onAnimationEnd();
					animating = false;
				}
				break;

			default:
				break;
			}
		}
	};

	public void startWave(OnAnimationEndListener l) {
		animationListener = l;
		radius = INITIAL_RADIUS;
		animating = true;
		new Thread() {
			public void run() {
				while (animating) {
					handler.sendEmptyMessage(1);
					SystemClock.sleep(0);
				}
			}
		}.start();
	}

	public SpeechWaveView(Context context) {
		this(context, null);
	}

	public SpeechWaveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpeechWaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		paint = new Paint();

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		// The circle's centre sits 120 dp plus half of 80 dp above the screen bottom, with +0.5
		// added to each dp value. At density 2 that is 240.5 + 80.25 = 320.75 px.
		this.circleOffset = 120 * displayMetrics.density + 0.5f + (((80 * displayMetrics.density) + 0.5f) / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this.getResources().getColor(ResourceUtil.getResourceId(context, "color", "speech_bg_color")));

		canvas.drawCircle(this.screenWidth / 2, this.screenHeight - this.circleOffset, radius, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(128, 183, 183, 183));
		paint.setStrokeWidth(3);
		canvas.drawCircle(this.screenWidth / 2, this.screenHeight - this.circleOffset, radius + 1, paint);
	}

}
