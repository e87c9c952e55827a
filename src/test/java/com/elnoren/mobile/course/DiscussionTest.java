/*
 * Tests a class's discussions on StudentCourseActivity against a BackendServer: which topics a
 * class lists and in what order, posting a new topic through DiscussNewActivity, and replying from
 * DiscussDetailActivity. setUp stores a signed-in user whose uid is the server's account and seeds
 * two topics, one for class 71 and one for class 99, and tearDown saves null over the stored user.
 * Helpers build a class screen with the server-side role changed to "1", open its first topic and
 * send a reply, and find the replies list in a topic page. New-topic pages are also checked after
 * state restore, after another class's screen was opened and after a turn to landscape, and
 * replies for their author's tag, avatar, a verification-code round trip, a turn and a floor tap.
 * Tests that show replies wait for every visible avatar to leave the default head before ending,
 * so background image loads do not run into the next test.
 */
package com.elnoren.mobile.course;

import static com.elnoren.mobile.course.CourseListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.discuss.DiscussDetailActivity;
import com.elnoren.fanya.aphone.ui.discuss.DiscussNewActivity;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;

/** Job 66: a class's discussions on the student's course screen, and a new topic posted there. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Started fresh per test, so the records added below and each test's posts do not outlive
        // it.
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ServerConfig.setUrls(null, null, null, null, null, null);
        // The stored user takes the server account's uid, so requests from the screens are made
        // for that account.
        AccountStore.saveUserFile(context, ApiClient.parseUser(new JSONObject()
                .put("uid", server.getUser("ann").getString("uid")).put("roleid", "3").toString(), context));
        // Topic 1 belongs to class 71; its title has angle brackets, checked later to show
        // literally.
        server.addRecord("/gas/discuss", new JSONObject().put("id", "1").put("clazzid", "71").put("title", "List<String> homework?").put("creatorname", "Bob"));
        // Topic 2 belongs to class 99, so class 71's list must leave it out and show a count of 1.
        server.addRecord("/gas/discuss", new JSONObject().put("id", "2").put("clazzid", "99").put("title", "Other class"));
    }

    @After
    public void tearDown() {
        server.stop();
        // Saves null over the stored user so the next test does not start with this one's.
        AccountStore.saveUserFile(context, null);
    }

    private static ListView discussions(StudentCourseActivity activity) {
        // Each class screen has its topics in lv_discuss.
        return (ListView) activity.findViewById(R.id.lv_discuss);
    }

    private static String title(ListView list, int position) {
        // Builds the row at position with no recycled view and reads its title.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void listsTheClassTopicsAndPostsANewOne() throws Exception {
        Course course = new Course();
        course.id = "501";
        course.name = "Physics";
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.name = "Class A";
        clazz.course = course;
        // The class goes in as the Serializable extra "clazz"; course id 501 travels with it.
        Intent intent = new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) clazz);
        ActivityController<StudentCourseActivity> controller = Robolectric.buildActivity(StudentCourseActivity.class, intent).setup();
        ListView list = discussions(controller.get());
        // Only topic 1 has clazzid 71, so one row.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("List<String> homework?", title(list, 0));

        controller.get().findViewById(R.id.btn_new_discuss).performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        DiscussNewActivity post = Robolectric.buildActivity(DiscussNewActivity.class, started).setup().get();
        // In view-tree order: index 0 is the title box, index 1 the text box.
        ArrayList<EditText> inputs = CourseListTest.findAll(post.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        // The first Button in the page is the send button.
        Button send = CourseListTest.findAll(post.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0);
        send.performClick(); // no title yet: nothing is sent
        // The first click sets this error on the title box instead of sending.
        assertEquals("请输入标题", inputs.get(0).getError().toString());
        inputs.get(0).setText("Lab report");
        inputs.get(1).setText("When is it due?");
        send.performClick();
        await(post::isFinishing);
        // The post must carry both the class id and the course id taken from the class passed in.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/discuss/add")
                && "71".equals(r.params.get("clazzid")) && "501".equals(r.params.get("courseid"))));
        // No add request with an empty title means the first click sent nothing.
        assertFalse(server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/discuss/add") && "".equals(r.params.get("title"))));

        controller.pause().resume(); // back on the course screen the list reloads
        // The new topic is not pinned, so it comes after the existing one, at position 1.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lab report", title(list, 1));
        list.getAdapter().getView(1, null, list).performClick(); // its page shows what was written under the title
        // Opens the page of the row just clicked, from the intent that click started.
        DiscussDetailActivity detail = Robolectric.buildActivity(DiscussDetailActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        assertTrue(CourseListTest.findAll(detail.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())
                .stream().anyMatch(t -> "When is it due?".equals(t.getText().toString())));
    }
    /** J66: the class's topics reach the screen's foot (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void topicsReachTheScreensFoot() throws Exception {
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.course = new Course();
        // visible() lays the window out so the list's position and height are real.
        StudentCourseActivity course = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) clazz)).setup().visible().get();
        ListView list = discussions(course);
        await(() -> list.getAdapter().getCount() == 1);
        // Runs layout posted after the rows arrived.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View bottom = course.findViewById(R.id.rl_bottom), screen = course.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // List bottom plus the bottom bar's height must equal the content's bottom, leaving no
        // blank strip.
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + bottom.getHeight());
    }

    /** A topic the teacher pinned (置顶) heads the class's list, above the topics before it. */
    @Test
    public void pinnedTopicHeadsTheList() throws Exception {
        // Added after topic 1 with top set to 1, so it is pinned though it came later.
        server.addRecord("/gas/discuss", new JSONObject().put("id", "3").put("clazzid", "71").put("title", "Exam rules").put("top", 1));
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.course = new Course();
        ListView list = discussions(Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) clazz)).setup().get());
        await(() -> list.getAdapter().getCount() == 2);
        // startsWith because the row adds a tag after the title.
        assertTrue(title(list, 0).startsWith("Exam rules"));
        assertEquals("List<String> homework?", title(list, 1));
    }

    /** J66: a pinned topic's title is tagged 置顶. */
    @Test
    public void pinnedTopicIsTaggedInWords() throws Exception {
        server.addRecord("/gas/discuss", new JSONObject().put("id", "3").put("clazzid", "71").put("title", "Exam rules").put("top", 1));
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.course = new Course();
        ListView list = discussions(Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) clazz)).setup().get());
        await(() -> list.getAdapter().getCount() == 2);
        // The tag follows the title after one space.
        assertEquals("Exam rules 置顶", title(list, 0));
    }

    /** The new-topic page brought back after Android ended the app in the background still posts to its class. */
    @Test
    public void newTopicPageRestoredInANewProcessPostsToItsClass() throws Exception {
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.course = new Course();
        // Set because the post is checked for course id 501.
        clazz.course.id = "501";
        ActivityController<StudentCourseActivity> course = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (java.io.Serializable) clazz)).setup();
        course.get().findViewById(R.id.btn_new_discuss).performClick();
        Intent started = shadowOf(course.get()).getNextStartedActivity();
        Bundle saved = new Bundle();
        // The first page's state is saved into the bundle, as Android would before ending the
        // process.
        Robolectric.buildActivity(DiscussNewActivity.class, started).setup().saveInstanceState(saved);
        com.elnoren.fanya.common.model.CourseClazzHolder.clazz = null; // a new process: only the saved state is left
        // The same intent with the saved bundle, so the class can only come from the bundle or the
        // intent.
        DiscussNewActivity post = Robolectric.buildActivity(DiscussNewActivity.class, started).setup(saved).get();
        ArrayList<EditText> inputs = CourseListTest.findAll(post.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        inputs.get(0).setText("Lab report");
        inputs.get(1).setText("When is it due?");
        CourseListTest.findAll(post.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        await(post::isFinishing);
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/discuss/add")
                && "71".equals(r.params.get("clazzid")) && "501".equals(r.params.get("courseid"))));
    }

    /** A new topic from a class's screen, back from another class's screen, is posted to its own class. */
    @Test
    public void newTopicBackFromAnotherClassPostsToItsClass() throws Exception {
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.course = new Course();
        Clazz other = new Clazz();
        other.id = "99";
        other.course = new Course();
        StudentCourseActivity course = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) clazz)).setup().get();
        ListView otherTopics = discussions(Robolectric.buildActivity(StudentCourseActivity.class, // the other class's screen, then back
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) other)).setup().get());
        // Waiting for the other screen's one topic makes sure its load has finished before the
        // post starts.
        await(() -> otherTopics.getAdapter().getCount() == 1);
        course.findViewById(R.id.btn_new_discuss).performClick();
        DiscussNewActivity post = Robolectric.buildActivity(DiscussNewActivity.class, shadowOf(course).getNextStartedActivity()).setup().get();
        ArrayList<EditText> inputs = CourseListTest.findAll(post.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        inputs.get(0).setText("Lab report");
        inputs.get(1).setText("When is it due?");
        CourseListTest.findAll(post.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        await(post::isFinishing);
        // The post must go to class 71, the screen the button was tapped on.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/gas/discuss/add") && "71".equals(r.params.get("clazzid"))));
    }

    /** The class's course screen of a teacher of the class (ann), its one topic listed. */
    private ActivityController<StudentCourseActivity> courseScreenOfATeacher() throws Exception {
        // The role is changed on the server before the screen loads, so the screen gets the user
        // with role "1".
        server.getUser("ann").put("roleid", "1");
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.course = new Course();
        ActivityController<StudentCourseActivity> controller = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) clazz)).setup();
        ListView list = discussions(controller.get());
        // Returned only after the topic has loaded, so callers can open row 0 at once.
        await(() -> list.getAdapter().getCount() == 1);
        return controller;
    }

    /** Opens the course screen's first topic and sends the text as a reply from its page. */
    private static DiscussDetailActivity replyToTheFirstTopic(StudentCourseActivity course, String text) {
        ListView list = discussions(course);
        // Tapping the first row starts the topic's page; its intent builds the detail screen.
        list.getAdapter().getView(0, null, list).performClick();
        DiscussDetailActivity detail = Robolectric.buildActivity(DiscussDetailActivity.class,
                shadowOf(course).getNextStartedActivity()).setup().get();
        // The first EditText is the reply box and the first Button sends it; the detail screen is
        // returned without waiting for the reply.
        CourseListTest.findAll(detail.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText(text);
        CourseListTest.findAll(detail.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        return detail;
    }

    private static ExpandableListView replies(DiscussDetailActivity detail) {
        // The first ExpandableListView in the page holds the replies, one group per floor.
        return CourseListTest.findAll(detail.getWindow().getDecorView(), ExpandableListView.class,
                new ArrayList<ExpandableListView>()).get(0);
    }

    @Test
    public void aReplyFromTheDiscussionPageShowsThere() throws Exception {
        ActivityController<StudentCourseActivity> controller = courseScreenOfATeacher(); // a teacher of the class replies
        ListView list = discussions(controller.get());
        DiscussDetailActivity detail = replyToTheFirstTopic(controller.get(), "if a<b and b>c then a<c\nFriday");
        ExpandableListView replies = replies(detail);
        // The topic's title is the first child of the view that holds the replies list.
        assertEquals("List<String> homework?", ((TextView) ((ViewGroup) replies.getParent()).getChildAt(0)).getText().toString());
        await(() -> replies.getExpandableListAdapter().getGroupCount() == 1);
        View reply = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
        // The reply's text keeps its angle brackets and newline as typed.
        assertEquals("if a<b and b>c then a<c\nFriday", ((TextView) reply.findViewById(R.id.tv_content)).getText().toString());
        // The author's name is shown with a role tag after it.
        assertEquals("ann[老师]", ((TextView) reply.findViewById(R.id.tv_creator)).getText().toString());
        controller.pause().resume(); // back on the course screen, the topic's row tells when it was last replied to
        await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.tv_last_reply).getVisibility() == View.VISIBLE);
        for (View row : new View[] {reply, replies.getChildAt(0)}) { // both rows' avatar loads must not reach the next test
            // Done once the icon's drawable no longer comes from the default_head resource.
            await(() -> shadowOf(((ImageView) row.findViewById(com.gartetor.core.R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.default_head);
        }
    }

    /** J66, J12: a reply shows its poster's avatar, chosen on her profile, not the default head. */
    @Test
    public void replyShowsTheAvatarItsPosterChoseOnHerProfile() throws Exception {
        UserInfo dora = new UserInfo(); // a student of the class signed in to the app and the course platform
        // A new server user is added under the same fid as the existing account, so the user's
        // avatar is set as a member of that account's group.
        dora.setId(server.addUser("Dora", "pw", server.getUser("ann").getString("fid")));
        dora.setPuid(server.getUser("Dora").getString("puid"));
        // Signed in both to the app session and, through AccountStore, to the course platform.
        LoginSession.getInstance(context).login(dora, null);
        AccountStore.saveUserFile(context, ApiClient.parseUser(new JSONObject().put("uid", dora.getId()).toString(), context));
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        // The profile form is the first child of the container; rows are reached by index.
        ViewGroup form = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.container)).getChildAt(0);
        form.getChildAt(8).performClick(); // the avatar row: its options, 从相册选择
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSelectImage).performClick();
        // Answers the picture picker with a cropped image path, as a finished crop returns it.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("cutImagePath", GroupTestSupport.picture(profile, "dora.png").getPath()));
        // Row 7 shows this text once the new avatar is saved on the server.
        await(() -> "头像已更新".equals(((TextView) form.getChildAt(7)).getText().toString()));

        ExpandableListView replies = replies(replyToTheFirstTopic(courseScreenOfATeacher().get(), "Due on Friday"));
        await(() -> replies.getExpandableListAdapter().getGroupCount() == 1);
        View reply = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
        await(() -> { // her 40 x 30 picture, not the default head
            Drawable avatar = ((ImageView) reply.findViewById(com.gartetor.core.R.id.icon)).getDrawable();
            // Checks the shape, not the pixel size, so any density scaling passes: a 40 x 30
            // picture shown at 80 x 60 gives 30 * 80 / 60 = 40.
            return avatar instanceof BitmapDrawable && 40 == Math.round(30f * avatar.getIntrinsicWidth() / avatar.getIntrinsicHeight());
        });
        View row = replies.getChildAt(0); // the list's own row's avatar load must not reach the next test
        await(() -> shadowOf(((ImageView) row.findViewById(com.gartetor.core.R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.default_head);
    }

    /**
     * J66: the platform asked for a verification code before showing the topic again after a reply; once the code
     * was entered (VerifyCodeActivity's RESULT_OK) the page still did not list the reply, as if it had not been sent.
     */
    @Test
    public void replyShowsOnceTheVerificationCodeAskedForIsEntered() throws Exception {
        byte[] answer = new JSONObject().put("error", "verify").put("error_description", "请输入验证码")
                .put("unlock_form_path", "/gas/unlock").put("unlock_form_ucodename", "ucode").toString().getBytes("UTF-8");
        // The BackendServer's own HttpServer, taken from its private field server, so a handler
        // can be added on it.
        HttpServer http = ReflectionHelpers.getField(server, "server");
        http.createContext("/gas/discuss/detail", exchange -> { // the next reload of the topic asks for a code
            // Removes itself on the first request, so only the first reload gets the verification
            // answer and later ones reach the normal topic data.
            http.removeContext("/gas/discuss/detail");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        DiscussDetailActivity detail = replyToTheFirstTopic(courseScreenOfATeacher().get(), "Due on Friday");
        // Waits until the page has started the verification screen after its reload.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent verify = shadowOf(detail).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), verify.getComponent().getClassName());

        shadowOf(detail).receiveResult(verify, Activity.RESULT_OK, null); // the code entered
        ExpandableListView replies = replies(detail);
        // After the code, the page must reload and list the reply.
        await(() -> replies.getExpandableListAdapter().getGroupCount() == 1);
        View reply = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
        assertEquals("Due on Friday", ((TextView) reply.findViewById(R.id.tv_content)).getText().toString());
        for (View row : new View[] {reply, replies.getChildAt(0)}) { // both rows' avatar loads must not reach the next test
            await(() -> shadowOf(((ImageView) row.findViewById(com.gartetor.core.R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.default_head);
        }
    }

    /** Turns the phone on the screen to landscape. */
    private static void turn(ActivityController<? extends Activity> screen) {
        // A copy of the current configuration with only the orientation changed.
        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Robolectric recreates the activity for the change, so views found before it belong to
        // the old one.
        screen.configurationChange(landscape);
    }

    /** A topic's title and text typed on the new-topic page are still there after a turn. */
    @Test
    public void newTopicTypedBeforeATurnIsKept() throws Exception {
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.course = new Course();
        StudentCourseActivity course = Robolectric.buildActivity(StudentCourseActivity.class,
                new Intent(context, StudentCourseActivity.class).putExtra("clazz", (Serializable) clazz)).setup().get();
        course.findViewById(R.id.btn_new_discuss).performClick();
        ActivityController<DiscussNewActivity> post = Robolectric.buildActivity(DiscussNewActivity.class,
                shadowOf(course).getNextStartedActivity()).setup();
        ArrayList<EditText> inputs = CourseListTest.findAll(post.get().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        inputs.get(0).setText("Lab report");
        inputs.get(1).setText("When is it due?");
        turn(post);
        // Found again because the turn recreated the page and its views.
        inputs = CourseListTest.findAll(post.get().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        assertEquals("Lab report", inputs.get(0).getText().toString());
        assertEquals("When is it due?", inputs.get(1).getText().toString());
    }

    /** A reply sent from a topic's page is still listed there after a turn. */
    @Test
    public void replySentStaysListedAfterATurn() throws Exception {
        StudentCourseActivity course = courseScreenOfATeacher().get();
        ListView list = discussions(course);
        list.getAdapter().getView(0, null, list).performClick();
        ActivityController<DiscussDetailActivity> page = Robolectric.buildActivity(DiscussDetailActivity.class,
                shadowOf(course).getNextStartedActivity()).setup();
        CourseListTest.findAll(page.get().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("Due on Friday");
        CourseListTest.findAll(page.get().getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        // Waits until the reply is listed before turning.
        await(() -> replies(page.get()).getExpandableListAdapter().getGroupCount() == 1);
        turn(page);
        // Fetched again from the recreated page.
        ExpandableListView replies = replies(page.get());
        // Runs work posted by the recreated page before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Checked once without waiting: the reply must be listed as soon as the page is back.
        assertEquals(1, replies.getExpandableListAdapter().getGroupCount());
        View reply = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
        assertEquals("Due on Friday", ((TextView) reply.findViewById(R.id.tv_content)).getText().toString());
        await(() -> shadowOf(((ImageView) reply.findViewById(com.gartetor.core.R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.default_head);
        for (int i = 0; i < replies.getChildCount(); i++) { // the rows' avatar loads must not reach the next test
            View row = replies.getChildAt(i);
            await(() -> shadowOf(((ImageView) row.findViewById(com.gartetor.core.R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.default_head);
        }
    }

    /** A tap on a reply floor (to read it) leaves the replies under it shown. */
    @Test
    public void tapOnAReplyFloorKeepsItsRepliesShown() throws Exception {
        DiscussDetailActivity detail = replyToTheFirstTopic(courseScreenOfATeacher().get(), "First floor");
        ExpandableListView replies = replies(detail);
        await(() -> replies.getExpandableListAdapter().getGroupCount() == 1);
        // Group 0 is the floor made by the first reply.
        View floor = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
        floor.findViewById(R.id.tv_reply).performClick(); // a reply to the floor
        CourseListTest.findAll(detail.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText("Second level");
        CourseListTest.findAll(detail.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        // The second reply lands as the floor's one child, and the floor is expanded to show it.
        await(() -> replies.getExpandableListAdapter().getChildrenCount(0) == 1 && replies.isGroupExpanded(0));
        // Flat position 0 and id 0 are the floor's group row.
        replies.performItemClick(floor, 0, 0);
        // A plain ExpandableListView collapses an expanded group on a group click, so this checks
        // the floor stays open.
        assertTrue(replies.isGroupExpanded(0));
        await(() -> shadowOf(((ImageView) floor.findViewById(com.gartetor.core.R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.default_head);
        for (int i = 0; i < replies.getChildCount(); i++) { // the rows' avatar loads must not reach the next test
            View row = replies.getChildAt(i);
            // Child rows may have no icon view, so only rows that have one are waited on.
            if (row.findViewById(com.gartetor.core.R.id.icon) != null) {
                await(() -> shadowOf(((ImageView) row.findViewById(com.gartetor.core.R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.default_head);
            }
        }
    }
}
