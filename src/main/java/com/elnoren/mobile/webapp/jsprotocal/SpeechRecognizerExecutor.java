/*
 * Starts the system speech recognizer and, when its result comes back through onActivityResult,
 * sends the first transcription to the page as {"text": ...}. The request code ties the launch and
 * the result together.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别：识别结果交给页面：{"text": "..."}。
 */
@ApiInfo(name = "CLIENT_SPEECH_RECOGNIZER")
public class SpeechRecognizerExecutor extends BaseJsProtocalExecutor {

    /**
     * Identifies this executor's recognizer request in onActivityResult; results carrying any
     * other code are ignored.
     */
    private static final int REQUEST_SPEECH = 61722;

    public SpeechRecognizerExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResultTracked(intent, REQUEST_SPEECH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed recognition, or a result with no intent, sends no event to the page.
        if (requestCode != REQUEST_SPEECH || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> texts = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        try {
            JSONObject result = new JSONObject();
            // Only the first candidate is sent; a null or empty list still produces an event, with
            // an empty string as the text.
            result.put("text", texts == null || texts.isEmpty() ? "" : texts.get(0));
            triggerEvent(result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
