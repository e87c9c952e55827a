package com.elnoren.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppDelegate;
import com.elnoren.mobile.clouddisk.ui.OtherCloudSaveActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

/** Job 4: a link from outside opens the main screen, then the page the link names. */
@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setChatInitialized(false);
    }

    @After
    public void tearDown() {
        // The process state the launcher reads stays behind in the singleton: leave it cold.
        AppDelegate.getInstance(RuntimeEnvironment.getApplication()).setCacheReady(false);
        server.stop();
    }

    /**
     * Runs JumpActivity on a VIEW link; returns the screen it opened above the main screen (null
     * when it opened only the main screen).
     */
    private static Intent open(String link) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static Intent open(Intent link) {
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(jump.isFinishing());
        // Started together, main screen first; the latest started comes first here.
        Intent last = shadowOf(jump).getNextStartedActivity();
        if (last.getComponent().getClassName().equals(MainTabActivity.class.getName())) {
            return null;
        }
        assertEquals(MainTabActivity.class.getName(), shadowOf(jump).getNextStartedActivity().getComponent().getClassName());
        return last;
    }

    @Test
    public void shareBackLinkOpensWebPage() throws Exception {
        String url = server.getBaseUrl().replaceFirst("^http://", "") + "/page?id=3";
        Intent page = open(JumpActivity.SHARE_BACK_SCHEME + "://?sharebacktype=1&title=Page&url=" + URLEncoder.encode(url, "UTF-8"));
        assertEquals(WebAppViewerActivity.class.getName(), page.getComponent().getClassName());
        WebViewerParams params = page.getParcelableExtra("webViewerParams");
        assertEquals("http://" + url, params.getUrl());
        assertEquals("Page", params.getTitle());
    }

    @Test
    public void otherTargets() {
        Intent note = open(JumpActivity.SHARE_BACK_SCHEME + "://?sharebacktype=3&cid=n42");
        assertEquals(ShowNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("n42", note.getStringExtra("noteId"));

        Intent file = open(JumpActivity.FILE_SCHEME + ":///sdcard/Download/a.pdf");
        assertEquals(OtherCloudSaveActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("/sdcard/Download/a.pdf", file.getStringExtra("filePath"));

        // A share-back link without its required value opens only the main screen.
        assertNull(open(JumpActivity.SHARE_BACK_SCHEME + "://?sharebacktype=3"));
    }

    /** Job 4: links tapped in another app (a browser, a chat) and files opened with the app are handed to JumpActivity. */
    @Test
    public void linksFromAnotherAppReachJumpActivity() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent[] links = {
                new Intent(Intent.ACTION_VIEW, Uri.parse(JumpActivity.SHARE_BACK_SCHEME + "://?sharebacktype=3&cid=n42")).addCategory(Intent.CATEGORY_BROWSABLE),
                new Intent(Intent.ACTION_VIEW, Uri.parse(JumpActivity.CX_STUDY_SCHEME + "://cxstudy/login?uname=ann")).addCategory(Intent.CATEGORY_BROWSABLE),
                new Intent(Intent.ACTION_VIEW, Uri.parse(JumpActivity.FILE_SCHEME + ":///sdcard/Download/a.pdf"))}; // J4: a file opened with the app
        for (Intent link : links) {
            ResolveInfo target = pm.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
            assertEquals(link.getDataString(), JumpActivity.class.getName(), target == null ? null : target.activityInfo.name);
        }
    }

    /** J4: a file manager opens a file with its MIME type; JumpActivity takes it to the save-to-cloud screen. */
    @Test
    public void typedFileLinkGoesToCloudSave() {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(JumpActivity.FILE_SCHEME + ":///sdcard/Download/a.pdf"), "application/pdf");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(JumpActivity.class.getName(), target == null ? null : target.activityInfo.name);
        Intent file = open(view);
        assertEquals(OtherCloudSaveActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("/sdcard/Download/a.pdf", file.getStringExtra("filePath"));
    }
}
