/*
 * Offline-download screen with a fixed title and a back button. A right swipe or the back button
 * finishes it, and every finish plays a slide-out animation. Touches pass through a
 * GestureDetector in dispatchTouchEvent before any view sees them.
 */
package com.elnoren.mobile.settings;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.gartetor.util.BackGestureListener;

public class RssDownloadActivity extends LegacyFragmentActivity implements View.OnClickListener {
    private Button backButton;
    private GestureDetector gestureDetector;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rss_download_activity);
        // The swipe closes the screen, then returns whatever the base listener reports.
        this.gestureDetector = new GestureDetector(this, new BackGestureListener(this) {
            @Override
            public boolean onSwipeRightHandled() {
                RssDownloadActivity.this.finish();
                return super.onSwipeRightHandled();
            }
        });
        initViews();
    }

    private void initViews() {
        findViewById(R.id.btnBack).setVisibility(View.GONE);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        findViewById(R.id.btnDone).setVisibility(View.GONE);
        // btnBack is hidden above and then shown again, so it ends up visible with a click
        // listener, while btnDone stays hidden.
        this.backButton = (Button) findViewById(R.id.btnBack);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.titleView.setText("离线下载");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // A gesture the detector consumes never reaches the child views.
        if (this.gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every exit path, swipe and button alike.
        overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnBack) {
            finish();
        }
    }
}
