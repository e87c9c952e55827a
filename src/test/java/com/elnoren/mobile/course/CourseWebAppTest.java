/*
 * Tests the statistics web pages opened from the teacher's course screen and from a class's
 * screen, against a BackendServer. setUp builds a course 501 whose classes are 71 then 72, and
 * each test checks which URL the page's WebView last loaded after a page button or a class pick.
 * loadedUrl reads that URL from the shadow of the WebView inside wv_ccs, and pickClass opens the
 * class menu popup and picks a row by position. Further tests cover the page's segment-control
 * notification, which class the menu marks, the class a screen keeps after another class's screen
 * was opened, and page and class surviving a turn to landscape.
 */
package com.elnoren.mobile.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import org.robolectric.android.controller.ActivityController;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.webapp.StatisticsWebAppActivity;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.FanYaStatisticsWebAppActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;

/** Job 67: a course's statistics pages open from the course screens and load from the server. */
@RunWith(RobolectricTestRunner.class)
public class CourseWebAppTest {
    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final Course course = new Course();

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // Points the app's API base at this test's server before any screen is built.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ServerConfig.setUrls(null, null, null, null, null, null);
        // The class order here is the menu order: position 0 is class 71, position 1 is class 72.
        course.id = "501";
        course.name = "Physics";
        course.clazzList.add(clazz("71", "Class A"));
        course.clazzList.add(clazz("72", "Class B"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each class links back to the shared course, so screens opened with only a class still know
     * course 501.
     */
    private Clazz clazz(String id, String name) {
        Clazz clazz = new Clazz();
        clazz.id = id;
        clazz.name = name;
        clazz.course = course;
        return clazz;
    }

    /**
     * Takes the WebView as the first child of wv_ccs, as on every statistics screen here.
     */
    private static String loadedUrl(Activity activity) {
        View x5 = activity.findViewById(R.id.wv_ccs);
        return shadowOf((android.webkit.WebView) ((android.view.ViewGroup) x5).getChildAt(0)).getLastLoadedUrl();
    }

    /** Picks a class from the class menu that the class row opens. */
    private static void pickClass(Activity activity, int position) {
        // The tap on the class row opens a popup; the latest popup in the application is that
        // menu.
        GroupTestSupport.tap(activity.findViewById(R.id.rl_class));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView().findViewById(R.id.lv_menu);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.btn_study).getVisibility()); // the menu lists classes only
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.btn_score).getVisibility());
        // Position and id are both the row index; no row view is passed.
        menu.performItemClick(null, position, position);
    }

    @Test
    public void teacherOpensStudyAndScorePagesOfTheCourse() {
        TeacherCourseActivity teacher = Robolectric.buildActivity(TeacherCourseActivity.class,
                new Intent(context, TeacherCourseActivity.class).putExtra("course", (Parcelable) course)).setup().get();
        // The first ListView in the teacher screen's view tree holds the course rows.
        ListView rows = CourseListTest.findAll(teacher.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Row 2 opens the statistics screen, as the next assertion checks.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        Intent intent = shadowOf(teacher).getNextStartedActivity();
        assertEquals(FanYaStatisticsWebAppActivity.class.getName(), intent.getComponent().getClassName());

        Activity stats = Robolectric.buildActivity(FanYaStatisticsWebAppActivity.class, intent).setup().get();
        // The study page opens by default, for the first class, 71.
        assertEquals(server.getBaseUrl() + "/phone/study?courseid=501&clazzid=71", loadedUrl(stats));
        // the page asks for segment tabs in the title bar (CLIENT_SEGMENT_CONTROL)
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) stats.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification("CLIENT_SEGMENT_CONTROL", "{\"segments\":[{\"title\":\"Week 1\"},{\"title\":\"Week 2\"}]}");
        // The bridge's UI work is posted to the main looper; idling applies it before the tabs are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second segment's title lands on the second tab, which becomes visible.
        assertEquals("Week 2", ((RadioButton) stats.findViewById(R.id.rb_tab02)).getText().toString());
        assertEquals(View.VISIBLE, stats.findViewById(R.id.rb_tab02).getVisibility());
        assertEquals(context.getColor(R.color.normal_blue), ((GradientDrawable) stats.findViewById(R.id.rb_tab01).getBackground().getCurrent()).getColor().getDefaultColor()); // the checked tab's white text stands on blue
        // Changing the page keeps the class: still 71.
        stats.findViewById(R.id.btn_score).performClick();
        assertEquals(server.getBaseUrl() + "/phone/scorelist?courseid=501&clazzid=71", loadedUrl(stats));
        pickClass(stats, 1); // the score page stays, now for Class B
        assertEquals(server.getBaseUrl() + "/phone/scorelist?courseid=501&clazzid=72", loadedUrl(stats));
        stats.findViewById(R.id.btnBack).performClick(); // back leaves the page at once, with OK
        assertTrue(stats.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stats).getResultCode());
    }

    /** Job 67: the teacher's class menu marks the class whose statistics are shown, not the class page opened before. */
    @Test
    public void teachersClassMenuMarksTheShownClass() {
        TeacherCourseActivity teacher = Robolectric.buildActivity(TeacherCourseActivity.class,
                new Intent(context, TeacherCourseActivity.class).putExtra("course", (Parcelable) course)).setup().get();
        ListView rows = CourseListTest.findAll(teacher.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Row 4 opens class 72's screen.
        rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4); // Class B's page, then back
        // Building class 72's screen is what could leave it as the remembered class.
        Robolectric.buildActivity(StudentCourseActivity.class, shadowOf(teacher).getNextStartedActivity()).setup();
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        Activity stats = Robolectric.buildActivity(FanYaStatisticsWebAppActivity.class, shadowOf(teacher).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(stats.findViewById(R.id.rl_class));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        // Background colour of menu row i's text, as a ColorDrawable; the selected row carries
        // bg_select.
        java.util.function.IntFunction<Integer> colour = i -> ((android.graphics.drawable.ColorDrawable) menu.getAdapter()
                .getView(i, null, menu).findViewById(R.id.tv_menu_item).getBackground()).getColor();
        assertEquals(context.getColor(R.color.bg_select), (int) colour.apply(0)); // Class A is shown
        assertTrue(context.getColor(R.color.bg_select) != colour.apply(1));
        // Picking class 72 moves the mark to row 1.
        menu.performItemClick(null, 1, 1);
        assertEquals(context.getColor(R.color.bg_select), (int) colour.apply(1));
    }

    @Test
    public void classScreenOpensScoreAndVisitStatistics() {
        StudentCourseActivity clazzScreen = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) course.clazzList.get(0))).setup().get();
        // Clicks every button whose text is exactly 统计; one click is enough to start the
        // statistics screen.
        for (Button button : CourseListTest.findAll(clazzScreen.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if ("统计".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        Intent intent = shadowOf(clazzScreen).getNextStartedActivity();
        assertEquals(StatisticsWebAppActivity.class.getName(), intent.getComponent().getClassName());

        Activity stats = Robolectric.buildActivity(StatisticsWebAppActivity.class, intent).setup().get();
        // The class screen opens the score page, for its own class 71.
        assertEquals(server.getBaseUrl() + "/phone/score?courseid=501&clazzid=71", loadedUrl(stats));
        // The visit button switches the page for the same class.
        stats.findViewById(R.id.btn_visit).performClick();
        assertEquals(server.getBaseUrl() + "/phone/visit?courseid=501&clazzid=71", loadedUrl(stats));
        pickClass(stats, 1);
        assertEquals(server.getBaseUrl() + "/phone/visit?courseid=501&clazzid=72", loadedUrl(stats));
    }

    /** Job 67: a class's screen, back from another class's screen, opens its own class's statistics. */
    @Test
    public void classScreenBackFromAnotherClassOpensItsOwnStatistics() {
        StudentCourseActivity clazzScreen = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) course.clazzList.get(0))).setup().get();
        // Building class 72's screen on top must not change what class 71's screen opens.
        Robolectric.buildActivity(StudentCourseActivity.class, // Class B's screen, then back
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) course.clazzList.get(1))).setup();
        for (Button button : CourseListTest.findAll(clazzScreen.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if ("统计".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        Activity stats = Robolectric.buildActivity(StatisticsWebAppActivity.class, shadowOf(clazzScreen).getNextStartedActivity()).setup().get();
        // Still class 71, not the class of the screen built last.
        assertEquals(server.getBaseUrl() + "/phone/score?courseid=501&clazzid=71", loadedUrl(stats));
    }

    /** Job 67: another class's visit statistics stay shown when the phone is turned (the turn went back to the first class's scores). */
    @Test
    public void turnedStatisticsKeepTheirPageAndClass() {
        Robolectric.buildActivity(StudentCourseActivity.class, // the class screen the statistics open from
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) course.clazzList.get(0))).setup();
        // The intent carries no extras; the course and class come from the class screen built just
        // before.
        ActivityController<StatisticsWebAppActivity> controller = Robolectric.buildActivity(StatisticsWebAppActivity.class,
                new Intent(context, StatisticsWebAppActivity.class)).setup();
        controller.get().findViewById(R.id.btn_visit).performClick();
        pickClass(controller.get(), 1);
        Configuration turned = new Configuration(context.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity; the new one must load visit for class 72,
        // not score for 71.
        assertEquals(server.getBaseUrl() + "/phone/visit?courseid=501&clazzid=72", loadedUrl(controller.configurationChange(turned).get()));
    }
}
