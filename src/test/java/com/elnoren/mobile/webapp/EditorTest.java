/*
 * Robolectric tests in which a web app page asks, through the viewer's JS bridge, for a rich text
 * editor, and the native or web editor screen hands the edited HTML back. Each test starts a stub
 * back end and puts its base URL into a system property before any activity is built. The viewer
 * is built on a course page, and protocol calls are posted straight to the bridge object
 * registered on its WebView. Screens the viewer starts are taken from its shadow and built by hand
 * from the captured intent. Their results are passed back with receiveResult, so the test steps
 * through each screen's lifecycle itself.
 */
package com.elnoren.mobile.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HomeTileStart;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatAttachItem;
import com.elnoren.mobile.editor.bean.EditorDataInfo;
import com.elnoren.mobile.editor.bean.EditorDataInfoList;
import com.elnoren.mobile.editor.event.OperationResEvent;
import com.elnoren.mobile.editor.operation.RichEditorActivity;
import com.elnoren.mobile.editor.operation.RichEditorWebActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Job 85: a web app page asks for the rich text editor (CLIENT_RICHEIDTOR_CREATE); the editor screen it opens
 * hands the edited HTML back when the user is done.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * A fresh stub server for every test: started in setUp and stopped in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // This must come before any activity is built, so code reading ApiUrls.SERVER_PROPERTY
        // sees this test's server address.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a test's server never outlives it.
        server.stop();
    }

    /** The course page in the web app viewer, as AppLauncher opens it. */
    private WebAppViewerActivity openPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(server.getBaseUrl() + "/webapp/course.html");
        params.setTitle("Course");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // setup() drives create, start and resume; the idle then runs work those steps posted to
        // the main thread.
        WebAppViewerActivity activity = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sends a protocol call as the page's script would. The WebView is the first child of the
     * wv_ccs container, and the bridge is looked up by the interface name it was registered under.
     * Idling afterwards lets handlers posted to the main thread run before the caller asserts.
     */
    private static void call(Activity activity, String protocol, String json) {
        WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.wv_ccs)).getChildAt(0);
        WebAppViewerFragment.JsInterfaceBridge bridge = (WebAppViewerFragment.JsInterfaceBridge)
                shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME);
        bridge.postNotification(protocol, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the attachment panel's items, page by page. */
    private static List<String> panelTools(View view, List<String> out) {
        // Depth-first walk: each GridView's items are read as ChatAttachItem and their name
        // resources turned into text, then the children are visited. Labels are therefore appended
        // in tree order, and callers pass a fresh list.
        if (view instanceof GridView) {
            for (int i = 0; i < ((GridView) view).getAdapter().getCount(); i++) {
                out.add(view.getContext().getString(((ChatAttachItem) ((GridView) view).getAdapter().getItem(i)).getNameResId()));
            }
        }
        // The instanceof test in the loop condition ends the recursion at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            panelTools(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** J85: from a Home tile's page, the web editor opens its attachment panel under the page, with the tools of its conf; the page's menu call narrows them. */
    @Test
    public void webEditorShowsItsAttachmentPanel() {
        UserInfo user = new UserInfo();
        user.setId("41");
        user.setUnitId("7");
        // A logged-in user with a unit id, set before the tile is tapped.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                HomeTileStart.tap("t85", "Course", server.getBaseUrl() + "/webapp/course.html")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        call(page, "CLIENT_RICHEIDTOR_CREATE", "{\"title\":\"Chapter 1\"}");
        RichEditorWebActivity editorScreen = Robolectric.buildActivity(RichEditorWebActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = editorScreen.findViewById(R.id.fl_operation);
        // The panel's top edge lies at or below the bottom of fragment1, so the panel sits under
        // the page.
        assertTrue(panel.getTop() >= editorScreen.findViewById(R.id.fragment1).getBottom());

        GroupTestSupport.phoneHolds(); // no picture taken lately to offer
        GroupTestSupport.tap(panel.findViewById(R.id.iv_operation));
        // Moves the main looper's clock on 100 ms, so delayed posts up to that time run before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(panel.findViewById(R.id.fl_footer_panel).isShown());
        List<String> shown = panelTools(panel, new ArrayList<String>()); // the conf's twelve tools, in its order
        assertEquals(12, shown.size());
        assertEquals(Arrays.asList("图片", "拍照"), shown.subList(0, 2));
        assertEquals("笔记", shown.get(9));
        // The menu call lists two tools, and the panel then shows only their labels, in the order
        // the call lists them.
        call(editorScreen, "CLIENT_RICHEIDTOR_EDIT_MENU", "{\"tools\":[\"image\",\"note\"]}");
        assertEquals("[图片, 笔记]", panelTools(panel, new ArrayList<String>()).toString());
    }

    /** An editor data list, made to travel as one Serializable object, is written and read back whole. */
    @Test
    public void editorDataListTravelsAsOneSerializableObject() {
        EditorDataInfoList list = new EditorDataInfoList();
        list.add(new EditorDataInfo());
        Parcel parcel = Parcel.obtain();
        parcel.writeSerializable(list);
        // Rewinds to the start; otherwise the read would begin after the written data.
        parcel.setDataPosition(0);
        assertEquals(1, ((EditorDataInfoList) parcel.readSerializable()).size());
        // Hands the parcel back to the pool once it has been read.
        parcel.recycle();
    }

    /** A student's answer: the native editor opens with the page's ids and hands back what was typed. */
    @Test
    public void studentEditsAnswerAndPageGetsHtml() throws Exception {
        WebAppViewerActivity page = openPage();
        // With from 1 and the student ids, the viewer starts RichEditorActivity; the title-only
        // calls in the other tests start RichEditorWebActivity instead.
        call(page, "CLIENT_RICHEIDTOR_CREATE", "{\"from\":1,\"stuId\":\"s9\",\"activeId\":\"a3\",\"mode\":2}");
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(RichEditorActivity.class.getName(), open.intent.getComponent().getClassName());

        RichEditorActivity editorScreen = Robolectric.buildActivity(RichEditorActivity.class, open.intent).setup().get();
        LinearLayout root = (LinearLayout) ((ViewGroup) editorScreen.findViewById(android.R.id.content)).getChildAt(0);
        // Relies on the layout's child order: the button at index 0, the RichEditor at index 1.
        RichEditor editor = (RichEditor) root.getChildAt(1);
        // the user types: the editing page reports its body through the editor's JS interface
        Object bridge = shadowOf(editor).getJavascriptInterface("RichEditorBridge");
        Method onTextChange = bridge.getClass().getMethod("onTextChange", String.class);
        // Lets the reflective call succeed even when the bridge's class itself is not public.
        onTextChange.setAccessible(true);
        onTextChange.invoke(bridge, "<p>My <b>answer</b></p>");
        shadowOf(Looper.getMainLooper()).idle();
        ((Button) root.getChildAt(0)).performClick();

        assertTrue(editorScreen.isFinishing());
        // The result carries the typed HTML and the page's ids; activeId comes back under the key
        // "aid".
        assertEquals(Activity.RESULT_OK, shadowOf(editorScreen).getResultCode());
        Intent result = shadowOf(editorScreen).getResultIntent();
        assertEquals("<p>My <b>answer</b></p>", result.getStringExtra("content"));
        assertEquals("s9", result.getStringExtra("stuId"));
        assertEquals("a3", result.getStringExtra("aid"));
        assertEquals(2, result.getIntExtra("mode", 0));

        shadowOf(page).receiveResult(open.intent, Activity.RESULT_OK, result);
        // For this editor the viewer closes once it receives the result.
        assertTrue(page.isFinishing());
    }

    /**
     * Filled by onPanel. JUnit makes a new test instance per test method, so the list starts empty
     * in every test.
     */
    private final List<OperationResEvent> panelUpdates = new ArrayList<>();

    /**
     * With the default posting thread mode, the event is added during the post itself, before the
     * bridge call returns.
     */
    @Subscribe
    public void onPanel(OperationResEvent event) {
        panelUpdates.add(event);
    }

    /** A new chapter in the web editor: the menu call sets the attachment tools, done hands the page's HTML back. */
    @Test
    public void webEditorMenuAndDone() throws Exception {
        WebAppViewerActivity page = openPage();
        // params is a JSON string inside the JSON, hence the double escaping; the editor intent
        // receives it as text, unparsed.
        call(page, "CLIENT_RICHEIDTOR_CREATE", "{\"title\":\"Chapter 1\",\"params\":\"{\\\"courseId\\\":5}\"}");
        ShadowActivity.IntentForResult open = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(RichEditorWebActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("{\"courseId\":5}", open.intent.getStringExtra("params"));
        // The conf extra is JSON whose tools array must include image.
        assertTrue(new JSONObject(open.intent.getStringExtra("conf")).getJSONArray("tools").toString().contains("image"));

        RichEditorWebActivity editorScreen = Robolectric.buildActivity(RichEditorWebActivity.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chapter 1", ((android.widget.TextView) editorScreen.findViewById(R.id.title)).getText().toString());

        // Registered only around the two menu calls, so only their events are counted.
        EventBus.getDefault().register(this);
        try {
            call(editorScreen, "CLIENT_RICHEIDTOR_EDIT_MENU", "{\"tools\":[\"image\",\"note\"]}");
            // a menu call without tools keeps the last ones
            call(editorScreen, "CLIENT_RICHEIDTOR_EDIT_MENU", "{}");
        } finally {
            // In finally, so a failed call never leaves this instance subscribed to the shared
            // default bus for later tests.
            EventBus.getDefault().unregister(this);
        }
        // One event per menu call, the empty one included.
        assertEquals(2, panelUpdates.size());
        // The second event repeats the first call's tools, because the empty call named none.
        assertEquals("[图片, 笔记]", panelUpdates.get(1).getTools().toString());

        // The done call's argument is the page's raw HTML, not JSON.
        call(editorScreen, "CLIENT_RICHEIDTOR_EDIT_DONE", "<h1>Chapter 1</h1><p>Light</p>");
        assertTrue(editorScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editorScreen).getResultCode());
        // The result extra's key is spelled "Vaule", and the test must use that spelling.
        assertEquals("<h1>Chapter 1</h1><p>Light</p>", shadowOf(editorScreen).getResultIntent().getStringExtra("Vaule"));

        shadowOf(page).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(editorScreen).getResultIntent());
        // Unlike the native editor's result, this one leaves the viewer open.
        assertFalse(page.isFinishing());
    }
}
