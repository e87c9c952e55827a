/*
 * Drives sign-in against a stub back end in which the logged-in user and sign s9 are seeded before
 * each test. scanner() launches the scanner as the Home sign tile does, and signIn() feeds it a
 * decoded QR result through handleDecode. signIn() then builds SignInfoActivity from the intent
 * the scanner started and waits on the main looper until the page hides its loading view.
 * Robolectric records started intents but does not launch them, so each next screen is built by
 * hand from the recorded intent.
 */
package com.elnoren.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.HeldAnswers;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.sign.ui.SignInfoActivity;
import com.elnoren.mobile.sign.ui.StartSignActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Job 73: the sign tile opens the scanner; a scanned class QR code signs the student in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private BackendServer server;
    private String uid;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server property is set before any screen is built, so every screen in the test is
        // created after it names this stub.
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // The stub's uid is both the id logged in below and the userId the success test expects in
        // the sent request.
        uid = server.getUser("ann").getString("uid");
        UserInfo user = new UserInfo();
        user.setId(uid);
        LoginSession.getInstance(context).login(user, null);
        // Only s9 is registered, so scanning s9 succeeds while scanning s404 finds no record.
        server.addRecord("/apis/sign/signs", new JSONObject().put("signId", "s9").put("courseName", "Physics").put("className", "Class A"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sleeps 25 ms and then idles the main looper on each pass, so posted results reach the views;
     * the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The scanner as the Home sign tile opens it. */
    private StartSignActivity scanner() {
        // A plain Activity hosts the launch so the intent AppLauncher starts can be read back from
        // its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId(context.getString(R.string.site_id_sign));
        tile.setName("Sign in");
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(StartSignActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(StartSignActivity.class, started).setup().get();
    }

    /** Scans the code; returns the sign-in screen it opens, waited until it shows its result. */
    private SignInfoActivity scan(String code) throws InterruptedException {
        return signIn(code).get();
    }

    /**
     * Returns the controller rather than the activity so the rotation test can apply a
     * configuration change to the same page.
     */
    private ActivityController<SignInfoActivity> signIn(String code) throws InterruptedException {
        StartSignActivity scanner = scanner();
        scanner.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        // A valid sign code must finish the scanner as well as start the info page.
        assertTrue(scanner.isFinishing());
        Intent intent = shadowOf(scanner).getNextStartedActivity();
        ActivityController<SignInfoActivity> info = Robolectric.buildActivity(SignInfoActivity.class, intent).setup();
        // The loading view turning GONE is the sign that the answer has been applied, whether it
        // is success or failure.
        await(() -> info.get().findViewById(R.id.sign_loading).getVisibility() == View.GONE);
        return info;
    }

    @Test
    public void scannedCodeSignsTheStudentIn() throws Exception {
        // the phone permission refused at the start-up prompt: the device id is the Android id
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        SignInfoActivity info = scan("{\"signId\":\"s9\",\"time\":\"1700000000\"}");
        assertEquals(View.VISIBLE, info.findViewById(R.id.sign_success).getVisibility());
        assertTrue(((TextView) ((ViewGroup) info.findViewById(R.id.sign_success)).getChildAt(0)).getText().length() > 0);
        assertFalse(info.findViewById(R.id.sign_fail_msg).isShown() || info.findViewById(R.id.bt_again).isShown());
        // Among all requests the stub received, one stuSign call must carry the scanned signId,
        // the logged-in uid as userId and ctype stusign.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/sign/stuSign")
                && "s9".equals(r.params.get("signId")) && uid.equals(r.params.get("userId"))
                && "stusign".equals(r.params.get("ctype"))));
    }

    @Test
    public void unknownSignIsRefusedAndOtherCodesRescanned() throws Exception {
        // s404 was never added to the stub, so the page must end in its failure state with the
        // retry button and the toast 签到id不存在.
        SignInfoActivity info = scan("{\"signId\":\"s404\",\"time\":\"1700000000\"}");
        assertEquals(View.VISIBLE, info.findViewById(R.id.sign_false).getVisibility());
        TextView failed = (TextView) info.findViewById(R.id.sign_fail_msg);
        assertTrue(failed.isShown() && "签到失败".equals(failed.getText().toString()) && info.findViewById(R.id.bt_again).isShown());
        assertEquals("签到id不存在", ShadowToast.getTextOfLatestToast());

        StartSignActivity scanner = scanner();
        // A plain URL is not sign JSON: the scanner toasts and starts nothing, so the next started
        // intent is null.
        scanner.handleDecode(new Result("http://not-a-sign", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("请扫描正确的二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());
    }

    /** The phone turned on the signed-in page keeps it, with no second sign-in sent (the turn signed in again). */
    @Test
    public void turnAfterSigningInSendsNoSecondSignIn() throws Exception {
        ActivityController<SignInfoActivity> info = signIn("{\"signId\":\"s9\",\"time\":\"1700000000\"}");
        // Copies the current configuration and changes only the orientation, so the controller
        // recreates the page as a rotation would.
        Configuration turned = new Configuration(context.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        SignInfoActivity page = info.configurationChange(turned).get();
        await(() -> page.findViewById(R.id.sign_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.sign_success).getVisibility());
        // Exactly one stuSign request is allowed across both page instances, so the recreated page
        // must not send its own.
        assertEquals(1, server.getReceived().stream().filter(r -> r.path.equals("/apis/sign/stuSign")).count());
    }

    /** While the scanned sign-in is on its way, its page shows a wait sign (it was blank but for Back). */
    @Test
    public void pageShowsAWaitSignUntilTheSignInIsAnswered() throws Exception {
        // The returned latch keeps stuSign answers held until it is counted down, so the page is
        // checked while its request is still pending.
        CountDownLatch held = HeldAnswers.hold(server, "/apis/sign/stuSign");
        StartSignActivity scanner = scanner();
        scanner.handleDecode(new Result("{\"signId\":\"s9\",\"time\":\"1700000000\"}", null, null, BarcodeFormat.QR_CODE), null);
        SignInfoActivity info = Robolectric.buildActivity(SignInfoActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        View waiting = info.findViewById(R.id.sign_loading);
        // A height above zero means the wait view is laid out with room, not just flagged visible.
        assertTrue(waiting.isShown() && waiting.getHeight() > 0);
        held.countDown();
        await(() -> waiting.getVisibility() == View.GONE);
    }
}
