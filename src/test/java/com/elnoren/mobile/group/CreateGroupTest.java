/*
 * Exercises CreateNewGroupActivity against the test server. The create helper opens the screen for
 * a folder id, fills the first two text fields in view order, and taps the screen's button. The
 * tests check that a new group appears inside its folder on GroupListActivity, that Back inside a
 * folder climbs one level before the screen closes, and that a blank name sends no request. They
 * also check that typed text survives a recreate, and that a creation still in flight during a
 * recreate disables the button and still closes the screen with RESULT_OK.
 */
package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.group.branch.GroupListActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.gartetor.util.NetworkUtils2;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J31: a new group is created and then listed among my groups; a name is needed. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupTest extends GroupTestSupport {

    /** The create screen as the my-groups screen opens it from the folder. */
    private CreateNewGroupActivity create(String name, String folderId) {
        // The "folderid" extra picks the folder the group is created in; the other tests pass "0".
        CreateNewGroupActivity activity = Robolectric.buildActivity(CreateNewGroupActivity.class,
                new Intent().putExtra("folderid", folderId)).setup().get();
        // Fields are taken in the order they occur in the view tree, so the first must be the name
        // and the second the introduction.
        List<EditText> fields = new ArrayList<EditText>();
        collect(activity.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText(name);
        fields.get(1).setText("We read one book a month");
        // The click is what sends the creation request; the tests check its effect asynchronously.
        find(activity.getWindow().getDecorView(), Button.class).performClick();
        return activity;
    }

    @Test
    public void groupCreatedInAFolderIsListedInItAmongMine() throws Exception {
        login(ann, "ann");
        // The folder is made directly through the server's API, and its id is read from data.id of
        // the JSON reply.
        String folderId = new JSONObject(NetworkUtils2.getContent(server.getBaseUrl()
                + "/apis/group/createMyFolder?uid=" + ann + "&name=Reading")).getJSONObject("data").getString("id");
        CreateNewGroupActivity activity = create("Book club", folderId);
        // Creation answers in the background, so the test waits for the screen to finish before it
        // reads the result code.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Waiting for GroupManager to report it has loaded keeps the list screen from showing the
        // groups as they were before the creation.
        await(() -> GroupManager.getInstance(RuntimeEnvironment.getApplication()).isLoaded());

        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        ListView mine = find(groups.getWindow().getDecorView(), ListView.class);
        // The only top-level row is the folder; the new group sits inside its list, with one
        // member, the creator.
        assertEquals(1, mine.getAdapter().getCount());
        Group folder = (Group) mine.getAdapter().getItem(0);
        assertEquals("Reading", folder.getName());
        Group group = folder.getList().get(0);
        assertEquals("Book club", group.getName());
        assertEquals(1, group.getMem_count());
    }

    /** J31: Back in a folder opened in the Mine tab's 我的小组 closed the whole screen; it goes up to my groups, then closes. */
    @Test
    public void backInAFolderOfMyGroupsGoesUpOneFolder() throws Exception {
        login(ann, "ann");
        String folderId = new JSONObject(NetworkUtils2.getContent(server.getBaseUrl()
                + "/apis/group/createMyFolder?uid=" + ann + "&name=Reading")).getJSONObject("data").getString("id");
        // The group is placed straight into the folder, so the list shows a folder with one group
        // in it.
        NetworkUtils2.getContent(server.getBaseUrl() + "/apis/group/create?uid=" + ann + "&name=Books&folderId=" + folderId);
        ListView mine = myGroups("Reading");
        // Clicking the folder row swaps the adapter's content for the folder's groups on the same
        // screen.
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        assertEquals("Books", ((Group) mine.getAdapter().getItem(0)).getName());
        Activity screen = (Activity) mine.getContext();
        // The first Back must return to the top level and keep the screen open; only the second
        // one finishes it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("Reading", ((Group) mine.getAdapter().getItem(0)).getName());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankNameIsNotSent() throws Exception {
        login(ann, "ann");
        // A single space counts as a blank name, so the name is judged after trimming.
        CreateNewGroupActivity activity = create(" ", "0");
        assertEquals("小组名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The server's log of received requests must hold no create call.
        assertTrue(server.getReceived().stream().noneMatch(r -> r.path.equals("/apis/group/create")));
    }

    /** J31: a group's name and introduction typed on the create screen were gone after the phone was turned. */
    @Test
    public void typedGroupOutlivesATurn() {
        // The controller is kept so the same activity can be recreated later, as a rotation would
        // do.
        org.robolectric.android.controller.ActivityController<CreateNewGroupActivity> controller = Robolectric.buildActivity(
                CreateNewGroupActivity.class, new Intent().putExtra("folderid", "0")).setup();
        List<EditText> fields = new ArrayList<EditText>();
        collect(controller.get().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("Book club");
        fields.get(1).setText("We read one book a month");
        List<EditText> turned = new ArrayList<EditText>();
        // recreate destroys the instance and builds a new one, so the typed text must come back
        // through saved state.
        collect(controller.recreate().get().getWindow().getDecorView(), EditText.class, turned);
        assertEquals("Book club", turned.get(0).getText().toString());
        assertEquals("We read one book a month", turned.get(1).getText().toString());
    }

    /** J31: a phone turned while a new group was being created left the screen open with its name and 创建 usable, the group made but the screen never closed, so a second tap made it twice. */
    @Test
    public void groupCreatedWhileThePhoneTurnsClosesTheScreen() throws Exception {
        login(ann, "ann");
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        // The returned latch holds the server's reply to the create request until it is counted
        // down, while the arrived latch opens once the request reaches the server.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/group/create", arrived);
        org.robolectric.android.controller.ActivityController<CreateNewGroupActivity> controller = Robolectric.buildActivity(
                CreateNewGroupActivity.class, new Intent().putExtra("folderid", "0")).setup();
        List<EditText> fields = new ArrayList<EditText>();
        collect(controller.get().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("Book club");
        find(controller.get().getWindow().getDecorView(), Button.class).performClick();
        // Waiting here makes the recreate fall strictly between the request being sent and its
        // reply arriving.
        arrived.await();
        CreateNewGroupActivity turned = controller.recreate().get();
        // The rebuilt screen must keep its button disabled while the first request is pending, so
        // a second tap cannot create the group twice.
        assertFalse(find(turned.getWindow().getDecorView(), Button.class).isEnabled());
        // Releasing the reply now means only the recreated instance can receive it and finish.
        release.countDown();
        await(turned::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
    }
}
