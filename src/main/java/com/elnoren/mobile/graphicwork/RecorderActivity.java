/*
 * Press-and-hold voice recording screen. A long press on the start button records with
 * MediaRecorder into a timestamped file, ticks a seconds timer and pulses the heartbeat view.
 * Releasing that press stops recording and returns an UploadRecorderInfo with path, name and
 * length. Speech recognizer callbacks only post messages to SpeechHandler, which owns all UI
 * updates, the animation level and the count of results in flight. SpeechHandler also decides when
 * recognition ended with nothing heard and finishes the activity.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.util.AppConstants;
import com.gartetor.document.ChineseWordInfo;
import com.gartetor.document.SpeechInfo;
import com.gartetor.document.WordInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecorderActivity extends LegacyActivity {

    private static final String TAG = RecorderActivity.class.getSimpleName();
    /**
     * Milliseconds at creation, used as the audio file name.
     */
    String timestamp;
    /**
     * Holds the latest non-final recognizer result, replaced on each partial result.
     */
    protected SpeechInfo speechInfo;
    private SpeechRecognizer recognizer;
    // 听写UI
    private Button startButton;
    private Button endButton;
    private TextView timeText;
    private TextView downHint;
    private MediaRecorder recorder;
    private File audioFile;
    private HeartBeatShapeView1 heartBeatView;
    private TextView contentText;
    /**
     * True from startListening until the recognizer reports end of speech or an error. It gates
     * the recognizing hint.
     */
    private boolean listening;
    /**
     * Set by the long press, so only an ACTION_UP that follows a long press stops recording and
     * finishes.
     */
    private boolean pressing = false;
    /**
     * 初始化监听。
     */
    private InitListener initListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
        }
    };
    /**
     * Seconds counted by MSG_TIMER ticks, copied into the result as the audio length.
     */
    private long audioLength = 0;
    private static final int MSG_VOLUME = 0;
    /**
     * Codes 0, 1, 2 and 4 to 7, including SpeechHandler's MSG_SPEECH_STATE, go to one handler, so
     * each must stay distinct.
     */
    public static final int MSG_END_SPEECH = 4, MSG_RESULT_PENDING = 5,
            MSG_BEGIN_SPEECH = 6, MSG_RESULT_TEXT = 7;
    private static final int MSG_TIMER = 1;
    /**
     * Each callback only posts to handler, so view updates and counter changes happen on the
     * handler's thread.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            handler.obtainMessage(MSG_VOLUME, volume).sendToTarget();
        }

        @Override
        public void onBeginOfSpeech() {
            Log.i(TAG, "onBeginOfSpeech");
            handler.sendEmptyMessage(MSG_BEGIN_SPEECH);
        }

        @Override
        public void onEndOfSpeech() {
            Log.i(TAG, "onEndOfSpeech");
            handler.sendEmptyMessage(MSG_END_SPEECH);
            listening = false;
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = "";
            // For a partial result, MSG_RESULT_PENDING is queued before MSG_RESULT_TEXT, so
            // pendingResults rises and then falls back. The last chunk is not parsed; it only
            // posts MSG_END_SPEECH.
            if (!isLast) {
                handler.sendEmptyMessage(MSG_RESULT_PENDING);
                SpeechInfo speechInfo = parseResult(results.getResultString());
                RecorderActivity.this.speechInfo = speechInfo;
                if (speechInfo != null) {
                    // Every candidate word in every slot is appended, so a slot with two
                    // candidates contributes both.
                    for (WordInfo wordInfo : speechInfo.getWords()) {
                        for (ChineseWordInfo chineseWordInfo : wordInfo.getChineseWordInfos()) {
                            text += chineseWordInfo.getWord();
                            Log.d(TAG, "onResult " + chineseWordInfo.getWord() + ", " + chineseWordInfo.getScore());
                        }
                    }
                }
                handler.obtainMessage(MSG_RESULT_TEXT, text).sendToTarget();
            } else {
                handler.sendEmptyMessage(MSG_END_SPEECH);
            }
            Log.i(TAG, "onResult " + results.getResultString() + ", isLast " + isLast);
        }

        // Reads sn, ls, bg and end, then for each ws entry its bg and its cw words with w and sc.
        // On a JSONException the stack trace is printed and the object filled so far is returned.
        private SpeechInfo parseResult(String resultString) {
            SpeechInfo speechInfo = null;
            try {
                speechInfo = new SpeechInfo();
                JSONObject jsonObject = new JSONObject(resultString);
                speechInfo.setNumberOfSententce(jsonObject.optInt("sn"));
                speechInfo.setLastSententce(jsonObject.optBoolean("ls"));
                speechInfo.setBegin(jsonObject.optInt("bg"));
                speechInfo.setEnd(jsonObject.optInt("end"));
                JSONArray jsonArray = jsonObject.optJSONArray("ws");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject wordObject = (JSONObject) jsonArray.opt(i);
                    WordInfo wordInfo = new WordInfo();
                    wordInfo.setBegin(wordObject.optInt("bg"));
                    JSONArray chineseWordArray = wordObject.optJSONArray("cw");
                    for (int j = 0; j < chineseWordArray.length(); j++) {
                        ChineseWordInfo chineseWordInfo = new ChineseWordInfo();
                        JSONObject chineseWordObject = (JSONObject) chineseWordArray.opt(j);
                        chineseWordInfo.setWord(chineseWordObject.optString("w"));
                        chineseWordInfo.setScore(chineseWordObject.optInt("sc"));
                        wordInfo.addChineseWordInfos(chineseWordInfo);
                    }
                    speechInfo.addWords(wordInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return speechInfo;
        }

        @Override
        public void onError(SpeechError error) {
            Log.i(TAG, "onError " + error.getPlainDescription(true));
            // An error is handled like end of speech, so the handler can finish or recede.
            handler.sendEmptyMessage(MSG_END_SPEECH);
            listening = false;
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };
    private Handler handler = new SpeechHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        bindViews();
        // The file path must be ready before startRecording below writes to it.
        prepareAudioFile();
        // The speech utility is set up before the recognizer is created, once per activity
        // instance.
        if (recognizer == null) {
            SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
            recognizer = SpeechRecognizer.createRecognizer(this, initListener);
        }
        // Recording starts at once, before any press. The long press later resets and restarts the
        // same recorder.
        startRecording();
    }

    private void prepareAudioFile() {
        timestamp = String.valueOf(System.currentTimeMillis());
        audioFile = new File(AppConstants.AUDIO_FOLDER, File.separator
                + "audio_temp" + File.separator + timestamp + ".mp3");
        // Missing parent folders are created, and any earlier file at this path is deleted.
        if (!audioFile.getParentFile().exists()) {
            audioFile.getParentFile().mkdirs();
        }
        if (audioFile.exists()) {
            audioFile.delete();
        }
    }

    /**
     * Clears earlier parameters, then sets language and endpoint options. The recognizer saves its
     * audio to the same audioFile path that MediaRecorder writes.
     */
    public void configureRecognizer() {
        // 清空参数
        recognizer.setParameter("params", null);
        // 设置语言
        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("vad_bos", "4000");
        recognizer.setParameter("vad_eos", "1000");
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("audio_format", "wav");
        // 设置音频保存路径
        recognizer.setParameter("asr_audio_path", audioFile.getAbsolutePath());
    }

    private void startListening(View view) {
        startTimer();
        listening = true;
        Log.i(TAG, "startListening");
        configureRecognizer();
        // The recognizer starts 100 ms after configuration, posted through the view.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                recognizer.startListening(recognizerListener);
            }
        }, 100);
    }

    private void bindViews() {
        startButton = (Button) findViewById(R.id.btnStartSpeech);
        endButton = (Button) findViewById(R.id.btnEndSpeech);
        timeText = (TextView) findViewById(R.id.time_count);
        heartBeatView = (HeartBeatShapeView1) findViewById(R.id.myHeartBeatShapeView);
        contentText = (TextView) findViewById(R.id.tvContent);
        downHint = (TextView) findViewById(R.id.tv_down_speak);
        bindListeners();
    }

    private void bindListeners() {
        // A long press begins a take: it hides the hint, restarts the recorder, and starts the
        // timer and the pulse. Returning true consumes the long click.
        startButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                pressing = true;
                downHint.setVisibility(View.GONE);
                startRecording();
                startTimer();
                heartBeatView.startPulse();
                return true;
            }
        });
        // Returning false leaves the event to the button's own handling, which detects the long
        // press. ACTION_UP acts only after one.
        startButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pressing == true && event.getAction() == MotionEvent.ACTION_UP) {
                    stopRecording();
                    finishWithResult();
                    pressing = false;
                }
                return false;
            }
        });
        // Stops recording without finishing, so the activity stays open with no result set.
        endButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });
    }

    private void startRecording() {
        timeText.setVisibility(View.VISIBLE);
        // The recorder is created once and reset before each take. MediaRecorder needs source,
        // output format, encoder settings and output file in this order before prepare and start.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioChannels(2);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setAudioEncodingBitRate(16);
            recorder.setAudioSamplingRate(44100);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid recording took place.
                // It is caught so that release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            // Clearing the field turns later calls into no-ops, such as the call from onDestroy
            // after finishing.
            recorder = null;
            heartBeatView.startReceding(new HeartBeatShapeView1.OnEndListener() {
                @Override
                public void onAnimationEnd() {

                }
            });
            // Removing all handler messages also ends the timer chain and drops queued recognizer
            // updates.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void finishWithResult() {
        // The length is the timer's whole-second count, not a value read from the file.
        UploadRecorderInfo info = new UploadRecorderInfo();
        info.setAudioPath(audioFile.getAbsolutePath());
        info.setAudioName(audioFile.getName());
        info.setAudioLegth(audioLength);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Callers read the info as the recorder entry of the Bundle stored under the args extra.
        bundle.putSerializable("recorder", info);
        intent.putExtra("args", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private long elapsedSeconds = 0;

    public void startTimer() {
        // Each tick reschedules the next, so one call starts a chain that runs until stopRecording
        // clears the handler. Each further call starts another chain.
        handler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder before the recognizer is cancelled and destroyed.
        stopRecording();
        if (recognizer != null) {
            recognizer.cancel();
            recognizer.destroy();
        }
        super.onDestroy();
    }

    private class SpeechHandler extends Handler {

        /**
         * Shares the message code space with the activity's codes and is handled as a no-op.
         */
        private static final int MSG_SPEECH_STATE = 2;
        /**
         * Becomes true on the first non-empty text. Together with pendingResults, it decides
         * whether an end means nothing was heard.
         */
        private boolean hasRecognized;
        private int loudVolumeCount = 0;
        private int pendingResults = 0;

        @Override
        public void handleMessage(Message msg) {
            // The text is read once per message, so each case compares and appends against the
            // text shown before this message.
            String content = contentText.getText().toString();
            switch (msg.what) {
                case MSG_BEGIN_SPEECH:
                    // Counters reset only while no text has appeared, so later utterances keep
                    // their state.
                    if (content == null || content.equals("")) {
                        hasRecognized = false;
                        loudVolumeCount = 0;
                        contentText.setHint("请开始讲话");
                    }
                    heartBeatView.startPulse();
                    break;
                case MSG_VOLUME:
                    int vol = (Integer) msg.obj;
                    // A tick counts as loud above 10. From the sixth loud tick while listening,
                    // the hint changes. The count resets only on a begin with empty text.
                    if (vol > 10) {
                        loudVolumeCount++;
                    }
                    if (loudVolumeCount > 5 && listening) {
                        if (content == null || content.equals("")) {
                            contentText.setHint("正在识别...");
                        }
                    }
                    heartBeatView.setLevel(vol);
                    break;
                case MSG_TIMER:
                    elapsedSeconds++;
                    audioLength = elapsedSeconds;
                    // For example, 75 seconds shows as 01:15.
                    timeText.setText(TimeFormatter.formatClock(elapsedSeconds));
                    startTimer();
                    break;
                case MSG_END_SPEECH:
                    // Only when nothing was recognized and no partial result is still waiting is
                    // the take returned at once.
                    if (!hasRecognized && pendingResults == 0) {
                        contentText.setHint("未识别出您的语音。");
                        finishWithResult();
                    }
                    heartBeatView.startReceding(new HeartBeatShapeView1.OnEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            // After the recede animation, the activity closes only if some text
                            // was recognized.
                            String content = contentText.getText().toString();
                            if (content == null || content.equals("")) {
                                return;
                            }
                            finish();
                        }
                    });
                    break;
                case MSG_RESULT_PENDING:
                    pendingResults++;
                    break;
                case MSG_RESULT_TEXT:
                    String newText = (String) msg.obj;
                    if (newText != null && !newText.equals("")) {
                        hasRecognized = true;
                    }
                    contentText.setText(content + newText);
                    // Pairs with the increment from the MSG_RESULT_PENDING sent just before this
                    // message.
                    pendingResults--;
                    break;
                case MSG_SPEECH_STATE:
                    break;
            }
            super.handleMessage(msg);
        }

    }
}
