/*
 * Robolectric tests that drive voice call screens against a stub backend. setUp starts a
 * BackendServer for ann, points the app's API property at it and starts the app signed in, and
 * tearDown undoes both in reverse order. The helpers find views by walking the view tree. texts
 * gathers visible labels, button finds a button by its exact label, and grids collects grid views.
 * callFromChat opens bob's chat and taps the panel item that carries the voice call label. Each
 * test builds a VoiceCallActivity from the intent that the chat or an incoming-call broadcast
 * started. It idles the main looper after each tap so posted work runs, then asserts on the texts
 * shown.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.VoiceCallActivity;
import com.elnoren.stub.backend.BackendServer;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice calls: one started from the chat's operation panel and hung up, one that comes in (to the receiver the
 * start registered) and is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // Set before the app starts on the next line, so anything that reads
        // ApiUrls.SERVER_PROPERTY during start-up sees this server's base URL.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ChattingTest.startApp("ann");
    }

    @After
    public void tearDown() {
        // The app is stopped first, then its server, which reverses the order used in setUp.
        ChattingTest.stopApp();
        server.stop();
    }

    /**
     * Walks the tree depth-first and appends to into, which it also returns. Only a view's own
     * visibility is checked, so a visible TextView under a GONE parent is still collected. Buttons
     * are TextViews, so their labels count too.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Returns the first Button in depth-first order whose text equals the given text exactly,
     * whatever its visibility. It returns null if none matches, so callers that chain performClick
     * fail with a NullPointerException.
     */
    private static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the chat with bob, its operation panel, and taps the voice call item. */
    private ChattingActivity callFromChat() {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                new Intent().putExtra("imUsername", "bob")).setup().get();
        // Runs the work posted during setup, so the operation button is ready to be tapped.
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.btn_operation).performClick();
        // Lets the panel open and lay out its pages before the grids are searched.
        shadowOf(Looper.getMainLooper()).idle();
        String label = chat.getString(R.string.attach_voice_call);
        for (GridView grid : grids(chat.findViewById(R.id.fl_footer_panel), new ArrayList<GridView>())) {
            for (int i = 0; i < grid.getCount(); i++) {
                // A fresh row is built from the adapter, with no view to reuse, only to read its
                // labels. It is not the row shown on screen.
                View item = grid.getAdapter().getView(i, null, grid);
                if (texts(item, new ArrayList<String>()).contains(label)) {
                    // Position and id are both i. The search stops at the first item whose texts
                    // hold the label.
                    grid.performItemClick(item, i, i);
                    return chat;
                }
            }
        }
        // Reached when no page of the panel shows the voice call label.
        throw new AssertionError("no voice call item");
    }

    /** The grids of the operation panel's pages. */
    private static List<GridView> grids(View view, List<GridView> into) {
        // Stops at a GridView instead of descending, so a grid nested inside another grid is never
        // collected.
        if (view instanceof GridView) {
            into.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void outgoingCallWaitsForThePeerAndHangsUp() {
        ChattingActivity chat = callFromChat();
        // Pops the intent the chat started. It is null if nothing was started, and then the next
        // line throws.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VoiceCallActivity> call = Robolectric.buildActivity(VoiceCallActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View root = call.get().getWindow().getDecorView();
        // The waiting text must show once setup and idling are done, with no answer from bob.
        assertTrue(texts(root, new ArrayList<String>()).contains("等待对方接听..."));

        button(root, "挂断").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the same root as before, since a finishing activity keeps its views.
        assertTrue(texts(root, new ArrayList<String>()).contains("通话结束"));
        assertTrue(call.get().isFinishing());
    }

    /** J42: the phone turned while calling: the call goes on, and once hung up the next call dials. */
    @Test
    public void turnedWhileCallingKeepsTheCall() {
        ActivityController<VoiceCallActivity> call = Robolectric.buildActivity(VoiceCallActivity.class,
                shadowOf(callFromChat()).getNextStartedActivity()).setup();
        Configuration landscape = new Configuration(call.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity unless it handles the change itself, so the root is
        // fetched again from call.get() afterwards.
        call.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        View root = call.get().getWindow().getDecorView();
        assertTrue(texts(root, new ArrayList<String>()).contains("等待对方接听..."));
        button(root, "挂断").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second call from a new chat. It must show the waiting text again, which shows the
        // first hang-up left no call behind.
        VoiceCallActivity next = Robolectric.buildActivity(VoiceCallActivity.class,
                shadowOf(callFromChat()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(next.getWindow().getDecorView(), new ArrayList<String>()).contains("等待对方接听..."));
        button(next.getWindow().getDecorView(), "挂断").performClick(); // no call left for the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutUserCannotCall() {
        // Signs out before the chat opens, so the voice call tap has no session to use.
        EMClient.getInstance().logout(true);
        ChattingActivity chat = callFromChat();
        // A null result means the chat started no activity at all.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals(chat.getString(R.string.not_connect_to_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startSignsInAndAnIncomingCallIsAnswered() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Checks the preconditions set up by startApp before the broadcast relies on them.
        assertEquals("ann", EMClient.getInstance().getCurrentUser());
        assertTrue(AppDelegate.getInstance(app).isChatInitialized());
        // the phone has a default ringtone and its ring volume up
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Every player created after this point is added, in creation order. Index 0 is the first
        // one made, and the list stays empty, so get(0) throws, if nothing plays.
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Sent with the action the call manager names. The idle on the next line delivers it to
        // the registered receiver.
        app.sendBroadcast(new Intent(EMClient.getInstance().callManager().getIncomingCallBroadcastAction())
                .putExtra("from", "bob").putExtra("type", "voice"));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the screen from the application, so the intent is popped from the
        // application's shadow, not from an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Defaults to false, so an intent without the extra fails here.
        assertTrue(intent.getBooleanExtra("isComingCall", false));
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, intent).setup().get();
        View root = call.getWindow().getDecorView();
        assertTrue(texts(root, new ArrayList<String>()).contains("邀请你语音通话..."));
        // No idle comes between setup and this check, so the ringing has to start during the
        // screen's own lifecycle calls.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState()); // it rings
        button(root, "接听").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root, new ArrayList<String>()).contains("通话中"));
        // Any state other than STARTED passes, whether stopped, paused or released.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState()); // and stops when answered

        button(root, "挂断").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());
    }

    /** J42: a call from someone not in the contacts shows who calls by name, as a call placed from his chat does. */
    @Test
    public void incomingCallFromSomeoneNotInTheContactsShowsHisName() throws Exception {
        // The id returned here is what the broadcast carries. Only the name "Cat" is asserted, so
        // the test passes only if the screen shows that name.
        String cat = server.addUser("Cat", "secret", null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(EMClient.getInstance().callManager().getIncomingCallBroadcastAction())
                .putExtra("from", cat).putExtra("type", "voice"));
        shadowOf(Looper.getMainLooper()).idle();
        VoiceCallActivity call = Robolectric.buildActivity(VoiceCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls the window's visible texts until the name appears, instead of checking once after
        // idling.
        ChattingTest.await(() -> texts(call.getWindow().getDecorView(), new ArrayList<String>()).contains("Cat"));
        // Hangs up so that no call is left for the next test.
        button(call.getWindow().getDecorView(), "挂断").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
