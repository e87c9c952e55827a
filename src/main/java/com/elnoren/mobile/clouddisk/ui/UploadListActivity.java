/*
 * files, rows and done line up by index. rows[i] is the label of files[i], and done holds the
 * server data of the first done.size() files, the ones already uploaded. upload() sends only the
 * files after that prefix, so a retry resumes at the file that failed. The callback maps this
 * run's progress counts back to absolute row indexes by adding done.size(). Each onComplete adds
 * the run's uploaded entries to done before checking the status.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.Result;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the local files picked in the file manager ("selectFile") to the cloud folder
 * "destination" / "folderId", listing each file with its state. When all are uploaded it finishes
 * with RESULT_OK and the uploaded files as CloudDiskFile1 under "data"; a failed upload stays on
 * the screen with a message. Leaving the screen cancels the upload: no further file is sent.
 */
public class UploadListActivity extends SwipeBackActivity implements View.OnClickListener {

	private List<ImportFileInfo> files = new ArrayList<>();
	private List<String> rows = new ArrayList<>();
	private List<ThirdCloudData> done = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private View loadingView;
	private Button rightButton;
	private String destination;
	private String folderId;
	private CloudUploadTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_folder);

		Intent intent = getIntent();
		// A missing extra leaves files empty, and upload() then finishes the screen at once.
		List<ImportFileInfo> selected = (List<ImportFileInfo>) intent.getSerializableExtra("selectFile");
		if (selected != null) {
			files.addAll(selected);
		}
		destination = intent.getStringExtra("destination");
		folderId = intent.getStringExtra("folderId");

		findViewById(R.id.btnLeft).setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.btnRight);
		rightButton.setText("重试");
		rightButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvTitle)).setText("上传列表");
		loadingView = findViewById(R.id.loading_transparent);

		for (ImportFileInfo file : files) {
			rows.add(file.getName() + "  等待上传");
		}
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		upload();
	}

	private void upload() {
		if (files.isEmpty()) {
			finish();
			return;
		}
		List<String> paths = new ArrayList<>();
		// Skips the files already uploaded. For example, with 5 files and 2 in done, a retry sends
		// indexes 2 to 4.
		for (ImportFileInfo file : files.subList(done.size(), files.size())) {
			paths.add(file.getAbsolutePath());
		}
		rightButton.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		// Each run makes a new task, and the field keeps the latest one so onDestroy cancels the
		// one still running.
		task = new CloudUploadTask(paths);
		task.setDestination(destination, folderId);
		task.setOwner(LoginSession.getInstance(this).getPuid3());
		task.setCallback(new CloudUploadTask.CloudUploadCallback() {
			@Override
			public void onStart() {
				// The first file of this run sits at row done.size().
				setRowState(done.size(), "上传中");
			}

			@Override
			public void onProgress(int progress, int max) {
				// progress counts the files of this run already finished. With done.size() = 2 and
				// progress = 1, row 2 becomes uploaded and row 3 uploading; when progress reaches
				// max there is no next row to mark.
				setRowState(done.size() + progress - 1, "已上传");
				if (progress < max) {
					setRowState(done.size() + progress, "上传中");
				}
			}

			@Override
			public void onComplete(Result result) {
				if (isFinishing()) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				// Entries are added even when the run failed, so done.size() then points at the
				// failed file for both the row marked below and the next retry.
				done.addAll((List<ThirdCloudData>) result.getData());
				if (result.getStatus() != 1) {
					setRowState(done.size(), "上传失败");
					ToastUtils.showText(UploadListActivity.this, result.getMessage());
					rightButton.setVisibility(View.VISIBLE);
					return;
				}
				ArrayList<CloudDiskFile1> uploaded = new ArrayList<>();
				// Walks all of done, not just this run's data, so the result also holds files sent
				// by earlier runs that later failed.
				for (ThirdCloudData data : done) {
					CloudDiskFile1 file = new CloudDiskFile1();
					file.setName(data.getName());
					file.setIsfile(true);
					file.setObjectId(data.getObjectId());
					file.setSize(String.valueOf(data.getSize()));
					file.setSuffix(data.getType());
					uploaded.add(file);
				}
				Intent data = new Intent();
				data.putParcelableArrayListExtra("data", uploaded);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void setRowState(int index, String state) {
		// Indexes outside the list, which the callback arithmetic could produce, are ignored
		// instead of throwing.
		if (index < 0 || index >= files.size()) {
			return;
		}
		rows.set(index, files.get(index).getName() + "  " + state);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			// false lets the running transfer go on, and the callback's isFinishing check keeps it
			// away from the views.
			task.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLeft) {
			finish();
		} else if (v.getId() == R.id.btnRight) {
			// The button is shown only after a failure; upload() resumes from the first file not
			// in done.
			upload();
		}
	}
}
