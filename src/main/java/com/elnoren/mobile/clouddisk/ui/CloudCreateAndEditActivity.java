/*
 * Reads the target folder "path" and "token" from the intent in onCreate and uses both only when
 * Save is tapped. The typed name is trimmed and checked before the keyboard is hidden. The form is
 * then posted on the thread-pool executor while Save stays disabled and the spinner shows. The
 * reply's boolean "result" decides between closing with RESULT_OK and staying open with a toast.
 * Back only hides the keyboard and finishes, so the result stays unset.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Creates a folder in the cloud folder "path" ("" for the top level) of the path-based cloud API,
 * with the caller's "token" (CloudFolderListActivity's "new folder"). Finishes with RESULT_OK once
 * the cloud has created it.
 */
public class CloudCreateAndEditActivity extends SwipeBackActivity implements View.OnClickListener {

	private String path;
	private String token;
	private EditText nameEdit;
	private View progressView;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_create_folder);
		// Either extra may be missing; createFolder sends a null path or token as an empty field.
		path = getIntent().getStringExtra("path");
		token = getIntent().getStringExtra("token");

		((TextView) findViewById(R.id.tvTitle)).setText(R.string.create_folder);
		nameEdit = (EditText) findViewById(R.id.editFileName);
		nameEdit.setHint(R.string.rename_cloud_folder);
		progressView = findViewById(R.id.pbWait);
		progressView.setVisibility(View.GONE);
		saveButton = (Button) findViewById(R.id.btnRight);
		saveButton.setText(R.string.save);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(this);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		findViewById(R.id.iv_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnLeft) {
			hideKeyboard();
			finish();
		} else if (id == R.id.iv_delete) {
			nameEdit.setText("");
		} else if (id == R.id.btnRight) {
			// The name is trimmed first, so "   " counts as empty and "  Docs " is sent as "Docs".
			String name = nameEdit.getText().toString().trim();
			if (StringUtils3.isEmpty(name)) {
				ToastUtils.showText(this, "请输入内容");
				return;
			}
			hideKeyboard();
			createFolder(name);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	}

	private void createFolder(final String name) {
		final MultipartEntity body = new MultipartEntity();
		try {
			// A null token or path becomes an empty part, so all four fields are always in the
			// form.
			body.addPart("token", new StringBody(token == null ? "" : token, Charset.forName("UTF-8")));
			body.addPart("path", new StringBody(path == null ? "" : path, Charset.forName("UTF-8")));
			body.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
			body.addPart("client", new StringBody("true", Charset.forName("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// Charset.forName("UTF-8") names a charset every Java platform supports, so this
			// branch only turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
		// Save stays disabled until the reply arrives, so repeated taps cannot send a second
		// create request. It is enabled again on every failure path below.
		saveButton.setEnabled(false);
		progressView.setVisibility(View.VISIBLE);
		// The thread-pool executor lets this request run next to other AsyncTasks instead of
		// waiting in the default serial queue.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return NetworkUtils2.post(ApiUrls.getCloudCreateFolderUrl(), body);
			}

			@Override
			protected void onPostExecute(String response) {
				// Once the activity is finishing, its views and toasts are left alone.
				if (isFinishing()) {
					return;
				}
				progressView.setVisibility(View.GONE);
				saveButton.setEnabled(true);
				String message = "新建文件夹失败";
				if (!StringUtils3.isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						// optBoolean gives false when "result" is missing or not a boolean, so
						// such replies count as failures.
						if (json.optBoolean("result")) {
							setResult(RESULT_OK);
							finish();
							return;
						}
						// An empty or missing "msg" keeps the default failure text.
						if (!StringUtils3.isEmpty(json.optString("msg"))) {
							message = json.optString("msg");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ToastUtils.showText(CloudCreateAndEditActivity.this, message);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
