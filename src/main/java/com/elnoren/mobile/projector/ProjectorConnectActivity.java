/*
 * Asks for the password of the Device passed under "device" in the intent's "args" bundle. Done
 * stays disabled while the field holds only whitespace. Pressing Done starts projection to the
 * device through ProjectorManager, returns RESULT_OK and closes the screen.
 */
package com.elnoren.mobile.projector;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.SwipeBackBaseActivity;

public class ProjectorConnectActivity extends SwipeBackBaseActivity {

	private TextView tvTitle;
	private Button btnCancel;
	private Button btnDone;
	private TextView tvHint;
	private EditText etPassword;

	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		// The caller must supply this bundle and device; if either is missing, a null is
		// dereferenced here or in initViews.
		Bundle args = getIntent().getBundleExtra("args");
		device = args.getParcelable("device");
		initViews();
	}

	private void initViews() {
		btnCancel = (Button) findViewById(R.id.btnLeft);
		btnCancel.setOnClickListener(new ButtonClickListener());
        btnCancel.setText(getString(R.string.comment_cancle));
		btnDone = (Button) findViewById(R.id.btnRight);
        btnDone.setText(getString(R.string.comment_done));
		btnDone.setOnClickListener(new ButtonClickListener());
		// Starts disabled because the field is empty; the watcher below enables it once text is
		// typed.
		btnDone.setEnabled(false);
        btnDone.setVisibility(View.VISIBLE);
		tvHint = (TextView) findViewById(R.id.tvInputHint);
		tvHint.setText("请输入“" + device.getPcname() + "”的密码");
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Decided on trimmed length: "  " keeps Done disabled, while " a" enables it.
				if (etPassword.getText().toString().trim().length() == 0) {
					btnDone.setEnabled(false);
				} else {
					btnDone.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private final class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int vID = v.getId();
			if (vID == btnCancel.getId()) {
				// Leaves without setting a result, so the caller receives RESULT_CANCELED.
				onBackPressed();
			} else if (vID == btnDone.getId()) {
				ProjectorManager.getInstance().startProjection(ProjectorConnectActivity.this, device);
				// ProjectorSettingsActivity redraws its list on RESULT_OK so the newly chosen
				// device shows its mark.
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
