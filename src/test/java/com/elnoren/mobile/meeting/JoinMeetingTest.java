package com.elnoren.mobile.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvodor.multiVoice.RKCloudMeeting;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.impl.RKCloudImpl;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.jsprotocal.JoinAvMeetingProtocol;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The web app's CLIENT_JOIN_AV_MEETING: signs the meeting SDK in with the logged-in user and opens the meeting screen. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        server.addRecord("/3.0/rooms", new JSONObject().put("room", "100").put("rs", "127.0.0.1").put("prefix", "m"));
        server.addRecord("/3.0/members", new JSONObject().put("room", "100").put("un", "bob").put("ste", 1));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void jsCallOpensMeetingOnlyForLoggedInUser() throws Exception {
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // not an earlier test's Application
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();

        // Not logged in: the SDK refuses to sign in and no meeting screen opens.
        new JoinAvMeetingProtocol(page, null).handleCall("{\"meetingNumber\":\"100\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(RKCloudMeeting.rkCloudMeetingManager);

        ShadowSystemClock.advanceBy(Duration.ofMillis(600)); // past the double-tap guard
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setName("ann");
        user.setPassword("secret");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);

        new JoinAvMeetingProtocol(page, null).handleCall("{\"meetingNumber\":\"100\"}");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("100", started.getStringExtra(MeetingLauncher.EXTRA_MEETING_NUMBER));
        assertNotNull(RKCloudMeeting.rkCloudMeetingManager);
        assertEquals("ann", RKCloud.getUserName());

        // The meeting screen dials the room: the meeting server's room answers and its members are synced.
        ShadowSettings.setCanDrawOverlays(true); // "draw over other apps" granted: the floating window is shown
        ActivityController<MeetingActivity> meeting = Robolectric.buildActivity(MeetingActivity.class, started).setup();
        assertEquals("100", MeetingFloatWindow.getMeetingNumber());
        await(() -> RKCloudMeeting.rkCloudMeetingManager.getAttendeeInfos().size() == 2);
        assertEquals(3, RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo().getCallState());
        assertTrue(RKCloudMeeting.rkCloudMeetingManager.getAttendeeInfos().keySet().containsAll(Arrays.asList("ann", "bob")));
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/3.0/getRoom.do")
                && "100".equals(r.params.get("room")) && "ann".equals(r.params.get("uname"))));

        // The floating window stays hidden over the meeting screen and shows once the screen is left.
        View overlay = ReflectionHelpers.getField(MeetingFloatWindow.getInstance(page), "floatView");
        assertEquals(View.GONE, overlay.getVisibility());
        meeting.pause().stop();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // its tap brings the meeting screen left (Home) forward again, not a second one on top of it
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(overlay);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        MeetingFloatWindow.getInstance(page).hangup();
        await(() -> RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() == null); // the SDK refuses a join while one runs

        // J45: ann signs out, the app restarts (the SDK's static state is gone) and a colleague joins under their own name
        LoginSession.getInstance(page).logout();
        ReflectionHelpers.setStaticField(RKCloudImpl.class, "initStatus", Class.forName("com.calvodor.sdkbase.impl.RKCloudImpl$InitStatus").getEnumConstants()[0]); // Idle
        ReflectionHelpers.setStaticField(RKCloudImpl.class, "userName", "");
        user.setId(server.addUser("cat", "pw2", server.getUser("ann").getString("fid")));
        user.setName("cat");
        user.setPassword("pw2");
        LoginSession.getInstance(page).login(user, null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        new JoinAvMeetingProtocol(page, null).handleCall("{\"meetingNumber\":\"100\"}");
        assertEquals("cat", RKCloud.getUserName());
        // without "draw over other apps" the meeting opens with no floating window (adding it stops the app on a device)
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MeetingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        assertNull(ReflectionHelpers.getField(MeetingFloatWindow.getInstance(page), "floatView"));
        await(() -> RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() != null
                && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo().getCallState() == 3);
        MeetingFloatWindow.getInstance(page).hangup();
        await(() -> RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() == null);

        // J45: a meeting the server does not open yet, left with Back, is dialled when joined again once it is open
        JSONObject room = new JSONObject().put("room", "300").put("rs", "127.0.0.1").put("prefix", "m").put("code", 1);
        server.addRecord("/3.0/rooms", room);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        new JoinAvMeetingProtocol(page, null).handleCall("{\"meetingNumber\":\"300\"}");
        ActivityController<MeetingActivity> refused = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/3.0/getRoom.do") && "300".equals(r.params.get("room")))
                && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() == null);
        refused.pause().stop().destroy(); // Back
        room.remove("code");
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        new JoinAvMeetingProtocol(page, null).handleCall("{\"meetingNumber\":\"300\"}");
        Robolectric.buildActivity(MeetingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        await(() -> RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() != null
                && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo().getCallState() == 3);
        MeetingFloatWindow.getInstance(page).hangup();
        // the engine's hang-up ends on its own looper threads, whose queued tasks are dropped when the test ends
        await(() -> RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() == null);
    }

    /** J45: a meeting the server does not open yet, left with Back, leaves no empty floating window over other apps. */
    @Test
    public void refusedMeetingLeavesNoFloatingWindow() throws Exception {
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // not an earlier test's Application
        ReflectionHelpers.setStaticField(RKCloudImpl.class, "initStatus", Class.forName("com.calvodor.sdkbase.impl.RKCloudImpl$InitStatus").getEnumConstants()[0]); // Idle
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setName("ann");
        user.setPassword("secret");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        server.addRecord("/3.0/rooms", new JSONObject().put("room", "300").put("rs", "127.0.0.1").put("prefix", "m").put("code", 1));
        ShadowSettings.setCanDrawOverlays(true);

        new JoinAvMeetingProtocol(page, null).handleCall("{\"meetingNumber\":\"300\"}");
        ActivityController<MeetingActivity> refused = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/3.0/getRoom.do") && "300".equals(r.params.get("room")))
                && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() == null);
        View overlay = ReflectionHelpers.getField(MeetingFloatWindow.getInstance(page), "floatView");
        refused.pause().stop().destroy(); // Back
        assertTrue(overlay == null || overlay.getVisibility() != View.VISIBLE);
        MeetingFloatWindow.getInstance(page).dismissFloatView();
    }

    /** J45: a meeting number the meeting server does not know ends the call instead of joining an empty meeting. */
    @Test
    public void unknownMeetingNumberEndsTheCall() throws Exception {
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // not an earlier test's Application
        ReflectionHelpers.setStaticField(RKCloudImpl.class, "initStatus", Class.forName("com.calvodor.sdkbase.impl.RKCloudImpl$InitStatus").getEnumConstants()[0]); // Idle
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setName("ann");
        user.setPassword("secret");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);

        new JoinAvMeetingProtocol(page, null).handleCall("{\"meetingNumber\":\"999\"}");
        Robolectric.buildActivity(MeetingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/3.0/getRoom.do") && "999".equals(r.params.get("room")))
                && RKCloudMeeting.rkCloudMeetingManager.getMeetingInfo() == null);
    }

    /** J45: a member's role from the meeting server stays stored when the member list is synced again (it went back to 0). */
    @Test
    public void memberRoleStaysOnTheNextSync() {
        com.calvodor.multiVoice.dao.MeetingDao dao = new com.calvodor.multiVoice.dao.MeetingDao(RuntimeEnvironment.getApplication());
        dao.clearAllDatas();
        for (int sync = 0; sync < 2; sync++) {
            com.calvodor.multiVoice.impl.RKCloudMeetingUserBeanImpl bob = new com.calvodor.multiVoice.impl.RKCloudMeetingUserBeanImpl();
            bob.setAttendeeAccount("bob");
            bob.role = 1;
            dao.syncAllUserInfos(Arrays.asList(bob));
        }
        assertEquals(1, dao.queryAllUsers().get("bob").role);
    }
}
