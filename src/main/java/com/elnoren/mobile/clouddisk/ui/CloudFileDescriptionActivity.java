/*
 * Static help screen with a back button that finishes it. It fills the first two tip views with
 * fixed texts on getting files into the PC-synced cloud folder, and shows the title and the
 * description layout.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.clouddisk.CloudTextView;

/***
 *
 * 电脑同步云盘说明文档展示
 *
 */
public class CloudFileDescriptionActivity extends SwipeBackActivity implements View.OnClickListener {

    private Button backButton;
    private TextView titleView;
    private CloudTextView tip1View;
    private CloudTextView tip2View;
    private TextView tip3View;
    private View descriptionLayout;
    /**
     * These fixed texts go into the first two tip views. tip3View is looked up but its text is
     * left to the layout.
     */
    private static final String tip1Text = "在电脑端登录示例网站个人空间（登录地址：www.portal.example），在“电脑同步云盘”页面上传文件";
    private static final String tip2Text = "在电脑上下载安装“示例云盘”客户端软件（下载地址：pan.portal.example），拷贝文件至“电脑同步云盘”文件夹";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_file_description);
        initViews();
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.bookCollections_PCSyncCloudDrive));
        tip1View = (CloudTextView) findViewById(R.id.tvTip1);
        tip2View = (CloudTextView) findViewById(R.id.tvTip2);
        tip3View = (TextView) findViewById(R.id.tvTip3);
        descriptionLayout = findViewById(R.id.description_layout);
        // The description layout is forced visible, whatever the layout file sets.
        descriptionLayout.setVisibility(View.VISIBLE);
        tip1View.setText(tip1Text);
        tip2View.setText(tip2Text);
    }

    @Override
    public void onClick(View v) {
        // Only the left button is registered with this listener.
        if (v.getId() == R.id.btnLeft) {
            finish();
        }
    }
}
