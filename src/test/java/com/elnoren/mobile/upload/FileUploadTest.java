/*
 * Robolectric tests drive the book-upload screens against a local stub backend. A scan result
 * lists found folders and their books, and a picked book opens a form that describes it and starts
 * its upload through UploadService. The server's recorded requests and the app's broadcasts show
 * whether an upload arrived and what it carried. setUp gives each test a fresh server, points the
 * app at it through a system property, writes a temp book and binds the service. Waits sleep and
 * idle the main looper in turns, so background work and main-thread tasks can both move on.
 */
package com.elnoren.mobile.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.download.DownloadAdapter;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.upload.service.UploadService;
import com.gartetor.upload.book.UploadBroadcast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** J88: a book picked by the scan is described on the form and sent to the library's upload address. */
@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {
    /**
     * Started fresh for each test and stopped in tearDown, so requests recorded by one test never
     * show in another.
     */
    private BackendServer server;
    /**
     * Temp text file whose absolute path the form receives as its "path" extra; its text is looked
     * for in the uploaded body.
     */
    private File book;
    /**
     * The single service instance the tests reach directly through onBind; setUp also registers
     * its binder for the app's bind requests.
     */
    private UploadService service;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        // The app reads its server address from this property; without it requests would not reach
        // the stub started above.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        book = Files.createTempFile("walden", ".txt").toFile();
        // Known text, so uploadsTheBookWithItsDescription can find the file's content in the
        // request body.
        Files.write(book.toPath(), "Where I lived, and what I lived for".getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(UploadService.class);
        Intent upload = new Intent(app, UploadService.class);
        // Robolectric answers any bindService with this intent's component using this binder, so
        // the form's bind reaches `service` and no second instance is made.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upload, upload.getComponent(), service.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition every 25 ms for at most 1400 rounds, then asserts it once more, so a
     * change made during the last idle still passes and a condition never met fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            // Under Robolectric's paused main looper, tasks posted from background threads run
            // only when the looper is idled; a plain sleep alone would never run them.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The extras UplaodScanResultActivity passes for a scanned book. */
    private FileUploadFormActivity open(String title) {
        // Only the title varies between tests; the author is fixed and the path is always the temp
        // book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileUploadFormActivity.class)
                .putExtra("title", title).putExtra("autor", "Thoreau").putExtra("path", book.getAbsolutePath());
        // setup() takes the form through creation to resumed, so its views and click listeners are
        // ready.
        return Robolectric.buildActivity(FileUploadFormActivity.class, intent).setup().get();
    }

    /** The scan result as UploadScanLauncher opens it: one folder holding the books named. */
    private UplaodScanResultActivity scanResult(String... names) throws Exception {
        List<ImportFileInfo> folders = new ArrayList<ImportFileInfo>();
        // One folder gives the result screen one group.
        folders.add(folder(names));
        return scanResult(folders);
    }

    private static ImportFileInfo folder(String... names) throws Exception {
        // Each call makes its own temp directory, so two folders in one test never share files.
        File dir = Files.createTempDirectory("books").toFile();
        ImportFileInfo folder = new ImportFileInfo(dir.getAbsolutePath());
        for (String name : names) {
            // The file is really written so the path handed on exists; its text does not matter to
            // these tests.
            Files.write(new File(dir, name).toPath(), "Text".getBytes(StandardCharsets.UTF_8));
            // The child's absolute path is what the result screen later passes on as the "path"
            // extra.
            folder.addChild(new ImportFileInfo(new File(dir, name).getAbsolutePath()));
        }
        return folder;
    }

    private UplaodScanResultActivity scanResult(List<ImportFileInfo> folders) {
        HashMap<String, List<ImportFileInfo>> data = new HashMap<String, List<ImportFileInfo>>();
        // The scan result reads its folder list from the "data" entry of the map sent as "files";
        // a HashMap is Serializable, so it can travel in the intent.
        data.put("data", folders);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UplaodScanResultActivity.class)
                .putExtra("scanType", UploadFileInfo.bookType).putExtra("files", data);
        // visible() attaches the window, so views are laid out and their widths, tops and window
        // positions can be compared.
        return Robolectric.buildActivity(UplaodScanResultActivity.class, intent).setup().visible().get();
    }

    /** J88: a folder's books stand one under another, each across the screen (they stood side by side in narrow columns). */
    @Test
    public void scannedBooksStandOneUnderAnother() throws Exception {
        UplaodScanResultActivity scan = scanResult("Walden.txt", "Civil Disobedience.txt");
        ViewGroup rows = scan.findViewById(R.id.groupContianer);
        // Equal widths mean the second book row spans the whole container.
        assertEquals(rows.getWidth(), rows.getChildAt(1).getWidth());
        // Touching edges show the rows stacked vertically with no gap; rows side by side would
        // share a top instead.
        assertEquals(rows.getChildAt(0).getBottom(), rows.getChildAt(1).getTop());
    }

    /** J88: a folder's name stands above its books, as their heading (it stood under them, over the next folder's). */
    @Test
    public void folderNameStandsAboveItsBooks() throws Exception {
        UplaodScanResultActivity scan = scanResult("Walden.txt");
        // The title may end exactly where the rows begin.
        assertTrue(scan.findViewById(R.id.tvGroupTitle).getBottom() <= scan.findViewById(R.id.groupContianer).getTop());
    }

    /** J88: the last of more books than the screen holds can be scrolled to and picked. */
    @Test
    public void lastOfManyScannedBooksCanBePicked() throws Exception {
        // Eight books, more than one screen shows, so the last must be scrolled into view.
        UplaodScanResultActivity scan = scanResult("1.txt", "2.txt", "3.txt", "4.txt", "5.txt", "6.txt", "7.txt", "8.txt");
        View last = ((ViewGroup) scan.findViewById(R.id.groupContianer)).getChildAt(7);
        // Asks the scrolling ancestors to bring the whole row on screen; true makes the scroll
        // immediate.
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // at[1] is the row's top in the window; adding its height gives its bottom, which must not
        // pass the window's height, e.g. top 1100 plus height 60 must be at most the decor height.
        assertTrue(at[1] + last.getHeight() <= scan.getWindow().getDecorView().getHeight());
        GroupTestSupport.tap(last);
        // Only the file name is compared, since the temp directory differs on each run.
        assertEquals("8.txt", new File(shadowOf(scan).getNextStartedActivity().getStringExtra("path")).getName());
    }

    /** J88: a book in the second folder the scan found can be picked (that folder had no room). */
    @Test
    public void bookOfTheSecondFolderCanBePicked() throws Exception {
        UplaodScanResultActivity scan = scanResult(new ArrayList<ImportFileInfo>(Arrays.asList(folder("Walden.txt"), folder("Cape Cod.txt"))));
        // viewContainer holds one child per folder in the given order, so child 1 is the second
        // folder.
        ViewGroup second = (ViewGroup) ((ViewGroup) scan.findViewById(R.id.viewContainer)).getChildAt(1);
        GroupTestSupport.tap(((ViewGroup) second.findViewById(R.id.groupContianer)).getChildAt(0));
        assertEquals("Cape Cod.txt", new File(shadowOf(scan).getNextStartedActivity().getStringExtra("path")).getName());
    }

    private boolean uploaded() {
        // Any recorded request whose path ends in "/upload" counts, whatever its body or answer.
        return server.getReceived().stream().anyMatch(r -> r.path.endsWith("/upload"));
    }

    /** J88: the audio center's upload lists the phone's storage; the card's MP3s are scanned into the upload list. */
    @Test
    public void audioCenterUploadScansTheCardForAudio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setId("501");
        // The audio screen is opened under a logged-in session with this user.
        LoginSession.getInstance(app).login(user, null);
        Intent account = new Intent(app, AccountService.class);
        // Binds AccountService the way setUp binds the upload service, so the audio screen's bind
        // is answered here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(account, account.getComponent(),
                Robolectric.buildService(AccountService.class).create().get().onBind(account));
        File card = Environment.getExternalStorageDirectory();
        // The external storage directory may not exist yet in Robolectric's sandbox, and the MP3
        // write below needs it.
        card.mkdirs();
        Files.write(new File(card, "Lecture.mp3").toPath(), new byte[]{1, 2, 3});

        ContentCenterAudioActivity center = Robolectric.buildActivity(ContentCenterAudioActivity.class).setup().get();
        center.findViewById(R.id.btnaudioUpload).performClick();
        Intent upload = shadowOf(center).getNextStartedActivity();
        assertEquals(FileUploadActivity.class.getName(), upload.getComponent().getClassName());
        FileUploadActivity devices = Robolectric.buildActivity(FileUploadActivity.class, upload).setup().visible().get();
        // Drains every activity started for a result so far, so the wait below sees only what the
        // row click starts.
        while (shadowOf(devices).getNextStartedActivityForResult() != null) {
            // the screens started before (the list is the app's)
        }
        ListView list = (ListView) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        for (int row = 0; row < list.getCount(); row++) {
            // Rows are maps; only the row whose "path" equals the storage directory is clicked.
            if (card.getAbsolutePath().equals(((Map<?, ?>) list.getItemAtPosition(row)).get("path"))) {
                shadowOf(list).performItemClick(row);
            }
        }
        // Waits at most 400 rounds for a newly started activity; idleFor moves the looper clock
        // 100 ms each round, so messages posted with a delay also run.
        for (int i = 0; i < 400 && shadowOf(devices).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the scan's counts stay shown a while
        }
        Intent scanned = shadowOf(devices).getNextStartedActivityForResult().intent;
        assertEquals(UplaodScanResultActivity.class.getName(), scanned.getComponent().getClassName());
        // A missing extra reads as 0 and fails the check, unless audioType is itself 0.
        assertEquals(UploadFileInfo.audioType, scanned.getIntExtra("scanType", 0));
        List<?> folders = (List<?>) ((Map<?, ?>) scanned.getSerializableExtra("files")).get("data");
        // The scan's first folder must hold the MP3 as its first child.
        assertEquals("Lecture.mp3", ((ImportFileInfo) folders.get(0)).getChilds().get(0).getName());
    }

    @Test
    public void uploadsTheBookWithItsDescription() throws Exception {
        FileUploadFormActivity form = open("Walden");
        ((EditText) form.findViewById(R.id.editSummary)).setText("Life in the woods");
        form.findViewById(R.id.btnStartUpload).performClick();

        Intent detail = shadowOf(form).getNextStartedActivity();
        assertEquals(FileUploadDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The server's records are read only after the finished broadcast, so the upload request
        // is already recorded.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> UploadBroadcast.ACTION_FINISHED.equals(i.getAction())));
        // get() throws if no upload request was recorded, failing the test.
        String body = server.getReceived().stream().filter(r -> r.path.endsWith("/upload")).findFirst().get().body;
        assertTrue(body.contains("Walden"));
        assertTrue(body.contains("Thoreau"));
        assertTrue(body.contains("Life in the woods"));
        // The body carries the file's own text along with the title, author and summary.
        assertTrue(body.contains("Where I lived, and what I lived for"));
    }

    /** An upload paused and resumed through the service goes on and reaches the server (resume deleted it). */
    @Test
    public void pausedUploadResumedIsFinished() throws Exception {
        open("Walden").findViewById(R.id.btnStartUpload).performClick();
        UploadService.UploadBinder binder = (UploadService.UploadBinder) service.onBind(null);
        // Math.abs of the path's hash as text; e.g. a hash of -42 gives the id "42".
        String id = String.valueOf(Math.abs(book.getAbsolutePath().hashCode())); // the form's upload id
        binder.pause(id);
        // Resume comes right after pause; the test passes only if the resumed upload still sends
        // the finished broadcast.
        binder.resume(id);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> UploadBroadcast.ACTION_FINISHED.equals(i.getAction())));
    }

    /** An upload the server answers with no result (here a feed, no JSON) fails (it was reported done). */
    @Test
    public void uploadAnsweredWithoutAResultFails() throws Exception {
        // Built by hand, bypassing the form, to send straight to a URL of the test's choosing.
        UploadFileInfo file = new UploadFileInfo();
        file.setUpid("feed");
        file.setTitle("Walden");
        file.setLocalPath(book.getAbsolutePath());
        // This path answers with a feed rather than JSON.
        file.setUploadUrl(server.getBaseUrl() + "/opds/catalog");
        // A one-element array lets the anonymous callback record an outcome the test thread can
        // then read.
        String[] outcome = new String[1];
        ((UploadService.UploadBinder) service.onBind(null)).upload(file, new DownloadAdapter() {
            @Override
            public void onCompleted(String id) { outcome[0] = "completed"; }

            @Override
            public void onError(String id, Throwable error) { outcome[0] = "failed"; }
        });
        // Ends as soon as either callback has written an outcome.
        await(() -> outcome[0] != null);
        assertEquals("failed", outcome[0]);
    }

    /** J88: the keyboard's key after the title or the author goes on, the text kept as typed (the key put a line break into it, uploaded so). */
    @Test
    public void titleAndAuthorEndedWithTheKeyboardKeyKeepNoLineBreak() {
        FileUploadFormActivity form = open("Walden");
        for (int id : new int[]{R.id.editFileTitle, R.id.editAutor}) {
            EditText field = form.findViewById(id);
            // Puts the cursor after the text, as if it had just been typed.
            field.setSelection(field.length()); // typed: the cursor after the text
            EditorInfo shown = new EditorInfo();
            // Fills `shown` with the options the field gives the keyboard, including the action
            // for its key.
            field.onCreateInputConnection(shown);
            // The mask keeps only the action part of imeOptions and drops the flag bits.
            GroupTestSupport.pressAction(field, shown.imeOptions & EditorInfo.IME_MASK_ACTION); // the key the keyboard shows
        }
        // Exact comparison: any line break added by the key fails it.
        assertEquals("Walden", ((EditText) form.findViewById(R.id.editFileTitle)).getText().toString());
        assertEquals("Thoreau", ((EditText) form.findViewById(R.id.editAutor)).getText().toString());
    }

    /** J88: the form's back arrow leaves it (it was 0 px high). */
    @Test
    public void backArrowLeavesTheForm() {
        FileUploadFormActivity form = open("Walden");
        GroupTestSupport.tap(form.findViewById(R.id.btnBack));
        // Checked right after the tap, with no looper idle in between.
        assertTrue(form.isFinishing());
    }

    @Test
    public void blankTitleIsRefused() throws Exception {
        // A title made only of spaces.
        FileUploadFormActivity form = open("  ");
        form.findViewById(R.id.btnStartUpload).performClick();
        // The expected text comes from resources, so it matches whatever language the strings are
        // in.
        assertEquals(form.getString(R.string.please_input_book_title), ShadowToast.getTextOfLatestToast());
        // Gives an upload that did start time to reach the server before checking that none did.
        Thread.sleep(200);
        assertFalse(uploaded());
    }
}
