/*
 * Reuses the create-folder layout as a read-only confirm screen. onCreate reads the path from the
 * intent and shows its file name in a locked field, and the right button calls save. save checks
 * the file still exists, then runs a one-file CloudUploadTask on AsyncTask's shared pool. Its
 * callback either finishes with RESULT_OK on status 1, or re-enables the button so the user can
 * try again. filePath must be set by the intent, since both File constructions use it.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.Result;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.util.Collections;

/**
 * Saves a file that another app handed over (JumpActivity, file:// link, extra "filePath") to my
 * cloud disk: the file's name is shown and "save" uploads it.
 */
public class OtherCloudSaveActivity extends SwipeBackActivity implements View.OnClickListener {

	private String filePath;
	private View progressView;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_create_folder);
		filePath = getIntent().getStringExtra("filePath");

		((TextView) findViewById(R.id.tvTitle)).setText("保存到云盘");
		EditText nameView = (EditText) findViewById(R.id.editFileName);
		nameView.setText(new File(filePath).getName());
		// The upload only uses filePath, so editing the name here could not rename the saved file.
		nameView.setEnabled(false);
		// The clear icon is hidden because the field cannot be edited.
		findViewById(R.id.iv_delete).setVisibility(View.GONE);
		progressView = findViewById(R.id.pbWait);
		progressView.setVisibility(View.GONE);
		saveButton = (Button) findViewById(R.id.btnRight);
		saveButton.setText(R.string.save);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		findViewById(R.id.btnLeft).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLeft) {
			finish();
		} else if (v.getId() == R.id.btnRight) {
			save();
		}
	}

	private void save() {
		// The file may have been removed after the screen opened, so this is checked on every tap.
		if (!new File(filePath).exists()) {
			ToastUtils.showText(this, "文件不存在");
			return;
		}
		// Blocks a second upload of the same file while one runs; only a failed result turns the
		// button back on.
		saveButton.setEnabled(false);
		progressView.setVisibility(View.VISIBLE);
		CloudUploadTask task = new CloudUploadTask(Collections.singletonList(filePath));
		task.setOwner(LoginSession.getInstance(this).getPuid3());
		task.setCallback(new CloudUploadTask.CloudUploadCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int progress, int max) {
			}

			@Override
			public void onComplete(Result result) {
				// The upload can end after the user left; a finishing activity's views are not
				// touched.
				if (isFinishing()) {
					return;
				}
				progressView.setVisibility(View.GONE);
				// Status 1 is success; any other status shows the server's message and leaves the
				// screen open.
				if (result.getStatus() == 1) {
					ToastUtils.showText(OtherCloudSaveActivity.this, "已保存到云盘");
					setResult(RESULT_OK);
					finish();
				} else {
					saveButton.setEnabled(true);
					ToastUtils.showText(OtherCloudSaveActivity.this, result.getMessage());
				}
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
