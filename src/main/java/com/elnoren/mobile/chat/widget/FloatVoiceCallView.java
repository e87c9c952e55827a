/*
 * A floating call-timer view shown through WindowManager, which the user can drag with a finger; a
 * short tap counts as a click. Call-duration events from EventBus update its time label, but only
 * between attach and detach. It moves by writing into the layout params fetched from the
 * application object and pushing them with updateViewLayout, so the view must already be added to
 * the window manager before any drag.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.AppFlags;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.LongHolder;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatVoiceCallView extends LinearLayout {
    private float touchX;
    private float touchY;
    private TextView callTimeText;
    private float rawX;
    private float rawY;
    private float downRawX;
    private float downRawY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private OnClickListener clickListener;

    public FloatVoiceCallView(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Requires the application object to be AppFlags; this params reference is changed in
        // place on every drag.
        layoutParams = ((AppFlags) getContext().getApplicationContext()).getFloatLayoutParams();
        LayoutInflater.from(context).inflate(R.layout.float_view_voice_call,this,true);
        callTimeText = findViewById(R.id.float_voice_tv);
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
        rawX = event.getRawX();
        // Raw y is shifted up by the visible frame's top, the status bar height, before it is used
        // as a window position.
        rawY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) { // 获取手指动作
            case MotionEvent.ACTION_DOWN: // 手指按下
                // 获取手指按下事件距离控件左边缘的距离
                touchX = event.getX();
                // Keeps the finger's offset inside the view so the view does not jump under the
                // finger when the drag starts.
                touchY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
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
                // Less than 5 px of travel on both axes since ACTION_DOWN counts as a tap, e.g.
                // down at (100, 200) and up at (103, 198) fires the listener; the up event still
                // moves the view first.
                if (Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY)<5) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Stored here instead of passed to View, because onTouchEvent consumes every event without
     * calling super and fires the click itself.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 移动拖动控件
     */
    private void updateLayoutPosition() {
        // 移动控件到手指所在的位置
        layoutParams.x = (int) (rawX - touchX);
        // Example: finger at raw (300, 500) with a touch offset of (40, 20) puts the view at (260,
        // 480).
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallTime(LongHolder longHolder){
        long value = longHolder.getValue();
        // Adds an hour field from one hour (3600000 ms) up, e.g. 75000 gives 01:15 and 3723000
        // gives 01:02:03; UTC stops the device time zone from shifting the duration.
        SimpleDateFormat sdf=new SimpleDateFormat(value >= 3600000L ? "HH:mm:ss" : "mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String formatTime = sdf.format(value);
        callTimeText.setText(formatTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in onAttachedToWindow.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }
}
