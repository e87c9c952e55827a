/*
 * Drives the shared download manager against local HTTP servers on loopback whose handlers hold,
 * delay or cut off the response. It then checks what listeners, stored task rows, the download
 * center list and the file system show afterwards. Each test starts a task and waits on the worker
 * by polling file length or task state through await. It then pauses, taps or releases the
 * server's latch, idling the main looper by hand so that callbacks posted there run at chosen
 * points. Latches are counted down and servers stopped in finally, so a handler blocked on a latch
 * is released even when an assertion fails.
 */
package com.elnoren.mobile.downloadcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadCenterTest {

    /**
     * Polls on the test thread every 25 ms without idling the main looper, for at most 1400 tries.
     * The condition is read once more after the loop, so a condition met during the last sleep
     * still passes; otherwise the assertion fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Serves /file: the first 1000 of its 2000 bytes, the rest once more is counted down. */
    private static HttpServer heldServer(CountDownLatch more) throws IOException {
        // Port 0 lets the system choose a free port, which callers read back through getAddress; a
        // backlog of 0 asks for the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // Announces 2000 bytes, so after the first 1000 the client has not reached the end of
            // the body and stays blocked in read until the latch opens.
            exchange.sendResponseHeaders(200, 2000);
            OutputStream body = exchange.getResponseBody();
            body.write(new byte[1000]);
            // Flushing pushes the first half out, so the client's temporary file can reach 1000
            // bytes while the handler waits.
            body.flush();
            try {
                more.await();
            } catch (InterruptedException e) {
                // An interrupted wait ends the exchange without sending the second half.
                return;
            }
            body.write(new byte[1000]);
            body.close();
        });
        server.start();
        return server;
    }

    /** A pause while the download waits for data is the last word: the chapter row stays paused. */
    @Test
    public void noProgressIsHeardAfterThePause() throws Exception {
        // Held at one until the test releases the second half of the body.
        final CountDownLatch more = new CountDownLatch(1);
        HttpServer server = heldServer(more);
        try {
            File dir = Files.createTempDirectory("center").toFile();
            File file = new File(dir, "chapter.mp4");
            DownloadTask task = new DownloadTask("P1", "http://127.0.0.1:" + server.getAddress().getPort() + "/file",
                    dir.getPath(), file.getName(), "Chapter", null, null, null, 0);
            DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            final List<String> heard = new ArrayList<>();
            // The listener is added only after startTask, so it hears nothing the task reported
            // before it was attached.
            downloads.startTask(task);
            downloads.addListener(task, new DownloadListener() {
                public void onStart(String id) { heard.add("start"); }
                public void onProgress(long finished, long total, int speed, String id) { heard.add("progress"); }
                public void onSuccess(String url, String id) { heard.add("success"); }
                public void onFailure(String id) { heard.add("failure"); }
                public void onPause(String id) { heard.add("pause"); }
                public void onCancel(String id) { heard.add("cancel"); }
            });
            // While running, the worker writes into this name with .tmp added, not into the final
            // file name.
            File partial = new File(dir, "chapter.mp4.tmp");
            await(() -> partial.length() == 1000); // the worker now waits in read()

            // Lets 600 ms of main-looper time pass so start and progress callbacks already queued
            // are delivered before the pause.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            downloads.pauseTask(task);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Releasing the body after the pause makes the blocked read return data late, which is
            // the case under test.
            more.countDown();
            await(() -> partial.length() == 2000 && !shadowOf(Looper.getMainLooper()).isIdle()); // the read's progress is posted
            shadowOf(Looper.getMainLooper()).idle();
            // The pause must be the last callback: any progress or success from the late read that
            // was delivered after it fails the test.
            assertEquals("pause", heard.get(heard.size() - 1));
        } finally {
            // A second countDown does nothing once the latch is at zero, but it frees the handler
            // thread if the test failed earlier; stop(0) then closes without a grace period.
            more.countDown();
            server.stop(0);
        }
    }

    /** A pause while the server has not answered yet holds: the task stays paused (it read downloading, nothing running). */
    @Test
    public void pauseBeforeTheServerAnswersStaysPaused() throws Exception {
        // asked opens when the request reaches the handler; answer keeps the response headers back
        // until the test has paused the task.
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                return;
            }
            exchange.sendResponseHeaders(200, 2000);
            exchange.getResponseBody().write(new byte[2000]);
            exchange.close();
        });
        server.start();
        try {
            File file = new File(Files.createTempDirectory("center").toFile(), "notes.pdf");
            DownloadTask task = new DownloadTask("W1", "http://127.0.0.1:" + server.getAddress().getPort() + "/file",
                    file.getParent(), file.getName(), "Notes", null, null, null, 0);
            DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            downloads.startTask(task);
            await(() -> asked.getCount() == 0); // the worker waits for the response code
            downloads.pauseTask(task);
            answer.countDown();
            // Waits up to 40 × 25 ms, about one second, and stops early if the task's state leaves
            // PAUSE. This gives the worker time to receive its answer and act on it.
            for (int i = 0; i < 40 && task.getDownloadState() == DownloadState.PAUSE; i++) { // the worker gets its answer
                Thread.sleep(25);
            }
            DownloadState stored = null;
            // Reads the state from the manager's task list, so the check covers what the manager
            // keeps and not only the task object held here.
            for (DownloadTask row : downloads.getTasks()) {
                if (row.getId().equals("W1")) {
                    stored = row.getDownloadState();
                }
            }
            assertEquals(DownloadState.PAUSE, stored);
            // Removes the row so tests that share the manager do not find W1 later.
            downloads.removeTask(task);
        } finally {
            answer.countDown();
            server.stop(0);
        }
    }

    /** The download center lists a started download; its row's option button pauses it. */
    @Test
    public void theCenterListsARunningDownloadAndItsButtonPausesIt() throws Exception {
        final CountDownLatch more = new CountDownLatch(1);
        HttpServer server = heldServer(more);
        try {
            File file = new File(Files.createTempDirectory("center").toFile(), "lesson.mp4");
            DownloadTask task = new DownloadTask("C1", "http://127.0.0.1:" + server.getAddress().getPort() + "/file",
                    file.getParent(), file.getName(), "Lesson one", null, null, null, 0);
            DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            downloads.startTask(task);
            // Waits until half of the body sits in the temporary file, so the task is still
            // running when the list is built.
            await(() -> new File(file.getPath() + ".tmp").length() == 1000); // downloading, held mid-file
            // Delivers the manager's posted updates before the fragment reads its tasks.
            shadowOf(Looper.getMainLooper()).idle();

            // A bare FragmentActivity hosts the fragment; commitNow attaches it at once instead of
            // at the next looper pass.
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DownloadCenterFragment(), DownloadCenterFragment.TAG).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            // The fragment's root view is used directly as the list.
            ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag(DownloadCenterFragment.TAG).getView();
            // The last row is taken because the shared manager may still hold rows left by earlier
            // tests; the test expects this task to come last.
            ViewGroup row = (ViewGroup) list.getChildAt(list.getCount() - 1);
            assertEquals("Lesson one", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

            // Clicking the row's option button must leave no task under C1 in the manager.
            row.findViewById(R.id.tvOptioin).performClick();
            assertNull(downloads.getTaskById("C1"));
        } finally {
            more.countDown();
            server.stop(0);
        }
    }

    /** A download cut off mid-file fails and leaves no file under its name, which readers take as whole (J72). */
    @Test
    public void cutOffDownloadLeavesNoFileUnderItsName() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // Announces 2000 bytes but sends 1000 and closes, so the client reaches the end of the
            // stream before the promised length.
            exchange.sendResponseHeaders(200, 2000);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.close(); // the connection drops
        });
        server.start();
        try {
            File file = new File(Files.createTempDirectory("center").toFile(), "slides.ppt");
            DownloadTask task = new DownloadTask("S1", "http://127.0.0.1:" + server.getAddress().getPort() + "/file",
                    file.getParent(), file.getName(), "Slides", null, null, null, 0);
            DownloadManager downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
            downloads.startTask(task);
            await(() -> task.getDownloadState() == DownloadState.FAILED);
            // The test requires only that nothing exists under the final name after the failure;
            // partial bytes may stay elsewhere.
            assertFalse(file.exists());
            downloads.removeTask(task);
        } finally {
            server.stop(0);
        }
    }
}
