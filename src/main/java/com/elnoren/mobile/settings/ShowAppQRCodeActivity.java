/*
 * Builds its layout in code: a vertical, centred column with the QR image above the URL text, both
 * taken from the one intent extra.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.GroupQrUtils;

/**
 * Shows the app's download address (extra "appDownloadUrl") as a QR code, so a friend can scan it
 * from this screen to install the app.
 */
public class ShowAppQRCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String downloadUrl = getIntent().getStringExtra("appDownloadUrl");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        ImageView qrView = new ImageView(this);
        // Two thirds of the screen width, for example 720 px on a 1080 px wide screen; used both
        // for the bitmap and for the image view's box.
        int size = getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // With no address or an empty one, no QR code is made, and the empty image box still keeps
        // its space.
        if (downloadUrl != null && downloadUrl.length() > 0) {
            qrView.setImageBitmap(GroupQrUtils.createQrCode(downloadUrl, size));
        }
        root.addView(qrView, new LinearLayout.LayoutParams(size, size));
        TextView urlView = new TextView(this);
        urlView.setGravity(Gravity.CENTER);
        urlView.setText(downloadUrl);
        root.addView(urlView);
        setContentView(root);
    }
}
