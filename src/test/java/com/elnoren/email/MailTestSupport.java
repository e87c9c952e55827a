package com.elnoren.email;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.elnoren.email.bean.ServerInfo;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.utils.HostUtils;
import com.elnoren.email.utils.SessionHolder;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** GreenMail on loopback with free ports, the app pointed at it, and a user logged in to the app. */
final class MailTestSupport {
    static final String ADDRESS = "ann@example.com";
    static final String PASSWORD = "secret";
    static final String APP_UID = "1001";

    private MailTestSupport() {
    }

    static GreenMail startServer() {
        ServerSetup[] setups = {new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)};
        for (ServerSetup setup : setups) {
            setup.setServerStartupTimeout(60_000); // a loaded machine starts it slowly: the 2 s default ran out
        }
        GreenMail mail = new GreenMail(setups);
        mail.start();
        mail.setUser(ADDRESS, ADDRESS, PASSWORD);
        System.setProperty(HostUtils.LOCAL_SERVER_PROPERTY,
                "127.0.0.1:" + mail.getSmtp().getPort() + ":" + mail.getImap().getPort());
        Context context = RuntimeEnvironment.getApplication();
        // a phone with its SD card in: the mail database lives there (SdCardDatabaseContext)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfo user = new UserInfo();
        user.setId(APP_UID);
        ReflectionHelpers.setStaticField(LoginSession.class, "instance", null); // the session of this test's app, not an earlier one's
        LoginSession.getInstance(context).login(user, null);
        // a fresh start of the app: no mail session, no server settings held in memory
        AppConfig.mailSession = null;
        AppConfig.smtpInfo = new ServerInfo();
        AppConfig.imapInfo = new ServerInfo();
        SessionHolder.getInstance().clearSession();
        return mail;
    }

    static void stopServer(GreenMail mail) throws InterruptedException {
        // the app's background mail work (thread pools, async tasks) finishes inside the test that started it
        await(() -> Thread.getAllStackTraces().entrySet().stream()
                .allMatch(t -> t.getKey() == Thread.currentThread() || outsideMailCode(t.getValue()))
                && shadowOf(Looper.getMainLooper()).isIdle());
        mail.stop();
        System.clearProperty(HostUtils.LOCAL_SERVER_PROPERTY);
    }

    private static boolean outsideMailCode(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.elnoren.email.")) {
                return false; // the app's mail code still at work
            }
        }
        return true;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60_000; // mail server round trips on a slow machine
        boolean met;
        while (!(met = done.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(met); // as last seen: asked again, a quiet that has just ended would fail
    }

    /**
     * Lets the mail screens' background work queued so far end (a page's loading, then its marking read): the test
     * mail server (GreenMail) drops a connection that fetches by UID while another connection sets flags.
     */
    static void settle() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            for (Executor queue : new Executor[]{AsyncTask.SERIAL_EXECUTOR, ThreadUtils::executeSingle}) {
                CountDownLatch done = new CountDownLatch(1);
                queue.execute(done::countDown);
                assertTrue(done.await(60, TimeUnit.SECONDS));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
