/*
 * Drives the screen projection features end to end under Robolectric: each test opens the web app
 * viewer on a stub backend's course page, posts a protocol notification through the page's
 * JavaScript bridge, then steps through the activities that notification starts. The projector PC
 * is played inside the test: announce sends the UDP discovery datagram to the port chosen in
 * setUp, and a background thread running projectorPc or classScreenPc accepts on the loopback
 * listener whose port setUp publishes as a system property. That thread shares its results with
 * the test thread only through volatile fields or a CopyOnWriteArrayList. await polls those
 * results while idling the main looper, so UI work posted from background results gets to run.
 */
package com.elnoren.mobile.projector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.projector.classscreenprojector.ClassScreenProjector;
import com.elnoren.mobile.projector.classscreenprojector.ProjectorSettingActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;

import org.apache.commons.io.EndianUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Job 94: a web page's CLIENT_BEGIN_PROJECTOR opens the projector settings, a PC announcing itself on
 * the LAN (UDP) is listed and chosen, and the phone's screen goes to it over TCP until the page's
 * CLIENT_STOP_PROJECTOR; a course page's COURSE_START_PROJECTOR has the PC chosen open its URL. The projector
 * PC is played by a UDP sender and a TCP listener on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenProjectionTest {
    private BackendServer server;
    private ServerSocket pcListener;
    /**
     * Set by the PC thread when it accepts and closed by tearDown on the test thread; volatile so
     * tearDown sees the socket the other thread stored.
     */
    private volatile Socket pcSocket;
    /**
     * UDP port that was free when setUp ran; it is published through DeviceReceiver's property,
     * and announce sends to it.
     */
    private int discoveryPort;
    private ActivityController<ProjectorSettingsActivity> settings;

    // what the projector PC received
    private volatile int[] hello;
    /**
     * The -1 values mean no frame header has been read yet, and width and height stay 0 until the
     * size arrives, which is why the tests wait on frameLength > 0 or height > 0.
     */
    private volatile int width, height, frameIndexLength = -1, frameLength = -1;
    /**
     * Set in projectorPc's finally block, so it turns true when the phone hangs up and also when
     * the PC thread fails.
     */
    private volatile boolean closed;

    @Before
    public void setUp() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        // Cleared both before and after each test, so a tap recorded by an earlier test cannot
        // block the first tap of this one.
        forgetTaps();
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        // Logs in with the uid the stub backend holds for "ann", so the app's requests carry a
        // user the backend knows.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // Port 0 picks a free port, the backlog is 1 and only loopback is bound; the property then
        // points ProjectorManager at this listener instead of a real PC.
        pcListener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty(ProjectorManager.PORT_PROPERTY, String.valueOf(pcListener.getLocalPort()));
        // Binding to port 0 and closing the socket at once yields a UDP port number for the
        // discovery receiver to bind later.
        try (DatagramSocket free = new DatagramSocket(0)) {
            discoveryPort = free.getLocalPort();
        }
        System.setProperty(DeviceReceiver.PORT_PROPERTY, String.valueOf(discoveryPort));
    }

    @After
    public void tearDown() throws Exception {
        // Null in the tests that never open the settings screen, such as the class screen tests,
        // which tear down their own chooser.
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        // Closing the listener makes any accept still waiting in a PC thread throw, so threads of
        // tests that never connected end.
        pcListener.close();
        // Closing the accepted socket ends a PC thread still blocked reading, because its read
        // fails or reaches end of stream.
        if (pcSocket != null) {
            pcSocket.close();
        }
        server.stop();
        System.clearProperty(ProjectorManager.PORT_PROPERTY);
        System.clearProperty(DeviceReceiver.PORT_PROPERTY);
        System.clearProperty("robolectric.bindRealServices");
        forgetTaps();
    }

    /** The double-tap guard keeps its last tap in a static map, on a clock that restarts each test. */
    private static void forgetTaps() throws Exception {
        Field lastTaps = CommonUtils.class.getDeclaredField("lastClickTimes");
        lastTaps.setAccessible(true);
        ((Map<?, ?>) lastTaps.get(null)).clear();
    }

    @Test
    public void pageMirrorsScreenToChosenPc() throws Exception {
        new Thread(this::projectorPc).start();
        WebAppViewerActivity page = openPage();
        call(page, "CLIENT_BEGIN_PROJECTOR", "{}");
        // CLIENT_BEGIN_PROJECTOR started the settings screen from the page; it is built from that
        // same intent, so whatever extras the page put in are kept.
        settings = Robolectric.buildActivity(ProjectorSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ProjectorConnectActivity connect = choosePc("Room 101");
        assertEquals("请输入“Room 101”的密码", ((TextView) connect.findViewById(R.id.tvInputHint)).getText().toString());
        assertTrue(((EditText) connect.findViewById(R.id.etPassword)).getTransformationMethod() instanceof PasswordTransformationMethod);
        enterPassword(connect);

        // The foreground task the capture looks up is the page.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = page.getComponentName();
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));

        // frameLength is stored only after the header and the whole first frame have been read, so
        // this waits for one complete frame.
        await(() -> frameLength > 0);
        // hello holds the two handshake ints in the order the phone sent them.
        assertEquals(6, hello[0]);
        assertEquals(257, hello[1]);
        assertEquals(page.getResources().getDisplayMetrics().widthPixels, width);
        assertEquals(page.getResources().getDisplayMetrics().heightPixels, height);
        // An index length of 0 means the first frame carried only pixel data.
        assertEquals(0, frameIndexLength);
        View decor = page.getWindow().getDecorView();
        // Four bytes per pixel of the page's decor view; for example, a 320 by 470 decor gives 320
        // * 470 * 4 = 601600 bytes.
        assertEquals(decor.getWidth() * decor.getHeight() * 4, frameLength);
        // The address comes from the "ip" field of the announce datagram.
        assertEquals("127.0.0.1", ProjectorManager.getInstance().getDevice().getIp());

        call(page, "CLIENT_STOP_PROJECTOR", "{}");
        // closed turns true once the phone closes its end and the PC's drain loop sees end of
        // stream.
        await(() -> closed);
        assertNull(ProjectorManager.getInstance().getDevice());
        assertEquals("已停止投影", ShadowToast.getTextOfLatestToast());
    }

    /** A PC that can't be reached: "连接失败" ends the session, so the PC can be chosen again once it listens. */
    @Test
    public void failedConnectLetsPcBeChosenAgain() throws Exception {
        // Binding a listener and closing it leaves a loopback port with nothing listening on it,
        // so the phone's connect is refused.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty(ProjectorManager.PORT_PROPERTY, String.valueOf(gone.getLocalPort()));
        gone.close();
        WebAppViewerActivity page = openPage();
        call(page, "CLIENT_BEGIN_PROJECTOR", "{}");
        settings = Robolectric.buildActivity(ProjectorSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        enterPassword(choosePc("Room 101"));
        await(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ProjectorManager.getInstance().getDevice());

        // Points the projector back at the live listener before the PC thread starts, so the
        // second attempt reaches a listening PC.
        System.setProperty(ProjectorManager.PORT_PROPERTY, String.valueOf(pcListener.getLocalPort()));
        new Thread(this::projectorPc).start();
        // Choosing the same PC again succeeds only if the failed attempt ended its session.
        enterPassword(choosePc("Room 101"));
        await(() -> hello != null && height > 0);
        assertEquals("Room 101", ProjectorManager.getInstance().getDevice().getPcname());
        call(page, "CLIENT_STOP_PROJECTOR", "{}");
        await(() -> closed);
    }

    /** J94: a PC that takes the connection but never answers the handshake: stopping hangs up at once (it waited on the unanswered read). */
    @Test
    public void stopHangsUpOnAPcThatNeverAnswers() throws Exception {
        // This PC reads the two handshake ints but never echoes them, so the phone stays blocked
        // on its handshake read until it is stopped.
        new Thread(() -> {
            try (Socket socket = pcSocket = pcListener.accept()) {
                InputStream in = socket.getInputStream();
                hello = new int[]{EndianUtils.readSwappedInteger(in), EndianUtils.readSwappedInteger(in)};
                // The 5 s timeout bounds the wait: if the phone does not close in time, read
                // throws, closed stays false and await fails.
                socket.setSoTimeout(5000);
                // read returns -1 only once the phone has closed its side of the connection.
                closed = in.read() < 0;
            } catch (Exception e) {
                // the phone did not hang up in time
            }
        }).start();
        WebAppViewerActivity page = openPage();
        call(page, "CLIENT_BEGIN_PROJECTOR", "{}");
        settings = Robolectric.buildActivity(ProjectorSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        enterPassword(choosePc("Room 101"));
        await(() -> hello != null);
        call(page, "CLIENT_STOP_PROJECTOR", "{}");
        await(() -> closed);
    }

    /** J94: the PC the phone mirrors to is marked in the settings' list (its mark was 0 px high). */
    @Test
    public void connectedPcIsMarked() throws Exception {
        new Thread(this::projectorPc).start();
        WebAppViewerActivity page = openPage();
        call(page, "CLIENT_BEGIN_PROJECTOR", "{}");
        settings = Robolectric.buildActivity(ProjectorSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        enterPassword(choosePc("Room 101"));
        await(() -> hello != null && height > 0);
        ListView devices = settings.get().findViewById(R.id.lvDevices);
        // Row 0 is built fresh from the adapter and measured at an exact 320 px width with
        // unconstrained height, so the mark's measured height shows whether it takes any space.
        View row = devices.getAdapter().getView(0, null, devices);
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(row.findViewById(R.id.ivSelected).getMeasuredHeight() > 0);
        call(page, "CLIENT_STOP_PROJECTOR", "{}");
        await(() -> closed);
    }

    /** J94: the projector settings' title stands above the list of PCs, not under it. */
    @Test
    public void titleStandsAboveThePcList() throws Exception {
        WebAppViewerActivity page = openPage();
        call(page, "CLIENT_BEGIN_PROJECTOR", "{}");
        // visible() attaches the window and lays it out, so getLocationInWindow returns real
        // positions instead of zeros.
        settings = Robolectric.buildActivity(ProjectorSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible();
        int[] title = new int[2];
        int[] list = new int[2];
        settings.get().findViewById(R.id.tvTitle).getLocationInWindow(title);
        settings.get().findViewById(R.id.lvDevices).getLocationInWindow(list);
        // Index 1 is the y coordinate, so the title's top must lie above the list's top.
        assertTrue(title[1] < list[1]);
    }

    /** J94: the projector settings' list of PCs reaches the screen's foot over its hint (it stood in a 200 dp strip, blank under it). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void pcListReachesTheScreensFoot() throws Exception {
        WebAppViewerActivity page = openPage();
        call(page, "CLIENT_BEGIN_PROJECTOR", "{}");
        settings = Robolectric.buildActivity(ProjectorSettingsActivity.class, shadowOf(page).getNextStartedActivity()).setup().visible();
        // Idling runs any layout passes posted after the window became visible.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View list = settings.get().findViewById(R.id.lvDevices), hint = settings.get().findViewById(R.id.tvHint);
        View screen = settings.get().findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // The list's bottom plus the hint's height must equal the content's bottom; for example,
        // content at y 0 with height 600, list at y 100 with height 460 and a 40 px hint give 600
        // = 100 + 460 + 40.
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + hint.getHeight());
    }

    /** COURSE_START_PROJECTOR opens the page's URL on the class screen PC chosen; COURSE_STOP_PROJECTOR ends it. */
    @Test
    public void coursePageOpensUrlOnClassScreen() throws Exception {
        // The PC thread appends and the test thread reads, so a copy-on-write list keeps both
        // views consistent without locking.
        List<String> commands = new CopyOnWriteArrayList<>();
        new Thread(() -> classScreenPc(commands)).start();
        WebAppViewerActivity page = openPage();
        String open = "{\"cmd\":\"openurl\",\"url\":\"http://127.0.0.1/lesson/1\"}";
        call(page, "COURSE_START_PROJECTOR", open);
        ActivityController<ProjectorSettingActivity> chooser =
                Robolectric.buildActivity(ProjectorSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // The chooser's list is the first child of its content view rather than a view found by
        // id.
        ListView devices = (ListView) ((ViewGroup) chooser.get().findViewById(android.R.id.content)).getChildAt(0);
        announce("Room 101");
        await(() -> devices.getAdapter().getCount() == 1);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        await(() -> commands.size() == 1);
        // classScreenPc records the code, a space and the JSON, so this checks that the phone sent
        // code 32 followed by the page's JSON unchanged.
        assertEquals("32 " + open, commands.get(0));
        assertTrue(chooser.get().isFinishing());
        chooser.pause().stop().destroy();

        String stop = "{\"cmd\":\"stop\"}";
        call(page, "COURSE_STOP_PROJECTOR", stop);
        await(() -> commands.size() == 2);
        assertEquals("32 " + stop, commands.get(1));
        // After the stop command has been sent, the class screen projector no longer holds a
        // device.
        assertNull(ClassScreenProjector.getInstance().getDevice());
    }

    /** J94: a PC tapped twice on the class screen chooser: the class screen opens the page once. */
    @Test
    public void pcTappedTwiceOpensTheUrlOnce() throws Exception {
        List<String> commands = new CopyOnWriteArrayList<>();
        new Thread(() -> classScreenPc(commands)).start();
        WebAppViewerActivity page = openPage();
        String open = "{\"cmd\":\"openurl\",\"url\":\"http://127.0.0.1/lesson/2\"}";
        call(page, "COURSE_START_PROJECTOR", open);
        ActivityController<ProjectorSettingActivity> chooser =
                Robolectric.buildActivity(ProjectorSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ListView devices = (ListView) ((ViewGroup) chooser.get().findViewById(android.R.id.content)).getChildAt(0);
        announce("Room 102");
        await(() -> devices.getAdapter().getCount() == 1);
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // The second tap follows the first with no advance of the clock.
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        await(() -> commands.size() == 1);
        // The pause and idle give any second command time to arrive before the test checks that
        // exactly one was received.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("32 " + open), commands);
        chooser.pause().stop().destroy();
        call(page, "COURSE_STOP_PROJECTOR", "{\"cmd\":\"stop\"}");
        await(() -> commands.size() == 2);
    }

    /** The web app viewer with a course page, as AppLauncher opens it. */
    private WebAppViewerActivity openPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(server.getBaseUrl() + "/webapp/course.html");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class);
        // The viewer reads its parameters from the "webViewerParams" extra.
        intent.putExtra("webViewerParams", params);
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class, intent).setup().get();
        // Idling lets the fragment and its WebView be created before call looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static void call(WebAppViewerActivity page, String protocol, String json) {
        // The WebView is the first child of the wv_ccs container.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(web).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification(protocol, json);
        // Idling runs the notification's handler, including any activity start, before the caller
        // reads getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PC announces itself and is tapped in the settings' list: the password screen. */
    private ProjectorConnectActivity choosePc(String pcName) throws Exception {
        ListView devices = settings.get().findViewById(R.id.lvDevices);
        announce(pcName);
        // Waits for the discovery receiver, on its own thread, to add the announced PC as the
        // list's only row.
        await(() -> devices.getAdapter().getCount() == 1);
        ShadowSystemClock.advanceBy(Duration.ofMillis(600)); // past the double-tap guard
        devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
        // The tap starts the password screen, which is built from that intent.
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        return Robolectric.buildActivity(ProjectorConnectActivity.class, intent).setup().get();
    }

    /** What the PC's projection software sends to the LAN to be found. */
    private void announce(String pcName) throws Exception {
        // The ip is loopback, so the phone connects to the test's own listener once this PC is
        // chosen.
        byte[] message = ("{\"ip\":\"127.0.0.1\",\"pcname\":\"" + pcName + "\"}").getBytes("UTF-8");
        try (DatagramSocket pc = new DatagramSocket()) {
            pc.send(new DatagramPacket(message, message.length, InetAddress.getByName("127.0.0.1"), discoveryPort));
        }
    }

    private static void enterPassword(ProjectorConnectActivity connect) {
        ((EditText) connect.findViewById(R.id.etPassword)).setText("1234");
        // Idling after the click runs the connect handler and anything it posts to the main
        // thread.
        connect.findViewById(R.id.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PC's side of ScreenSocketClient: handshake echoed, screen size, frames drained until the phone closes. */
    private void projectorPc() {
        // Storing the accepted socket in pcSocket inside the resource clause lets tearDown close
        // it from the test thread.
        try (Socket socket = pcSocket = pcListener.accept()) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            // EndianUtils reads and writes little-endian ints; the phone's two handshake ints are
            // echoed back in the same order.
            int version = EndianUtils.readSwappedInteger(in);
            int magic = EndianUtils.readSwappedInteger(in);
            EndianUtils.writeSwappedInteger(out, version);
            EndianUtils.writeSwappedInteger(out, magic);
            hello = new int[]{version, magic};
            // After the handshake the phone sends width and height, then each frame header: index
            // length, data length and one status byte.
            width = EndianUtils.readSwappedInteger(in);
            height = EndianUtils.readSwappedInteger(in);
            int indexLength = EndianUtils.readSwappedInteger(in);
            int length = EndianUtils.readSwappedInteger(in);
            in.read(); // compress status
            // readFully consumes exactly the index and data bytes, and the fields are set only
            // afterwards, so the test never sees a header without its whole frame.
            new DataInputStream(in).readFully(new byte[indexLength + length]);
            frameIndexLength = indexLength;
            frameLength = length;
            byte[] rest = new byte[65536];
            // Drains until read returns -1, which happens when the phone closes the connection.
            while (in.read(rest) >= 0) {
                // further frames
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so a failed connection also ends the test's wait instead of leaving it
            // to time out.
            closed = true;
        }
    }

    /** The class screen PC's side of SocketClient.sendJsonCommand: code, result, the JSON text; answered with two ints. */
    private void classScreenPc(List<String> commands) {
        try (Socket socket = pcSocket = pcListener.accept()) {
            InputStream in = socket.getInputStream();
            while (true) {
                // Each command starts with two little-endian ints, the code and a second value
                // that is skipped, followed by the JSON text.
                int code = EndianUtils.readSwappedInteger(in);
                EndianUtils.readSwappedInteger(in);
                StringBuilder json = new StringBuilder(code + " ");
                // Reads one byte at a time until the counts of '{' and '}' match; for
                // {"cmd":"stop"} that happens at its single closing brace, and nested objects keep
                // the loop going until the outer brace.
                do {
                    json.append((char) in.read());
                } while (json.chars().filter(c -> c == '{').count() != json.chars().filter(c -> c == '}').count());
                commands.add(json.toString());
                // Answers every command with the ints 32 and 1; the loop ends only when reading
                // from the closed socket throws.
                EndianUtils.writeSwappedInteger(socket.getOutputStream(), 32);
                EndianUtils.writeSwappedInteger(socket.getOutputStream(), 1);
            }
        } catch (Exception e) {
            // the phone hung up
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            // Each round sleeps 25 ms and then idles the main looper, so results posted from
            // background threads reach the UI before the next check.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop turns a timeout into an assertion failure.
        assertTrue(done.getAsBoolean());
    }
}
