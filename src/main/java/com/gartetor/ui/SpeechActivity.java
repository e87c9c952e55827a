/*
 * Builds its layout in code and plays the wave animation. The recognizer starts only when that
 * animation ends. Its listener then updates the hint as speech begins and ends, appends the text
 * of each partial result, and returns the whole text on the last one. The recognizer is created in
 * onCreate and is cancelled and destroyed in onDestroy, so listening stops on every way out of the
 * screen.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.util.ToastUtils;
import com.gartetor.widget.SpeechWaveView;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Voice input: listens to the user and returns the recognised text as the "result" extra with
 * RESULT_OK. Cancelling, or a recognition error, returns RESULT_CANCELED.
 */
public class SpeechActivity extends Activity {

	public static final String EXTRA_RESULT = "result";

	private SpeechRecognizer recognizer;
	private SpeechWaveView waveView;
	private TextView hintView;
	/**
	 * Holds the text of every partial result in arrival order. It is shown live and returned once
	 * the last result arrives.
	 */
	private final StringBuilder text = new StringBuilder();

	private final RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
		}

		@Override
		public void onBeginOfSpeech() {
			hintView.setText("正在聆听…");
		}

		@Override
		public void onEndOfSpeech() {
			hintView.setText("正在识别…");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Results are appended. If two results give "ab" and then "c", the hint shows "ab",
			// then "abc", and "abc" is returned.
			text.append(parseText(results.getResultString()));
			hintView.setText(text);
			if (isLast) {
				Intent data = new Intent();
				data.putExtra(EXTRA_RESULT, text.toString());
				setResult(RESULT_OK, data);
				finish();
			}
		}

		@Override
		public void onError(SpeechError error) {
			// Any recognition error ends the screen. The error text is shown as a toast and no
			// text is returned, even if some partial results had already come in.
			ToastUtils.showText(SpeechActivity.this, error.getPlainDescription(true));
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView());
		recognizer = SpeechRecognizer.createRecognizer(this, new InitListener() {
			@Override
			public void onInit(int code) {
			}
		});
		// Listening waits until the wave animation ends. The user may cancel during the animation,
		// which is why startListening checks isFinishing first.
		waveView.startWave(new SpeechWaveView.OnAnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				startListening();
			}
		});
	}

	private View createContentView() {
		FrameLayout root = new FrameLayout(this);
		waveView = new SpeechWaveView(this);
		root.addView(waveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		hintView = new TextView(this);
		hintView.setText("请说话");
		panel.addView(hintView);
		Button cancelButton = new Button(this);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		panel.addView(cancelButton);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate did not get as far as creating the recognizer. cancel stops any open
		// session before destroy releases the recognizer.
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
		}
		super.onDestroy();
	}

	private void startListening() {
		if (isFinishing()) {
			return;
		}
		// The parameters are set just before startListening, so the session that call opens uses
		// them.
		recognizer.setParameter("params", null);
		recognizer.setParameter("language", "zh_cn");
		recognizer.setParameter("accent", "mandarin");
		recognizer.setParameter("asr_ptt", "0");
		recognizer.startListening(recognizerListener);
	}

	/**
	 * The text of one result: the first candidate of each word ("ws"[i]."cw"[0]."w").
	 */
	private static String parseText(String json) {
		// Takes the first candidate of each word. For ws [{cw:[{w:"a"}]}, {cw:[]}, {cw:[{w:"b"}]}]
		// the result is "ab". A JSON error keeps the words read so far, so a malformed result adds
		// partial or empty text and does not end recognition.
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).optJSONArray("ws");
			if (words != null) {
				for (int i = 0; i < words.length(); i++) {
					JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
					if (candidates != null && candidates.length() > 0) {
						sb.append(candidates.getJSONObject(0).optString("w"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
