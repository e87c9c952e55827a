/*
 * Robolectric tests that drive the course page's completion and petal calls against a stub
 * backend, then check the students screen, a homework list and a student's profile. setUp starts a
 * fresh BackendServer, points the app's API base at it through a system property and seeds
 * finished and unfinished records keyed by jobid. Most tests pass a JSON string to
 * CompleteProcessAction.handleCall on a bare host Activity, read the intent it started from the
 * shadow, and build HomeworkStudentsActivity from that intent. Loads are asynchronous, so
 * assertions poll with CourseListTest's await until the expected text or row count appears.
 * tearDown stops the server so that records never carry into the next test.
 */
package com.elnoren.mobile.course;

import static com.elnoren.mobile.course.CourseListTest.await;
import static com.elnoren.mobile.course.CourseListTest.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.fanya.flower.NumberPickerEx;
import com.elnoren.mobile.fanya.ui.HomeworkListActivity;
import com.elnoren.mobile.fanya.ui.HomeworkListFragment;
import com.elnoren.mobile.fanya.ui.HomeworkStudentsActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.webapp.jsprotocal.CompleteProcessAction;
import com.elnoren.mobile.webapp.jsprotocal.CoursePetalHandler;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 69: the course page's "completion" call opens who finished a job point and who did not. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkStudentsTest {
    /**
     * Started anew in setUp and stopped in tearDown, so every test sees only the records seeded
     * for it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The backend gets a user named ann; the profile test reads ann's fid from it to add bob.
        server = BackendServer.start("ann", "secret", "Unit");
        // The property is set before any activity is built, so the app's requests reach this stub.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ServerConfig.setUrls(null, null, null, null, null, null);
        // Job j1 gets two finished students (Ann, Bob) and one unfinished one (Cy); the j2 record
        // belongs to another job, so the counts of 2 and 1 expected later hold only if it is left
        // out by jobid.
        server.addRecord("/gas/jobfinished", new JSONObject().put("jobid", "j1").put("name", "Ann").put("puid", "p1"));
        server.addRecord("/gas/jobfinished", new JSONObject().put("jobid", "j1").put("name", "Bob").put("puid", "p2"));
        server.addRecord("/gas/jobfinished", new JSONObject().put("jobid", "j2").put("name", "Cy").put("puid", "p3"));
        server.addRecord("/gas/jobunfinished", new JSONObject().put("jobid", "j1").put("name", "Cy").put("puid", "p3"));
    }

    @After
    public void tearDown() {
        // Without this, the next test's server would start while this one still runs.
        server.stop();
    }

    @Test
    public void finishedStudentsAndCountsOfAJobPoint() throws Exception {
        // A plain Activity stands as the course page; handleCall starts the students screen from
        // it, and Robolectric only records that intent.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // totalstu is 3, matching j1's two finished and one unfinished students; courseid and
        // clazzid are checked later as parameters of the first page request.
        new CompleteProcessAction(page, null).handleCall(new JSONObject().put("courseid", "501").put("clazzid", "71")
                .put("knowledgeid", "k5").put("jobid", "j1").put("totalstu", 3).toString());
        // The recorded intent is not launched by Robolectric, so the test builds the activity from
        // it just below.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeworkStudentsActivity.class.getName(), intent.getComponent().getClassName());

        HomeworkStudentsActivity students = Robolectric.buildActivity(HomeworkStudentsActivity.class, intent).setup().get();
        TextView finishedTab = (TextView) students.findViewById(R.id.rb_notice_tab_left);
        // Polls until the finished tab shows 2, that is Ann and Bob, which means the first load
        // has landed.
        await(() -> "2".contentEquals(finishedTab.getText()));
        assertEquals(true, ((RadioButton) finishedTab).isChecked()); // it opens on the finished students
        // Cy is j1's only unfinished student, so the right tab shows 1; it is read without
        // waiting, so the test expects it to be set no later than the left count.
        assertEquals("1", ((TextView) students.findViewById(R.id.rb_notice_tab_right)).getText().toString());
        ListView list = (ListView) students.findViewById(R.id.lvStudents);
        // Headers and footers are subtracted so that only student rows count: Ann and Bob give 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // picking students is not this screen's job: no select-all or done
        assertEquals(View.GONE, students.findViewById(R.id.btnLeft2).getVisibility());
        assertEquals(View.GONE, students.findViewById(R.id.btnRight).getVisibility());
        // The finished list must be asked for page 1 with the course and class ids from the call.
        assertEquals(true, server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/jobfinished")
                && "501".equals(r.params.get("courseid")) && "71".equals(r.params.get("clazzid")) && "1".equals(r.params.get("page"))));
    }

    /** Job 69: a job point's students show a wait sign until the server answers (they showed none). */
    @Test
    public void studentsShowAWaitSignUntilTheyCome() throws Exception {
        // Answers to /gas/jobfinished are held until the returned latch is counted down, so the
        // list cannot fill while the wait sign is checked.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/gas/jobfinished");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CompleteProcessAction(page, null).handleCall(new JSONObject().put("courseid", "501").put("clazzid", "71")
                .put("knowledgeid", "k5").put("jobid", "j1").put("totalstu", 3).toString());
        HomeworkStudentsActivity students = Robolectric.buildActivity(HomeworkStudentsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        View waiting = students.findViewById(R.id.viewLoading); // the finished tab's page, the first
        // Being a ProgressBar, shown up the whole view tree and laid out with a height means the
        // sign is actually visible, not just present in the layout.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        release.countDown();
        // Once the held answer goes out, the sign must hide.
        await(() -> !waiting.isShown());
    }

    /** Job 69: a job point nobody has finished says 没有数据 on its finished tab (the tip had no room under the list). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void jobPointNobodyFinishedSaysNoData() throws Exception {
        // Job j0 has only this unfinished record, so its finished tab should read 0; the fixed
        // 360x640 dp screen gives the layout real heights.
        server.addRecord("/gas/jobunfinished", new JSONObject().put("jobid", "j0").put("name", "Cy").put("puid", "p3"));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CompleteProcessAction(page, null).handleCall(new JSONObject().put("courseid", "501").put("clazzid", "71")
                .put("knowledgeid", "k5").put("jobid", "j0").put("totalstu", 1).toString());
        HomeworkStudentsActivity students = Robolectric.buildActivity(HomeworkStudentsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TextView finishedTab = (TextView) students.findViewById(R.id.rb_notice_tab_left);
        TextView tip = (TextView) students.findViewById(R.id.tvNoDataTip); // the finished tab's page, the first
        // Both must hold together: the count proves the load came back, and the tip must be
        // visible.
        await(() -> "0".contentEquals(finishedTab.getText()) && tip.isShown());
        assertEquals("没有数据", tip.getText().toString());
        android.graphics.Rect shown = new android.graphics.Rect();
        // A visible rect as tall as the tip means no part of it is clipped off the screen.
        assertTrue(tip.getHeight() > 0 && tip.getGlobalVisibleRect(shown) && shown.height() == tip.getHeight());
    }

    /** J69: a job point's finished students reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void finishedStudentsReachTheScreensFoot() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CompleteProcessAction(page, null).handleCall(new JSONObject().put("courseid", "501").put("clazzid", "71")
                .put("knowledgeid", "k5").put("jobid", "j1").put("totalstu", 3).toString());
        HomeworkStudentsActivity students = Robolectric.buildActivity(HomeworkStudentsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = (ListView) students.findViewById(R.id.lvStudents);
        // Waiting for the count and the adapter ensures the list holds its rows before it is
        // measured.
        await(() -> "2".contentEquals(((TextView) students.findViewById(R.id.rb_notice_tab_left)).getText()) && list.getAdapter() != null);
        // The fixed screen size from the test's qualifiers keeps this check's measurement the same
        // on every run.
        GroupTestSupport.assertReachesTheScreensFoot(list);
    }

    @Test
    public void scrollingToTheEndTwiceListsAllThreePagesOfStudents() throws Exception {
        // Sixty students under j9 make three pages of 20: s1 to s20, s21 to s40, s41 to s60.
        for (int i = 1; i <= 60; i++) {
            server.addRecord("/gas/jobfinished", new JSONObject().put("jobid", "j9").put("name", "s" + i).put("puid", "q" + i));
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CompleteProcessAction(page, null).handleCall(new JSONObject().put("courseid", "501").put("clazzid", "71")
                .put("knowledgeid", "k5").put("jobid", "j9").put("totalstu", 60).toString());
        HomeworkStudentsActivity students = Robolectric.buildActivity(HomeworkStudentsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = (ListView) students.findViewById(R.id.lvStudents);
        // Only the first page of 20 is expected before any scrolling.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
        // The user scrolls to the last student twice; each time the next page of 20 loads.
        for (int rows = 40; rows <= 60; rows += 20) {
            // Selecting the last student row scrolls to the end; for example, with 20 rows it
            // selects index 19, which asks for the next page.
            list.setSelection(list.getAdapter().getCount() - list.getFooterViewsCount() - 1);
            // rows changes in the loop, so a final copy is taken for the lambda.
            final int shown = rows;
            await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == shown);
        }
        // Index 59 is the sixtieth row, so the pages must arrive in server order with no header
        // row ahead of them.
        assertEquals("s60", ((ContactPersonInfo) list.getAdapter().getItem(59)).getName());
    }

    /** J69: a job point's students turned after their second page had come showed only the first page again, from the top. */
    @Test
    public void studentsOfTheSecondPageStayListedAfterATurn() throws Exception {
        // Twenty-five students make one full page of 20 and a second page of 5.
        for (int i = 1; i <= 25; i++) {
            server.addRecord("/gas/jobfinished", new JSONObject().put("jobid", "j9").put("name", "s" + i).put("puid", "q" + i));
        }
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CompleteProcessAction(page, null).handleCall(new JSONObject().put("courseid", "501").put("clazzid", "71")
                .put("knowledgeid", "k5").put("jobid", "j9").put("totalstu", 25).toString());
        // The controller is kept so that the same activity can be taken through a configuration
        // change.
        org.robolectric.android.controller.ActivityController<HomeworkStudentsActivity> students = Robolectric.buildActivity(
                HomeworkStudentsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ListView list = (ListView) students.get().findViewById(R.id.lvStudents);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
        // Scrolling to row 20 loads the second page, bringing the list to 25.
        list.setSelection(list.getAdapter().getCount() - list.getFooterViewsCount() - 1); // scrolled to the last student
        await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 25);
        // A copy of the current configuration, switched to landscape, is what the turn is driven
        // with.
        android.content.res.Configuration turned = new android.content.res.Configuration(students.get().getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // The list is looked up again on the activity the change returns, since the old view may
        // no longer be the one on screen.
        ListView shown = (ListView) students.configurationChange(turned).get().findViewById(R.id.lvStudents);
        // Waiting for at least 20 rows and then idling the main looper runs any queued work, so a
        // late reload back to only the first page would show before the assertion.
        await(() -> shown.getAdapter() != null && shown.getAdapter().getCount() - shown.getFooterViewsCount() >= 20);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(25, shown.getAdapter().getCount() - shown.getFooterViewsCount());
    }

    @Test
    public void aTappedStudentsProfileShowsTheirName() throws Exception {
        // addUser returns bob's uid, created under ann's fid.
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        // The record carries bob's uid, which the profile screen needs; its puid is built from
        // that uid.
        server.addRecord("/gas/jobfinished", new JSONObject().put("jobid", "j7").put("name", "bob").put("uid", bob).put("puid", "p" + bob));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new CompleteProcessAction(page, null).handleCall(new JSONObject().put("courseid", "501").put("clazzid", "71")
                .put("knowledgeid", "k5").put("jobid", "j7").put("totalstu", 1).toString());
        HomeworkStudentsActivity students = Robolectric.buildActivity(HomeworkStudentsActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = (ListView) students.findViewById(R.id.lvStudents);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // The first student row comes after any header views, so its position is the header count;
        // it is passed as both the position and the id.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        // The click must open LoginInfoActivity; its intent is taken from the students screen's
        // shadow.
        Intent intent = shadowOf(students).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The container's first child is the card, and the card's first child shows the name.
        ViewGroup card = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(LoginInfoActivity.class, intent).setup().get()
                .findViewById(R.id.container)).getChildAt(0);
        await(() -> "bob".equals(((TextView) card.getChildAt(0)).getText().toString()));
    }

    /** J69: petals a teacher adds to a student reach the server under their names (type, uid and classId went one name early, the petals under classId). */
    @Test
    public void addedPetalsAreSentUnderTheirNames() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // One petal entry is sent, with id 1, type 2, uid 41 and classId 71, by a teacher marked
        // as team teacher.
        new CoursePetalHandler(page, null).handleCall(new JSONObject().put("isTeamTeacher", true)
                .put("userInfo", new JSONObject().put("uid", "41")).put("petalInfo", new org.json.JSONArray().put(new JSONObject()
                        .put("id", 1).put("type", 2).put("score", 5).put("addScore", 0).put("uid", "41").put("classId", "71"))).toString());
        android.app.Dialog petals = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first number picker in the dialog is set to 3, the value later expected as rcode.
        findAll(petals.getWindow().getDecorView(), NumberPickerEx.class, new java.util.ArrayList<NumberPickerEx>()).get(0).setValue(3);
        // The OK button is found by comparing its text with the platform's ok string, then
        // clicked.
        findAll(petals.getWindow().getDecorView(), android.widget.Button.class, new java.util.ArrayList<android.widget.Button>()).stream()
                .filter(b -> petals.getContext().getString(android.R.string.ok).contentEquals(b.getText())).findFirst().get().performClick();
        // The dialog closes once the petals are sent.
        await(() -> !petals.isShowing());

        // The first request to /apis/score/add is the one checked; type, uid and classId must each
        // keep their own name.
        BackendServer.Request sent = server.getReceived().stream().filter(r -> r.path.equals("/apis/score/add")).findFirst().get();
        assertEquals("1", sent.params.get("naddScore"));
        assertEquals("2", sent.params.get("type"));
        assertEquals("41", sent.params.get("uid"));
        assertEquals("71", sent.params.get("classId"));
        assertEquals("3", sent.params.get("rcode"));
    }

    @Test
    public void homeworkListShowsAHomeworksTitle() throws Exception {
        // A single homework record, so the list should hold exactly one row.
        server.addRecord("/apis/homework/list", new JSONObject().put("id", 7).put("title", "Essay one")
                .put("coursename", "Writing").put("status", 0));
        // The type extra makes the screen list homework.
        HomeworkListActivity page = Robolectric.buildActivity(HomeworkListActivity.class,
                new Intent().putExtra("type", HomeworkListFragment.TYPE_HOMEWORK)).setup().get();
        // The screen's list is taken as the first ListView found in the window's view tree.
        ListView list = findAll(page.getWindow().getDecorView(), ListView.class, new java.util.ArrayList<ListView>()).get(0);
        // The count is compared without subtracting headers, so the list is expected to have none.
        await(() -> list.getAdapter().getCount() == 1);
        // A fresh row for position 0 is built so its title text can be read.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Essay one", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
    }
}
