/*
 * Tests the About screen's update check against a stub backend that each test starts. Whether the
 * check shows an UpdateDialog or a toast with the server's message depends on the record at
 * /apis/app/update, keyed by the app's code. setUp clears the static Global version and download
 * fields, so a value left by an earlier test cannot reach the next one. HeldAnswers latches keep a
 * server answer back, which lets a test press Back or leave the screen while the wait shows, and
 * then release the answer. await polls while draining the main looper.
 */
package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.elnoren.mobile.HeldAnswers;
import com.elnoren.document.Global;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.main.ui.UpdateDialog;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.util.AppConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** J90: the About screen's update check against the server's release record, the download QR, and a failed check. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
    /**
     * Started in setUp and stopped in tearDown; it also records each request it receives.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        // Static fields outlive a test, so they are reset before each one.
        Global.verName = "";
        Global.downloadUrl = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newerReleaseOffersTheDownload() throws Exception {
        // A download address on the stub server; it is expected back both in the download intent
        // and on the QR screen.
        String apk = server.getBaseUrl() + "/download/app-2.0.apk";
        // appCode has to equal APP_CODE for this record to answer the check. With no matching
        // record the server refuses the check, as refusedCheckShowsTheServerMessage shows.
        server.addRecord("/apis/app/update", new JSONObject().put("appCode", String.valueOf(AppConstants.APP_CODE))
                .put("version", "2.0").put("downloadurl", apk).put("message", "Faster sync"));
        AboutSuperlibActivity activity = Robolectric.buildActivity(AboutSuperlibActivity.class).setup().get();

        activity.findViewById(R.id.rlUpgrade).performClick();
        // The check runs in the background, so the dialog only appears after the main looper has
        // run its result.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The new version from the record is shown on the About screen itself.
        assertEquals("2.0", ((android.widget.TextView) activity.findViewById(R.id.tvNewVersion)).getText().toString());
        ArrayList<View> ok = new ArrayList<View>();
        // The confirm button is found by its update_ok text inside the dialog's window.
        dialog.getWindow().getDecorView().findViewsWithText(ok, activity.getString(R.string.update_ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();

        // Confirming starts an ACTION_VIEW on the download address from the record.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(apk, download.getDataString());
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/app/update")));

        // the download QR shares the address the check brought
        activity.findViewById(R.id.rlSharedQRCode).performClick();
        // The QR screen gets the address that the check brought, as its appDownloadUrl extra.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(apk, share.getStringExtra("appDownloadUrl"));
        ShowAppQRCodeActivity qr = Robolectric.buildActivity(ShowAppQRCodeActivity.class, share).setup().get();
        // Assumes the QR screen's root layout has the image first and the address text second.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) qr.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((android.widget.ImageView) root.getChildAt(0)).getDrawable() != null);
        assertEquals(apk, ((android.widget.TextView) root.getChildAt(1)).getText().toString());
    }

    /** A release named with a suffix ("1.1-beta") is offered too (the check crashed on the suffix). */
    @Test
    public void releaseWithASuffixIsOffered() throws Exception {
        server.addRecord("/apis/app/update", new JSONObject().put("appCode", String.valueOf(AppConstants.APP_CODE))
                .put("version", "1.1-beta").put("downloadurl", server.getBaseUrl() + "/download/app-1.1.apk").put("message", "Beta"));
        AboutSuperlibActivity activity = Robolectric.buildActivity(AboutSuperlibActivity.class).setup().get();
        activity.findViewById(R.id.rlUpgrade).performClick();
        // Passing this wait is the whole check: a crash or a toast would never produce an
        // UpdateDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    /** A forced update's dialog stays up when the user taps cancel or ignore, or Back (each closed it, and the update was skipped). */
    @Test
    public void forcedUpdateCannotBeCancelledOrIgnored() throws Exception {
        // isForcedUpdate set to 1 marks the release as forced.
        server.addRecord("/apis/app/update", new JSONObject().put("appCode", String.valueOf(AppConstants.APP_CODE)).put("version", "2.0")
                .put("downloadurl", server.getBaseUrl() + "/download/app-2.0.apk").put("message", "Required").put("isForcedUpdate", "1"));
        AboutSuperlibActivity activity = Robolectric.buildActivity(AboutSuperlibActivity.class).setup().get();
        activity.findViewById(R.id.rlUpgrade).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each of the cancel and ignore buttons is tapped in turn, and the dialog must still be
        // showing after each tap.
        for (int button : new int[]{R.string.update_cancel, R.string.update_ignore}) {
            ArrayList<View> found = new ArrayList<View>();
            dialog.getWindow().getDecorView().findViewsWithText(found, activity.getString(button), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            assertTrue(dialog.isShowing());
        }
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    /** The feature intro, rating, download QR and update rows can be tapped (they were 0 px high). */
    @Test
    public void rowsCanBeTapped() throws Exception {
        // visible() attaches the window and lays out its views, so the rows have a real size when
        // they are tapped.
        AboutSuperlibActivity activity = Robolectric.buildActivity(AboutSuperlibActivity.class).setup().visible().get();
        GroupTestSupport.tap(activity.findViewById(R.id.rlFunction));
        assertEquals(IntroducedFunctionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        GroupTestSupport.tap(activity.findViewById(R.id.rlScore));
        // The rating row opens the market details page of this app's package.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        GroupTestSupport.tap(activity.findViewById(R.id.rlSharedQRCode));
        // The QR row is only tapped here. The update row, with no release record, ends in a toast,
        // so the wait below shows its tap took effect.
        GroupTestSupport.tap(activity.findViewById(R.id.rlUpgrade));
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void refusedCheckShowsTheServerMessage() throws Exception {
        // No release record is added, so the server refuses the check.
        AboutSuperlibActivity activity = Robolectric.buildActivity(AboutSuperlibActivity.class).setup().get();
        activity.findViewById(R.id.rlUpgrade).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the server's refusal text, which includes APP_CODE.
        assertEquals("no release for app " + AppConstants.APP_CODE, ShadowToast.getTextOfLatestToast());
    }

    /** A check whose wait Back cancelled, then a new check: the new one answers and its wait ends. */
    @Test
    public void checkAgainAfterBackCancelledOneAnswers() throws Exception {
        // Holds the first update answer, so the wait indicator stays up until Back is pressed.
        CountDownLatch held = HeldAnswers.hold(server, "/apis/app/update");
        AboutSuperlibActivity activity = Robolectric.buildActivity(AboutSuperlibActivity.class).setup().get();
        View waiting = activity.findViewById(R.id.vWaiting);
        activity.findViewById(R.id.rlUpgrade).performClick();
        await(() -> waiting.getVisibility() == View.VISIBLE);
        activity.onBackPressed(); // cancels the wait, the screen stays
        // Back hides the wait right away, while the first answer is still held.
        assertEquals(View.GONE, waiting.getVisibility());
        // Releases the first answer; the second check must still get its own answer and end its
        // own wait.
        held.countDown();

        activity.findViewById(R.id.rlUpgrade).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("no release for app " + AppConstants.APP_CODE, ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, waiting.getVisibility());
    }

    /** A check left (the phone locked, another app) before its answer: the dropped answer ends the wait shown on return. */
    @Test
    public void checkLeftBeforeItsAnswerEndsItsWait() throws Exception {
        CountDownLatch held = HeldAnswers.hold(server, "/apis/app/update");
        ActivityController<AboutSuperlibActivity> about = Robolectric.buildActivity(AboutSuperlibActivity.class).setup();
        View waiting = about.get().findViewById(R.id.vWaiting);
        about.get().findViewById(R.id.rlUpgrade).performClick();
        await(() -> waiting.getVisibility() == View.VISIBLE);
        // Pausing and stopping the activity stands for leaving it, for example when the phone is
        // locked.
        about.pause().stop();
        // The answer is released while the screen is stopped, so it arrives with no screen in
        // front.
        held.countDown();
        // The dropped answer still hides the wait, even though the screen is stopped.
        await(() -> waiting.getVisibility() == View.GONE);
        // After the user returns, the wait must remain hidden.
        about.restart().resume();
        assertEquals(View.GONE, waiting.getVisibility());
    }
}
