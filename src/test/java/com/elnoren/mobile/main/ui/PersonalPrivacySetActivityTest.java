/*
 * Runs the privacy settings screen against a local stub backend that offers two privacy types,
 * with codes 4 and 32. Each test logs in a user, opens the screen and waits until both option rows
 * have loaded. It then checks the labels, a switch that is sent and kept, a switch the server
 * refuses that is undone, a switch undone after the server stops, and the screen title. Because
 * loading and saving run in the background, every check polls while running the main looper.
 */
package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The privacy screen's loaders: the list parsed from the server, a switch sent, a refused switch undone. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPrivacySetActivityTest {
    /**
     * A new server is started before each test and stopped after it, so no state carries over
     * between tests.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        server.addPrivacyType(4, "Phone number");
        server.addPrivacyType(32, "Email");
        // The app reads the server address from this system property, which sends its requests to
        // the stub.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each pass sleeps, then runs the main looper so background results posted back to it are
     * delivered. If the condition never holds, the final assert fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private LinearLayout open(String uid) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.setId(uid);
        // The screen's requests use the logged-in user's id, so the id set here decides which uid
        // the server sees.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        PersonalPrivacySetActivity activity = Robolectric.buildActivity(PersonalPrivacySetActivity.class).setup().get();
        LinearLayout items = activity.findViewById(R.id.llItemContain);
        // Two rows are expected, one for each privacy type added in setUp.
        await(() -> items.getChildCount() == 2);
        return items;
    }

    @Test
    public void listsOptionsAndSendsASwitch() throws Exception {
        String uid = server.getUser("ann").getString("uid");
        LinearLayout items = open(uid);
        assertEquals("Phone number", ((TextView) items.getChildAt(0).findViewById(R.id.tvLabel)).getText().toString());
        CompoundButton phone = items.getChildAt(0).findViewById(R.id.cbSet);
        assertFalse(phone.isChecked());

        phone.setChecked(true);
        await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(phone.isChecked());
        // The request must carry both the logged-in uid and code 4, the code given to "Phone
        // number" in setUp.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/user/setPrivacy")
                && uid.equals(r.params.get("uid")) && "4".equals(r.params.get("code"))));
    }

    @Test
    public void refusedSwitchIsUndone() throws Exception {
        // The uid "999" is not read from the stub server, and this test expects the server to
        // refuse the switch for it.
        LinearLayout items = open("999");
        CompoundButton email = items.getChildAt(1).findViewById(R.id.cbSet);
        email.setChecked(true);
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(email.isChecked());
    }

    /** J15: a switch turned while the server cannot be reached is undone, and the toast says so (无网络). */
    @Test
    public void switchTurnedOfflineSaysNoNetwork() throws Exception {
        LinearLayout items = open(server.getUser("ann").getString("uid"));
        // The server is stopped only after the list has loaded, so the failure hits the switch
        // request alone.
        server.stop();
        CompoundButton phone = items.getChildAt(0).findViewById(R.id.cbSet);
        phone.setChecked(true);
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(phone.isChecked());
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
    }

    /** J15: the screen the Mine tab's 隐私设置 opens says so. */
    @Test
    public void screenIsTitledPrivacySettings() throws Exception {
        LinearLayout items = open(server.getUser("ann").getString("uid"));
        // The title is looked up through the activity that owns the rows' context, since open
        // returns only the container.
        assertEquals("隐私设置", ((TextView) ((Activity) items.getContext()).findViewById(R.id.tvTitle)).getText().toString());
    }
}
