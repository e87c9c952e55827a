/*
 * A floating recording indicator, added through WindowManager, that shows an animated ball and the
 * elapsed recording time. It can be dragged, and a short tap counts as a click. Time arrives as
 * EventBus events while the view is attached. The paused flag is read only on attach, where it
 * chooses between starting the looping animation and showing the pause look. Later changes go
 * through showPauseState and resumeAnimation, which leave that flag unchanged.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.LongValueHolder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 类描述：语音录制悬浮框
 */
public class VoiceRecordingBall extends LinearLayout {
    private float touchX;
    private float touchY;
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private ImageView ballImage;
    private TextView timeText;
    private AnimationDrawable ballAnimation;
    private OnClickListener clickListener;
    /**
     * Read only in onAttachedToWindow, so setPause must be called before the view is attached to
     * affect that attach.
     */
    private boolean paused = false;


    public VoiceRecordingBall(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        layoutParams = ((AppFlags) getContext().getApplicationContext()).getFloatLayoutParams();
        initView(context);
    }

    private void initView(Context context) {
        // Inflated straight into this LinearLayout, so the two views found below are its
        // descendants.
        LayoutInflater.from(context).inflate(R.layout.voice_recording_ball, this);
        ballImage = findViewById(R.id.iv);
        timeText = findViewById(R.id.tvTime);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Rect frame = new Rect();
        // 获取窗体的可视区域
        getWindowVisibleDisplayFrame(frame);
        // 获取状态栏高度
        int statusBarHeight = frame.top;
        System.out.println("statusBarHeight:" + statusBarHeight);
        rawX = event.getRawX();
        // Raw y drops the visible frame's top, the status bar height, to match the window
        // position.
        rawY = event.getRawY() - statusBarHeight;
        Log.i("tag", "currX" + rawX + "====currY" + rawY);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 手指按下
                // 获取手指按下事件距离控件左边缘的距离
                touchX = event.getX();
                touchY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                Log.i("tag", "startX" + touchX + "====startY" + touchY);
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动
                // 调用移动控件的方法
                updateLayoutPosition();
                break;
            case MotionEvent.ACTION_UP: // 手指松开
                // 调用移动控件的方法
                updateLayoutPosition();
                touchY = 0;
                touchX = 0;
                // Less than 5 px of movement on both axes since ACTION_DOWN is a tap; the up event
                // still moves the view first.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 功能描述：移动控件
     */
    private void updateLayoutPosition() {
        // 移动控件到手指所在的位置
        layoutParams.x = (int) (rawX - touchX);
        // Keeps the finger at its ACTION_DOWN offset, e.g. raw (300, 500) minus offset (40, 20)
        // places the view at (260, 480).
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordVoiceTime(LongValueHolder longValueHolder) {
        long value = longValueHolder.getValue();
        // Unpadded minutes in UTC, e.g. 90000 ms shows 1:30; an event here also overwrites the
        // prompt set by showPauseState.
        SimpleDateFormat sdf = new SimpleDateFormat("m:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String formatTime = sdf.format(value);
        timeText.setText(formatTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        if (!paused) {
            ballImage.setBackgroundResource(R.drawable.voice_record_ball_anim);
            // The background must be an animation-list for this cast; setOneShot(false) makes it
            // loop until stopped.
            ballAnimation = (AnimationDrawable) ballImage.getBackground();
            ballAnimation.setOneShot(false);
            ballAnimation.start();
        } else {
            // Attached while paused, no animation object is created, so ballAnimation stays null
            // until resumeAnimation runs.
            showPauseState();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here pairs with the registration in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
        // Null when the view was attached in the paused state and never resumed.
        if (ballAnimation != null) {
            ballAnimation.stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * function: 录音状态切换到暂停状态<br/>
     */
    public void showPauseState() {
        // 先暂停动画
        if (ballAnimation != null) {
            ballAnimation.stop();
        }

        // The time label is reused for the continue-recording prompt until the next time event or
        // setText call replaces it.
        timeText.setText(R.string.record_continue_record);
        ballImage.setBackgroundResource(R.drawable.view_record_pause);
    }

    /**
     * function: 录音状态从暂停切换到播放状态<br/>
     */
    public void resumeAnimation() {
        // Builds a new animation from the drawable each time; paused is left as it was, so also
        // call setPause(false) if the view may be attached again.
        ballImage.setBackgroundResource(R.drawable.voice_record_ball_anim);
        ballAnimation = (AnimationDrawable) ballImage.getBackground();
        ballAnimation.setOneShot(false);
        ballAnimation.start();
    }

    public void setPause(boolean paused) {
        this.paused = paused;
    }

    /**
     * Writes the time label directly, without the m:ss formatting used for events.
     */
    public void setText(String time) {
        timeText.setText(time);

    }
}
