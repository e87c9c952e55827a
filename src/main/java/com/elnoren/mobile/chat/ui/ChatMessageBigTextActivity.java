/*
 * Shows one chat message full screen. The text from the "MessageText" extra is turned into a
 * Spannable by SmileUtils and placed in an EditText whose soft keyboard is suppressed. A tap on
 * the root layout closes the screen.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.util.SmileUtils;

import java.lang.reflect.Method;

public class ChatMessageBigTextActivity extends BaseActivity2 implements View.OnClickListener {
	private EditText messageEditText;
	private String messageContent = "";
	private RelativeLayout rootLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatmessagebigtext);
		findViews();
		initViews();
		loadMessage();
	}

	private void findViews() {
		messageEditText = (EditText) findViewById(R.id.tv_mess_text);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_relativeview);
	}

	private void initViews() {
		rootLayout.setOnClickListener(this);
	}

	private void loadMessage() {
		Bundle bundle = getIntent().getExtras();
		// A missing "MessageText" extra falls back to an empty string, which leaves the field
		// blank.
		messageContent = bundle.getString("MessageText", "");
		Spannable span = SmileUtils.getSmiledText(this, messageContent);
		messageEditText.setText(span);
		disableSoftInput();
	}

	public void disableSoftInput() {
		// Up to API 10 the field gets TYPE_NULL input. Later versions call
		// setShowSoftInputOnFocus(false) by reflection. Any failure there is swallowed, which
		// leaves the default keyboard behaviour in place.
		if (Build.VERSION.SDK_INT <= 10) {
			messageEditText.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
				method.setAccessible(true);
				method.invoke(messageEditText, false);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_relativeview:
			finish();
			break;

		default:
			break;
		}
	}
}
