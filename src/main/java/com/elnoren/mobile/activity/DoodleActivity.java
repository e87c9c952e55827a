/*
 * The screen is built in code: a full-screen image with the skip label pinned top-right. closeTask
 * and the label share the countdown field, and closeTask reposts itself every second until
 * countdown reaches zero. onDestroy removes any pending tick. A tap always closes the ad first and
 * then may start the target screen chosen by adType.
 */
package com.elnoren.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.StringUtils3;

/**
 * Shows the launch advertisement (AD_EXTRA) over the main screen for its duration (3 s when it
 * gives none), counting down on "跳过Ns", which closes it at once; a tap on the picture opens its
 * target as the first-commit ad splash (main.ui.SplashActivity.onAdClick) does.
 */
public class DoodleActivity extends BaseActivity2 {

    public static final String AD_EXTRA = "ad";

    /**
     * Created on the main thread in the field initializer, so closeTask runs on the UI thread and
     * may update skipView.
     */
    private final Handler handler = new Handler();
    /**
     * Seconds left on the label; closeTask decrements it before showing the new value.
     */
    private long countdown;
    private TextView skipView;
    /**
     * For a duration of 5000, countdown starts at 5 and shows "跳过5s"; the ticks show 4, 3, 2, 1
     * and then 0, and the 0 tick finishes, about 5 s after start.
     */
    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            skipView.setText("跳过" + countdown + "s");
            if (countdown > 0) {
                handler.postDelayed(this, 1000);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Ad ad = getIntent().getParcelableExtra(AD_EXTRA);
        // Finishing here happens before closeTask is posted, so onDestroy's removeCallbacks has
        // nothing to remove.
        if (ad == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(imageView);
        // in milliseconds, as the first-commit ad splash (main.ui.SplashActivity) reads an ad's duration
        countdown = ad.getDuration() > 0 ? ad.getDuration() / 1000 : 3;
        skipView = new TextView(this);
        skipView.setText("跳过" + countdown + "s");
        root.addView(skipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
        setContentView(root);

        // Only the first image is loaded; with no images the view stays empty but the countdown
        // still runs.
        if (ad.getImgs() != null && !ad.getImgs().isEmpty()) {
            Glide.with(this).load(ad.getImgs().get(0)).into(imageView);
        }
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad closes on every tap, even when no target is opened below.
                finish();
                Intent intent = null;
                // A web ad (type 0) opens without a login because it is tested before the login
                // check.
                if (ad.getAdType() == 0 && !TextUtils.isEmpty(ad.getLink())) {
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(ad.getLink());
                    if (!StringUtils3.isBlank(ad.getTitle())) {
                        params.setTitle(ad.getTitle());
                    }
                    params.setUseClientTool(1);
                    intent = new Intent(DoodleActivity.this, WebAppCommonViewer.class).putExtra("webViewerParams", params);
                } else if (!LoginSession.getInstance(DoodleActivity.this).isLoggedIn()) {
                    return; // topic and note ads are skipped without a login
                } else if (ad.getAdType() == 1 && !TextUtils.isEmpty(ad.getGroupId()) && !TextUtils.isEmpty(ad.getTopicId())) {
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", ad.getGroupId());
                    bundle.putString("groupBBSId", "");
                    bundle.putString("groupName", "");
                    // topicId must be a decimal integer string for parseInt.
                    bundle.putInt("topicId", Integer.parseInt(ad.getTopicId()));
                    bundle.putInt("from", 2);
                    intent = new Intent(DoodleActivity.this, TopicBodyActivity.class).putExtra("args", bundle);
                } else if (ad.getAdType() == 2 && !TextUtils.isEmpty(ad.getNoteUid()) && !TextUtils.isEmpty(ad.getNoteCid())) {
                    intent = new Intent(DoodleActivity.this, ShowNoteActivity.class).putExtra("uId", ad.getNoteUid())
                            .putExtra("noteId", ad.getNoteCid()).putExtra("edit", 1);
                }
                // The intent is still null for any other adType or for missing ids, so the tap
                // only closes the ad.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        // The first tick comes one second after the screen is built.
        handler.postDelayed(closeTask, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending tick from running after the ad was closed by the skip label or a tap.
        handler.removeCallbacks(closeTask);
        super.onDestroy();
    }
}
