package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity2;

/**
 * How to use a QR code that the app shows (an invite code, a group code): another user scans it
 * with the scan function of the app, which then opens what the code stands for.
 */
public class GroupScanInstructionsActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText("如何扫描二维码");
        root.addView(titleView);
        TextView stepsView = new TextView(this);
        stepsView.setText("1. 请对方打开客户端，点击“扫一扫”；\n"
                + "2. 将手机摄像头对准二维码，保持二维码在取景框内；\n"
                + "3. 识别成功后，按页面提示完成加入。");
        root.addView(stepsView);
        setContentView(root);
    }
}
