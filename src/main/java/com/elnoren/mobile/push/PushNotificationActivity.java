/*
 * Shows the pushed message text that PushManager2.openApp passes in the "message" extra on top of
 * the app's current screen, and closes when OK is tapped.
 */
package com.elnoren.mobile.push;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;

public class PushNotificationActivity extends LegacyActivity {

    private TextView contentView;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_notification);
        initViews();
        String msg = getIntent().getStringExtra("message");
        // Without a message extra, the text view keeps its layout text.
        if (msg != null) {
        	contentView.setText(msg);
        }
    }

    private void initViews() {
        // The layout must provide tvContent and btnOk.
        contentView = (TextView) findViewById(R.id.tvContent);
        okButton = (Button) findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
