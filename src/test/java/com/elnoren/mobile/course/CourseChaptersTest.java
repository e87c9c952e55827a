/*
 * Drives the course chapter screens through Robolectric against a stub backend that is started in
 * each setUp and stopped in each tearDown. A web-app call, SpecialEditAction, starts
 * SubjectActivity, which lists the chapters seeded for course 501. From there, a row's add icon
 * opens AddSubjectUnitActivity, and the right button opens EditSubjectActivity, the 排序 screen.
 * Both are started for result, and the test hands the result back itself with receiveResult before
 * it waits for the subject's list to change. Tests that stop the server or hold an answer wait for
 * the screen's follow-up state, so no late request reaches the next test.
 */
package com.elnoren.mobile.course;

import static com.elnoren.mobile.course.CourseListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.resource.AddSubjectUnitActivity;
import com.elnoren.mobile.resource.EditSubjectActivity;
import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.webapp.jsprotocal.SpecialEditAction;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Job 70: the chapter editor of a course lists its chapters; a unit added below a chapter is stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class CourseChaptersTest {
    /**
     * Stub backend for the current test. It is replaced in each setUp and stopped in each
     * tearDown, so records added by one test never reach another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // The API base is pointed at the new server before any activity is built, so every request
        // in the test goes to this instance.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // Seeds course 501 with two records: Waves at layer 1 and Sound at layer 2, whose
        // parentnodeid 11 is Waves' id. The subject therefore lists 2 rows, with Waves first.
        server.addRecord("/apis/course/chapters", new JSONObject().put("id", 11).put("courseId", "501").put("name", "Waves")
                .put("layer", 1).put("indexorder", 1));
        server.addRecord("/apis/course/chapters", new JSONObject().put("id", 12).put("courseId", "501").put("name", "Sound")
                .put("layer", 2).put("parentnodeid", 11).put("indexorder", 1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the row for position afresh from the adapter, with no view to reuse, so it reads the
     * adapter's data even for rows that are not laid out.
     */
    private static String title(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void addsAUnitBelowAChapter() throws Exception {
        // A bare Activity stands in for the web page. Handling the call with specialId 501 starts
        // the subject screen, and its Intent is read back from the shadow to build
        // SubjectActivity.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<SubjectActivity> controller = Robolectric.buildActivity(SubjectActivity.class, intent).setup();
        SubjectActivity subject = controller.get();
        ListView list = (ListView) subject.findViewById(R.id.lv_chapter);
        // The chapters load from the server after setup, so the count is awaited rather than read
        // at once.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Waves", title(list, 0));

        // The add icon of row 0 (Waves) starts the unit editor for result, and the shadow keeps
        // that request so its intent can build the editor.
        GroupTestSupport.tap(list.getChildAt(0).findViewById(R.id.iv_add));
        ShadowActivity.IntentForResult request = shadowOf(subject).getNextStartedActivityForResult();
        assertEquals(AddSubjectUnitActivity.class.getName(), request.intent.getComponent().getClassName());
        AddSubjectUnitActivity add = Robolectric.buildActivity(AddSubjectUnitActivity.class, request.intent).setup().get();
        assertFalse(add.findViewById(R.id.btnRight).isEnabled()); // nothing typed yet
        ((EditText) add.findViewById(R.id.et_name)).setText("Echoes");
        add.findViewById(R.id.btnRight).performClick();
        // Saving goes to the server first, and the editor finishes only after the answer, so the
        // result code is read after finishing.
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Passing RESULT_OK back makes the subject list again. The count goes from 2 to 3, and the
        // new unit Echoes is read at position 2, the last row.
        shadowOf(subject).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Echoes", title(list, 2));
    }
    /** Job 70: the clear button beside a new unit's name empties the field (it was 0 px high). */
    @Test
    public void newUnitsClearButtonEmptiesTheName() {
        // Built straight from extras (course 501, chapter 11) without going through the subject
        // screen, since only the name field and its clear icon are checked.
        AddSubjectUnitActivity add = Robolectric.buildActivity(AddSubjectUnitActivity.class, new Intent()
                .putExtra("courseId", "501").putExtra("chapterId", "11")).setup().get();
        EditText name = (EditText) add.findViewById(R.id.et_name);
        name.setText("Echoes");
        GroupTestSupport.tap(add.findViewById(R.id.iv_clear));
        assertEquals("", name.getText().toString());
    }

    /** Job 70: a unit being added below a chapter shows a wait sign until the server answers (it showed none). */
    @Test
    public void unitBeingAddedShowsAWaitSign() throws Exception {
        // The answer to the addChapter request is held until release is counted down, which keeps
        // the editor in its waiting state long enough to look at it.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/subject/addChapter");
        AddSubjectUnitActivity add = Robolectric.buildActivity(AddSubjectUnitActivity.class, new Intent()
                .putExtra("courseId", "501").putExtra("chapterId", "11")).setup().get();
        android.view.View waiting = add.findViewById(R.id.loading);
        // Before anything is saved, the wait sign must not be shown.
        assertFalse(waiting.isShown());
        ((EditText) add.findViewById(R.id.et_name)).setText("Echoes");
        add.findViewById(R.id.btnRight).performClick();
        // Runs the work queued on the main looper, so the view changes caused by the click are in
        // place before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The sign must be a ProgressBar, shown, and laid out with a real height; a view that is
        // visible but 0 px high fails.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        // Lets the held answer go, so the editor can finish and the request does not hang over
        // into the next test.
        release.countDown();
        await(add::isFinishing);
    }

    /** Job 70: a unit added below a chapter shows its number after the chapter's other units (1.2), as the listed ones show theirs. */
    @Test
    public void unitAddedBelowAChapterShowsItsNumber() throws Exception {
        // Seeds a second course, 502, whose records carry labels "1" and "1.1". A new unit under
        // Light comes after Lenses, so it is expected to be labelled 1.2.
        server.addRecord("/apis/course/chapters", new JSONObject().put("id", 21).put("courseId", "502").put("name", "Light")
                .put("layer", 1).put("indexorder", 1).put("label", "1"));
        server.addRecord("/apis/course/chapters", new JSONObject().put("id", 22).put("courseId", "502").put("name", "Lenses")
                .put("layer", 2).put("parentnodeid", 21).put("indexorder", 1).put("label", "1.1"));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Optics").put("specialId", "502").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = (ListView) subject.findViewById(R.id.lv_chapter);
        await(() -> list.getAdapter().getCount() == 2);
        GroupTestSupport.tap(list.getChildAt(0).findViewById(R.id.iv_add));
        ShadowActivity.IntentForResult request = shadowOf(subject).getNextStartedActivityForResult();
        AddSubjectUnitActivity add = Robolectric.buildActivity(AddSubjectUnitActivity.class, request.intent).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("Mirrors");
        add.findViewById(R.id.btnRight).performClick();
        await(add::isFinishing);
        shadowOf(subject).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Mirrors", title(list, 2));
        // The label is read from tv_label on the same freshly built row 2 as the title.
        assertEquals("1.2", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_label)).getText().toString());
    }

    @Test
    public void failedLoadOffersARetryAndANamedBack() throws Exception {
        // The server is stopped before the subject opens, so its chapter load fails and the reload
        // text appears.
        server.stop();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        TextView reload = (TextView) subject.findViewById(R.id.reload);
        await(() -> reload.getVisibility() == View.VISIBLE);
        GroupTestSupport.tap(reload);
        // the retry's own failure is awaited, so it cannot land in the next test
        await(() -> reload.getVisibility() == View.VISIBLE);
        // The back button on the failed screen must carry some text, not an empty label.
        assertTrue(((TextView) subject.findViewById(R.id.btnLeft)).getText().length() > 0);
    }

    /** The subject's 排序 screen shows its title above the chapters, not under them. */
    @Test
    public void sortScreenTitleStandsAboveTheChapters() throws Exception {
        EditSubjectActivity editor = sortScreenOfTwoChapters();
        ListView chapters = editor.findViewById(R.id.lv_chapter);
        // getLocationInWindow fills [x, y]. Index 1 is the top edge, so a smaller value for the
        // title means it stands higher than the list.
        int[] title = new int[2];
        int[] list = new int[2];
        editor.findViewById(R.id.tvTitle).getLocationInWindow(title);
        chapters.getLocationInWindow(list);
        assertTrue(title[1] < list[1]);
    }

    /** J70: the subject's 排序 chapters reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void sortScreenChaptersReachTheScreensFoot() throws Exception {
        // The qualifiers fix the screen at 360x640 dp, so the list's bottom edge can be compared
        // with the screen's.
        GroupTestSupport.assertReachesTheScreensFoot(sortScreenOfTwoChapters().findViewById(R.id.lv_chapter));
    }

    /** The 排序 screen of a subject's two chapters, opened from the subject (Physics) a web app's call opened. */
    private static EditSubjectActivity sortScreenOfTwoChapters() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> ((ListView) subject.findViewById(R.id.lv_chapter)).getAdapter().getCount() == 2);
        subject.findViewById(R.id.btnRight).performClick();
        EditSubjectActivity editor = Robolectric.buildActivity(EditSubjectActivity.class,
                shadowOf(subject).getNextStartedActivityForResult().intent).setup().get();
        ListView chapters = editor.findViewById(R.id.lv_chapter);
        // The adapter can still be null while the sort screen loads, so it is checked before its
        // count is read.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 2);
        return editor;
    }

    /** The subject's 排序 screen shows a wait sign while its chapters load (it showed none). */
    @Test
    public void sortScreenShowsAWaitSignWhileItsChaptersLoad() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> ((ListView) subject.findViewById(R.id.lv_chapter)).getAdapter().getCount() == 2);
        subject.findViewById(R.id.btnRight).performClick();
        // The hold is placed only after the subject's own chapter load has finished, so only the
        // sort screen's request for the same path is held.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/course/chapters");
        EditSubjectActivity editor = Robolectric.buildActivity(EditSubjectActivity.class,
                shadowOf(subject).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Looked up after idling, while the held answer keeps the load pending.
        View waiting = editor.findViewById(R.id.loading_transparent);
        // Released before the assertion, so a failed check still lets the held request end instead
        // of carrying into the next test.
        release.countDown();
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        ListView chapters = editor.findViewById(R.id.lv_chapter);
        // Once the answer arrives, both rows must be listed and the wait sign must be gone again.
        await(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 2 && !waiting.isShown());
    }

    @Test
    public void editorThatFailedToLoadOffersARetry() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> ((ListView) subject.findViewById(R.id.lv_chapter)).getAdapter().getCount() == 2);
        subject.findViewById(R.id.btnRight).performClick();
        server.stop(); // the network is lost as 排序 opens
        EditSubjectActivity editor = Robolectric.buildActivity(EditSubjectActivity.class,
                shadowOf(subject).getNextStartedActivityForResult().intent).setup().get();
        // The server was stopped just before this screen loaded, so its first load fails.
        View reload = editor.findViewById(R.id.reload);
        await(() -> reload.getVisibility() == View.VISIBLE);
        // The retry must be a TextView with visible text, not an empty view.
        assertTrue(reload instanceof TextView && ((TextView) reload).getText().length() > 0);
        GroupTestSupport.tap(reload);
        // the retry's own failure is awaited, so it cannot land in the next test
        await(() -> reload.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aUnitMovedInTheEditorKeepsItsNewPlace() throws Exception {
        // Adds Echo as the second unit under Waves (indexorder 2), so the subject lists Waves,
        // Sound, Echo in that order.
        server.addRecord("/apis/course/chapters", new JSONObject().put("id", 13).put("courseId", "501").put("name", "Echo")
                .put("layer", 2).put("parentnodeid", 11).put("indexorder", 2));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = (ListView) subject.findViewById(R.id.lv_chapter);
        await(() -> list.getAdapter().getCount() == 3);

        subject.findViewById(R.id.btnRight).performClick();
        ShadowActivity.IntentForResult request = shadowOf(subject).getNextStartedActivityForResult();
        EditSubjectActivity editor = Robolectric.buildActivity(EditSubjectActivity.class, request.intent).setup().get();
        ListView rows = (ListView) editor.findViewById(R.id.lv_chapter);
        await(() -> rows.getAdapter().getCount() == 3);
        // Measured and laid out at 480x800 px by hand, so the rows exist as children with real
        // tops for the touch coordinates below.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        View delete = rows.getChildAt(0).findViewById(R.id.tv_option4); // past the row's edge, not a line under it (the editor gives it no listener)
        // The delete option is visible, but its parent starts at or beyond the list's right edge,
        // so it sits off the row rather than under it.
        assertTrue(delete.getVisibility() == View.VISIBLE && ((View) delete.getParent()).getLeft() >= rows.getWidth());
        // Echo is held (a long press) and dropped on Sound's row.
        float from = rows.getChildAt(2).getTop() + 5, to = rows.getChildAt(1).getTop() + 5;
        // Down on Echo's row at time 0, a move at the same point just after the long-press timeout
        // so it counts as held, then up over Sound's row to drop it there; times are in ms.
        rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        rows.onTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 1, MotionEvent.ACTION_MOVE, 10, from, 0));
        rows.onTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 2, MotionEvent.ACTION_UP, 10, to, 0));
        // The right button (完成) sends the new order, and the editor finishes once that is done.
        editor.findViewById(R.id.btnRight).performClick();
        await(editor::isFinishing);

        // After the result, the subject lists again. The new order puts Echo at 1 and Sound at 2.
        shadowOf(subject).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> "Echo".equals(title(list, 1)));
        assertEquals("Sound", title(list, 2));
    }

    /** J70: a phone turned while a unit is being added closes the editor once the unit is made (one unit, not a second one). */
    @Test
    public void unitAddedWhileThePhoneTurnsClosesTheEditor() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = (ListView) subject.findViewById(R.id.lv_chapter);
        await(() -> list.getAdapter().getCount() == 2);
        GroupTestSupport.tap(list.getChildAt(0).findViewById(R.id.iv_add));
        // Counted down by the hold when the addChapter request reaches the server.
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/subject/addChapter", arrived);
        ActivityController<AddSubjectUnitActivity> add = Robolectric.buildActivity(AddSubjectUnitActivity.class,
                shadowOf(subject).getNextStartedActivityForResult().intent).setup();
        ((EditText) add.get().findViewById(R.id.et_name)).setText("Echoes");
        add.get().findViewById(R.id.btnRight).performClick();
        // Waits until the request is in flight, so the turn happens mid-save rather than before
        // the request is sent.
        arrived.await();
        // recreate destroys the editor and builds a new one. The new instance must take up the
        // pending answer and finish, not send the unit again.
        AddSubjectUnitActivity turned = add.recreate().get();
        release.countDown();
        await(turned::isFinishing);
        // The result is read from the recreated editor, the one expected to finish.
        assertEquals(Activity.RESULT_OK, shadowOf(turned).getResultCode());
    }

    /** J70: a unit dragged to another place in the chapter editor stays there when the phone is turned before 完成. */
    @Test
    public void unitMovedInTheEditorStaysMovedAfterATurn() throws Exception {
        // Same three-row setup as the move test: Echo is the second unit under Waves.
        server.addRecord("/apis/course/chapters", new JSONObject().put("id", 13).put("courseId", "501").put("name", "Echo")
                .put("layer", 2).put("parentnodeid", 11).put("indexorder", 2));
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new SpecialEditAction(page, null).handleCall(new JSONObject().put("specialTitle", "Physics").put("specialId", "501").toString());
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        await(() -> ((ListView) subject.findViewById(R.id.lv_chapter)).getAdapter().getCount() == 3);
        subject.findViewById(R.id.btnRight).performClick();
        ActivityController<EditSubjectActivity> editor = Robolectric.buildActivity(EditSubjectActivity.class,
                shadowOf(subject).getNextStartedActivityForResult().intent).setup();
        ListView rows = (ListView) editor.get().findViewById(R.id.lv_chapter);
        await(() -> rows.getAdapter().getCount() == 3);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        float from = rows.getChildAt(2).getTop() + 5, to = rows.getChildAt(1).getTop() + 5; // Echo dropped on Sound's row
        rows.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        rows.onTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 1, MotionEvent.ACTION_MOVE, 10, from, 0));
        rows.onTouchEvent(MotionEvent.obtain(0, ViewConfiguration.getLongPressTimeout() + 2, MotionEvent.ACTION_UP, 10, to, 0));
        // After the drop and before 完成, the editor's own list already shows Echo in place 1.
        assertEquals("Echo", title(rows, 1));

        // A copy of the current configuration with only the orientation set to landscape, applied
        // through the controller like a turn of the phone.
        Configuration landscape = new Configuration(editor.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        editor.configurationChange(landscape);
        // The list is looked up again, since the turn may have built a new activity with new
        // views.
        ListView turned = (ListView) editor.get().findViewById(R.id.lv_chapter);
        // Waits until the list is back with 3 rows and the loading overlay is not visible, so the
        // order is checked on the final list, not a list still loading.
        await(() -> turned.getAdapter().getCount() == 3 && editor.get().findViewById(R.id.loading_transparent).getVisibility() != View.VISIBLE);
        assertEquals("Echo", title(turned, 1));
        assertEquals("Sound", title(turned, 2));
    }
}
