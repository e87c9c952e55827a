/*
 * Drives a send-code button with a countdown. sendCode runs a task that disables the button and
 * parses, as JSON, the string that encode returns for the given username. On a true status it
 * starts a 60-step, one-second CountdownTimer. The timer's listener switches the button text and
 * background, shows or hides the countdown, notice and hint views, and keeps counting and
 * secondsLeft for callers. The button, countdown and notice views must be set before sendCode
 * because they are used without null checks; the hint view is optional.
 */
package com.elnoren.mobile.login;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.CountdownTimer.CountdownListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeSender {
	
	private Context context;
	private CountdownTimer timer;
	private Button sendButton;
	private TextView countdownView;
	private TextView hintView;
	private TextView noticeView;
	/**
	 * Passed to timer.start with a 1-second interval, so the views show 59s down to 1s before
	 * onFinish.
	 */
	private int countdownSeconds = 60;
	/**
	 * Updated only by onTick, so it reads 0 before any tick and stays at 1 after the countdown
	 * ends.
	 */
	private int secondsLeft;
	private boolean counting;
	private boolean sendByPhone = true;
	
	public SmsCodeSender(Context context) {
		this.context = context;
		timer = new CountdownTimer();
		timer.setListener(timerListener);
	}

	/**
	 * Runs on the thread whose Looper the timer's Handler uses, which is the thread that built
	 * this sender.
	 */
	private CountdownListener timerListener = new CountdownListener() {
		
		@Override
		public void onTick(int seconds) {
			secondsLeft = seconds;
			countdownView.setText(seconds + "s后重新获取");
		}
		
		@Override
		public void onStart() {
			counting = true;
			sendButton.setText(context.getString(R.string.get_random_password_again));
			sendButton.setBackgroundResource(R.drawable.btn_black_radius_5);
			noticeView.setVisibility(View.GONE);
			countdownView.setVisibility(View.VISIBLE);
			if (hintView != null) {
				hintView.setVisibility(View.VISIBLE);
				if (sendByPhone) {
					hintView.setText(R.string.checkcode_has_sent_to_phone);
				} else {
					hintView.setText(R.string.checkcode_has_sent_to_email);					
				}
			}
		}
		
		@Override
		public void onFinish() {
			counting = false;
			sendButton.setText(context.getString(R.string.get_random_password));
			sendButton.setBackgroundResource(R.drawable.btn_blue_normal_xml);
			noticeView.setVisibility(View.VISIBLE);
			noticeView.setText(context.getString(R.string.get_random_password_again));
			countdownView.setVisibility(View.GONE);
			if (hintView != null) {
				hintView.setVisibility(View.VISIBLE);
			}
		}
	};

	public String encode(String username) {
		return NetworkUtils2.encodeValue(username);
	}

	public void sendCode(String username) {
		new SendCodeTask().execute(username);
	};
			
	private class SendCodeTask extends MyAsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			sendButton.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			return requestCode(params);
		}
		
		protected String requestCode(String[] params) {
			String email = params[0];
			return encode(email);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		
		protected void handleResponse(String result) {
			String msg = null;
			boolean status = false;
			// Blank or non-JSON text leaves status false and msg null, so the failure path runs
			// with the default error text.
			if (!StringUtils3.isBlank(result)) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result);
					status = jsonObj.optBoolean("status");
					// optString yields an empty string when mes is absent, and on success that
					// empty text is still toasted.
					msg = jsonObj.optString("mes");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			sendButton.setEnabled(true);
			noticeView.setEnabled(true);
			if (status) {
				timer.start(countdownSeconds, 1);
			} else {
				// On failure the timer is not started, so the button keeps its current text and
				// the notice view is shown.
				counting = false;
				if (hintView != null) {
					hintView.setVisibility(View.INVISIBLE);
				}
				noticeView.setVisibility(View.VISIBLE);
				if (StringUtils3.isBlank(msg)) {
					msg = context.getString(R.string.get_random_password_error);
				}
			}
			// A missing network overrides any earlier message, on success or failure.
			if (!NetworkUtils2.isNetworkAvailable(context)) {
				msg = context.getString(R.string.message_no_network);
			}
			ToastUtils.show(context, msg);
		}
	}

	public void setSendButton(Button sendButton) {
		this.sendButton = sendButton;
	}

	public void setCountdownView(TextView textView) {
		this.countdownView = textView;
	}

	public void setNoticeView(TextView noticeView) {
		this.noticeView = noticeView;
	}

	public int getSecondsLeft() {
		return secondsLeft;
	}

	public boolean isCounting() {
		return counting;
	}

	public void setHintView(TextView hintView) {
		this.hintView = hintView;
	}

	/**
	 * 设置验证码是发送到手机还是邮箱
	 * @param sendByPhone 是否发送到手机
	 */
	public void setSendByPhone(boolean sendByPhone) {
		this.sendByPhone = sendByPhone;
	}


}
