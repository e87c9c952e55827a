package com.elnoren.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.app.BaseActivity2;

/**
 * Shows the launch advertisement (AD_EXTRA) over the main screen for its duration (3 s when it
 * gives none); "跳过" closes it at once, a tap on the picture opens its link.
 */
public class DoodleActivity extends BaseActivity2 {

    public static final String AD_EXTRA = "ad";

    private final Handler handler = new Handler();
    private final Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Ad ad = getIntent().getParcelableExtra(AD_EXTRA);
        if (ad == null) {
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(imageView);
        TextView skipView = new TextView(this);
        skipView.setText("跳过");
        root.addView(skipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
        setContentView(root);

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
                if (!TextUtils.isEmpty(ad.getLink())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
                    finish();
                }
            }
        });
        // in milliseconds, as the first-commit ad splash (main.ui.SplashActivity) reads an ad's duration
        handler.postDelayed(closeTask, ad.getDuration() > 0 ? ad.getDuration() : 3000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(closeTask);
        super.onDestroy();
    }
}
