/*
 * Tests the flow in which a web course page asks for a file to be shown on a PC, under
 * Robolectric. The page's JavaScript bridge starts ProjectorSettingsActivity, a UDP announcement
 * puts a PC into its device list, and a tap on that row downloads the file from a local HttpServer
 * and sends it over TCP to a loopback ServerSocket read by a background task. setUp starts both
 * servers and publishes the socket's port under ProjectorManager.PORT_PROPERTY before any screen
 * opens; tearDown undoes all of it. Other tests hold the download open to check that stopping or
 * going back drops the download task, and two layout tests measure where the title and the device
 * list sit in the window.
 */
package com.elnoren.mobile.course;

import static com.elnoren.mobile.course.CourseListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadConfig;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.fanya.coursescreen.ProjectorSettingsActivity;
import com.elnoren.mobile.projector.Device;
import com.elnoren.mobile.projector.ProjectorManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.util.HashUtils;
import com.android.common.utils.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.EndianUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Job 72: a course page asks (CLIENT_PROJECTOR_FILE) to show a file on the classroom PC; the PC announcing itself
 * on the network is chosen, the phone downloads the file and sends it to the PC.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreenProjectionTest {
    /**
     * Body served for every course file here; the PC task's result and the expected string are
     * both built from its 25 bytes.
     */
    private static final byte[] SLIDES = "slide 1, slide 2, slide 3".getBytes(StandardCharsets.UTF_8);
    /**
     * Bound to an ephemeral loopback port; serves /lesson.ppt, and /held.ppt once heldFile
     * registers it.
     */
    private HttpServer files;
    /**
     * Takes the PC's side of the file command; the phone's one connection is accepted by the task
     * in pcThread.
     */
    private ServerSocket pc;
    /**
     * One background thread, so the blocking accept and reads run while the test thread drives the
     * UI.
     */
    private ExecutorService pcThread = Executors.newSingleThreadExecutor();
    /**
     * Set by openFromCoursePage and destroyed in tearDown, unless a test has already destroyed it
     * and set it to null.
     */
    private ActivityController<ProjectorSettingsActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, and a backlog of 0 asks for the system default, so
        // parallel runs do not collide.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/lesson.ppt", exchange -> {
            // The exact content length is sent, so the download gets exactly SLIDES.length bytes.
            exchange.sendResponseHeaders(200, SLIDES.length);
            exchange.getResponseBody().write(SLIDES);
            exchange.close();
        });
        files.start();
        pc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Must be set before openFromCoursePage, because the screen connects to this port when a
        // PC is tapped.
        System.setProperty(ProjectorManager.PORT_PROPERTY, String.valueOf(pc.getLocalPort()));
    }

    @After
    public void tearDown() throws Exception {
        // Null when the test itself already took the screen to destroy, so it is not destroyed
        // twice.
        if (controller != null) {
            controller.destroy();
        }
        // Closing the socket first makes a still-blocked accept throw; shutdownNow's interrupt
        // alone does not unblock ServerSocket.accept.
        pc.close();
        pcThread.shutdownNow();
        files.stop(0);
        // Cleared so no later test class picks up this test's port.
        System.clearProperty(ProjectorManager.PORT_PROPERTY);
    }

    @Test
    public void sendsTheCourseFileToTheChosenPc() throws Exception {
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/lesson.ppt";
        ProjectorSettingsActivity screen = openFromCoursePage(url);
        // The PC: reads the file command as the phone writes it (little-endian ints), asks for the file, says 3 pages.
        Future<String> received = pcThread.submit(() -> {
            // try-with-resources closes the phone's socket once the reply is written or a read
            // fails.
            try (Socket phone = pc.accept()) {
                InputStream in = phone.getInputStream();
                OutputStream out = phone.getOutputStream();
                // Reads the command header as two little-endian ints and 32 ASCII bytes; the test
                // expects these to read 18, 257 and the hash of the downloaded file's path.
                String command = EndianUtils.readSwappedInteger(in) + " " + EndianUtils.readSwappedInteger(in) + " "
                        + new String(IOUtils.readFully(in, 32), StandardCharsets.US_ASCII);
                // The next int is the file length; the int after it is read only to keep the
                // stream in step.
                int size = EndianUtils.readSwappedInteger(in);
                EndianUtils.readSwappedInteger(in);
                // The file body is read only after these two ints are written, so this order has
                // to match the phone's.
                EndianUtils.writeSwappedInteger(out, 0);
                EndianUtils.writeSwappedInteger(out, 257);
                // readFully throws if fewer than size bytes arrive, and that failure surfaces
                // through received.get.
                String file = new String(IOUtils.readFully(in, size), StandardCharsets.UTF_8);
                EndianUtils.writeSwappedInteger(out, 0);
                EndianUtils.writeSwappedInteger(out, 257);
                EndianUtils.writeSwappedInteger(out, 3);
                // Joined as command, size and body, for example "18 257 <hash> 25 slide 1, slide
                // 2, slide 3".
                return command + " " + size + " " + file;
            }
        });
        // The PC task is queued first; the announcement only makes the screen list the PC.
        announcePc("Room 204");
        ListView list = (ListView) screen.findViewById(R.id.lvDevices);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Room 204", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDevice)).getText().toString());

        // A tap on the only row starts the download and then the send; the screen finishes once it
        // is done.
        shadowOf(list).performItemClick(0);
        await(screen::isFinishing);
        // The download lands at DOWNLOAD_DIR/<hash of url>.ppt, and the command carries the hash
        // of that full path, not of the url.
        String path = DownloadConfig.DOWNLOAD_DIR + File.separator + HashUtils.hash(url) + ".ppt";
        // The 5 second bound turns a phone that never connects into a failure instead of a hang.
        assertEquals("18 257 " + HashUtils.hash(path) + " " + SLIDES.length + " slide 1, slide 2, slide 3",
                received.get(5, TimeUnit.SECONDS));
        assertEquals(screen.getString(R.string.course_screen_connectedwebserver),
                ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen PC comes back as the "device" extra of the OK result, with the announced
        // address.
        Device chosen = shadowOf(screen).getResultIntent().getParcelableExtra("device");
        assertEquals("127.0.0.1", chosen.getIp());
    }

    /** 停止 while the file still downloads drops the download, so nothing goes on to the PC. */
    @Test
    public void stoppingWhileTheFileDownloadsDropsTheDownload() throws Exception {
        // Keeps the held.ppt handler waiting, so the download is still running when the screen is
        // stopped.
        CountDownLatch held = new CountDownLatch(1);
        String url = heldFile(held);
        ProjectorSettingsActivity screen = openFromCoursePage(url);
        assertFalse(screen.findViewById(R.id.tvStop).isShown()); // the stop belongs to the connecting view
        ListView list = choosePcWhileTheFileDownloads(screen);
        assertFalse(list.isShown()); // no other device can be picked while connecting

        screen.findViewById(R.id.tvStop).performClick();
        assertTrue(screen.isFinishing());
        // Download tasks are looked up by the hash of their url; none left means the download was
        // dropped.
        assertNull(DownloadManager.getInstance(screen).getTaskById(HashUtils.hash(url)));
        // Lets the handler answer so the server thread is not held for the full 5 seconds.
        held.countDown();
    }

    /** Back while the file still downloads leaves the projection and drops the download, so nothing goes on to the PC. */
    @Test
    public void backWhileTheFileDownloadsDropsTheDownload() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        String url = heldFile(held);
        ProjectorSettingsActivity screen = openFromCoursePage(url);
        choosePcWhileTheFileDownloads(screen);

        // Back, then the rest of the lifecycle up to destroy, so cleanup tied to destroy has run
        // before the check.
        screen.onBackPressed();
        controller.pause().stop().destroy();
        // Already destroyed, so tearDown must not destroy it again.
        controller = null;
        assertNull(DownloadManager.getInstance(screen).getTaskById(HashUtils.hash(url)));
        held.countDown();
    }

    /** J94: the course projector settings' title stands above the list of PCs, not under it. */
    @Test
    public void titleStandsAboveThePcList() throws Exception {
        ProjectorSettingsActivity screen = openFromCoursePage("http://127.0.0.1:" + files.getAddress().getPort() + "/lesson.ppt");
        // visible() attaches and lays out the window, so getLocationInWindow gives real positions.
        controller.visible();
        int[] title = new int[2];
        int[] list = new int[2];
        screen.findViewById(R.id.tvTitle).getLocationInWindow(title);
        screen.findViewById(R.id.lvDevices).getLocationInWindow(list);
        // Index 1 holds the y coordinate; the title's top must be above the list's top.
        assertTrue(title[1] < list[1]);
    }

    /** J94: the course projector settings' list of PCs reaches the screen's foot over its hint (it stood in a 200 dp strip, blank under it). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void pcListReachesTheScreensFoot() throws Exception {
        ProjectorSettingsActivity screen = openFromCoursePage("http://127.0.0.1:" + files.getAddress().getPort() + "/lesson.ppt");
        controller.visible();
        announcePc("Room 204");
        ListView list = (ListView) screen.findViewById(R.id.lvDevices);
        await(() -> list.getAdapter().getCount() == 1);
        // Runs layout passes the list's new row posted, so heights are final.
        shadowOf(Looper.getMainLooper()).idle();
        View content = screen.findViewById(android.R.id.content);
        int[] at = new int[2], top = new int[2];
        list.getLocationInWindow(at);
        content.getLocationInWindow(top);
        // List bottom plus the hint's height must equal the content's bottom; with content at y 24
        // and 616 high, list top, list height and hint height add up to 640.
        assertEquals(top[1] + content.getHeight(), at[1] + list.getHeight() + screen.findViewById(R.id.tvHint).getHeight());
    }

    /** The address of a course file whose download waits until held is let go. */
    private String heldFile(CountDownLatch held) {
        // Waits for the latch for at most 5 seconds; after a timeout or interrupt it still answers
        // with the full file.
        files.createContext("/held.ppt", exchange -> {
            try {
                held.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, SLIDES.length);
            exchange.getResponseBody().write(SLIDES);
            exchange.close();
        });
        return "http://127.0.0.1:" + files.getAddress().getPort() + "/held.ppt";
    }

    /** Picks the PC that announced itself; the screen says the file is downloading. */
    private ListView choosePcWhileTheFileDownloads(ProjectorSettingsActivity screen) throws Exception {
        announcePc("Room 204");
        ListView list = (ListView) screen.findViewById(R.id.lvDevices);
        await(() -> list.getAdapter().getCount() == 1);
        // Picking the PC starts the download, which the held handler keeps open.
        shadowOf(list).performItemClick(0);
        // Runs posted UI work so the status text shows the downloading message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.course_screen_isdownloaddingppt),
                ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());
        return list;
    }

    private ProjectorSettingsActivity openFromCoursePage(String url) throws Exception {
        WebViewerParams params = new WebViewerParams();
        // Viewer settings for the course page; its bridge then handles CLIENT_PROJECTOR_FILE.
        params.setUseClientTool(1);
        params.setUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/course.html");
        Activity page = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        // The WebView sits as the first child of wv_ccs.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification("CLIENT_PROJECTOR_FILE", "{\"url\":\"" + url + "\",\"filetype\":\"ppt\"}");
        // The bridge posts the start of the settings screen to the main looper; idling delivers
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().endsWith("coursescreen.ProjectorSettingsActivity"));
        // setup() runs create, start and resume on the started intent.
        controller = Robolectric.buildActivity(ProjectorSettingsActivity.class, intent).setup();
        // The device list drops taps within 500 ms of the last one, kept in a static map on a clock that restarts each test.
        Field lastTaps = CommonUtils.class.getDeclaredField("lastClickTimes");
        lastTaps.setAccessible(true);
        ((Map<?, ?>) lastTaps.get(null)).clear();
        return controller.get();
    }

    /** What the PC's projection software sends to UDP port 7001, where the screen listens for PCs. */
    private static void announcePc(String name) throws Exception {
        // The announcement is JSON with the PC's address and name; the name is what the row shows.
        byte[] message = ("{\"ip\":\"127.0.0.1\",\"pcname\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
        // try-with-resources closes the sending socket after one packet.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(message, message.length, InetAddress.getByName("127.0.0.1"), 7001));
        }
    }
}
