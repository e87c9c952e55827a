package com.elnoren.mobile.course;

import static com.elnoren.mobile.course.CourseListTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.coursescreen.ProjectorSettingsActivity;
import com.elnoren.mobile.projector.DeviceReceiver;
import com.elnoren.mobile.projector.ProjectorManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Job 72, as CourseScreenProjectionTest, with the PC announcing itself on a free UDP port (elnoren.projector.discovery.port)
 * rather than 7001, so that it runs beside other suites.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreenProjectionBackTest {
    private static final byte[] SLIDES = "slide 1, slide 2, slide 3".getBytes(StandardCharsets.UTF_8);
    private final CountDownLatch held = new CountDownLatch(1);
    private HttpServer files;
    private ServerSocket pc;
    private int discoveryPort;

    @Before
    public void setUp() throws Exception {
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            try {
                held.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, SLIDES.length);
            exchange.getResponseBody().write(SLIDES);
            exchange.close();
        });
        files.start();
        pc = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty(ProjectorManager.PORT_PROPERTY, String.valueOf(pc.getLocalPort()));
        try (DatagramSocket free = new DatagramSocket(0)) {
            discoveryPort = free.getLocalPort();
        }
        System.setProperty(DeviceReceiver.PORT_PROPERTY, String.valueOf(discoveryPort));
    }

    @After
    public void tearDown() throws Exception {
        held.countDown();
        pc.close();
        files.stop(0);
        System.clearProperty(ProjectorManager.PORT_PROPERTY);
        System.clearProperty(DeviceReceiver.PORT_PROPERTY);
    }

    /** Back while the file still downloads leaves the projection: the finished download does not go on to the PC. */
    @Test
    public void backWhileTheFileDownloadsSendsNothingToThePc() throws Exception {
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/" + UUID.randomUUID() + ".ppt";
        ActivityController<ProjectorSettingsActivity> controller = openFromCoursePage(url);
        ProjectorSettingsActivity screen = controller.get();
        announcePc("Room 204");
        ListView list = (ListView) screen.findViewById(R.id.lvDevices);
        await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.course_screen_isdownloaddingppt),
                ((TextView) screen.findViewById(R.id.tvStatus)).getText().toString());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        held.countDown();
        pc.setSoTimeout(1500);
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) { // the download's end reaches the main thread
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try {
            pc.accept().close();
            fail("the PC was sent the file of a projection left");
        } catch (SocketTimeoutException expected) {
        }
    }

    private ActivityController<ProjectorSettingsActivity> openFromCoursePage(String url) throws Exception {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl("http://127.0.0.1:" + files.getAddress().getPort() + "/course.html");
        Activity page = Robolectric.buildActivity(WebAppViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification("CLIENT_PROJECTOR_FILE", "{\"url\":\"" + url + "\",\"filetype\":\"ppt\"}");
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(ProjectorSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
    }

    /** What the PC's projection software sends to the discovery port, where the screen listens for PCs. */
    private void announcePc(String name) throws Exception {
        byte[] message = ("{\"ip\":\"127.0.0.1\",\"pcname\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(message, message.length, InetAddress.getByName("127.0.0.1"), discoveryPort));
        }
    }
}
