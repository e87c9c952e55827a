/*
 * Checks that bookmarks stored on the device are sent to a stub note-cloud server by running the
 * cloud intent service directly, and that a repeat run with nothing new sends nothing. Each test
 * starts its own backend and points the application's cloud settings at that server's notes_cloud
 * path. upload() hands the service one intent on the test thread, and uploads() picks the upload
 * requests out of everything the server received. A second test runs the upload under an Arabic
 * default locale to check that up_type still arrives as ASCII "1".
 */
package com.elnoren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.elnoren.CloudServiceEx;
import com.elnoren.ElnorenApplication;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** J25: the reader's bookmarks go up to the note cloud, and only when they changed. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The cloud URL is built from this server's base URL, so the server has to be started
        // before setServer is called.
        server = BackendServer.start("reader", "secret", "Library");
        ((ElnorenApplication) RuntimeEnvironment.getApplication()).cloudSets.setServer(server.getBaseUrl() + "/notes_cloud");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What ReadNoteManager.cloudUserData(2) sends for a signed-in reader. */
    private void upload() {
        Intent intent = new Intent(context, CloudServiceEx.class).putExtra("ssid", "cloud-optics").putExtra("book_type", 2)
                .putExtra("operation", 2).putExtra("up_bookmark", 1)
                .putExtra("extra_read", true).putExtra("extra_user_name", "reader");
        // The assertions read the server log straight after this call, so the upload must have
        // reached the server by the time handleIntent returns.
        Robolectric.buildIntentService(CloudServiceEx.class, intent).create().handleIntent();
    }

    /**
     * The server log is read again on each call, so the counts add up over a test: 1 after the
     * first upload, still 1 after the unchanged repeat, and 2 after "Prisms" is added.
     */
    private List<BackendServer.Request> uploads() {
        List<BackendServer.Request> list = new ArrayList<BackendServer.Request>();
        for (BackendServer.Request request : server.getReceived()) {
            if (request.path.equals("/notes_cloud/upload.php")) {
                list.add(request);
            }
        }
        return list;
    }

    @Test
    public void bookmarksUploadOnlyWhenChanged() {
        BookmarkDao bookmarks = new BookmarkDao(context);
        bookmarks.insertBookmark("cloud-optics", "Lenses", 6, 12, "", "");
        upload();
        assertEquals(1, uploads().size());
        assertEquals("reader", uploads().get(0).params.get("user_name"));
        assertEquals("cloud-optics", uploads().get(0).params.get("ssid"));
        assertTrue(uploads().get(0).body.contains("Lenses"));

        upload(); // nothing new: the cloud already has this version
        assertEquals(1, uploads().size());

        bookmarks.insertBookmark("cloud-optics", "Prisms", 6, 20, "", "");
        upload();
        assertEquals(2, uploads().size());
        assertTrue(uploads().get(1).body.contains("Prisms"));
    }

    /** A reader whose phone writes Arabic digits still files bookmarks as bookmarks (up_type went up as ١). */
    @Test
    public void bookmarksUploadAsBookmarksUnderArabicDigits() {
        new BookmarkDao(context).insertBookmark("cloud-optics", "Lenses", 6, 12, "", "");
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            upload();
        } finally {
            // Restoring the locale in finally keeps Arabic from leaking into later tests, even if
            // the upload throws.
            java.util.Locale.setDefault(before);
        }
        assertEquals("1", uploads().get(0).params.get("up_type"));
    }
}
