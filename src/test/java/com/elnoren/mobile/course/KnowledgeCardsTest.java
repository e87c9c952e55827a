/*
 * Drives the course and card screens under Robolectric against a stub backend that each test
 * starts fresh and points the app at through a system property. The openCards and cardsOf helpers
 * walk the real screens from the course screen through the chapter list to the card pager. At each
 * step they click a row, take the intent the shadow recorded, and build the next activity from it.
 * callCardPage then plays the part of a card page's script: it invokes the WebView's "androidcard"
 * interface by reflection and drains the main looper so posted work runs. State shared between
 * tests is reset by hand: the static LoginSession instance through reflection, the saved user file
 * in tearDown, and files left in the video and subtitle folders.
 */
package com.elnoren.mobile.course;

import static com.elnoren.mobile.course.CourseListTest.await;
import static com.elnoren.mobile.course.CourseListTest.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.aphone.ui.courselist.MyClassActivity;
import com.elnoren.fanya.aphone.ui.video.VideoPlayerActicity;
import com.elnoren.fanya.aphone.view.MoocVideoView;
import com.elnoren.fanya.aphone.ui.webapp.WebAppActivity;
import com.elnoren.fanya.aphone.view.CardWebView;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HomeTileStart;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginParser;
import com.elnoren.mobile.login.LoginResult;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.video.support.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Job 65: a section of the course's chapter list opens its knowledge cards, each a card page of the server,
 * and a video card plays in the player, which closes when the page is closed for another client;
 * job 67: a card page's doWork call opens the work page (WebAppActivity) of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCardsTest {
    /**
     * Started anew in each setUp and stopped in tearDown; its base URL is the prefix of every
     * address the tests expect the app to load.
     */
    private BackendServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The name and password given here are the ones the login test later sends through
        // getLoginUrl, and getUser looks up the same name.
        server = BackendServer.start("ann", "secret", "Unit");
        // Points the app's server property at the stub, so the card, work and subtitle addresses
        // asserted below start with this server's base URL.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // Sets all six ServerConfig addresses to null, so each test starts from the same
        // configuration.
        ServerConfig.setUrls(null, null, null, null, null, null);
    }

    @After
    public void tearDown() {
        // Stopping the server frees it for the next test's start.
        server.stop();
        // Several tests save a user file (doWork, subtitles); clearing it keeps that user from
        // reaching later tests through the shared application storage.
        AccountStore.saveUserFile(context, null);
    }

    /** Opens the course's second chapter row, the section whose two cards the server holds. */
    private KnowledgePagerActivity openCards() throws Exception {
        // The ids 501 and 71 set here come back as courseid=501 and clazzid=71 in the card and
        // work addresses asserted below.
        Course course = new Course();
        course.id = "501";
        course.name = "Physics";
        Clazz clazz = new Clazz();
        clazz.id = "71";
        clazz.name = "Class A";
        course.clazzList.add(clazz);
        // The course travels as a Parcelable extra; setup() runs the screen through create, start
        // and resume before cardsOf clicks its rows.
        return cardsOf(Robolectric.buildActivity(TeacherCourseActivity.class,
                new Intent(context, TeacherCourseActivity.class).putExtra("course", (Parcelable) course)).setup().get());
    }

    /** The cards of the course screen's second chapter row. */
    private KnowledgePagerActivity cardsOf(TeacherCourseActivity courseScreen) throws Exception {
        // Knowledge k1 holds one child, section k11, with two cards sent Quiz first but with
        // cardorder 2, and Video second with cardorder 1. A test finding "Video" on page 0
        // therefore shows the cards are sorted by cardorder, not kept in server order.
        server.addRecord("/gas/knowledge", new JSONObject().put("id", "k1").put("courseid", "501").put("name", "Waves")
                .put("childList", new JSONObject().put("data", new JSONArray()
                        .put(new JSONObject().put("id", "k11").put("name", "Sound")
                                .put("card", new JSONObject().put("data", new JSONArray()
                                        .put(new JSONObject().put("knowledgeid", "k11").put("title", "Quiz").put("cardorder", 2)
                                                .put("description", "<p>quiz</p>"))
                                        .put(new JSONObject().put("knowledgeid", "k11").put("title", "Video").put("cardorder", 1)
                                                .put("description", "<p>video</p>"))))))));
        // findAll fills the list it is given with every view of that type under the root; the
        // first ListView is the course screen's row list.
        ListView rows = findAll(courseScreen.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // Clicking row 0 makes the course screen start the chapter screen; getNextStartedActivity
        // then hands over and consumes that intent.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        TeacherCourseKnowledgeActivity chapters = Robolectric.buildActivity(TeacherCourseKnowledgeActivity.class,
                shadowOf(courseScreen).getNextStartedActivity()).setup().get();
        ListView chapterList = findAll(chapters.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        // The chapter list loads in the background, so the test polls until both rows are there.
        // Clicking row 1 before then would find no such row.
        await(() -> chapterList.getAdapter().getCount() == 2);
        // Row 1 is section k11, the one whose id appears as knowledgeid in the card addresses.
        chapterList.performItemClick(chapterList.getAdapter().getView(1, null, chapterList), 1, 1);

        Intent intent = shadowOf(chapters).getNextStartedActivity();
        // Checking the target class first makes a wrong screen fail here rather than inside
        // buildActivity.
        assertEquals(KnowledgePagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KnowledgePagerActivity.class, intent).setup().get();
    }

    /** Calls the card page's androidcard interface, as the page's script does. */
    private static void callCardPage(ViewPager pager, String method, JSONObject json) throws Exception {
        // Only the first card's WebView is used; its "androidcard" interface stands in for the
        // page script's calls.
        CardWebView card = findAll(pager, CardWebView.class, new ArrayList<CardWebView>()).get(0);
        Object page = shadowOf(findAll(card, WebView.class, new ArrayList<WebView>()).get(0)).getJavascriptInterface("androidcard");
        // getMethod only finds public methods taking one String. setAccessible lets invoke go
        // through even when the interface object's class itself is not public.
        Method call = page.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(page, json.toString());
        // Work the interface posts to the main thread, such as starting the player or work page,
        // only runs once the looper is idled. Callers read started intents right after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sectionOpensItsCardsInCardOrderAndACardOpensItsWork() throws Exception {
        KnowledgePagerActivity cards = openCards();
        ViewPager pager = findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        // Two pages, one per card of section k11.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Video", pager.getAdapter().getPageTitle(0));
        ArrayList<String> loaded = new ArrayList<>();
        for (CardWebView card : findAll(pager, CardWebView.class, new ArrayList<CardWebView>())) {
            loaded.add(shadowOf(findAll(card, WebView.class, new ArrayList<WebView>()).get(0)).getLastLoadedUrl());
        }
        // Built from the course, class and section ids with num left as %d. The card at pager
        // index n is expected to load num=n, so pages 0 and 1 give num=0 and num=1.
        String cardUrl = server.getBaseUrl() + "/knowledge/cards?clazzid=71&courseid=501&knowledgeid=k11&num=%d&view=0&control=";
        assertEquals(String.format(cardUrl, 0), loaded.get(0));
        assertEquals(String.format(cardUrl, 1), loaded.get(1));

        // the card page calls androidcard.doWork with the work id of its job point
        String uid = server.getUser("ann").getString("uid");
        // doWork builds its address from the saved user, so a user file with the server's uid and
        // roleid 1 is saved before the call.
        AccountStore.saveUserFile(context, ApiClient.parseUser(new JSONObject().put("uid", uid).put("roleid", "1").toString(), context));
        callCardPage(pager, "doWork", new JSONObject().put("workid", "w9"));
        // doWork must start WebAppActivity from the cards screen itself.
        Intent work = shadowOf(cards).getNextStartedActivity();
        assertEquals(WebAppActivity.class.getName(), work.getComponent().getClassName());
        WebAppActivity workPage = Robolectric.buildActivity(WebAppActivity.class, work).setup().get();
        assertEquals(View.GONE, workPage.findViewById(R.id.btn_course_service).getVisibility()); // only the course-info page has it
        // The saved site's id is expected twice, as schoolId and as fid.
        String site = AccountStore.readSite(context).id;
        // Worked through: workId=w9 from the JSON, knowledgeId=k11 from the section, courseId=501
        // from the course, and userId is the uid saved above.
        assertEquals(server.getBaseUrl() + "/work/phone/doHomeWork?workId=w9&schoolId=" + site + "&knowledgeId=k11&courseId=501&fid="
                + site + "&userId=" + uid, shadowOf((WebView) ((ViewGroup) workPage.findViewById(R.id.wv_ccs)).getChildAt(0)).getLastLoadedUrl());
    }

    /** J65, J12: a card page asking who the user is (CLIENT_GET_USERINFO) is told the real name changed in the profile since the login. */
    @Test
    public void cardPageIsToldTheRealNameChangedInTheProfile() throws Exception {
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // this app's session: an earlier test's writes its files elsewhere
        // The login is parsed from the stub server's answer to the same name and password set up
        // in setUp.
        LoginResult login = new LoginParser().parseLoginResponse(ApiUrls.getLoginUrl("ann", "secret", 1));
        LoginSession.getInstance(context).login(login.getUserInfo(), login.getUnitInfo());
        PersonProfileActivity profile = Robolectric.buildActivity(PersonProfileActivity.class).setup().get();
        // The form's children are picked by position: 2 is the real-name field, 6 the save button
        // and 7 the status line.
        ViewGroup form = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.container)).getChildAt(0);
        ((EditText) form.getChildAt(2)).setText("Ann Real"); // 真实姓名
        form.getChildAt(6).performClick();
        // Saving runs in the background; the test waits until the status line shows the saved
        // message before going on.
        await(() -> "保存成功".equals(((TextView) form.getChildAt(7)).getText().toString()));

        // The cards are opened only after the save, so the bridge can only learn the new name from
        // the changed profile.
        ViewPager pager = findAll(openCards().getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        WebView page = findAll(findAll(pager, CardWebView.class, new ArrayList<CardWebView>()).get(0), WebView.class, new ArrayList<WebView>()).get(0);
        Object bridge = shadowOf(page).getJavascriptInterface("androidjsbridge");
        // A page's notification goes through the "androidjsbridge" interface with the event name
        // and a JSON argument, here an empty object.
        bridge.getClass().getMethod("postNotification", String.class, String.class).invoke(bridge, "CLIENT_GET_USERINFO", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge answers by loading a URL into the page, so the last loaded URL is expected to
        // carry the event name and the user data.
        String answer = shadowOf(page).getLastLoadedUrl();
        // Passing the URL as the message makes a failed check print what the page was actually
        // given.
        assertTrue(answer, answer.contains("CLIENT_GET_USERINFO") && answer.contains("\"name\":\"Ann Real\""));
    }

    /** Job 67: a work page gone on to its next page stays there when the phone is turned (the turn reloaded the work's first page). */
    @Test
    public void turnedWorkPageStaysOnItsPage() {
        // The work page is built straight from a url extra, with no card screens needed for this
        // test.
        Intent work = new Intent(context, WebAppActivity.class).putExtra("url", server.getBaseUrl() + "/work/phone/doHomeWork?workId=w9");
        ActivityController<WebAppActivity> controller = Robolectric.buildActivity(WebAppActivity.class, work).setup();
        WebView page = (WebView) ((ViewGroup) controller.get().findViewById(R.id.wv_ccs)).getChildAt(0);
        String next = server.getBaseUrl() + "/work/phone/doHomeWork?workId=w9&page=2";
        // Handing a link to the WebViewClient stands in for the user following it inside the page;
        // the activity has to keep that address.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, next); // a link of the page
        Configuration turned = new Configuration(page.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity unless it handles the change itself, so the
        // WebView is looked up again on the instance returned.
        WebAppActivity turnedPage = controller.configurationChange(turned).get();
        // The turned page must load the second page's address, not the first address in its
        // intent.
        assertEquals(next, shadowOf((WebView) ((ViewGroup) turnedPage.findViewById(R.id.wv_ccs)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void cardsScreenRestoredInANewProcessShowsItsCards() throws Exception {
        Parcel saved = Parcel.obtain(); // Android killed the app; the course screens below are not recreated yet
        // The cards screen's intent is flattened as Android does when it keeps a screen for a
        // later process.
        openCards().getIntent().writeToParcel(saved, 0);
        // The parcel is rewound so createFromParcel reads from its start.
        saved.setDataPosition(0);
        // Clearing the static course holder means the restored screen can only find its course
        // through its intent.
        CourseClazzHolder.course = null;
        KnowledgePagerActivity cards = Robolectric.buildActivity(KnowledgePagerActivity.class,
                Intent.CREATOR.createFromParcel(saved)).setup().get();
        ViewPager pager = findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        // "Video" on page 0 shows the cards were fetched and sorted again from the intent alone.
        assertEquals("Video", pager.getAdapter().getPageTitle(0));
    }

    /** J65: a picture chosen for a card page's file field never reached the page, which waited for it for good. */
    @Test
    public void pictureChosenForACardPageReachesThePage() throws Exception {
        KnowledgePagerActivity cards = openCards();
        ViewPager pager = findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        WebView page = findAll(findAll(pager, CardWebView.class, new ArrayList<CardWebView>()).get(0), WebView.class, new ArrayList<WebView>()).get(0);
        // A one-slot array lets the lambda store the URIs the screen hands back.
        android.net.Uri[][] given = {null};
        // The params ask for one image in MODE_OPEN. createIntent returns null, so the test
        // expects the screen to start a picking activity of its own, which
        // getNextStartedActivityForResult then reads.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/7");
        // The picture is returned as the result of that picking activity; the screen must pass it
        // on to the page's callback.
        shadowOf(cards).receiveResult(shadowOf(cards).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals(picture, given[0][0]);
    }

    @Test
    public void cardPageAlertClosesOnlyByItsOk() throws Exception {
        ViewPager pager = findAll(openCards().getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        WebView page = findAll(findAll(pager, CardWebView.class, new ArrayList<CardWebView>()).get(0), WebView.class, new ArrayList<WebView>()).get(0);
        boolean[] confirmed = {false};
        // The receiver runs when the JsResult is completed; it only sets the flag, so the flag
        // shows the alert was answered.
        shadowOf(page).getWebChromeClient().onJsAlert(page, "", "Saved", new JsResult(result -> confirmed[0] = true));
        shadowOf(Looper.getMainLooper()).idle();
        // The alert the page asked for is the dialog shown last.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, alert.findViewById(R.id.btnCancel).getVisibility()); // no button that closes it unanswered
        assertEquals(View.GONE, alert.findViewById(R.id.btnNeutral).getVisibility());
        // Only the OK button is left visible, so tapping it is the one way the result gets
        // completed.
        GroupTestSupport.tap(alert.findViewById(R.id.btnOk));
        assertTrue(confirmed[0]);
    }

    @Test
    public void videoCardPlaysUntilThePageIsClosedForAnotherClient() throws Exception {
        KnowledgePagerActivity cards = openCards();
        ViewPager pager = findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        // The video file is made under videoDir as objectid plus ".mp4", "v1.mp4", so the player
        // finds it saved.
        File saved = new File(AppConfig.videoDir, "v1.mp4");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        // playTime 40 and headOffset 60 are in seconds. The player is expected to start at 40000
        // ms and to cap any seek at 60000 ms.
        callCardPage(pager, "play", new JSONObject().put("type", "video").put("objectid", "v1").put("http", "/v1.mp4")
                .put("playTime", 40).put("headOffset", 60));
        Intent intent = shadowOf(cards).getNextStartedActivity();
        assertEquals(VideoPlayerActicity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerActicity> shown = Robolectric.buildActivity(VideoPlayerActicity.class, intent).setup();
        VideoPlayerActicity player = shown.get();
        assertFalse(player.isFinishing());
        MoocVideoView video = findAll(player.getWindow().getDecorView(), MoocVideoView.class, new ArrayList<MoocVideoView>()).get(0);
        assertEquals(40000, video.getCurrentPosition()); // it goes on where the student left off
        // A seek to 90 s lies past headOffset 60 s, so the expected position is the 60 s cap.
        video.seekTo(90000);
        assertEquals(60000, video.getCurrentPosition()); // and skips no further than was watched
        // Home and back: the device's VideoView reopens the video at 0; it goes on where it was
        shown.pause().stop();
        // The shadow's position is set to 0 by reflection, as the device's VideoView does when it
        // reopens a video.
        ReflectionHelpers.setField(shadowOf(video), "currentPosition", 0);
        // The restart and resume must put the video back to the 60000 ms it had before it stopped.
        shown.restart().resume();
        assertEquals(60000, video.getCurrentPosition());

        // A play call whose type is CLIENT_EXIT_CARDPAGE is what closes the running player.
        callCardPage(pager, "play", new JSONObject().put("type", "CLIENT_EXIT_CARDPAGE"));
        assertTrue(player.isFinishing());

        // after a sign-out the next user's video starts at his own point, not where the one before left off
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // not an earlier test's Application
        // Signing out and in as user 1002 changes only the session. The same cards screen and
        // saved file v1 are reused, so only the user differs.
        LoginSession.getInstance(context).logout();
        UserInfo next = new UserInfo();
        next.setId("1002");
        LoginSession.getInstance(context).login(next, null);
        // The new user's playTime is 0. Expecting 0 rather than 60000 shows no position carries
        // over from the user before.
        callCardPage(pager, "play", new JSONObject().put("type", "video").put("objectid", "v1").put("http", "/v1.mp4")
                .put("playTime", 0));
        player = Robolectric.buildActivity(VideoPlayerActicity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        video = findAll(player.getWindow().getDecorView(), MoocVideoView.class, new ArrayList<MoocVideoView>()).get(0);
        assertEquals(0, video.getCurrentPosition());
    }

    /** J65: from the main screen's course tile, a card's video shows the cue of its subtitles, fetched from its initDataUrl and kept. */
    @Test
    public void cardVideoShowsItsSubtitles() throws Exception {
        // The course list has one course, 501, with class 71, matching the ids the card addresses
        // use.
        server.addRecord("/gas/mycourses", new JSONObject().put("id", "501").put("name", "Physics")
                .put("clazz", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "71").put("name", "Class A")))));
        // The SRT text has two cues: "Hello" from 1 s to 4 s and "Sound is a wave" from 4 s to 9
        // s. The play call below starts at playTime 5, which falls in the second cue.
        server.addRecord("/gas/video/initData", new JSONObject().put("mid", "m5")
                .put("content", "1\n00:00:01,000 --> 00:00:04,000\nHello\n\n2\n00:00:04,000 --> 00:00:09,000\nSound is a wave\n"));
        // The session user and the saved user file both carry id 22, so the course tile and the
        // card requests see the same teacher.
        UserInfo teacher = new UserInfo();
        teacher.setId("22");
        teacher.setUnitId("7");
        // The static session is cleared so this test's login is not written into an earlier test's
        // instance.
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null);
        LoginSession.getInstance(context).login(teacher, null);
        AccountStore.saveUserFile(context, ApiClient.parseUser(new JSONObject().put("uid", "22").put("roleid", "1").toString(), context));
        // HomeTileStart.tap builds the intent the course tile on the main screen sends.
        MyClassActivity courses = Robolectric.buildActivity(MyClassActivity.class,
                HomeTileStart.tap(context.getString(R.string.site_id_course), "我的课程", "")).setup().get();
        ExpandableListView list = findAll(courses.getWindow().getDecorView(), ExpandableListView.class, new ArrayList<ExpandableListView>()).get(0);
        // The adapter is set only after the course list loads, so the null check comes before the
        // group count.
        await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        // Clicking group 0 starts the course screen, whose recorded intent cardsOf then continues
        // from.
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, true, null, list), 0, 0);
        KnowledgePagerActivity cards = cardsOf(Robolectric.buildActivity(TeacherCourseActivity.class,
                shadowOf(courses).getNextStartedActivity()).setup().get());

        new File(AppConfig.videoDir).mkdirs();
        new File(AppConfig.videoDir, "v5.mp4").createNewFile(); // saved: it plays without a network check
        // mid m5 and its initDataUrl lead the player to the subtitle record above; playTime 5 puts
        // the start inside the second cue.
        callCardPage(findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0), "play",
                new JSONObject().put("type", "video").put("objectid", "v5").put("http", "/v5.mp4").put("playTime", 5).put("headOffset", 60)
                        .put("mid", "m5").put("initDataUrl", server.getBaseUrl() + "/gas/video/initData?mid=m5"));
        VideoPlayerActicity player = Robolectric.buildActivity(VideoPlayerActicity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        MoocVideoView video = findAll(player.getWindow().getDecorView(), MoocVideoView.class, new ArrayList<MoocVideoView>()).get(0);
        // The cue text is the second child of the video's parent view.
        TextView cue = (TextView) ((ViewGroup) video.getParent()).getChildAt(1);
        await(() -> "Sound is a wave".equals(cue.getText().toString()) && cue.isShown());
        // The subtitles are expected to be kept as the mid plus ".srt" under subtitlesDir.
        assertTrue(new File(com.elnoren.fanya.common.AppConstants.subtitlesDir, "m5.srt").isFile());
    }

    /** J65: when the video's initDataUrl holds no subtitles, the ones kept from before show. */
    @Test
    public void keptSubtitlesShowWhenTheAddressHoldsNone() throws Exception {
        // A kept subtitle file for m6 is written before anything opens; its single cue runs from 0
        // s to 30 s, with CRLF line ends.
        File kept = new File(com.elnoren.fanya.common.AppConstants.subtitlesDir, "m6.srt");
        kept.getParentFile().mkdirs();
        java.nio.file.Files.write(kept.toPath(), "1\r\n00:00:00,000 --> 00:00:30,000\r\nKept cue\r\n".getBytes("UTF-8"));
        KnowledgePagerActivity cards = openCards();
        new File(AppConfig.videoDir).mkdirs();
        new File(AppConfig.videoDir, "v6.mp4").createNewFile();
        // No /gas/video/initData record is added in this test, so the address answers with no
        // subtitles. With no playTime given, the cue from the kept file is the one expected.
        callCardPage(findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0), "play",
                new JSONObject().put("type", "video").put("objectid", "v6").put("http", "/v6.mp4")
                        .put("mid", "m6").put("initDataUrl", server.getBaseUrl() + "/gas/video/initData?mid=m6"));
        VideoPlayerActicity player = Robolectric.buildActivity(VideoPlayerActicity.class, shadowOf(cards).getNextStartedActivity()).setup().get();
        MoocVideoView video = findAll(player.getWindow().getDecorView(), MoocVideoView.class, new ArrayList<MoocVideoView>()).get(0);
        TextView cue = (TextView) ((ViewGroup) video.getParent()).getChildAt(1);
        await(() -> "Kept cue".equals(cue.getText().toString()));
    }

    /** J65: a card page's media (CLIENT_PLAY_MEDIA) plays in the app's own player, so a phone with no outside player does not stop the app. */
    @Test
    public void cardPagesMediaPlaysInTheAppsPlayer() throws Exception {
        KnowledgePagerActivity cards = openCards();
        ViewPager pager = findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0);
        // With checkActivities on, starting an intent that no activity of the app resolves throws,
        // so an outside player would fail the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // only the app's own screens resolve
        CardWebView card = findAll(pager, CardWebView.class, new ArrayList<CardWebView>()).get(0);
        Object bridge = shadowOf(findAll(card, WebView.class, new ArrayList<WebView>()).get(0)).getJavascriptInterface("androidjsbridge");
        // The media notification carries the audio URL and its MIME type as JSON.
        bridge.getClass().getMethod("postNotification", String.class, String.class).invoke(bridge, "CLIENT_PLAY_MEDIA",
                new JSONObject().put("url", server.getBaseUrl() + "/m/lesson.mp3").put("mimeType", "audio/mpeg").toString());
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(cards).getNextStartedActivity();
        assertEquals(SsvideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player is expected to receive the media URL as its intent data.
        assertEquals(server.getBaseUrl() + "/m/lesson.mp3", player.getDataString());
    }

    /** Job 65: a card's video paused and the phone turned stays paused at its place (the turn started it again by itself). */
    @Test
    public void pausedVideoStaysPausedOverATurn() throws Exception {
        KnowledgePagerActivity cards = openCards();
        new File(AppConfig.videoDir).mkdirs();
        new File(AppConfig.videoDir, "v7.mp4").createNewFile(); // saved: it plays without a network check
        callCardPage(findAll(cards.getWindow().getDecorView(), ViewPager.class, new ArrayList<ViewPager>()).get(0), "play",
                new JSONObject().put("type", "video").put("objectid", "v7").put("http", "/v7.mp4").put("playTime", 40).put("headOffset", 60));
        ActivityController<VideoPlayerActicity> shown = Robolectric.buildActivity(VideoPlayerActicity.class,
                shadowOf(cards).getNextStartedActivity()).setup();
        // The video is paused before the turn; that is the state it must keep.
        findAll(shown.get().getWindow().getDecorView(), MoocVideoView.class, new ArrayList<MoocVideoView>()).get(0).pause();
        Configuration turned = new Configuration(context.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange returns the new player instance, whose video view is looked up
        // again.
        VideoPlayerActicity player = shown.configurationChange(turned).get();
        MoocVideoView video = findAll(player.getWindow().getDecorView(), MoocVideoView.class, new ArrayList<MoocVideoView>()).get(0);
        assertFalse(video.isPlaying());
        // 40000 ms is playTime 40 s, the start position, since the paused video never moved on.
        assertEquals(40000, video.getCurrentPosition());
    }
}
