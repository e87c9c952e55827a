/*
 * Turns horizontal swipes on the image into page-turn events. The x position at finger down is
 * kept until finger up, and the distance between the two picks PageTurnListener.onPreviousPage or
 * onNextPage. The listener must be set through setOnMotionToNextPageListener before the first
 * release.
 */
package com.elnoren.mobile.projector.pptprojector.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface PageTurnListener {
        void onNextPage();

        void onPreviousPage();
    }

    private PageTurnListener listener;

    /**
     * Down position of the current gesture, read again on release; both fields are reset to 0
     * after each release.
     */
    int downX = 0;
    int upX = 0;

    @Override

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                handleSwipe(downX, upX);
                downX = 0;
                upX = 0;
                break;
        }
        // Returning true for every action, including ACTION_DOWN, keeps the view receiving the
        // rest of the gesture, so ACTION_UP reaches handleSwipe.
        return true;
    }

    private void handleSwipe(int downX, int upX) {
        int diffX = downX - upX;
        // Only a rightward move of more than 100 px goes back, e.g. down at 50 and up at 300 gives
        // -250; anything else, such as down 300 and up 250 (50) or a tap (0), goes forward.
        if (diffX < -100) {
            listener.onPreviousPage();
        } else {
            listener.onNextPage();
        }
    }

    public void setOnMotionToNextPageListener(PageTurnListener listener) {
        this.listener = listener;
    }

}
