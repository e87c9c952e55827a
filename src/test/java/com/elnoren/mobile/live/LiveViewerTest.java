package com.elnoren.mobile.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.video.player.SsvideoPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 44: a live named by a shared link is joined as a viewer: its params come from the server, the player pulls its stream. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        UserInfo viewer = new UserInfo();
        viewer.setId("1003"); // the server's ann
        viewer.setPuid("p1003");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(viewer, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    /** RequestLiveParamsActivity as JumpActivity starts it for a live share link; returns the screen it opened. */
    private Intent request(String streamName, String vdoid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestLiveParamsActivity.class);
        intent.putExtra("streamName", streamName);
        intent.putExtra("vdoid", vdoid);
        RequestLiveParamsActivity request = Robolectric.buildActivity(RequestLiveParamsActivity.class, intent).setup().get();
        await(request::isFinishing);
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/live/params")
                && streamName.equals(r.params.get("streamName")) && vdoid.equals(r.params.get("vdoid"))));
        return shadowOf(request).getNextStartedActivity();
    }

    /** The running live s42 titled Optics (no course ware), as the server gives it; returns the screen its link opens. */
    private Intent runningLive() throws Exception {
        server.addRecord("/apis/live/params", new JSONObject().put("streamName", "s42").put("vdoid", "v42")
                .put("puid", 77).put("liveTitle", "Optics").put("liveState", 1).put("chatRoomId", 9)
                .put("pullUrl", new JSONObject().put("flvPullUrl", server.getBaseUrl() + "/live/s42.flv")));
        return request("s42", "v42");
    }

    @Test
    public void viewerJoinsARunningLive() throws Exception {
        Intent live = runningLive();
        assertEquals("com.elnoren.mobile.live.LiveActivity", live.getComponent().getClassName());

        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, live).setup();
        LiveActivity activity = controller.get();
        assertEquals(LiveStateManager.LIVE_TYPE_PULL, LiveStateManager.getLiveType());
        VideoView video = findAll(activity.getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(server.getBaseUrl() + "/live/s42.flv", shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        LiveChatFooterEditText chat = findAll(activity.getWindow().getDecorView(), LiveChatFooterEditText.class,
                new ArrayList<LiveChatFooterEditText>()).get(0);
        chat.setText("Hello");
        GroupTestSupport.pressAction(chat, EditorInfo.IME_ACTION_SEND); // the keyboard's send key sends, which clears the field
        assertEquals("", chat.getText().toString());
        ListView room = (ListView) activity.findViewById(R.id.live_chat_list); // shown under the sender's name (J44)
        await(() -> "ann：Hello".equals(((TextView) room.getAdapter().getView(0, null, room)
                .findViewById(R.id.live_cxim_word)).getText().toString()));
        controller.pause().stop().destroy(); // leaving ends the live, which later tests must not find running
    }

    /** J44: another live switched to (as its chat card does while one plays) takes the old one's place: one video window, the new stream in it. */
    @Test
    public void switchedLiveReplacesTheOldPlayer() throws Exception {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, runningLive()).setup();
        LiveParams next = new LiveParams();
        next.setStreamName("s43");
        next.setPuid(77);
        com.elnoren.fanya.common.model.PullLinks pull = new com.elnoren.fanya.common.model.PullLinks();
        pull.setFlvPullUrl(server.getBaseUrl() + "/live/s43.flv");
        next.setPullUrl(pull);
        LiveManager.getInstance().getCurrentLive().changeLive(next, "Lenses");
        List<VideoView> videos = findAll(controller.get().getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>());
        assertEquals(1, videos.size());
        assertEquals(server.getBaseUrl() + "/live/s43.flv", shadowOf(videos.get(0)).getVideoPath());
        controller.pause().stop().destroy();
    }

    /** J44: a message typed in the live's chat is sent with 发送. */
    @Test
    public void chatSendButtonReadsInWords() throws Exception {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, runningLive()).setup();
        View screen = controller.get().getWindow().getDecorView();
        findAll(screen, LiveChatFooterEditText.class, new ArrayList<LiveChatFooterEditText>()).get(0).setText("Hello");
        TextView send = (TextView) screen.findViewById(R.id.btn_send);
        assertTrue(send.isShown() && send.isEnabled());
        assertEquals("发送", send.getText().toString());
        controller.pause().stop().destroy();
    }

    /** J44: at the chat's 100-character limit a smiley or an emoji that no longer fits is left out whole, not put in cut. */
    @Test
    public void smileyOrEmojiPastTheLimitIsLeftOutWhole() throws Exception {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, runningLive()).setup();
        View screen = controller.get().getWindow().getDecorView();
        LiveChatFooterEditText chat = findAll(screen, LiveChatFooterEditText.class, new ArrayList<LiveChatFooterEditText>()).get(0);
        String typed = new String(new char[98]).replace('\0', 'a');
        chat.setText(typed);
        chat.setSelection(typed.length());
        SmilePanel smileys = findAll(screen, SmilePanel.class, new ArrayList<SmilePanel>()).get(0);
        smileys.performItemClick(null, 0, 0);
        assertEquals(typed, chat.getText().toString());
        chat.getText().append("b\uD83D\uDE00");
        assertEquals(typed + "b", chat.getText().toString());
        controller.pause().stop().destroy();
    }

    /** J44: the app left (Home) while the live's stream reconnects: the live does not start behind the screen, and plays again on return. */
    @Test
    public void liveLeftWhileItReconnectsStaysPausedUntilShownAgain() throws Exception {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, runningLive()).setup();
        VideoView video = findAll(controller.get().getWindow().getDecorView(), VideoView.class, new ArrayList<VideoView>()).get(0);
        ShadowVideoView shadow = shadowOf(video);
        shadow.getOnErrorListener().onError(null, 1, 0); // the stream dropped: a retry in 3 s
        controller.pause(); // Home
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.getBaseUrl() + "/live/s42.flv", shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        controller.pause().stop().destroy();
    }

    /** J44: the live's chat page reaches its pane's foot over the tabs under it (it stood in a 200 dp strip, the pane under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void chatPageReachesItsPanesFoot() throws Exception {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, runningLive()).setup();
        LiveActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        View pager = activity.findViewById(R.id.live_viewpager), pane = (View) pager.getParent();
        int[] at = new int[2], foot = new int[2];
        pager.getLocationInWindow(at);
        pane.getLocationInWindow(foot);
        assertEquals(foot[1] + pane.getHeight(), at[1] + pager.getHeight()
                + activity.findViewById(R.id.rlo_head_view).getHeight() + activity.findViewById(R.id.underline).getHeight());
        controller.pause().stop().destroy(); // leaving ends the live, which later tests must not find running
    }

    /** A live with a title and no course ware has the chat and 简介 tabs: 简介 tapped is the tab marked (none was). */
    @Test
    public void introductionTabTappedIsMarked() throws Exception {
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, runningLive()).setup();
        LiveActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView intro = (TextView) activity.findViewById(R.id.tv_live_introduction);
        intro.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int marked = activity.getResources().getColor(R.color.tab_live_chat);
        assertEquals(marked, intro.getCurrentTextColor());
        assertNotEquals(marked, ((TextView) activity.findViewById(R.id.tv_live_cxim)).getCurrentTextColor());
        controller.pause().stop().destroy(); // leaving ends the live, which later tests must not find running
    }

    @Test
    public void endedLiveOpensItsReplayAndUnknownLiveIsRefused() throws Exception {
        server.addRecord("/apis/live/params", new JSONObject().put("streamName", "s7").put("vdoid", "v7")
                .put("puid", 77).put("liveTitle", "Lenses").put("liveState", 2));
        Intent replay = request("s7", "v7");
        assertEquals("com.elnoren.mobile.webapp.ui.WebAppViewerActivity", replay.getComponent().getClassName());

        Intent none = request("nope", "v0");
        assertEquals(null, none);
        assertEquals("获取直播信息失败", ShadowToast.getTextOfLatestToast());
    }

    /** The replay of an ended live, opened from its chat card, shows the live's title: a tap on the picture brings up the controls, which pause it. */
    @Test
    public void replayPausesFromTheControlsATapBringsUp() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        MemberSearchFragment.startLiveReplay(chat, new JSONObject().put("downUrl", new JSONObject()
                .put("m3u8Url", server.getBaseUrl() + "/live/s7.m3u8")).toString(), "Lenses");
        SsvideoPlayerActivity player = Robolectric.buildActivity(SsvideoPlayerActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        View root = player.getWindow().getDecorView();
        // the live's title is shown, not the stream's file name
        assertTrue(findAll(root, TextView.class, new ArrayList<TextView>()).stream().anyMatch(t -> "Lenses".contentEquals(t.getText())));
        VideoView video = findAll(root, VideoView.class, new ArrayList<VideoView>()).get(0);
        ShadowVideoView shadow = shadowOf(video);
        shadow.getOnPreparedListener().onPrepared(null);
        GroupTestSupport.tap(video);
        shadowOf(Looper.getMainLooper()).idle();
        Button pause = findAll(root, Button.class, new ArrayList<Button>()).get(0);
        assertEquals("||", pause.getText().toString());
        GroupTestSupport.tap(pause);
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
    }
}
