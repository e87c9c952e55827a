/*
 * Robolectric tests that drive the course screens against a local stub backend: a home tile opens
 * the course list, and taps on its groups or children start the student or teacher course screen,
 * its chapter list and its activity panel. Each test starts a fresh BackendServer in setUp, points
 * the app at its base URL through a system property, and seeds records per path. The tests then
 * check both the requests the server received and what the screens show. Background loads are
 * awaited with await, which polls and idles the main looper between polls, and findAll walks the
 * view tree to find lists and texts by type. Each started activity is taken from the shadow of the
 * activity that started it and rebuilt with Robolectric, so every hop of the navigation is checked
 * in order.
 */
package com.elnoren.mobile.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ResourceSortTest;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.chat.ChatAttachItem;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.fanya.ui.CourseMissionActivity;
import com.elnoren.mobile.fanya.ui.PersonalMissionLibrary;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.android.controller.ActivityController;

/** Job 64: the Home course tile opens my course list (student or teacher) and a course from it. */
@RunWith(RobolectricTestRunner.class)
public class CourseListTest {
    /**
     * Stub backend created anew for every test in setUp and stopped in tearDown; tests seed it
     * with addRecord and read getReceived to check which paths and parameters the app sent.
     */
    private BackendServer server;
    /**
     * Robolectric's application context, used for string resources, the stored user file, the
     * login session and building intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Starts the stub with one account and its password;
        // teacherSignedInThroughTheLoginFormGetsTheTeacherList signs in with these same
        // credentials through the form and reads the account back with getUser.
        server = BackendServer.start("ann", "secret", "Unit");
        // The app builds its server address from this property, so the requests the tests inspect
        // reach the stub's base URL.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // All six configured URLs are reset to null before each test, so every test starts from
        // the same configuration whatever ran before it.
        ServerConfig.setUrls(null, null, null, null, null, null);
        // One course, id 501, with two classes, 71 and 72, nested under clazz.data. Most tests
        // expect exactly one group with two children from this record. The tests that open a class
        // pick child index 1, so 72 is the class id they assert on.
        server.addRecord("/gas/mycourses", new JSONObject().put("id", "501").put("name", "Physics")
                .put("teacherfactor", "Dr. Lee").put("clazz", new JSONObject().put("data", new JSONArray()
                        .put(new JSONObject().put("id", "71").put("name", "Class A"))
                        .put(new JSONObject().put("id", "72").put("name", "Class B")))));
    }

    @After
    public void tearDown() {
        // Stops the stub so the next test's setUp can start its own; saving a null user file
        // resets the account that openFromTile or a sign-in wrote.
        server.stop();
        AccountStore.saveUserFile(context, null);
    }

    /**
     * Polls the condition every 25 ms and idles the main looper between polls, so callbacks and
     * results posted to the main thread get to run. It returns as soon as the condition holds and
     * fails the test through assertTrue if it still does not after 1400 polls.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is evaluated once more after the loop, so a condition that turns true
        // after the last idle still passes.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first, pre-order search that adds every view that is an instance of type to out, the
     * root included, and returns that same list. Callers therefore take the first match in tree
     * order with get(0), and get an exception if there is none. The list type parameter lets the
     * caller get back its own concrete list type without a cast.
     */
    static <T extends View, L extends List<T>> L findAll(View view, Class<T> type, L out) {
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

    /**
     * Writes a user with the given uid and roleid into the account store before launching, so the
     * course list requests courses for that user and role. The tests use role 3 for a student and
     * 1 for a teacher, and their received-request checks confirm both values reach the server.
     */
    private MyClassActivity openFromTile(String uid, String roleId) throws Exception {
        AccountStore.saveUserFile(context, ApiClient.parseUser(
                new JSONObject().put("uid", uid).put("uname", "ann").put("roleid", roleId).toString(), context));
        return openTile();
    }

    private MyClassActivity openTile() {
        // A bare Activity plays the home screen; Robolectric records the activities it starts
        // instead of running them, so the started intent can be read back and checked below.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        // The tile is identified by the course site id resource; the assertion below checks that
        // this id routes the launcher to MyClassActivity.
        tile.setAppId(context.getString(R.string.site_id_course));
        tile.setName("My courses");
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyClassActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the captured intent is what actually creates the course list
        // screen with the extras the launcher put in.
        return Robolectric.buildActivity(MyClassActivity.class, started).setup().get();
    }

    /**
     * Returns the first ExpandableListView below the decor view; a screen without one throws from
     * get(0) and fails the test at once.
     */
    private static ExpandableListView list(Activity activity) {
        return findAll(activity.getWindow().getDecorView(), ExpandableListView.class,
                new ArrayList<ExpandableListView>()).get(0);
    }

    @Test
    public void studentOpensACourseThroughItsClass() throws Exception {
        MyClassActivity courses = openFromTile("21", "3");
        ExpandableListView list = list(courses);
        // The adapter is filled after a background load, so the wait needs both a non-null adapter
        // and exactly one group, the course seeded in setUp.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The course request must carry the stored uid as userid and the stored roleid as role.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/mycourses")
                && "21".equals(r.params.get("userid")) && "3".equals(r.params.get("role"))));
        // A fresh group view is inflated from the adapter with no convertView, so the course name
        // is read without depending on which rows the list has laid out.
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("Physics", ((TextView) group.findViewById(R.id.tv_course_name)).getText().toString());
        // Two children, one for each class in the seeded clazz.data array.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        View child = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
        // The packed position of child 1 of group 0 is converted to the flat position that
        // performItemClick passes to the list's click handling; for a student this child click,
        // not the group, opens the course.
        list.performItemClick(child, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        Intent intent = shadowOf(courses).getNextStartedActivity();
        assertEquals(StudentCourseActivity.class.getName(), intent.getComponent().getClassName());
        StudentCourseActivity course = Robolectric.buildActivity(StudentCourseActivity.class, intent).setup().get();
        List<TextView> texts = findAll(course.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>());
        // The first TextView in tree order on the student course screen must hold the course name,
        // so a layout that puts another text first would fail this check.
        assertEquals("Physics", texts.get(0).getText().toString());
    }

    /** J64: a student's 我的课程 lists the courses of his classes, not those another user teaches. */
    @Test
    public void studentListsNoCourseAnotherUserTeaches() throws Exception {
        // This course carries userid 22 and role 1, while the student signs in as uid 21 with role
        // 3, so only Physics may come back for the student's request.
        server.addRecord("/gas/mycourses", new JSONObject().put("id", "502").put("name", "Optics")
                .put("userid", "22").put("role", "1").put("clazz", new JSONObject().put("data", new JSONArray())));
        ExpandableListView list = list(openFromTile("21", "3"));
        // Waiting for any group rather than exactly one lets the assertion below report an extra
        // course instead of the wait timing out.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/mycourses"))
                && list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("Physics", ((TextView) group.findViewById(R.id.tv_course_name)).getText().toString());
    }

    /** A turn rebuilds the screen, and the list the fragment manager restores shows in it again. */
    @Test
    public void courseListShowsAgainAfterATurn() throws Exception {
        // A second MyClassActivity is built from the first one's intent, so it gets the same
        // extras, and recreate takes it through destruction and rebuilding with its saved state.
        MyClassActivity turned = Robolectric.buildActivity(MyClassActivity.class,
                openFromTile("21", "3").getIntent()).setup().recreate().get();
        ExpandableListView list = list(turned);
        // Passing only needs the list in the rebuilt activity to fill with the one course again.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
    }

    /** Job 65: the student's course opens its chapters, whose cards are studied as the student of that class. */
    @Test
    public void studentOpensTheCourseChapters() throws Exception {
        // A knowledge record for course 501, so the chapter list of the opened course has exactly
        // one row.
        server.addRecord("/gas/knowledge", new JSONObject().put("id", "k1").put("courseid", "501").put("name", "Waves"));
        MyClassActivity courses = openFromTile("21", "3");
        ExpandableListView list = list(courses);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // Clicks child 1 of group 0, class 72, which opens the student course screen for that
        // class.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 1, false, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        StudentCourseActivity course = Robolectric.buildActivity(StudentCourseActivity.class,
                shadowOf(courses).getNextStartedActivity()).setup().get();
        ArrayList<View> found = new ArrayList<View>();
        // The chapters entry is found by its visible text rather than by id, so the tap follows
        // whatever view shows that text.
        course.getWindow().getDecorView().findViewsWithText(found, "章节", View.FIND_VIEWS_WITH_TEXT);
        // The helper from GroupTestSupport taps the first view that matched, whose click starts
        // TeacherCourseKnowledgeActivity even for a student.
        GroupTestSupport.tap(found.get(0));
        TeacherCourseKnowledgeActivity chapters = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class,
                shadowOf(course).getNextStartedActivity()).setup().get();
        ListView rows = findAll(chapters.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        await(() -> rows.getAdapter().getCount() == 1);
        // Clicking the only chapter row starts the card screen; its extras must name the student
        // role and class 72, the child picked above.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent cards = shadowOf(chapters).getNextStartedActivity();
        assertEquals("student", cards.getStringExtra("comeFrom"));
        assertEquals("72", cards.getStringExtra("clazzId"));
    }

    @Test
    public void teacherOpensTheCourseWithItsClasses() throws Exception {
        MyClassActivity courses = openFromTile("22", "1");
        ExpandableListView list = list(courses);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/mycourses")
                && "22".equals(r.params.get("userid")) && "1".equals(r.params.get("role"))));

        // For a teacher the group row itself is clicked at flat position 0, and it opens
        // TeacherCourseActivity instead of the student screen.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, true, null, list), 0, 0);
        Intent intent = shadowOf(courses).getNextStartedActivity();
        assertEquals(TeacherCourseActivity.class.getName(), intent.getComponent().getClassName());
        TeacherCourseActivity course = Robolectric.buildActivity(TeacherCourseActivity.class, intent).setup().get();
        assertEquals("Physics", course.getTitle().toString());
        assertTrue(course.getActionBar().isShowing()); // the name is shown in the action bar (J64)
        assertEquals("Physics", course.getActionBar().getTitle().toString());
        ListView rows = findAll(course.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(5, rows.getAdapter().getCount()); // chapters, activities, statistics, Class A, Class B
        // Index 4 is the second class, after the three fixed rows and Class A at index 3.
        assertEquals("Class B", rows.getAdapter().getItem(4));
    }

    /** Signing in through the login form gives the course pages their user; signing out takes it away. */
    @Test
    public void teacherSignedInThroughTheLoginFormGetsTheTeacherList() throws Exception {
        // Gives the stub's account the teacher role before signing in, so the uid and role used
        // below come from the login response rather than from openFromTile.
        server.getUser("ann").put("roleid", "1");
        LoginActivity login = ResourceSortTest.signInThroughTheForm("ann", "secret");
        // The course tile is opened only after the login screen finishes, so the account it stored
        // is in place when the course list reads it.
        await(login::isFinishing);
        // openTile is called without writing a user first, so the request can only carry what the
        // form login stored.
        ExpandableListView list = list(openTile());
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The uid is read from the stub's account because this test never picks one.
        String uid = server.getUser("ann").getString("uid");
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/mycourses")
                && uid.equals(r.params.get("userid")) && "1".equals(r.params.get("role"))));
        // Logging out must clear the stored user file that the course pages read their user from.
        LoginSession.getInstance(context).logout();
        assertNull(AccountStore.readUserFile(context));
    }

    /** The teacher's course list opened from the tile, and the course screen of its first course. */
    private TeacherCourseActivity teacherCourse() throws Exception {
        MyClassActivity courses = openFromTile("22", "1");
        ExpandableListView list = list(courses);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // The same group click as teacherOpensTheCourseWithItsClasses; the course screen is built
        // from the intent it starts.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, true, null, list), 0, 0);
        return Robolectric.buildActivity(TeacherCourseActivity.class, shadowOf(courses).getNextStartedActivity()).setup().get();
    }

    /** Job 65: the teacher's course lists its chapters with their sections, numbered. */
    @Test
    public void teacherListsTheCourseChapters() throws Exception {
        // A chapter with two sections under childList.data for course 501, plus a record for
        // course 999 that must stay out of the list.
        server.addRecord("/gas/knowledge", new JSONObject().put("id", "k1").put("courseid", "501").put("name", "Waves")
                .put("childList", new JSONObject().put("data", new JSONArray()
                        .put(new JSONObject().put("id", "k11").put("name", "Sound"))
                        .put(new JSONObject().put("id", "k12").put("name", "Light")))));
        server.addRecord("/gas/knowledge", new JSONObject().put("id", "k9").put("courseid", "999").put("name", "Other"));
        TeacherCourseActivity course = teacherCourse();
        ListView rows = findAll(course.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent intent = shadowOf(course).getNextStartedActivity();
        assertEquals(TeacherCourseKnowledgeActivity.class.getName(), intent.getComponent().getClassName());
        TeacherCourseKnowledgeActivity chapters = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class, intent).setup().get();
        ListView chapterList = findAll(chapters.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Three rows are the chapter and its two sections; a row from course 999 would make four
        // and the wait would time out.
        await(() -> chapterList.getAdapter().getCount() == 3);
        // Rows are strings: the chapter numbered 1 with no indent, and each section numbered
        // chapter.section with four leading spaces, so index 2 is the second section, 1.2.
        assertEquals("1 Waves", chapterList.getAdapter().getItem(0));
        assertEquals("    1.2 Light", chapterList.getAdapter().getItem(2));
    }

    /** Job 65: a course the teacher opens through Class B studies its chapters' cards in Class B. */
    @Test
    public void teacherOpensTheChaptersOfTheClassChosen() throws Exception {
        server.addRecord("/gas/knowledge", new JSONObject().put("id", "k1").put("courseid", "501").put("name", "Waves"));
        MyClassActivity courses = openFromTile("22", "1");
        ExpandableListView list = list(courses);
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // Unlike teacherCourse, this clicks child 1 of group 0, class 72, so the class id has to
        // pass through the course screen and the chapter screen into the card intent.
        list.performItemClick(list.getExpandableListAdapter().getChildView(0, 1, false, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        TeacherCourseActivity course = Robolectric.buildActivity(TeacherCourseActivity.class, shadowOf(courses).getNextStartedActivity()).setup().get();
        ListView rows = findAll(course.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Row 0 of the teacher course screen is the chapters entry.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TeacherCourseKnowledgeActivity chapters = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class,
                shadowOf(course).getNextStartedActivity()).setup().get();
        ListView chapterList = findAll(chapters.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        await(() -> chapterList.getAdapter().getCount() == 1);
        chapterList.performItemClick(chapterList.getAdapter().getView(0, null, chapterList), 0, 0);
        Intent cards = shadowOf(chapters).getNextStartedActivity();
        // The same chapter click as the student test, but the role extra must now be teacher while
        // the class stays 72.
        assertEquals("teacher", cards.getStringExtra("comeFrom"));
        assertEquals("72", cards.getStringExtra("clazzId"));
    }

    /** Job 68: the teacher's course opens its class activities, listed from the server. */
    @Test
    public void teacherListsTheCourseMissions() throws Exception {
        // Mission records for course 501 with attachment type 15 and a nested att_chat_course that
        // holds the title and url; the record for course 999 must not be listed.
        server.addRecord("/apis/course/missions", new JSONObject().put("courseId", "501").put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("typeTitle", "Sign-in Monday").put("sourcename", "Physics")
                        .put("url", "http://x/sign/1")));
        server.addRecord("/apis/course/missions", new JSONObject().put("courseId", "999").put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("typeTitle", "Other course vote")));
        TeacherCourseActivity course = teacherCourse();
        ListView rows = findAll(course.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Row 1 of the teacher course screen is the activities entry; position and id are both
        // passed as 1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent intent = shadowOf(course).getNextStartedActivity();
        assertEquals("com.elnoren.mobile.fanya.ui.CourseMissionActivity", intent.getComponent().getClassName());

        Activity missions = Robolectric.buildActivity(CourseMissionActivity.class, intent).setup().get();
        // The search is limited to the flMission container, so the list inside the mission
        // fragment is found and not another list on the screen.
        ListView missionList = findAll(missions.findViewById(R.id.flMission), ListView.class, new ArrayList<ListView>()).get(0);
        await(() -> missionList.getAdapter() != null && missionList.getAdapter().getCount() == 1);
        View row = missionList.getAdapter().getView(0, null, missionList);
        assertEquals("Sign-in Monday", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        missionList.performItemClick(row, 0, 0);
        Intent open = shadowOf(missions).getNextStartedActivity();
        assertEquals(WebAppViewerActivity.class.getName(), open.getComponent().getClassName());
        // The web viewer gets the url from the record's att_chat_course unchanged.
        assertEquals("http://x/sign/1", ((WebViewerParams) open.getParcelableExtra("webViewerParams")).getUrl());
    }

    /** Job 68: from the activity panel of the course, "sign in" opens the sign-in editor page of this course. */
    @Test
    public void teacherStartsASignInActivity() throws Exception {
        CourseMissionActivity missions = openTeachersActivityPanel().get();
        // Every GridView under the operation panel is scanned, and each item whose ChatAttachItem
        // id equals the sign-in string resource is clicked. If none matches, no activity starts
        // and reading the null intent below fails the test.
        for (GridView grid : findAll(missions.findViewById(R.id.fl_operation), GridView.class, new ArrayList<GridView>())) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((ChatAttachItem) grid.getAdapter().getItem(i)).getId() == R.string.attach_sign_in) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                }
            }
        }
        Intent intent = shadowOf(missions).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), intent.getComponent().getClassName());
        String url = ((WebViewerParams) intent.getParcelableExtra("webViewerParams")).getUrl();
        // The url must carry course 501, an empty classId since no class was given, and the puid
        // p22 logged in by openTeachersActivityPanel; the url doubles as the assertion message.
        assertTrue(url, url.contains("widget/sign/teacher?courseId=501&classId=&puid=p22"));
    }

    /** From the activity panel of the course, the personal library lists the teacher's own missions. */
    @Test
    public void teacherOpensTheMissionLibrary() throws Exception {
        UserInfo teacher = new UserInfo();
        teacher.setId("22");
        teacher.setPuid("p22");
        // Logs the teacher in through LoginSession with only id and puid set; the library below is
        // filtered by that puid.
        LoginSession.getInstance(context).login(teacher, null);
        // One library record for puid p22 and one for p99, so a list of exactly one row shows that
        // only the teacher's own entries come back.
        server.addRecord("/apis/course/missionLibrary", new JSONObject().put("puid", "p22").put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("typeTitle", "Weekly quiz").put("url", "http://x/quiz/1")));
        server.addRecord("/apis/course/missionLibrary", new JSONObject().put("puid", "p99").put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("typeTitle", "Someone else's vote")));
        // Only the id is set on the Course; it goes in as a Parcelable extra under the key course,
        // as in openTeachersActivityPanel.
        Course course = new Course();
        course.id = "501";
        CourseMissionActivity missions = Robolectric.buildActivity(CourseMissionActivity.class,
                new Intent(context, CourseMissionActivity.class).putExtra("course", (Parcelable) course)).setup().get();
        GroupTestSupport.tap(missions.findViewById(R.id.mission_add));
        // Idling lets the work the tap posted to the main thread run, so the panel's views exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The close text only has to be non-empty, while the library entry must read exactly the
        // expected text.
        assertTrue(((TextView) missions.findViewById(R.id.tvCloseOpera)).getText().length() > 0);
        assertEquals("任务库", ((TextView) missions.findViewById(R.id.tv_personal_mission_library)).getText().toString());
        GroupTestSupport.tap(missions.findViewById(R.id.tv_personal_mission_library));
        Activity library = Robolectric.buildActivity(PersonalMissionLibrary.class, shadowOf(missions).getNextStartedActivity()).setup().get();
        ListView list = findAll(library.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Weekly quiz", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(library).getNextStartedActivity();
        assertEquals("http://x/quiz/1", ((WebViewerParams) open.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void failedLoadShowsRetryMessage() throws Exception {
        // Stopping the server before the list opens makes the course request fail.
        server.stop();
        MyClassActivity courses = openFromTile("21", "3");
        ExpandableListView list = list(courses);
        ViewGroup frame = (ViewGroup) list.getParent();
        // The loading view is taken to be the second child of the list's parent frame; the test
        // waits until its first TextView, the retry message, becomes visible and then checks that
        // no group was added.
        View loading = frame.getChildAt(1);
        await(() -> findAll(loading, TextView.class, new ArrayList<TextView>()).get(0).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
    }

    /** A course row reused for another course drops the first course's cover at once, so a cover that fails stays blank. */
    @Test
    public void reusedRowDropsThePreviousCover() throws Exception {
        // A real 40 by 30 PNG in the cache directory gives a file URI that decodes to a
        // BitmapDrawable, while the .missing URI next to it names a file that does not exist.
        File cover = File.createTempFile("cover", ".png", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.addRecord("/gas/mycourses", new JSONObject().put("id", "502").put("name", "Optics")
                .put("imageurl", Uri.fromFile(cover).toString()));
        server.addRecord("/gas/mycourses", new JSONObject().put("id", "503").put("name", "Chemistry")
                .put("imageurl", Uri.fromFile(new File(cover.getPath() + ".missing")).toString()));
        ExpandableListView list = list(openFromTile("21", "3"));
        // Three groups: Physics from setUp at index 0, then Optics at 1 and Chemistry at 2, in the
        // order the records were added.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
        ImageView image = row.findViewById(R.id.iv_course);
        // The Optics cover loads in the background, so the test waits until it has been set as a
        // bitmap.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        Drawable optics = image.getDrawable();
        // Rebinding the same row for Chemistry passes it as convertView. Because Chemistry's cover
        // cannot load, the image must already differ from the Optics drawable right after binding,
        // with no waiting.
        list.getExpandableListAdapter().getGroupView(2, false, row, list);
        assertNotSame(optics, image.getDrawable());
    }

    /** After a turn with the activity panel open, the mission list shows once and the panel's items still open their page. */
    @Test
    public void missionPanelStillActsAfterATurn() throws Exception {
        CourseMissionActivity missions = openTeachersActivityPanel().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child in flMission shows that the fragment the fragment manager restored was
        // not joined by a second copy added on creation.
        assertEquals(1, ((ViewGroup) missions.findViewById(R.id.flMission)).getChildCount());
        GroupTestSupport.tap(missions.findViewById(R.id.tv_personal_mission_library));
        // After the rebuild, the library entry in the panel must still start
        // PersonalMissionLibrary.
        assertEquals(PersonalMissionLibrary.class.getName(), shadowOf(missions).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 68: a sign-in the teacher starts on its page is listed among the course's activities on the way back. */
    @Test
    public void signInStartedOnItsPageIsListedOnReturn() throws Exception {
        server.addRecord("/apis/course/missions", new JSONObject().put("courseId", "501").put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("typeTitle", "Vote Friday")));
        ActivityController<CourseMissionActivity> controller = openTeachersActivityPanel();
        ListView missionList = findAll(controller.get().findViewById(R.id.flMission), ListView.class, new ArrayList<ListView>()).get(0);
        await(() -> missionList.getAdapter().getCount() == 1);
        // This record appears only after the first load, as one made while the teacher was away
        // would, so the list can show it only if the activity reloads when it comes back.
        server.addRecord("/apis/course/missions", new JSONObject().put("courseId", "501").put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("typeTitle", "Sign-in Monday"))); // made on the sign-in page
        // Takes the activity through pause, stop, restart and resume, as leaving for another page
        // and returning would; that return has to reload the missions for the count to reach two.
        controller.pause().stop().restart().resume();
        await(() -> missionList.getAdapter().getCount() == 2);
    }

    /** Job 68: the course's activities stay listed when their reload on the way back fails (the network lost). */
    @Test
    public void activitiesStayListedWhenTheirReloadFails() throws Exception {
        server.addRecord("/apis/course/missions", new JSONObject().put("courseId", "501").put("attachmentType", 15)
                .put("att_chat_course", new JSONObject().put("typeTitle", "Vote Friday")));
        ActivityController<CourseMissionActivity> controller = openTeachersActivityPanel();
        ListView missionList = findAll(controller.get().findViewById(R.id.flMission), ListView.class, new ArrayList<ListView>()).get(0);
        await(() -> missionList.getAdapter().getCount() == 1);
        // With the server stopped, the reload on the way back fails.
        server.stop();
        controller.pause().stop().restart().resume();
        android.support.v4.app.Fragment missions = controller.get().getSupportFragmentManager().findFragmentById(R.id.flMission);
        // Waits until the mission fragment has no running loaders, so the count is checked after
        // the failed reload has ended and not before it started.
        await(() -> !missions.getLoaderManager().hasRunningLoaders());
        assertEquals(1, missionList.getAdapter().getCount());
        assertEquals("Vote Friday", ((TextView) missionList.getAdapter().getView(0, null, missionList)
                .findViewById(R.id.tv_name)).getText().toString());
    }

    /** Job 68: the course's activities are listed newest first, so the one made last heads the list. */
    @Test
    public void newestActivityHeadsTheList() throws Exception {
        // Vote Friday is added first and Sign-in Monday second; the list must put the record added
        // later at index 0.
        for (String title : new String[]{"Vote Friday", "Sign-in Monday"}) {
            server.addRecord("/apis/course/missions", new JSONObject().put("courseId", "501").put("attachmentType", 15)
                    .put("att_chat_course", new JSONObject().put("typeTitle", title)));
        }
        ListView missionList = findAll(openTeachersActivityPanel().get().findViewById(R.id.flMission), ListView.class,
                new ArrayList<ListView>()).get(0);
        await(() -> missionList.getAdapter().getCount() == 2);
        assertEquals("Sign-in Monday", ((TextView) missionList.getAdapter().getView(0, null, missionList)
                .findViewById(R.id.tv_name)).getText().toString());
    }

    /** Job 68: a tap beside the open activity panel, on the list above it, closes the panel. */
    @Test
    public void tapAboveTheActivityPanelClosesIt() throws Exception {
        CourseMissionActivity missions = openTeachersActivityPanel().get();
        View root = missions.getWindow().getDecorView();
        // The decor view is measured and laid out at its current size, so getLocationInWindow
        // returns real coordinates and touch events are routed by position.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        int[] at = new int[2];
        missions.findViewById(R.id.flMission).getLocationInWindow(at);
        // A down and an up 5 px inside the top-left corner of the mission list, which lies above
        // the panel, make a tap that must remove the panel fragment from fl_operation.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(missions.getSupportFragmentManager().findFragmentById(R.id.fl_operation));
    }

    /** Job 68: a course with many activities still shows its add button ("+") on the screen, below the list. */
    @Test
    public void addButtonStaysOnScreenBelowALongList() throws Exception {
        // Fifteen missions for course 501, enough to make the list long; the panel is not opened
        // in this test.
        for (int i = 0; i < 15; i++) {
            server.addRecord("/apis/course/missions", new JSONObject().put("courseId", "501").put("attachmentType", 15)
                    .put("att_chat_course", new JSONObject().put("typeTitle", "Vote " + i)));
        }
        UserInfo teacher = new UserInfo();
        teacher.setId("22");
        teacher.setPuid("p22");
        LoginSession.getInstance(context).login(teacher, null);
        Course course = new Course();
        course.id = "501";
        CourseMissionActivity missions = Robolectric.buildActivity(CourseMissionActivity.class,
                new Intent(context, CourseMissionActivity.class).putExtra("course", (Parcelable) course)).setup().get();
        ListView missionList = findAll(missions.findViewById(R.id.flMission), ListView.class, new ArrayList<ListView>()).get(0);
        await(() -> missionList.getAdapter().getCount() == 15);
        View root = missions.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        View add = missions.findViewById(R.id.mission_add);
        int[] at = new int[2];
        add.getLocationInWindow(at);
        // The add button must have a height, and its bottom edge, its window y plus its height,
        // must not pass the decor view's height, so the list cannot push it off the screen.
        assertTrue(add.getHeight() > 0 && at[1] + add.getHeight() <= root.getHeight());
    }

    /** Signs in teacher 22 and opens course 501's activities with the activity panel ("+") open. */
    private ActivityController<CourseMissionActivity> openTeachersActivityPanel() {
        UserInfo teacher = new UserInfo();
        teacher.setId("22");
        teacher.setPuid("p22");
        // Logs in through LoginSession with only id and puid set; the puid is what the sign-in url
        // is checked against.
        LoginSession.getInstance(context).login(teacher, null);
        Course course = new Course();
        course.id = "501";
        // setup runs create, start and resume, so the mission fragment exists before the add
        // button is tapped.
        ActivityController<CourseMissionActivity> controller = Robolectric.buildActivity(CourseMissionActivity.class,
                new Intent(context, CourseMissionActivity.class).putExtra("course", (Parcelable) course)).setup();
        GroupTestSupport.tap(controller.get().findViewById(R.id.mission_add));
        // Idling lets the work posted by the tap run, so the panel's grid items and library entry
        // exist before callers look for them.
        shadowOf(Looper.getMainLooper()).idle();
        // The controller is returned instead of the activity, so tests can recreate it or take it
        // through pause and resume.
        return controller;
    }
}
