package com.elnoren.mobile.graphicwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.group.ui.TopicEditorActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * J89: a web app page's record call (CLIENT_AUDIO_RECORD) opens the recorder; a long press records while
 * held, and the release hands path, name and length back, to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private WebAppViewerActivity viewer;
    private WebView page;

    /** Opens a web app tile's page. */
    private void openPage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId("t89");
        tile.setName("Works");
        tile.setUrl("http://example.org/apps/t89");
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (WebView) ((ViewGroup) viewer.findViewById(R.id.wv_ccs)).getChildAt(0);
    }

    /** The page calls a client protocol; the screen it opens for a result. */
    private ShadowActivity.IntentForResult call(String protocol, String data) {
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification(protocol, data);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(viewer).getNextStartedActivityForResult();
    }

    @Test
    public void longPressRecordsAndReleaseReturnsTheFileToThePage() {
        openPage();
        ShadowActivity.IntentForResult recorder = call("CLIENT_AUDIO_RECORD", "{}");
        assertEquals(RecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());

        RecorderActivity activity = Robolectric.buildActivity(RecorderActivity.class, recorder.intent).setup().get();
        Button start = activity.findViewById(R.id.btnStartSpeech);
        TextView time = activity.findViewById(R.id.time_count);
        HeartBeatShapeView1 pulse = activity.findViewById(R.id.myHeartBeatShapeView);
        String startTime = time.getText().toString();
        try {
            start.performLongClick();
            // The pulse thread posts a frame every (shadow-clock) 5 ms without end, so the main looper is
            // stepped a bounded number of tasks, until the screen's one-second timer has ticked once.
            for (int i = 0; i < 100000 && time.getText().toString().equals(startTime); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            long now = SystemClock.uptimeMillis();
            start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        } finally {
            // The screen never stops the view's animation threads; the host ends them here.
            pulse.stop();
        }

        assertEquals(TimeFormatter.formatClock(1), time.getText().toString());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UploadRecorderInfo info = (UploadRecorderInfo) shadowOf(activity).getResultIntent()
                .getBundleExtra("args").getSerializable("recorder");
        assertEquals(1, info.getAudioLegth());
        assertTrue(info.getAudioName().endsWith(".mp3"));
        assertTrue(info.getAudioPath().endsWith("audio_temp/" + info.getAudioName()));

        // The system hands the result over as a parcel.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        shadowOf(viewer).receiveResult(recorder.intent, Activity.RESULT_OK, delivered);
        assertEquals("javascript:jsBridge.trigger('CLIENT_AUDIO_RECORD', {\"path\":\"" + info.getAudioPath().replace("/", "\\/")
                + "\",\"name\":\"" + info.getAudioName() + "\",\"length\":1})", shadowOf(page).getLastLoadedUrl());
    }

    /** The record call takes only the recorder's result: a topic written next from the same page reaches the page. */
    @Test
    public void topicWrittenAfterARecordCallReachesThePage() {
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        UserInfo user = new UserInfo();
        user.setId("601");
        user.setRealName("Ann Real");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        openPage();
        shadowOf(viewer).receiveResult(call("CLIENT_AUDIO_RECORD", "{}").intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult editor = call("CLIENT_WRITE_TOPIC", "{\"GroupId\":\"7\",\"Groupbbsid\":\"bbs7\"}");
        assertEquals(TopicEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        Bundle args = new Bundle(); // what the editor hands back for the topic posted (TopicTest)
        args.putString("NewTopicJson", "{\"title\":\"Generics\"}");
        shadowOf(viewer).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("args", args));
        assertEquals("javascript:jsBridge.trigger('CLIENT_WRITE_TOPIC', {\"jsonResult\":\"{\\\"title\\\":\\\"Generics\\\"}\"})",
                shadowOf(page).getLastLoadedUrl());
    }
}
