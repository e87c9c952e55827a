/*
 * Exercises the red packet screen under Robolectric against a stub backend that is started fresh
 * for each test and seeded with two packets. Each test launches OpenRedPacketActivity with a
 * packet id and waits for its asynchronous load to finish. It then checks the shown text, the next
 * started activity, toasts, or the requests the stub received. The server must be started and its
 * URL published before any activity is built.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.OpenRedPacketActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Red packets: a packet opened from its chat card, one already taken, one the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // Publishing the stub's base URL must come before building any activity, so that its
        // requests reach this server.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // rp1 has status 1, empty content and packetType 1, which the first test expects to show
        // an open button and a send description.
        server.addRecord("/apis/redpacket", new JSONObject().put("id", "rp1").put("title", "Happy new year")
                .put("content", "").put("status", 1).put("packetType", 1).put("uid", "bob").put("name", "Bob"));
        // rp2 has status 2 and non-empty content, which the second test expects to appear as the
        // tip with the open button hidden.
        server.addRecord("/apis/redpacket", new JSONObject().put("id", "rp2").put("title", "Lucky")
                .put("content", "已领取 0.50 元").put("status", 2).put("packetType", 2).put("uid", "bob").put("name", "Bob"));
    }

    @After
    public void tearDown() {
        // Each test gets its own stub, which setUp seeds again with the same two records.
        server.stop();
    }

    /** Opens the packet as its chat card does. */
    private OpenRedPacketActivity open(String id) {
        // setup() drives the activity to resumed, which starts the load.
        return Robolectric.buildActivity(OpenRedPacketActivity.class,
                new Intent().putExtra("redPacketId", id).putExtra("animType", -1)).setup().get();
    }

    @Test
    public void openingAPacketShowsItsDetail() throws Exception {
        OpenRedPacketActivity activity = open("rp1");
        // Text views are only checked once the loading group is GONE, because loading is
        // asynchronous.
        ChattingTest.await(() -> activity.findViewById(R.id.vgPacketLoading).getVisibility() == View.GONE);
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.tvPacketUserName)).getText().toString());
        assertEquals("Happy new year", ((TextView) activity.findViewById(R.id.tvPacketTitle)).getText().toString());
        assertEquals("发了一个拼手气红包", ((TextView) activity.findViewById(R.id.tvPacketSendDesc)).getText().toString());

        // One click should start the web viewer, finish this activity, and send the open request.
        activity.findViewById(R.id.btnPacketOpen).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), detail.getComponent().getClassName());
        WebViewerParams params = detail.getParcelableExtra("webViewerParams");
        // The expected URL is built from the same id and the packetType 1 stored for rp1.
        assertEquals(ApiUrls.getRedPacketDetailUrl("rp1", 1), params.getUrl());
        assertTrue(activity.isFinishing());
        // The stub keeps every request it gets, so this checks that the open path was called with
        // id rp1.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/redpacket/open")
                && "rp1".equals(r.params.get("id"))));
    }

    @Test
    public void takenPacketShowsItsContentWithoutOpenButton() throws Exception {
        OpenRedPacketActivity activity = open("rp2");
        ChattingTest.await(() -> activity.findViewById(R.id.vgPacketLoading).getVisibility() == View.GONE);
        assertEquals("已领取 0.50 元", ((TextView) activity.findViewById(R.id.tvPacketTip)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPacketOpen).getVisibility());
    }

    @Test
    public void unknownPacketIsReportedAndClosed() throws Exception {
        OpenRedPacketActivity activity = open("nope");
        // No load completes for an unknown id, so the activity finishing is the wait signal, after
        // which the latest toast holds the error.
        ChattingTest.await(activity::isFinishing);
        assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
    }
}
