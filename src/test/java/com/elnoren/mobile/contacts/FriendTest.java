/*
 * Robolectric tests that drive ValidateFriendActivity against a stub backend started fresh for
 * each test, in which ann is logged in and bob is a second user of her unit. Each test opens the
 * screen with intent extras, confirms the removal dialog where one appears, waits for the screen
 * to finish, then checks its result code, the friends stored in PersonInGroupDao and the requests
 * the server received. The static helpers await and button are shared with FollowTest, which polls
 * and clicks through them the same way.
 */
package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contacts.dao.PersonInGroupDao;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Friends: a person added as a friend, then removed after the confirmation; removing a non-friend is refused. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    /**
     * Started in setUp and stopped in tearDown, so each test sees only its own users and received
     * requests.
     */
    private BackendServer server;
    private String bobUid;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // Set before any screen is built, so the property holds this test's stub address when the
        // screens make their requests.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // Bob joins ann's unit through her fid, and his returned uid is the friendid every screen
        // here is opened with.
        bobUid = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        ContactManager.getInstance(RuntimeEnvironment.getApplication()).clear(); // friends stored by earlier tests
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition every 25 ms, idling the main looper between checks so that results
     * posted back from background work get to run; a condition already true returns at once,
     * without sleeping or idling, and one never met fails the test through assertTrue.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean(); // asked once a round: a state that ends the wait is the one asserted
        for (int i = 0; i < 1400 && !met; i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            met = done.getAsBoolean();
        }
        assertTrue(met);
    }

    /**
     * Depth-first, pre-order search of the view tree for the first Button whose text equals the
     * given text exactly; it returns null when no view under root matches.
     */
    static Button button(View root, String text) {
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

    /** Opens the screen as ValidateFriendActivity.startByFriendId does. */
    private ValidateFriendActivity open(boolean remove) {
        // The extra removeFriend picks the screen's mode: false adds bob as a friend, true asks to
        // remove him.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ValidateFriendActivity.class)
                .putExtra("friendid", bobUid).putExtra("removeFriend", remove);
        return Robolectric.buildActivity(ValidateFriendActivity.class, intent).setup().get();
    }

    private ValidateFriendActivity removeConfirmed() {
        // In remove mode the screen shows its confirmation dialog during setup, so the latest
        // dialog is that one, and clicking its comment_done button sends the removal.
        ValidateFriendActivity activity = open(true);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), activity.getString(com.elnoren.mobile.R.string.comment_done))
                .performClick();
        return activity;
    }

    @Test
    public void friendIsAddedAndRemoved() throws Exception {
        ValidateFriendActivity add = open(false);
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The add must also store the friend locally, with bob as the first stored person.
        assertEquals(bobUid, PersonInGroupDao.getInstance(add).getPersons(true).get(0).getUid());
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/contacts/addFriend")
                && bobUid.equals(r.params.get("friendId"))));

        ValidateFriendActivity remove = removeConfirmed();
        await(remove::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
        assertTrue(PersonInGroupDao.getInstance(remove).getPersons(true).isEmpty());

        ValidateFriendActivity again = open(false); // added once more, the friend is stored again
        await(again::isFinishing);
        assertEquals(bobUid, PersonInGroupDao.getInstance(again).getPersons(true).get(0).getUid());
    }

    /** #76: a friend added through the account-and-name start method was asked for with no id, so the server added no one. */
    @Test
    public void friendAddedByAccountAndNameIsAdded() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The start method builds the intent itself, so taking it back with getNextStartedActivity
        // opens the screen with exactly the extras that method sets.
        ValidateFriendActivity.startByAccountAndName(caller, 0, bobUid, "bob", false);
        ValidateFriendActivity add = Robolectric.buildActivity(ValidateFriendActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(bobUid, PersonInGroupDao.getInstance(add).getPersons(true).get(0).getUid());
    }

    /** A friend taken out of his group and saved as ungrouped is stored (the uid cache still held him, so only an update of no row ran). */
    @Test
    public void friendTakenOutOfHisGroupIsSavedUngrouped() throws Exception {
        PersonInGroupDao dao = PersonInGroupDao.getInstance(RuntimeEnvironment.getApplication());
        ContactPersonInfo bob = new ContactPersonInfo();
        bob.setUid(bobUid);
        bob.setName("bob");
        bob.setGid(3);
        // Inserting with group 3 and then deleting leaves no row; saving the same person with
        // group 0 must then report success and list him again.
        dao.insertPerson(bob);
        assertTrue(dao.deletePerson(bob));
        bob.setGid(0);
        assertTrue(dao.savePerson(bob));
        assertEquals(bobUid, dao.getPersons(true).get(0).getUid());
    }

    @Test
    public void removingANonFriendIsRefused() throws Exception {
        ValidateFriendActivity remove = removeConfirmed();
        await(remove::isFinishing);
        // Bob was never added here, so the server refuses, the refusal is toasted and the screen
        // finishes with RESULT_CANCELED.
        assertEquals("对方不是你的好友", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(remove).getResultCode());
    }

    /** J48: a phone turned while a friend was being removed left the screen open asking again to remove him, though he was removed. */
    @Test
    public void friendRemovedWhileThePhoneTurnsClosesTheScreen() throws Exception {
        ValidateFriendActivity add = open(false);
        await(add::isFinishing);
        // The arrived latch opens once the removal request reaches the server, and the held answer
        // waits for release, so the turn below happens while the request is still unanswered.
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.holdAnswer(server, "/apis/contacts/removeFriend", arrived);
        org.robolectric.android.controller.ActivityController<ValidateFriendActivity> controller = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ValidateFriendActivity.class).putExtra("friendid", bobUid).putExtra("removeFriend", true)).setup();
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), controller.get().getString(com.elnoren.mobile.R.string.comment_done)).performClick();
        arrived.await();
        android.content.res.Configuration turned = new android.content.res.Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so the checks run on the new instance: it
        // must still finish with RESULT_OK once the held answer goes out.
        ValidateFriendActivity screen = controller.configurationChange(turned).get();
        release.countDown();
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(PersonInGroupDao.getInstance(screen).getPersons(true).isEmpty());
    }

    /** J48: a friend being added shows a wait sign until the server answers (the screen showed none). */
    @Test
    public void friendBeingAddedShowsAWaitSign() throws Exception {
        // The addFriend answer stays held until countDown, so the wait sign can be checked while
        // the request is in flight; the height check makes sure the sign was laid out and not just
        // set visible.
        java.util.concurrent.CountDownLatch held = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/contacts/addFriend");
        ValidateFriendActivity add = open(false);
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = add.findViewById(com.elnoren.mobile.R.id.pbWait);
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        held.countDown();
        await(add::isFinishing);
    }
}
