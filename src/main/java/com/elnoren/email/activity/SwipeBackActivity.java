/*
 * Adds swipe-to-go-back to an activity. Every setContentView call inflates the swipe layout and
 * attaches it to the activity, and setSlidingMode and the protected helpers forward to that
 * layout. The layout exists only after setContentView, so none of these may be called earlier.
 */
package com.elnoren.email.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.email.R;
import com.elnoren.email.view.EmailSwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {
    /**
     * 滑动返回布局
     */
    private EmailSwipeBackLayout swipeLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initSwipeLayout();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initSwipeLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume on to the swipe layout; this requires setContentView to have run in
        // onCreate.
        swipeLayout.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

    }

    /**
     * 设置滑动返回边缘模式
     */
    public void setSlidingMode(EmailSwipeBackLayout.Sliding mMode) {

        if (swipeLayout == null) {
            // Fails early with a message, rather than a bare dereference, when called before
            // setContentView.
            throw new NullPointerException("ATSwipeBackLayout is null,Please call after the setContentView");
        }
        swipeLayout.setSlidingMode(mMode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("InflateParams")
    private void initSwipeLayout() {
        swipeLayout = (EmailSwipeBackLayout) LayoutInflater.from(this).inflate(
                R.layout.email_swipe_layout, null);
        swipeLayout.attachToActivity(this);
    }

    protected void setGestureEnabled(boolean flag) {
        swipeLayout.setEnableGesture(flag);
    }

    protected void setSwipeFinishListener(EmailSwipeBackLayout.OnSwipeBackFinishListener listener) {
        swipeLayout.setSwipeBackFinishListener(listener);
    }

    protected void resetSwipeLayout() {
        swipeLayout.reset();
    }
}
