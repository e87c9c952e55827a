/*
 * Tests the offline download of a special's chapters under Robolectric against a stub backend.
 * setUp gives special s1 one chapter with two sections, so each chapter list shows three rows.
 * openChapters hosts SelectSubchapterFragment in a bare FragmentActivity and waits for those rows.
 * The first test follows the whole path: from a Home tile's web page to the special screen, then
 * the download list and the picker, and on to the download centre. It checks both packs are queued
 * and fetched, then removes them from the shared centre.
 */
package com.elnoren.mobile.course;

import static com.elnoren.mobile.course.CourseListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HomeTileStart;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.downloadspecial.ui.SelectSubchapterFragment;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** Job 71: the chapters of a special are listed for offline download; "select all" and done return the sections. */
@RunWith(RobolectricTestRunner.class)
public class OfflineChaptersTest {
    /**
     * Started with each test's setUp and stopped in tearDown; the pack addresses in the chapter
     * record are built on its base URL.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // The chapter "Waves" is layer 1 and its sections "Sound" and "Light" are layer 2, with
        // packs of 2048 and 4096 bytes. The lists count three rows, but only the two sections come
        // back as picks.
        server.addRecord("/apis/subject/chapters", new JSONObject().put("specialId", "s1").put("name", "Waves").put("layer", 1)
                .put("children", new JSONArray()
                        .put(new JSONObject().put("name", "Sound").put("layer", 2).put("packSize", 2048).put("downUrl", server.getBaseUrl() + "/pack/1.zip"))
                        .put(new JSONObject().put("name", "Light").put("layer", 2).put("packSize", 4096).put("downUrl", server.getBaseUrl() + "/pack/2.zip"))));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Job 71: a special's page (a Home tile's web app) opens the special; its download button lists the chapters, and the
     * sections picked in the chapter picker are queued in the download centre, which fetches them.
     */
    @Test
    public void pickedSectionsOfASpecialAreDownloaded() throws Exception {
        UserInfo user = new UserInfo();
        user.setId("31");
        user.setUnitId("7");
        // A user with id 31 and unit 7 is logged in before the web page opens.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                HomeTileStart.tap("t71", "Specials", server.getBaseUrl() + "/webapp/specials.html")).setup().get();
        // Idling lets the page set up its JavaScript interface before the test calls it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification("CLIENT_SPECIAL_EDIT", "{\"specialTitle\":\"Physics\",\"specialId\":\"s1\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SubjectActivity special = Robolectric.buildActivity(SubjectActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        GroupTestSupport.tap(special.findViewById(R.id.btnRight2)); // 下载
        ChapterDownloadActivity downloads = Robolectric.buildActivity(ChapterDownloadActivity.class,
                shadowOf(special).getNextStartedActivity()).setup().get();
        RecyclerView rows = (RecyclerView) downloads.findViewById(R.id.listView);
        // The download list loads in the background; the wait ends at its three rows.
        await(() -> rows.getAdapter().getItemCount() == 3);

        GroupTestSupport.tap(downloads.findViewById(R.id.btnRight)); // 选择章节
        ShadowActivity.IntentForResult pick = shadowOf(downloads).getNextStartedActivityForResult();
        // The picker runs in the FragmentContainerActivity that the download screen started for a
        // result.
        FragmentActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class, pick.intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.listView);
        await(() -> list.getAdapter().getItemCount() == 3);
        picker.findViewById(R.id.btnLeft2).performClick(); // 全选
        picker.findViewById(R.id.btnRight).performClick();
        // The picker's result code and intent are handed back to the download screen by hand, as
        // Android would on its return.
        shadowOf(downloads).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ArrayList<String> queued = new ArrayList<>();
        // Each queued task is read as title plus URL, so a wrong pairing of name and pack fails
        // the check.
        for (DownloadTask task : DownloadManager.getInstance(downloads).getTasks()) {
            queued.add(task.getTitle() + " " + task.getUrl());
        }
        assertTrue(queued.toString(), queued.contains("Sound " + server.getBaseUrl() + "/pack/1.zip")
                && queued.contains("Light " + server.getBaseUrl() + "/pack/2.zip"));
        // Both queued tasks must actually request their packs from the stub server.
        await(() -> server.getReceived().stream().filter(r -> r.path.startsWith("/pack/")).count() == 2);
        for (DownloadTask task : DownloadManager.getInstance(downloads).getTasks()) {
            DownloadManager.getInstance(downloads).removeTask(task); // the shared download center lists later tests' own only
        }
    }

    /** Job 71: the chapter picker shows a wait sign while the chapters load (it showed none). */
    @Test
    public void showsAWaitSignWhileTheChaptersLoad() throws Exception {
        // The server holds back its chapter answer until the latch is counted down.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/subject/chapters");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("specialId", "s1");
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SelectSubchapterFragment.newInstance(args)).commitNow();
        // The fragment has started its request and shows its first state; the held answer cannot
        // have arrived.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View waiting = host.findViewById(R.id.vsWait);
        // Releasing before the check keeps the held request from staying blocked if the check
        // fails. The answer can only reach the screen once the main looper runs again, so the wait
        // sign is still up for the check.
        release.countDown();
        // The height check makes sure the sign takes real space on screen, not just a visible
        // flag.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        RecyclerView list = (RecyclerView) host.findViewById(R.id.listView);
        // Once the answer is handled, the three rows appear and the wait sign is hidden.
        await(() -> list.getAdapter().getItemCount() == 3 && !waiting.isShown());
    }

    @Test
    public void selectsAllSectionsForDownload() throws Exception {
        FragmentActivity host = openChapters();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.listView);

        host.findViewById(R.id.btnRight).performClick(); // nothing selected: stays open
        assertFalse(host.isFinishing());
        GroupTestSupport.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llContainer)); // Sound
        // The done button shows the number picked in brackets, here 1 for Sound.
        assertEquals(host.getString(R.string.comment_done) + "(1)", ((TextView) host.findViewById(R.id.btnRight)).getText().toString());
        // Select all adds Light to Sound, so done now returns two sections.
        host.findViewById(R.id.btnLeft2).performClick();
        host.findViewById(R.id.btnRight).performClick();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        ArrayList<ChildrenBean> selected = shadowOf(host).getResultIntent().getParcelableArrayListExtra("list");
        // Two sections come back; the chapter row is not among them.
        assertEquals(2, selected.size());
        // Index 1 is Light, whose pack is 2.zip, so the picks keep list order.
        assertEquals(server.getBaseUrl() + "/pack/2.zip", selected.get(1).getDownUrl());
        // The special's id goes back with the picks.
        assertEquals("s1", shadowOf(host).getResultIntent().getStringExtra("specialId"));
    }

    /** Job 71: the picker's select-all button reads 全选, and 取消全选 once all sections are picked (it read Downloadres select all). */
    @Test
    public void selectAllButtonReadsInWords() throws Exception {
        TextView selectAll = (TextView) openChapters().findViewById(R.id.btnLeft2);
        assertEquals("全选", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("取消全选", selectAll.getText().toString());
    }

    /** A section's name and pack size stand side by side, not drawn over each other. */
    @Test
    public void sectionNameAndSizeStandSideBySide() throws Exception {
        RecyclerView list = (RecyclerView) openChapters().findViewById(R.id.listView);
        View row = list.findViewHolderForAdapterPosition(1).itemView; // Sound, 2 KB
        // The size view must start at or right of where the title ends.
        assertTrue(row.findViewById(R.id.tvPacketSize).getLeft() >= row.findViewById(R.id.tvTitle).getRight());
    }

    /** The chapter picker of special s1, its chapters listed. */
    private static FragmentActivity openChapters() throws Exception {
        // A bare FragmentActivity hosts the fragment, so only the picker's own views are on
        // screen.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("specialId", "s1");
        args.putString("title", "Physics");
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SelectSubchapterFragment.newInstance(args)).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.listView);
        // The chapters load in the background; callers get the host only after all three rows are
        // in place.
        await(() -> list.getAdapter().getItemCount() == 3);
        return host;
    }
}
