/*
 * A floating timer bubble, drawn as a TextView over a fixed background icon and added through
 * WindowManager. It can be dragged, and a short tap counts as a click. Dragging writes into the
 * layout params taken from the application object and pushes them with updateViewLayout.
 * Call-duration and recording-time events from EventBus both set the same text, so whichever
 * arrives last is shown, and events are received only between attach and detach.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.LongHolder;
import com.elnoren.mobile.chat.event.LongValueHolder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SuspendTimerView extends TextView {
    private float touchX;
    private float touchY;
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;


    private OnClickListener clickListener;




    public SuspendTimerView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        layoutParams = ((AppFlags) getContext().getApplicationContext()).getFloatLayoutParams();
        setBackgroundResource(R.drawable.icon_suspend);
        // Text is pinned to the bottom centre and lifted by an 18 dp bottom padding, placing it on
        // the lower part of the background icon.
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtil.dpToPx(context, 18.0F);
        setPadding(0,0,0,padding);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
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
        // Raw y is shifted by the visible frame's top, the status bar height, before it becomes a
        // window position.
        rawY = event.getRawY() - statusBarHeight;
        Log.i("tag", "currX" + rawX + "====currY" + rawY);

        switch (event.getAction()) { // 获取手指动作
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
                // Less than 5 px of movement on both axes since ACTION_DOWN is treated as a tap;
                // the up event still repositions the view first.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Kept here because onTouchEvent consumes every event without calling super, so View's own
     * click handling never runs.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 功能描述：移动拖动控件
     */
    private void updateLayoutPosition() {
        // 移动控件到手指所在的位置
        layoutParams.x = (int) (rawX - touchX);
        // Keeps the finger at its ACTION_DOWN offset, e.g. raw (300, 500) minus offset (40, 20)
        // gives (260, 480).
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(LongHolder longHolder) {
        long value = longHolder.getValue();
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String formatTime = sdf.format(value);
        // Minutes wrap at 60 in mm:ss, so whole hours are added as a prefix: 3723000 ms formats as
        // 02:03 and becomes 1:02:03, while 75000 stays 01:15.
        if (value >= 3600000L) {
            formatTime = (value / 3600000L) + ":" + formatTime;
        }
        setText(formatTime);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecordVoiceTime(LongValueHolder longValueHolder) {
        long value = longValueHolder.getValue();
        // Recording time uses an unpadded minute, e.g. 90000 ms gives 1:30; UTC stops the device
        // time zone from shifting the duration.
        SimpleDateFormat sdf = new SimpleDateFormat("m:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String formatTime = sdf.format(value);
        setText(formatTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }




}
