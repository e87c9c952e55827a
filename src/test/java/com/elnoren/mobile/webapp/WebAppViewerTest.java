package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.account.ThirdPartyLoginActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.contacts.ContactsSyncManager;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.jsprotocal.SegmentControlActivity;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.video.player.SsvideoPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 84: a web app page from the back end opens in the viewer, and the page's JS protocol calls
 * (androidjsbridge.postNotification, as the bridge receives them) run their native executors.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppViewerTest {
    private BackendServer server;
    private String pageUrl;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        pageUrl = server.getBaseUrl() + "/webapp/portal.html";
        JSONObject ann = server.getUser("ann");
        UserInfo user = new UserInfo();
        user.setId(ann.getString("uid"));
        user.setPuid(ann.getString("puid"));
        user.setUnitId(ann.getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The viewer as AppLauncher starts it for a web app tile. */
    private WebAppViewerActivity open() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(pageUrl);
        params.setTitle("Portal");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView page(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.wv_ccs)).getChildAt(0);
    }

    private static void call(Activity activity, String protocol, String json) {
        WebAppViewerFragment.JsInterfaceBridge bridge = (WebAppViewerFragment.JsInterfaceBridge)
                shadowOf(page(activity)).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME);
        bridge.postNotification(protocol, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J84: a page's one segment tab (CLIENT_SEGMENT_CONTROL) shows its white label on blue (it stood on a brown placeholder, 3.6:1). */
    @Test
    public void singleSegmentTabsWhiteLabelStandsOnBlue() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_SEGMENT_CONTROL", "{\"segments\":[{\"title\":\"Week 1\"}]}");
        android.widget.RadioButton tab = (android.widget.RadioButton) activity.findViewById(R.id.rb_tab01);
        assertEquals("Week 1", tab.getText().toString());
        assertEquals(activity.getColor(R.color.white), tab.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.normal_blue),
                ((android.graphics.drawable.GradientDrawable) tab.getBackground().getCurrent()).getColor().getDefaultColor());
    }

    @Test
    public void pageOpensAndProtocolCallsRun() throws Exception {
        WebAppViewerActivity activity = open();
        assertEquals(pageUrl, shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals("Portal", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // A call with a native result: it comes back to the page through jsBridge.trigger.
        call(activity, "CLIENT_GET_USERINFO", "{}");
        String script = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:jsBridge.trigger('CLIENT_GET_USERINFO', {"));
        assertTrue(script, script.contains("\"uid\":\"" + server.getUser("ann").getString("uid") + "\""));

        // A call that opens a native screen.
        call(activity, "CLIENT_OPEN_NOTICE_BYID", "{\"NoticeID\":42,\"ClazzId\":7}");
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeBodyActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(42, notice.getIntExtra("noticeId", 0));

        // Back goes back a page of the web app before it closes it
        shadowOf(page(activity)).pushEntryToHistory(pageUrl);
        shadowOf(page(activity)).pushEntryToHistory(pageUrl + "?page=2");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, page(activity).copyBackForwardList().getCurrentIndex());

        call(activity, "CLIENT_EXIT_LEVEL", "{}");
        assertTrue(activity.isFinishing());
    }

    /** The course attachment picker opens the viewer with a bare "url" extra. */
    @Test
    public void bareUrlExtraOpensThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class)
                .putExtra("url", pageUrl).putExtra("useClientTool", 1);
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageUrl, shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** In the segment screen a page's CLIENT_TRANSFER_INFO result comes back to the page under its resultId. */
    @Test
    public void segmentScreenHandsTransferredResultToThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SegmentControlActivity.class).putExtra("url", pageUrl);
        SegmentControlActivity activity = Robolectric.buildActivity(SegmentControlActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        call(activity, "CLIENT_TRANSFER_INFO", "{\"resultId\":\"CLIENT_PICKED\",\"params\":\"{\\\"id\\\":5}\"}");
        assertEquals("javascript:jsBridge.trigger('CLIENT_PICKED', {\"id\":5})", shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** Unknown protocols and a notice without an id do nothing; leaving two levels hands RESULT_OK down. */
    @Test
    public void protocolRules() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_NO_SUCH_CALL", "{}");
        call(activity, "CLIENT_OPEN_NOTICE_BYID", "{\"NoticeID\":0}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        call(activity, "CLIENT_EXIT_LEVEL", "{\"level\":2}");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A page opened by a page (CLIENT_OPEN_URL) that leaves two levels closes its opener as well. */
    @Test
    public void pageOpenedByAPageLeavesTwoLevels() {
        WebAppViewerActivity first = open();
        call(first, "CLIENT_OPEN_URL", "{\"webUrl\":\"" + pageUrl + "?level=2\",\"toolbarType\":1}");
        ShadowActivity.IntentForResult opened = shadowOf(first).getNextStartedActivityForResult();
        WebAppViewerActivity second = Robolectric.buildActivity(WebAppViewerActivity.class, opened.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pageUrl + "?level=2", shadowOf(page(second)).getLastLoadedUrl());

        call(second, "CLIENT_EXIT_LEVEL", "{\"level\":2}");
        shadowOf(first).receiveResult(opened.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertTrue(first.isFinishing());
    }

    /** Three pages deep, CLIENT_EXIT_LEVEL of two levels closes the page and its opener, not the first page too. */
    @Test
    public void twoLevelsLeftFromAThirdPageKeepTheFirst() {
        WebAppViewerActivity first = open();
        call(first, "CLIENT_OPEN_URL", "{\"webUrl\":\"" + pageUrl + "?level=2\"}");
        ShadowActivity.IntentForResult toSecond = shadowOf(first).getNextStartedActivityForResult();
        WebAppViewerActivity second = Robolectric.buildActivity(WebAppViewerActivity.class, toSecond.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        call(second, "CLIENT_OPEN_URL", "{\"webUrl\":\"" + pageUrl + "?level=3\"}");
        ShadowActivity.IntentForResult toThird = shadowOf(second).getNextStartedActivityForResult();
        WebAppViewerActivity third = Robolectric.buildActivity(WebAppViewerActivity.class, toThird.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        call(third, "CLIENT_EXIT_LEVEL", "{\"level\":2}");
        shadowOf(second).receiveResult(toThird.intent, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
        shadowOf(first).receiveResult(toSecond.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertTrue(third.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
    }

    /** A page opened from a tile that left two levels (one page deep) leaves no level over: a later page's own exit (CLIENT_EXIT_WEBAPP) keeps its opener. */
    @Test
    public void levelsLeftPastTheFirstPageDoNotCloseALaterOpener() {
        WebAppViewerActivity alone = open();
        call(alone, "CLIENT_EXIT_LEVEL", "{\"level\":2}");
        assertTrue(alone.isFinishing());

        WebAppViewerActivity first = open();
        call(first, "CLIENT_OPEN_URL", "{\"webUrl\":\"" + pageUrl + "?detail=1\"}");
        ShadowActivity.IntentForResult toSecond = shadowOf(first).getNextStartedActivityForResult();
        WebAppViewerActivity second = Robolectric.buildActivity(WebAppViewerActivity.class, toSecond.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        call(second, "CLIENT_EXIT_WEBAPP", "{}");
        assertTrue(second.isFinishing());
        shadowOf(first).receiveResult(toSecond.intent, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertFalse(first.isFinishing());
    }

    /** CLIENT_LOGIN without a login opens the login screen; once the user has signed in the page gets its status. */
    @Test
    public void pageLoginWaitsForTheLoginScreen() {
        UserInfo user = LoginSession.getInstance(RuntimeEnvironment.getApplication()).getUser();
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        Intent account = new Intent(RuntimeEnvironment.getApplication(), AccountService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(account,
                account.getComponent(), Robolectric.buildService(AccountService.class).create().get().onBind(account));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_LOGIN", "{\"accountKey\":\"\"}");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals("javascript:jsBridge.trigger('CLIENT_LOGIN', {\"accountKey\":\"\",\"status\":1})",
                shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** CLIENT_OPEN_RES of an app that needs a login, whose login screen the user left with Back: the page's own login later does not open it. */
    @Test
    public void appWhoseLoginWasLeftDoesNotOpenAtTheNextLogin() throws Exception {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        Intent account = new Intent(RuntimeEnvironment.getApplication(), AccountService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(account,
                account.getComponent(), Robolectric.buildService(AccountService.class).create().get().onBind(account));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_OPEN_RES", "{\"cataid\":\"100000011\",\"key\":\"a1\",\"content\":{\"aid\":\"a1\",\"name\":\"Library\","
                + "\"url\":\"" + pageUrl + "?app=a1\",\"needLogin\":1,\"useClientTool\":1}}");
        ShadowActivity.IntentForResult toLogin = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null); // Back on the login screen

        call(activity, "CLIENT_LOGIN", "{\"accountKey\":\"\"}");
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, again.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(R.id.flLoginLeft)).getChildAt(0);
        ((android.widget.EditText) form.getChildAt(0)).setText("ann");
        ((android.widget.EditText) form.getChildAt(1)).setText("secret");
        form.getChildAt(2).performClick();
        await(login::isFinishing);
        shadowOf(activity).receiveResult(again.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("javascript:jsBridge.trigger('CLIENT_LOGIN', {\"accountKey\":\"\",\"status\":1})",
                shadowOf(page(activity)).getLastLoadedUrl());
        for (Intent started = shadowOf(activity).getNextStartedActivity(); started != null; started = shadowOf(activity).getNextStartedActivity()) {
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName()); // the app left is not opened
        }
    }

    /** CLIENT_THIRD_LOGIN: the page's account signs in through the third-party login, as a login link's does. */
    @Test
    public void pageSignsInThroughTheThirdPartyLogin() throws Exception {
        Intent account = new Intent(RuntimeEnvironment.getApplication(), AccountService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(account,
                account.getComponent(), Robolectric.buildService(AccountService.class).create().get().onBind(account));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_THIRD_LOGIN", "{\"uname\":\"ann\",\"pwd\":\"secret\"}");
        ThirdPartyLoginActivity login = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0); // back to the main screen under the page
    }

    /** CLIENT_BACK_HOME (返回首页) from a page opened on the Message tab: the main screen under the page shows 首页. */
    @Test
    public void backHomeFromAPageShowsTheHomeTab() {
        Intent account = new Intent(RuntimeEnvironment.getApplication(), AccountService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(account,
                account.getComponent(), Robolectric.buildService(AccountService.class).create().get().onBind(account));
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MESSAGE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_BACK_HOME", "{}");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0); // the main screen under the page takes it
        main.newIntent(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabActivity.TAB_HOME, main.get().getCurrentTabTag());
    }

    /** CLIENT_THIRD_LOGIN: a password holding "&", "+" and a space signs in as it was typed. */
    @Test
    public void pageSignsInWithAPasswordOfSigns() throws Exception {
        server.addUser("李 雷", "a&b+c d", server.getUser("ann").getString("fid"));
        Intent account = new Intent(RuntimeEnvironment.getApplication(), AccountService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(account,
                account.getComponent(), Robolectric.buildService(AccountService.class).create().get().onBind(account));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_THIRD_LOGIN", "{\"uname\":\"李 雷\",\"pwd\":\"a&b+c d\"}");
        ThirdPartyLoginActivity login = Robolectric.buildActivity(ThirdPartyLoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        await(login::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** CLIENT_OPEN_CHAT: a chatid of 13 characters or more is a group's, as CLIENT_SEND_AFFAIR tells them apart. */
    @Test
    public void pageOpensAGroupChatByItsId() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_OPEN_CHAT", "{\"chatid\":\"5f0c2a9e4b1d47c8a3e6f2b9d0c8a1e4\"}");
        assertEquals("5f0c2a9e4b1d47c8a3e6f2b9d0c8a1e4", shadowOf(activity).getNextStartedActivity().getStringExtra("imGroupName"));
    }

    /** CLIENT_CUSTOM_MENU: the page's menu, in the first-commit MenuItem form, shows on the title bar. */
    @Test
    public void pageSetsItsTitleBarMenu() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CUSTOM_MENU", "{\"menu\":\"More\",\"children\":[{\"menu\":\"Share\",\"option\":\"share()\"}]}");
        TextView button = (TextView) activity.findViewById(R.id.btnRight2);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("More", button.getText().toString());
    }

    /** CLIENT_CUSTOM_MENU with one item of its own (no children): the title bar shows it and a tap runs its option. */
    @Test
    public void pageSetsASingleTitleBarButton() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CUSTOM_MENU", "{\"menu\":\"提交\",\"option\":\"submit()\"}");
        TextView button = (TextView) activity.findViewById(R.id.btnRight2);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("提交", button.getText().toString());
        button.performClick();
        assertEquals("javascript:submit()", shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** CLIENT_CUSTOM_LEFTBTN whose icon has only an iOS image: the viewer stays up and shows no left icon. */
    @Test
    public void leftButtonWithOnlyAnIosIconShowsNoIcon() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CUSTOM_LEFTBTN", "{\"show\":1,\"icon\":{\"ios\":{\"icon\":\"a.png\"}},\"option\":\"back()\"}");
        assertEquals(View.GONE, activity.findViewById(R.id.ivLeftOper).getVisibility());
    }

    /** CLIENT_TEACHER_OPEN_WORKOREXAM from a teacher with no classes: the viewer stays up and shows no class row. */
    @Test
    public void teacherWithNoClassesGetsNoClassRow() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_TEACHER_OPEN_WORKOREXAM", "{\"clazzList\":[]}");
        assertEquals(View.GONE, activity.findViewById(R.id.rl_class).getVisibility());
    }

    /** A file field that takes PDF files (accept=".pdf") opens the picker on PDF files and hands the picked one to the page. */
    @Test
    public void pdfFileFieldPicksAPdf() {
        WebAppViewerActivity activity = open();
        android.net.Uri[][] picked = new android.net.Uri[1][];
        shadowOf(page(activity)).getWebChromeClient().onShowFileChooser(page(activity), uris -> picked[0] = uris,
                new android.webkit.WebChromeClient.FileChooserParams() {
                    @Override public int getMode() { return MODE_OPEN; }
                    @Override public String[] getAcceptTypes() { return new String[]{".pdf"}; }
                    @Override public boolean isCaptureEnabled() { return false; }
                    @Override public CharSequence getTitle() { return null; }
                    @Override public String getFilenameHint() { return null; }
                    @Override public Intent createIntent() { return null; }
                });
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/pdf", picker.intent.getType()); // the picker offers files by MIME type
        android.net.Uri pdf = android.net.Uri.parse("content://com.android.providers.downloads.documents/document/12");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(pdf));
        assertArrayEquals(new android.net.Uri[]{pdf}, picked[0]);
    }

    /** CLIENT_VIDEO_PLAYER: the page's video plays in the app's own player, as the app's other videos do (no outside player needed). */
    @Test
    public void pagePlaysItsVideoInTheAppsPlayer() {
        WebAppViewerActivity activity = open();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // only the app's own screens resolve
        call(activity, "CLIENT_VIDEO_PLAYER", "{\"url\":\"http://127.0.0.1/v/lesson.mp4\"}");
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SsvideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("http://127.0.0.1/v/lesson.mp4", player.getDataString());
    }

    /** CLIENT_DEVICE_ID on a phone of that Android id: the page gets it. */
    private void pageGetsTheAndroidId() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_DEVICE_ID", "{}");
        assertEquals("javascript:jsBridge.trigger('CLIENT_DEVICE_ID', {\"uuid\":\"9774d56d682e549c\"})",
                shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** CLIENT_DEVICE_ID on a phone whose phone permission was refused at the start-up prompt: the page gets the Android id. */
    @Test
    public void pageGetsADeviceIdWithoutThePhonePermission() {
        shadowOf((android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        pageGetsTheAndroidId();
    }

    /** CLIENT_DEVICE_ID with the phone permission given, on a phone that gives no device id or SIM serial: the page gets the Android id. */
    @Test
    public void pageGetsADeviceIdFromAPhoneWithNoneOfItsOwn() {
        pageGetsTheAndroidId();
    }

    /** Without a login the page gets an empty user. */
    @Test
    public void userInfoWithoutLoginIsEmpty() {
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_GET_USERINFO", "{}");
        assertEquals("javascript:jsBridge.trigger('CLIENT_GET_USERINFO', {})", shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** J84: CLIENT_FACE_REC's photo was dropped (the page got nothing) when Android had rebuilt the face screen behind the camera. */
    @Test
    public void faceShotTakenWhileItsScreenWasRebuiltIsSent() throws Exception {
        GroupTestSupport.openableSystemCamera();
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_FACE_REC", new JSONObject().put("recInterface", com.elnoren.mobile.AppUrls.UPLOAD_URL).toString());
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.webapp.ui.FaceRecognitionActivity> face = Robolectric.buildActivity(
                com.elnoren.mobile.webapp.ui.FaceRecognitionActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        ShadowActivity.IntentForResult camera = shadowOf(face.get()).getNextStartedActivityForResult();
        java.nio.file.Files.write(new java.io.File(((android.net.Uri) camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath()).toPath(),
                new byte[]{1, 2, 3, 4});
        com.elnoren.mobile.webapp.ui.FaceRecognitionActivity rebuilt = face.recreate().get();
        shadowOf(rebuilt).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        await(rebuilt::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rebuilt).getResultCode());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** CLIENT_SELECT_CLOUDRES: the page asks for cloud files, the user picks one in a folder of "my cloud disk" and confirms from the top, the page gets it. */
    @Test
    public void pagePicksFileFromCloudDisk() throws Exception {
        String puid = server.getUser("ann").getString("puid");
        server.addCloudFile(puid, "", "Lectures", false, 0);
        server.addCloudFile(puid, "/Lectures", "syllabus.pdf", true, 2048);
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_SELECT_CLOUDRES", "{}");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((LinearLayout) menu.getContentView()).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CloudFileListActivity.class.getName(), pick.intent.getComponent().getClassName());

        final CloudFileListActivity cloud = Robolectric.buildActivity(CloudFileListActivity.class, pick.intent).setup().get();
        final RecyclerView list = cloud.findViewById(R.id.rv_cloud);
        await(() -> list.getChildCount() == 1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // into the folder, where the file is ticked, then back to the top
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, list.getChildAt(0).getBottom() - 1, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView sub = ((ViewGroup) cloud.findViewById(R.id.fl_container)).getChildAt(1).findViewById(R.id.rv_cloud);
        await(() -> sub.getChildCount() == 1);
        ((CheckBox) sub.getChildAt(0).findViewById(R.id.cb_selector)).performClick();
        cloud.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定(1)", ((TextView) cloud.findViewById(R.id.btnRight)).getText().toString());
        cloud.findViewById(R.id.btnRight).performClick();
        assertTrue(cloud.isFinishing());

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cloud).getResultIntent());
        String script = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:jsBridge.trigger('CLIENT_SELECT_CLOUDRES', {\"selectInfo\""));
        assertTrue(script, script.contains("syllabus.pdf"));
    }

    /** CLIENT_SELECT_CLOUDRES's 网络云盘: the web cloud page opened for the pick hands it back, and the page gets it. */
    @Test
    public void pagePicksFromTheWebCloud() throws Exception {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_SELECT_CLOUDRES", "{}");
        ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        WebAppCommonViewer picker = Robolectric.buildActivity(WebAppCommonViewer.class, pick.intent).setup().get();
        call(picker, "CLIENT_WEB_EXTRAINFO", "{\"info\":\"a.pdf\"}");
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("javascript:jsBridge.trigger('CLIENT_WEB_EXTRAINFO', {\"info\":\"a.pdf\"})", shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** CLIENT_PREVIEW_IMAGES of a page's three pictures opens on the one chosen (2/3), fetched from its web address, and swipes to the others. */
    @Test
    public void pagePreviewOfThreeImagesOpensAtTheChosenOneAndSwipesToTheOthers() throws Exception {
        WebAppViewerActivity activity = open();
        String base = server.getBaseUrl() + "/webapp/";
        call(activity, "CLIENT_PREVIEW_IMAGES", "{\"imageUrls\":[\"" + base + "photo1.jpg\",\"" + base + "photo2.jpg\",\""
                + base + "photo3.jpg\"],\"index\":1}");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class),
                opened).setup().visible().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vpImage);
        assertTrue("the page's pictures swipe", pager != null && pager.getAdapter().getCount() == 3);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(pager).contains("2/3"));
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/webapp/photo2.jpg")));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(pager).contains("3/3"));
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.equals("/webapp/photo3.jpg")));
    }

    /** The texts the view's TextViews show. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void pageEditsTheUsersTopicInPlace() throws Exception {
        String uid = server.getUser("ann").getString("uid");
        String groupId = server.addGroup("Java", "小组", 0, uid);
        JSONObject topic = server.addTopic(groupId, uid, "Generics", "Old text");
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_RESCOMMENT_EDIT", "{\"TopicId\":\"" + topic.getInt("id") + "\",\"groupid\":\"" + groupId + "\"}");
        CreateTopicActivity editor = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> "Old text".equals(((TextView) form.getChildAt(1)).getText().toString()));
        ((TextView) form.getChildAt(1)).setText("New text");
        form.getChildAt(2).performClick();
        await(editor::isFinishing);
        assertEquals("New text", topic.getString("content")); // the topic itself, not a second one
    }
    @Test
    public void pageAddsAFriendWhoHasNotAddedTheUserBack() throws Exception {
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_OPERATE_FRIEND", "{\"friendid\":\"" + bob + "\",\"operate\":0}");
        ShadowActivity.IntentForResult validate = shadowOf(activity).getNextStartedActivityForResult();
        ValidateFriendActivity add = Robolectric.buildActivity(ValidateFriendActivity.class, validate.intent).setup().get();
        await(add::isFinishing);
        shadowOf(activity).receiveResult(validate.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        await(() -> String.valueOf(shadowOf(page(activity)).getLastLoadedUrl()).contains("CLIENT_OPERATE_FRIEND"));
        String script = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(script, script.contains("\"status\":1")); // a friend, not yet a friend of each other
    }

    /** A topic page's reply to a comment (CLIENT_TRIGGER_REPLY_INPUT) after its reply bar (CLIENT_SHOW_TOPIC_REPLY_BAR): the reply comes back under the call the page made. */
    @Test
    public void replyToACommentComesBackUnderItsOwnCall() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_SHOW_TOPIC_REPLY_BAR", "{\"hint\":\"Reply to the topic\"}");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        call(activity, "CLIENT_TRIGGER_REPLY_INPUT", "{\"hint\":\"Reply to Bob\"}");
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = (EditText) input.findViewById(android.R.id.custom).getTouchables().get(0);
        text.setText("Agreed, Bob");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:jsBridge.trigger('CLIENT_TRIGGER_REPLY_INPUT', {\"content\":\"Agreed, Bob\"})",
                shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** CLIENT_OPERATE_FRIEND to remove a friend, cancelled on the confirmation: the page is told the friend was not removed. */
    @Test
    public void pageHearsOfAFriendRemovalCancelled() throws Exception {
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_OPERATE_FRIEND", "{\"friendid\":\"" + bob + "\",\"operate\":1}");
        ShadowActivity.IntentForResult validate = shadowOf(activity).getNextStartedActivityForResult();
        ValidateFriendActivity remove = Robolectric.buildActivity(ValidateFriendActivity.class, validate.intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(remove.isFinishing());
        shadowOf(activity).receiveResult(validate.intent, shadowOf(remove).getResultCode(), shadowOf(remove).getResultIntent());
        await(() -> String.valueOf(shadowOf(page(activity)).getLastLoadedUrl()).contains("CLIENT_OPERATE_FRIEND"));
        String script = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(script, script.contains("\"result\":0"));
    }

    /** CLIENT_ADDTO_GROUP: while the join is on its way the page says 正在加入小组..., and no more once the page has the answer. */
    @Test
    public void pageJoiningAGroupSaysSoUntilJoined() throws Exception {
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        String group = server.addGroup("Java 学习", "小组", 0, bob);
        CountDownLatch held = HeldAnswers.hold(server, "/apis/group/join");
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_ADDTO_GROUP", new JSONObject().put("groupInfo", new JSONObject().put("id", group).toString()).toString());
        android.app.Dialog joining = ShadowDialog.getLatestDialog();
        assertTrue(joining != null && joining.isShowing() && texts(joining.getWindow().getDecorView()).contains("正在加入小组..."));
        held.countDown();
        await(() -> String.valueOf(shadowOf(page(activity)).getLastLoadedUrl()).contains("CLIENT_ADDTO_GROUP"));
        assertFalse(joining.isShowing());
    }

    /** CLIENT_CHANGE_CODE called again (the page's button tapped twice) while another unit's code is checked opens its check page once. */
    @Test
    public void pageCheckingACodeTwiceOpensItsCheckPageOnce() throws Exception {
        server.addInviteCode("THEIRS7", server.addUnit(server.addCity("Hill"), "Hill College"));
        CountDownLatch held = HeldAnswers.hold(server, "/apis/login/validInviteCode");
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CHANGE_CODE", "{\"incode\":\"THEIRS7\"}");
        call(activity, "CLIENT_CHANGE_CODE", "{\"incode\":\"THEIRS7\"}");
        held.countDown();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Thread.sleep(500); // a second answer, had it been asked for, comes in meanwhile
        shadowOf(Looper.getMainLooper()).idle();
        int pages = 0;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            pages++;
        }
        assertEquals(1, pages);
    }

    /** CLIENT_CHANGE_CODE: a page left with Back while another unit's code is checked opens no check page when answered. */
    @Test
    public void pageLeftWhileItsCodeIsCheckedOpensNoCheckPage() throws Exception {
        server.addInviteCode("THEIRS7", server.addUnit(server.addCity("Hill"), "Hill College"));
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch held = HeldAnswers.hold(server, "/apis/login/validInviteCode", arrived);
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CHANGE_CODE", "{\"incode\":\"THEIRS7\"}");
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        held.countDown();
        for (int i = 0; i < 40; i++) { // the answer comes meanwhile
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        }
    }

    /** CLIENT_OPEN_NOTE_FOLDER_BYTYPE: type 3 opens the user's 我的简历 notebook, the one the back end keeps. */
    @Test
    public void pageOpensTheUsersNotebookOfAType() throws Exception {
        WebAppViewerActivity activity = open();
        // the double-tap guard keeps the last tap of an earlier test, whose clock ran further than this one's
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(com.android.common.utils.CommonUtils.class, "lastClickTimes").clear();
        call(activity, "CLIENT_OPEN_NOTE_FOLDER_BYTYPE", "{\"type\":3}");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareNoteListActivity.class.getName(), list.getComponent().getClassName());
        NoteBook book = list.getParcelableExtra("noteBook");
        assertEquals(server.getUser("ann").getString("puid") + "-type3", book.getCid());
        assertEquals("我的简历", book.getName());
    }

    /** CLIENT_CHOOSE_CONTACT from the user's own contacts (deptType 1): the picker lists the custom departments. */
    @Test
    public void pageChoosesAPersonFromMyContacts() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library").put("fid", fid).put("level", 1));
        server.addRecord("/apis/contacts/customDepartments", new JSONObject().put("id", "c1").put("name", "My readers")
                .put("fid", fid).put("level", 1).put("custom", 1));
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "Dora").put("fid", fid).put("deptID", "c1"));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CHOOSE_CONTACT", "{\"deptType\":1,\"multiple\":false}");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        AddGroupMemberActivity picker = Robolectric.buildActivity(AddGroupMemberActivity.class, chooser.intent).setup().get();
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null); // the picker's contacts sync runs first
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        await(synced::isDone);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("My readers >", list.getAdapter().getItem(0));
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0); // Dora, the one person chosen
        shadowOf(activity).receiveResult(chooser.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String script = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(script, script.contains("CLIENT_CHOOSE_CONTACT_RESULT") && script.contains("Dora"));
    }

    /** J84: the page's contact picker turned with a department open and a person ticked went back to the top level, the tick gone (确定(0)). */
    @Test
    public void contactPickerKeepsItsDepartmentAndTickOverATurn() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        server.addRecord("/apis/contacts/customDepartments", new JSONObject().put("id", "c1").put("name", "My readers")
                .put("fid", fid).put("level", 1).put("custom", 1));
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "Dora").put("fid", fid).put("deptID", "c1"));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CHOOSE_CONTACT", "{\"deptType\":1,\"multiple\":true}");
        org.robolectric.android.controller.ActivityController<AddGroupMemberActivity> picker = Robolectric.buildActivity(
                AddGroupMemberActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null); // the picker's contacts sync runs first
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        await(synced::isDone);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        list.performItemClick(null, 0, 0); // My readers
        list.performItemClick(null, 0, 0); // Dora ticked
        assertEquals("✓ Dora", list.getAdapter().getItem(0));
        Configuration turned = new Configuration(picker.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        AddGroupMemberActivity shown = picker.configurationChange(turned).get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        assertEquals("My readers", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("确定(1)", ((TextView) bar.getChildAt(3)).getText().toString());
        assertEquals("✓ Dora", ((ListView) root.getChildAt(1)).getAdapter().getItem(0));
    }

    /** J84: the page's department picker turned with a department open and chosen went back to the top level with 确定(0). */
    @Test
    public void departmentPickerKeepsItsDepartmentAndChoiceOverATurn() throws Exception {
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library")
                .put("fid", server.getUser("ann").getString("fid")).put("level", 1));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_CHOOSE_CONTACT", "{\"choosePerson\":false}");
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity> picker = Robolectric.buildActivity(
                com.elnoren.mobile.group.ui.AddLeaveGroupMemberActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null); // the picker's contacts sync runs first
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        await(synced::isDone);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(1)).performItemClick(null, 0, 0); // Library opened
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick(); // 选择本部门
        Configuration turned = new Configuration(picker.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.configurationChange(turned).get()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Library", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("确定(1)", ((TextView) bar.getChildAt(3)).getText().toString());
    }

    /** J84: the accounts typed into a page's add-member screen (CLIENT_ADD_MEMBER) were gone after a turn. */
    @Test
    public void addMemberScreenKeepsTheTypedAccountsOverATurn() throws Exception {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_ADD_MEMBER", "{\"showType\":1,\"data\":{\"courseId\":\"c1\",\"classId\":\"k1\",\"memberType\":0}}");
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.fanya.ui.AddStudentActivity> screen = Robolectric.buildActivity(
                com.elnoren.mobile.fanya.ui.AddStudentActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
        ((EditText) ((ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setText("s1001\ns1002");
        Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        EditText names = (EditText) ((ViewGroup) ((ViewGroup) screen.configurationChange(turned).get()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("s1001\ns1002", names.getText().toString());
    }

    /** CLIENT_PROXY_UPLOADFILE: a page's Chinese text field goes along with its file, and the page hears the server's answer. */
    @Test
    public void pageUploadsAFileWithAChineseField() throws Exception {
        java.io.File file = java.nio.file.Files.createTempFile("homework", ".txt").toFile();
        java.nio.file.Files.write(file.toPath(), "hello".getBytes("UTF-8"));
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_PROXY_UPLOADFILE", "{\"taskId\":\"up1\",\"url\":\"" + server.getBaseUrl() + "/apps/upload\","
                + "\"files\":{\"file\":\"" + file.getPath() + "\"},\"params\":{\"name\":\"作业\"}}");
        await(() -> String.valueOf(shadowOf(page(activity)).getLastLoadedUrl()).matches(".*\"event\":\"(message|error)\".*"));
        String script = shadowOf(page(activity)).getLastLoadedUrl();
        assertTrue(script, script.contains("\"event\":\"message\"") && script.contains("\\\"result\\\":1"));
        String body = server.getReceived().stream().filter(r -> r.path.equals("/apps/upload")).findFirst().get().body;
        assertTrue(body, body.contains("name=\"name\"\r\n\r\n作业\r\n") && body.contains("\r\n\r\nhello\r\n"));
    }

    /** CLIENT_SHOW_SEARCH_BAR: a word ended with the keyboard's key reaches the page as typed (the key put a line break after it, which the page got in the keyword). */
    @Test
    public void searchBarHandsThePageTheWordEndedWithTheKeyboardKey() {
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_SHOW_SEARCH_BAR", "{\"hint\":\"搜索\"}");
        AlertDialog bar = ShadowAlertDialog.getLatestAlertDialog();
        EditText word = (EditText) shadowOf(bar).getView();
        word.setText("optics");
        word.setSelection(word.length()); // typed: the cursor after the word
        EditorInfo shown = new android.view.inputmethod.EditorInfo();
        word.onCreateInputConnection(shown);
        GroupTestSupport.pressAction(word, shown.imeOptions & EditorInfo.IME_MASK_ACTION); // the key the keyboard shows
        bar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:jsBridge.trigger('CLIENT_SHOW_SEARCH_BAR', {\"keyword\":\"optics\"})", shadowOf(page(activity)).getLastLoadedUrl());
    }

    /** CLIENT_SCREEN_STATE: the page asks for landscape; the screen turns and the viewer stays landscape on the page it shows. */
    @Test
    public void pageTurnsTheScreenToLandscape() {
        ActivityController<WebAppViewerActivity> viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class).putExtra("url", pageUrl)).setup();
        page(viewer.get()).loadUrl(pageUrl + "?page=2");
        call(viewer.get(), "CLIENT_SCREEN_STATE", "{\"orientation\":1}");
        Configuration landscape = new Configuration(viewer.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        viewer.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, viewer.get().getRequestedOrientation());
        assertEquals(pageUrl + "?page=2", shadowOf(page(viewer.get())).getLastLoadedUrl());
    }

    private static Location fix(double latitude, double longitude, long second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setElapsedRealtimeNanos(second * 1000000000L);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /** CLIENT_USER_LOCATION: the page asks once and gets one answer, the first fix, however many fixes follow. */
    @Test
    public void pageGetsItsLocationOnce() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WebAppViewerActivity activity = open();
        call(activity, "CLIENT_USER_LOCATION", "{}");
        String answer = "javascript:jsBridge.trigger('CLIENT_USER_LOCATION', {\"result\":1,\"latitude\":30.5,\"longitude\":114.25})";
        shadowOf(locationManager).simulateLocation(fix(30.5, 114.25, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer, shadowOf(page(activity)).getLastLoadedUrl());

        shadowOf(locationManager).simulateLocation(fix(31.25, 121.5, 4)); // past the helper's 2 s interval
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer, shadowOf(page(activity)).getLastLoadedUrl()); // no second answer
    }

    /** CLIENT_READ_BOOK: an office document from a web address opens in the system viewer once downloaded. */
    @Test
    public void pageOpensDownloadedOfficeDocumentInTheViewer() throws Exception {
        com.sun.net.httpserver.HttpServer web = docxServer(new CountDownLatch(0));
        try {
            WebAppViewerActivity activity = open();
            String book = "{\"type\":\"docx\",\"uniqueID\":\"report1\",\"remoteUrl\":\"http://127.0.0.1:"
                    + web.getAddress().getPort() + "/report.docx\"}";
            call(activity, "CLIENT_READ_BOOK", book);
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", viewer.getType());
        } finally {
            web.stop(0);
        }
    }

    /** A web server whose /report.docx answers a small document once held is counted down (a slow download). */
    private static com.sun.net.httpserver.HttpServer docxServer(CountDownLatch held) throws Exception {
        com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/report.docx", exchange -> {
            try { held.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("PK\3\4".getBytes("ISO-8859-1"));
            exchange.close();
        });
        web.start();
        return web;
    }

    /** CLIENT_READ_BOOK from the page left and opened again while the book still downloads: its loading bar ends when the book opens. */
    @Test
    public void readAskedFromAReopenedPageEndsItsLoadingWhenTheBookOpens() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        com.sun.net.httpserver.HttpServer web = docxServer(held);
        try {
            String book = "{\"type\":\"docx\",\"uniqueID\":\"report3\",\"remoteUrl\":\"http://127.0.0.1:"
                    + web.getAddress().getPort() + "/report.docx\"}";
            WebAppViewerActivity first = open();
            call(first, "CLIENT_READ_BOOK", book);
            first.finish(); // Back while it downloads
            WebAppViewerActivity again = open();
            WebView page = page(again);
            shadowOf(page).getWebViewClient().onPageFinished(page, pageUrl);
            View loading = again.findViewById(R.id.pb_loading);
            assertEquals(View.GONE, loading.getVisibility());
            call(again, "CLIENT_READ_BOOK", book);
            assertEquals(View.VISIBLE, loading.getVisibility());
            held.countDown();
            await(() -> shadowOf(again).peekNextStartedActivity() != null || shadowOf(first).peekNextStartedActivity() != null);
            assertEquals(View.GONE, loading.getVisibility());
        } finally {
            web.stop(0);
        }
    }

    /** CLIENT_READ_BOOK of a book on the phone while another downloads: that one opens, and the other does not open over it when its download ends. */
    @Test
    public void bookDownloadingDoesNotOpenOverOneReadSince() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        com.sun.net.httpserver.HttpServer web = docxServer(held);
        try {
            WebAppViewerActivity activity = open();
            String base = "\"type\":\"docx\",\"remoteUrl\":\"http://127.0.0.1:" + web.getAddress().getPort() + "/report.docx\"}";
            java.nio.file.Files.write(new java.io.File(activity.getExternalCacheDir(), "onphone.docx").toPath(), "PK\3\4".getBytes("ISO-8859-1"));
            call(activity, "CLIENT_READ_BOOK", "{\"uniqueID\":\"slow\"," + base);
            Thread.sleep(100); // past the executor's 100 ms double-call guard
            call(activity, "CLIENT_READ_BOOK", "{\"uniqueID\":\"onphone\"," + base);
            assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("onphone.docx"));
            held.countDown();
            await(() -> new java.io.File(activity.getExternalCacheDir(), "slow.docx").exists()
                    && activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            web.stop(0);
        }
    }

    /** CLIENT_READ_BOOK tapped again while the book downloads: the running download hands on the whole file, no second one starts. */
    @Test
    public void secondReadWhileTheBookDownloadsWaitsForIt() throws Exception {
        byte[] data = new byte[64 * 1024];
        java.util.Arrays.fill(data, (byte) 7);
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch held = new CountDownLatch(1);
        com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        web.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        web.createContext("/report.docx", exchange -> {
            requests.incrementAndGet();
            try { held.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            exchange.sendResponseHeaders(200, data.length);
            exchange.getResponseBody().write(data);
            exchange.close();
        });
        web.start();
        try {
            WebAppViewerActivity activity = open();
            String book = "{\"type\":\"docx\",\"uniqueID\":\"report2\",\"remoteUrl\":\"http://127.0.0.1:"
                    + web.getAddress().getPort() + "/report.docx\"}";
            call(activity, "CLIENT_READ_BOOK", book);
            await(() -> requests.get() == 1);
            call(activity, "CLIENT_READ_BOOK", book);
            held.countDown();
            await(() -> shadowOf(activity).peekNextStartedActivity() != null);
            assertArrayEquals(data, java.nio.file.Files.readAllBytes(new java.io.File(activity.getExternalCacheDir(), "report2.docx").toPath()));
            assertEquals(1, requests.get());
        } finally {
            web.stop(0);
        }
    }
}
