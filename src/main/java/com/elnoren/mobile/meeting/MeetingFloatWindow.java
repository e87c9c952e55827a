/*
 * Keeps one app-wide holder for a video meeting call. dial() starts the call through the
 * RKCloudMeeting manager, and its state callback takes the SDK's remote renderer on state 3 and
 * places it in the container given to setContainer(). showFloatView() adds a draggable overlay
 * window through WindowManager, and setMinimized() moves that same renderer between the overlay
 * and the container. hangup() ends the call, clears the container and the meeting number, and
 * removes the overlay. floatView, floatParams and the drag coordinates are set up in
 * showFloatView() and cleared together in dismissFloatView().
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.calvodor.foundation.common.util.RKCloudLog;
import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;

public class MeetingFloatWindow 
{
	/**
	 * Static, so getMeetingNumber() can read it without an instance; hangup() sets it to an empty
	 * string, and from then on a tap on the overlay opens nothing.
	 */
	private static String meetingNumber; // 会议室号码
	
	private static MeetingFloatWindow instance;
	
	private static final String TAG = "j";
	
	private Context appContext;

	private WindowManager windowManager;
	
	/**
	 * Compared with the type value of MEETING_TYPE_VIDEO in the state callback; the remote video
	 * is shown only when the two match.
	 */
	private int meetingType = 2;
	
	
	/**
	 * Set by showFloatView() and nulled by dismissFloatView(); setMinimized() and the touch
	 * listener check it before they move the window.
	 */
	private WindowManager.LayoutParams floatParams;

	// 悬浮view的宽度
	private int floatWidth;
	// 悬浮view的高度
	private int floatHeight;
	
	/**
	 * Used as the overlay's starting y and x; with TOP|RIGHT gravity they are pixels from the top
	 * and right screen edges.
	 */
	private int marginTop;
	
	private int marginRight;
	
	// 记录上次屏幕的坐标
	private int lastX = 0;
	private int lastY = 0;
	// 记录手指按下时的坐标
	private int downX = 0;
	private int downY = 0;

	private SurfaceView remoteView;
	private RelativeLayout container;

	private RelativeLayout floatView;
	
	private MeetingController meetingController;
	
	private boolean callPending = true;
	private boolean callConnected;
	private boolean callEnded;
	private boolean minimized;
	
	private boolean stateFlagX;

	/**
	 * resetCallState() sets 1 when there is more than one camera, 0 for exactly one, and -1 when
	 * the camera feature is absent.
	 */
	private int cameraMode = -1; // 可用摄像头的模式；0,1,-1

	/**
	 * This is compared with the clock in dial(). It starts at 0 and is set each time a dial
	 * passes the 60 s guard, which holds only while the SDK still has that call.
	 */
	private long lastDialTime; // 防止2个呼叫
	private long dialIntervalMs = 60000L;
	
	/**
	 * Handed to the SDK by dial(); only onCallStateCallback acts, and the other three callbacks
	 * are empty.
	 */
	private RKCloudMeetingStateCallBack callStateCallback = new RKCloudMeetingStateCallBack() {
		
		/**
		 * 呼叫状态回调：状态1时重置呼叫状态；状态3时取远端画面并显示
		 */
		@Override
		public void onCallStateCallback( int callState, int stateReason )
		{
			RKCloudLog.d(TAG, "call state =" + callState + " stateReason =" + stateReason);
			switch (callState) 
			{
			// State 1 clears the call flags and recomputes cameraMode from the device's cameras.
			case 1:

				resetCallState( "", true);
				
				break;

			case 3:
			// State 4 shares this case but does nothing past the type check; only state 3 fetches
			// the renderer and shows it in the container.
			case 4:
				
				// 视频呼叫
				if(meetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType())
				{
					if(callState == 3)
					{
						remoteView = RKCloudMeeting.rkCloudMeetingManager.getRemoteRenderer();
						showRemoteVideo();
					}
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onConfMemberStateChangeCallBack(String memberNumer,
				int state)
		{
		}

		@Override
		public void onConfStateSYNCallBack()
		{
		}
		
		@Override
		public void onConfStateChangeCallBack() {}
	};
	

	/**
	 * Sizes the overlay from the screen width: on a 1080 px wide display floatWidth = (int)(1080 *
	 * 0.8 / 3) = 288 and floatHeight = 288 * 4 / 3 = 384, which gives a 3:4 portrait box.
	 */
	private MeetingFloatWindow(Context context)
	{
		appContext = context;

		// 初始化WindowManager
		windowManager = (WindowManager) appContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		floatWidth = (int) (dm.widthPixels * 0.8 / 3);
		floatHeight = floatWidth * 4 / 3;
		
		marginTop = 30;
		marginRight = 10;
	}
	
	/** 获取单例
	 * @param context
	 * @return 单例
	 */
	public static MeetingFloatWindow getInstance(Context context)
	{
		// The first context passed is the one kept; the argument of every later call is ignored.
		if(instance == null)
		{
			instance = new MeetingFloatWindow(context);
		}
		
		return instance;
	}
	
	
	/** 设置容器
	 * @param container
	 */
	public void setContainer(RelativeLayout container)
	{
		this.container = container;
	}
	
	public void setMeetingNumber(String meetingNumber)
	{
		this.meetingNumber = meetingNumber;
	}
	
	public static String getMeetingNumber()
	{
		return meetingNumber;
	}

	/**
	 * 初始化呼叫
	 * 
	 * @param number
	 *            会议号
	 */
	public void dial(String number)
	{		
		// Without an initialized SDK manager nothing is dialed, and the guard time is not touched.
		if(RKCloudMeeting.rkCloudMeetingManager == null)
		{
			Log.e(TAG, "视频会议SDK初始化失败");
			return;
		}
		
		// 防止点击过快
		if (RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() != null
				&& ((System.currentTimeMillis() - lastDialTime) < dialIntervalMs))
		{
			Log.e(TAG, "重复点击");
			return;
		}
		// Example: a dial at t=0 goes through. A second at t=30 s, while getMeetingInfo() still
		// returns a meeting, is dropped. At t=61 s, or once the SDK reports no meeting, it goes
		// through and resets the time.
		lastDialTime = System.currentTimeMillis();
		
		
		// Keep-screen-on takes effect only if the overlay already exists; dismissFloatView() turns
		// it off again.
		if ( floatView != null )
		{// 防止锁屏
			floatView.setKeepScreenOn(true);
		}
		
		// The type and resolution are fixed here; call progress comes back through
		// callStateCallback.
		RKCloudMeeting.rkCloudMeetingManager.dial(number, RKCloudMeetingType.MEETING_TYPE_VIDEO, RKCloudVMRslType.VIDEO_MEETING_RSL_720, callStateCallback);
	}

	/**
	 * 挂断
	 */
	public void hangup()
	{
		RKCloudMeeting.rkCloudMeetingManager.hangup();
		
		// setContainer() must have been called before this; clearing the container drops the
		// remote renderer shown in it.
		container.removeAllViews();
		
		meetingNumber = "";
		
		dismissFloatView();
	}
	

	/**
	 * When resetCameraMode is true, cameraMode is recomputed by querying the package manager and
	 * the Camera API.
	 */
	private void resetCallState(String strPhoneNumber, boolean resetCameraMode)
	{
		callPending = false;
		callConnected = false;
		stateFlagX = false;
		if ( resetCameraMode )
		{
			if ( hasCamera() ) {
				if ( hasMultipleCameras() )
				{
					cameraMode = 1;
				}
				else
				{
					cameraMode = 0;
				}
			}
			else
			{
				cameraMode = -1;
			}
		}
	}

	/**
	 * 最小化方法
	 */
	public synchronized void setMinimized(boolean minimized)
	{
		// True hides the overlay and puts the renderer into the container; false puts the renderer
		// into the overlay. The window layout is updated only while floatParams exists, that is
		// while the overlay is shown.
		this.minimized = minimized;
		
		refreshFloatView();
		
		if (floatParams != null)
			windowManager.updateViewLayout(floatView, floatParams);
	}
	
	/** 根据当前设备屏幕大小 ，适配视频尺寸
	 */
	private void showRemoteVideo()
	{
		// 获得屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		// Makes a square from the shorter screen side. On 1080x1920 the rate is 0.5625, so the
		// width stays 1080 and the height becomes 1080. On 1920x1080 the width becomes 1080 and
		// the height stays 1080. A square screen is left as it is.
		float zoomRate = (float) (screenWidth*1.0 / screenHeight);
		
		screenWidth = zoomRate > 1.0 ? (int) (screenHeight * 1.0f) : screenWidth;
		
		screenHeight =  zoomRate < 1.0 ? (int) (screenWidth * 1.0f) : screenHeight;
		
		RelativeLayout.LayoutParams remoteViewLp = new RelativeLayout.LayoutParams(screenWidth, screenHeight); 
		remoteViewLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		if(container != null && remoteView != null)
		{		
			// The renderer's old parent is emptied first, because addView throws if the child
			// still has a parent; this is what lets one SurfaceView move between the overlay and
			// the container.
			container.removeAllViews();
			detachFromParent(remoteView);		
			remoteView.setZOrderMediaOverlay(true);
			container.addView(remoteView, remoteViewLp);
		}
	}
	
	public void showFloatView(final Context context)
	{
		// Only one overlay can exist at a time; a call made while one is shown does nothing.
		if (floatView != null)
		{
			return;
		}

		// 决定initFloatView中用的控件参数
		floatParams = new WindowManager.LayoutParams();
		// TYPE_PHONE draws above other apps, which needs the overlay permission. Not-focusable
		// together with not-touch-modal lets key input, and touches outside the box, reach the
		// windows beneath.
		floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatParams.format = PixelFormat.RGBA_8888;

		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		floatParams.gravity = Gravity.TOP | Gravity.RIGHT;
		
		floatParams.x = marginRight;
		
		floatParams.y = marginTop;

		floatParams.width = floatWidth;
		floatParams.height = floatHeight;

		LayoutInflater inflater = LayoutInflater.from(context);
		
		// 获取浮动窗口视图所在布局
		floatView = (RelativeLayout) inflater.inflate(R.layout.layout_meeting_float, null);
		
		windowManager.addView(floatView, floatParams);

		// 设置拖动
		floatView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (floatParams == null)
				{
					return false;
				}
				
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN)
				{
					// Down records the last point, used for move deltas, and the start point, used
					// for the tap test.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					downX = lastX;
					downY = lastY;
				} 
				else if (MotionEvent.ACTION_UP == action)
				{
					// An up more than 5 px from the down point on either axis returns true, so the
					// view never sees the up and onClick does not fire; a smaller jitter still
					// counts as a tap.
					int xx = (int) event.getRawX() - downX;
					int yy = (int) event.getRawY() - downY;
					
					// 拖动过则拦截，不触发点击
					if (Math.abs(xx) > 5 || Math.abs(yy) > 5)
					{
						return true;
					}
				} 
				else if (MotionEvent.ACTION_MOVE == action)
				{
					// With RIGHT gravity, x counts leftward from the right edge: moving the finger
					// 20 px right gives dx = 20, and x drops by 20, so the box follows to the
					// right.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					floatParams.x -= dx;
					floatParams.y += dy;

					windowManager.updateViewLayout(floatView, floatParams);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
				}

				// Returning false lets the view handle the event as well, and that is how taps
				// reach onClick.
				return false;
			}
		});
		
		floatView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A tap opens the meeting screen only while a meeting number is set.
				if(!StringUtils3.isEmpty(meetingNumber))
				{
					MeetingLauncher.launch(context, meetingNumber);
				}
			}
		});
		
	}

	// 关闭floatView
	public void dismissFloatView()
	{
		if (floatView != null)
		{
			// Screen-on is cleared before the view is removed, and the drag coordinates are reset
			// so the next overlay starts from zero.
			floatView.setKeepScreenOn(false);// 关闭防止锁屏
			windowManager.removeView(floatView);
			floatView = null;
		}
		
		floatParams = null;
		lastX = 0;
		lastY = 0;
		downX = 0;
		downY = 0;
	}

	private void refreshFloatView()
	{
		if (floatView != null)
		{
			// The overlay is emptied first, so in either branch the renderer leaves it.
			floatView.removeAllViews();
			floatView.setVisibility(this.minimized ? View.GONE : View.VISIBLE);
		}
		
		if (this.minimized)
		{
			showRemoteVideo();
		}
		else
		{
			if (remoteView != null && floatView != null)
			{					
				detachFromParent(remoteView);
				floatView.setVisibility(View.VISIBLE);			
				remoteView.setZOrderMediaOverlay(true);
				floatView.addView(remoteView);
			}
		}
	}

	private synchronized void detachFromParent(View v)
	{
		if (v == null)
		{
			return;
		}
		
		// Removes every child of the parent, not only v, so the old container or overlay is left
		// empty.
		ViewParent p = v.getParent();
		if (p != null && p instanceof ViewGroup)
		{
			((ViewGroup) p).removeAllViews();
		}
	}

	/**
	 * 是否存在照相机
	 * 
	 * @return
	 */
	public boolean hasCamera()
	{
		return this.appContext.getPackageManager().hasSystemFeature("android.hardware.camera");
	}

	/**
	 * 是否有多个照相机
	 * @return
	 */
	public boolean hasMultipleCameras()
	{
		if ( !hasCamera() )
			return false;
		// The feature check comes first; with exactly one camera the result is false.
		if ( Camera.getNumberOfCameras() > 1 )
			return true;
		return false;
	}
}
