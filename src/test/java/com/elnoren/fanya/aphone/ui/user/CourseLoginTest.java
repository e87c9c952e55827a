package com.elnoren.fanya.aphone.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The course-site login: area -> (alliance ->) school picked from the passport server, then the login is kept; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class CourseLoginTest {
    /**
     * Started anew before each test and stopped after it, so no test sees another's users or
     * areas.
     */
    private BackendServer server;
    private String schoolId;

    @Before
    public void setUp() throws Exception {
        // One user, ann, with password secret and a school named Unit.
        server = BackendServer.start("ann", "secret", "Unit");
        schoolId = server.getUser("ann").getString("fid");
        String areaId = server.addCity("Hill");
        server.addUnit(areaId, "Hill College");
        // Clears the static site an earlier test in this JVM may have left behind.
        ServerConfig.site = null;
        // The server address is set before the URLs are reset below, so the reset does not run
        // with an address left from an earlier test.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        ServerConfig.setUrls(null, null, null, null, null, null);
    }

    @After
    public void tearDown() {
        // The static config outlives the test, so the passport address is cleared again.
        ServerConfig.setPassportUrl(null);
        server.stop();
    }

    /**
     * Polls every 25 ms and runs the main looper's pending tasks between checks, so results posted
     * from background threads are delivered. It fails if the condition is still false after 1400
     * rounds, which is at least the 35 s the loop's comment gives.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds the row view from the adapter rather than finding it among the list's children, then
     * fires the item-click listener with that position and an id of 0.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Picks area `area`, then its first school, the way the school row of the login screen leads. */
    private LoginActivity pickSchool(int area) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.school_bg).performClick();
        // The school row starts the area picker for a result; the test takes that intent from the
        // shadow and builds the screen itself.
        ShadowActivity.IntentForResult toArea = shadowOf(login).getNextStartedActivityForResult();

        AreaActivity areas = Robolectric.buildActivity(AreaActivity.class, toArea.intent).setup().get();
        ListView areaList = areas.findViewById(R.id.listView);
        await(() -> areaList.getAdapter().getCount() == 2);
        click(areaList, area);
        ShadowActivity.IntentForResult toSchool = shadowOf(areas).getNextStartedActivityForResult();

        SchoolActivity schools = Robolectric.buildActivity(SchoolActivity.class, toSchool.intent).setup().get();
        ListView schoolList = schools.findViewById(R.id.listView);
        // Every area used here holds exactly one school, so row 0 is the only choice.
        await(() -> schoolList.getAdapter().getCount() == 1);
        assertFalse(schoolList.getAdapter().getView(0, null, schoolList).hasExplicitFocusable()); // the list takes a tap only on a row with no focusable child
        click(schoolList, 0);
        // The school screen sets its result on the tap. It is passed to the area screen by hand
        // below, and the area screen must then finish with it as its own result for the login
        // screen.
        Intent picked = shadowOf(schools).getResultIntent();

        shadowOf(areas).receiveResult(toSchool.intent, Activity.RESULT_OK, picked);
        assertTrue(areas.isFinishing());
        shadowOf(login).receiveResult(toArea.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        return login;
    }

    private static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void pickedSchoolLoginIsKept() throws Exception {
        LoginActivity login = pickSchool(0);
        assertEquals("Unit", ((TextView) login.findViewById(R.id.school_name)).getText().toString());
        submit(login, "ann", "secret");
        // The login request runs off the main thread; await keeps running the looper until the
        // screen finishes itself.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // After success, three things must be persisted: the picked school as the site, ann's uid
        // and the login name.
        Site site = AccountStore.readSite(RuntimeEnvironment.getApplication());
        assertEquals(schoolId, site.id);
        assertEquals(server.getUser("ann").getString("uid"), AccountStore.getUserId(RuntimeEnvironment.getApplication()));
        assertEquals("ann", AccountStore.readCredentials(RuntimeEnvironment.getApplication()).email);
    }

    /** The password shows as dots while typed, as the app's other sign-in forms show theirs. */
    @Test
    public void passwordIsMaskedAsTyped() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.password);
        password.setText("secret");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Six bullets, one for each of the six letters of secret.
        assertEquals("\u2022\u2022\u2022\u2022\u2022\u2022", password.getTransformationMethod().getTransformation(password.getText(), password).toString());
    }

    @Test
    public void wrongPasswordOrSchoolIsRefused() throws Exception {
        LoginActivity login = pickSchool(0);
        submit(login, "ann", "wrong");
        // A refused login shows the login error toast and leaves the screen open.
        await(() -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // The right password at a school that is not the user's.
        LoginActivity other = pickSchool(1);
        submit(other, "ann", "secret");
        // The second refusal is counted by toasts shown rather than by text, since its text may
        // equal the first one's.
        await(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(other.isFinishing());
    }

    /** J11: the area list reaches the screen's foot (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void areaListReachesTheScreensFoot() {
        // Laid out at 360 by 640 dp and made visible, so the views get real positions and sizes.
        AreaActivity areas = Robolectric.buildActivity(AreaActivity.class).setup().visible().get();
        android.view.View list = areas.findViewById(R.id.listView), screen = areas.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // The list's bottom edge in the window must equal the content area's bottom edge, that is,
        // the content's top plus its height.
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    /** J11: the school list reaches the screen's foot (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void schoolListReachesTheScreensFoot() {
        SchoolActivity schools = Robolectric.buildActivity(SchoolActivity.class).setup().visible().get();
        android.view.View list = schools.findViewById(R.id.listView), screen = schools.findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        // Same check as for the area list: list bottom equals content bottom.
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight());
    }

    @Test
    public void schoolInAnAllianceIsPickedThroughIt() throws Exception {
        // The area is built by hand, as AreaActivity would pass it in. It holds one alliance with
        // one member school, and that school is listed only through the alliance.
        Area lake = new Area();
        lake.id = server.addCity("Lake");
        lake.name = "Lake";
        String league = server.addAlliance(lake.id, "Lake League");
        String member = server.addUnit(lake.id, "Lake School");
        server.joinAlliance(member, league);

        // As AreaActivity opens it for the picked area.
        SchoolActivity schools = Robolectric.buildActivity(SchoolActivity.class,
                new Intent().putExtra(SchoolActivity.CITY_KEY, lake)).setup().get();
        ListView schoolList = schools.findViewById(R.id.listView);
        // The single row is the alliance, not the school.
        await(() -> schoolList.getAdapter().getCount() == 1);
        click(schoolList, 0);
        // Tapping an alliance row starts its member list for a result instead of returning a
        // school.
        ShadowActivity.IntentForResult toAlliance = shadowOf(schools).getNextStartedActivityForResult();
        assertEquals(AllianceActivity.class.getName(), toAlliance.intent.getComponent().getClassName());

        AllianceActivity members = Robolectric.buildActivity(AllianceActivity.class, toAlliance.intent).setup().get();
        ListView memberList = members.findViewById(R.id.listView);
        await(() -> memberList.getAdapter().getCount() == 1);
        click(memberList, 0);
        // The member picked and handed back must finish the school screen with that member as its
        // result.
        shadowOf(schools).receiveResult(toAlliance.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        assertTrue(schools.isFinishing());
        Site school = (Site) shadowOf(schools).getResultIntent().getSerializableExtra(SchoolActivity.SCHOOL_KEY);
        assertEquals("Lake School", school.name);
        assertEquals(member, school.id);
    }
}
