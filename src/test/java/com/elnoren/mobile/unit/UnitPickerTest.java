/*
 * Tests picking a city and then a unit against a stub back end seeded with the city Riverside and
 * two libraries. CitiesActivity starts UnitsActivity for a tapped city, and UnitsActivity returns
 * the tapped unit or, for an alliance row, starts another UnitsActivity. Robolectric only records
 * for-result starts, so each test builds the started screen itself. It then hands the result
 * intent back to the caller with receiveResult, in the order the system would. Other tests cover
 * wait views while answers are held, pull-to-refresh, the Mine tab's unit row and search by typed
 * or spoken text.
 */
package com.elnoren.mobile.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.unit.database.UnitDao;
import com.elnoren.mobile.unit.ui.CitiesActivity;
import com.elnoren.mobile.unit.ui.UnitsActivity;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.widget.PullToRefreshListView;
import com.elnoren.mobile.widget.SearchBar;
import com.elnoren.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** City -> (alliance ->) unit picking: the lists come from the server, the picked unit goes back up the chain, typed or spoken text narrows the list. */
@RunWith(RobolectricTestRunner.class)
public class UnitPickerTest {
    private BackendServer server;
    private String cityId;

    @Before
    public void setUp() throws Exception {
        // With this seeding, the city list loads two data rows with Riverside second, and each
        // city's unit list loads the two libraries.
        server = BackendServer.start("ann", "secret", "First School");
        // cityId is kept to build CityInfo extras and to check the picked unit's pid.
        cityId = server.addCity("Riverside");
        server.addUnit(cityId, "North Library");
        server.addUnit(cityId, "South Library");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sleeps 25 ms and then idles the main looper on each pass, so answers posted from the
     * background reach the lists before the condition is read again.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Row indexes count data rows only, so the header count is added: with one pull header, row 1
     * is position 2. The row's view comes from the adapter, so the item-click listener gets the
     * arguments a tap would give it.
     */
    private static void click(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /**
     * A row that is not a UnitInfo is cast to CityInfo, so this only works on the city and unit
     * lists.
     */
    private static String rowText(ListView list, int row) {
        Object item = list.getAdapter().getItem(row + list.getHeaderViewsCount());
        return item instanceof UnitInfo ? ((UnitInfo) item).getName() : ((CityInfo) item).getName();
    }

    /**
     * Returns once exactly two data rows, the seeded libraries, are in the list.
     */
    private UnitsActivity openUnits(Intent intent) throws InterruptedException {
        UnitsActivity units = Robolectric.buildActivity(UnitsActivity.class, intent).setup().get();
        ListView list = units.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        return units;
    }

    /** The city list shows a wait sign until the server answers its cities (it showed none). */
    @Test
    public void citiesShowAWaitSignUntilTheyCome() throws Exception {
        // Holds the cityList answer so the screen is still waiting when the views are read.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/unit/cityList");
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        // Idles once so start-up work posted to the main thread runs before the wait view is
        // examined.
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = cities.findViewById(R.id.pbWait);
        release.countDown();
        // The wait view must be a ProgressBar that is shown and laid out with some height; await
        // then runs until it hides.
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        await(() -> !waiting.isShown());
    }

    /** A city's unit list shows a wait sign until the server answers its units (it showed none). */
    @Test
    public void unitsShowAWaitSignUntilTheyCome() throws Exception {
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/unit/unitList");
        CityInfo city = new CityInfo();
        city.setId(cityId);
        // The city extra carries only the id, which is enough for this screen to ask for its
        // units.
        UnitsActivity units = Robolectric.buildActivity(UnitsActivity.class, new Intent().putExtra("city", city)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View waiting = units.findViewById(R.id.pbWait);
        release.countDown();
        assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        await(() -> !waiting.isShown());
    }

    @Test
    public void pickedUnitGoesBackThroughTheCities() throws Exception {
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        ListView cityList = cities.findViewById(R.id.list);
        await(() -> cityList.getAdapter().getCount() - cityList.getHeaderViewsCount() - cityList.getFooterViewsCount() == 2);
        assertEquals("Riverside", rowText(cityList, 1));

        // the list takes a tap only on a row with no focusable child
        assertFalse(cityList.getAdapter().getView(1 + cityList.getHeaderViewsCount(), null, cityList).hasExplicitFocusable());
        click(cityList, 1);
        // The units screen is started for a result, so it comes from the for-result queue rather
        // than the plain started queue.
        ShadowActivity.IntentForResult opened = shadowOf(cities).getNextStartedActivityForResult();
        assertEquals(UnitsActivity.class.getName(), opened.intent.getComponent().getClassName());

        UnitsActivity units = openUnits(opened.intent);
        ListView unitList = units.findViewById(R.id.list);
        assertEquals("South Library", rowText(unitList, 1));
        // Row 1 is South Library; a unit tap must set RESULT_OK and finish the screen.
        click(unitList, 1);
        assertTrue(units.isFinishing());
        Intent picked = shadowOf(units).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(units).getResultCode());

        // Delivers the units result to the cities screen; it must finish and pass on the unit,
        // whose pid equals the picked city's id.
        shadowOf(cities).receiveResult(opened.intent, Activity.RESULT_OK, picked);
        assertTrue(cities.isFinishing());
        UnitInfo unit = (UnitInfo) shadowOf(cities).getResultIntent().getSerializableExtra("unit");
        assertEquals("South Library", unit.getName());
        assertEquals(cityId, unit.getPid());
    }

    /** J9 from the start: signed out, the Mine tab's unit line picks the library, which is kept in the unit table and shown there. */
    @Test
    public void unitPickedOnTheMineTabIsKeptAndShown() throws Exception {
        // Signed out, the Mine tab's unit row reads 选择单位 until a unit is picked.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MINE).performClick();
        // Idles so the tab switch commits the Mine fragment before its view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The unit row is found as the second child of the Mine fragment's root view, so a change
        // in that layout order breaks this lookup.
        TextView unitLine = (TextView) ((ViewGroup) main.getSupportFragmentManager()
                .findFragmentByTag(MainTabActivity.TAB_MINE).getView()).getChildAt(1);
        assertEquals("选择单位", unitLine.getText().toString());
        unitLine.performClick();
        ShadowActivity.IntentForResult toCities = shadowOf(main).getNextStartedActivityForResult();
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, toCities.intent).setup().get();
        ListView cityList = cities.findViewById(R.id.list);
        await(() -> cityList.getAdapter().getCount() - cityList.getHeaderViewsCount() - cityList.getFooterViewsCount() == 2);
        click(cityList, 1);
        ShadowActivity.IntentForResult toUnits = shadowOf(cities).getNextStartedActivityForResult();
        UnitsActivity units = openUnits(toUnits.intent);
        click(units.findViewById(R.id.list), 1);
        // Results go back innermost first: from the units screen to the cities screen, then from
        // the cities screen to the main screen with the code and intent cities set.
        shadowOf(cities).receiveResult(toUnits.intent, Activity.RESULT_OK, shadowOf(units).getResultIntent());

        shadowOf(main).receiveResult(toCities.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("South Library", unitLine.getText().toString());
        // The pick must also be stored, as the first unit in the unit table.
        assertEquals("South Library", UnitDao.getInstance(RuntimeEnvironment.getApplication()).getFirstUnit().getName());
    }

    /** A finger pulling the city list down from a row refreshes the list and opens no city. */
    @Test
    public void pullOnTheCityListRefreshesAndOpensNoCity() throws Exception {
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        PullToRefreshListView list = cities.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Window coordinates of the first data row, so the drag starts on a city and not on the
        // header.
        int[] at = new int[2];
        list.getChildAt(list.getHeaderViewsCount()).getLocationInWindow(at);
        View window = cities.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Sends 31 events: DOWN at i = 0, MOVE for 1 to 29 and UP at 30. The finger starts 10 px
        // inside the row and moves 12 px lower each step, so at i = 30 it is 370 px lower, with 20
        // ms of looper time between events.
        for (int i = 0; i <= 30; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 30 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            long now = SystemClock.uptimeMillis();
            // Each event reuses the DOWN time as its down time, which makes them one gesture sent
            // through the decor view.
            window.dispatchTouchEvent(MotionEvent.obtain(down, now, action, at[0] + 20, at[1] + 10 + i * 12, 0));
        }
        // The drag must leave the list refreshing, and after idling no units screen may have been
        // started.
        assertTrue(list.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(cities).getNextStartedActivityForResult());
    }

    /** J9: the city list's hidden pull header takes no room above the first city (it stood over 100 px high, blank but for its arrow). */
    @Test
    public void pullHeaderStandsHiddenAboveTheCities() throws Exception {
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class).setup().get();
        PullToRefreshListView list = cities.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // The child index is the header count minus the first visible position: one header with
        // position 0 visible gives child 1. A top no lower than one divider height means the
        // hidden header adds no height above it.
        View firstCity = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertTrue(firstCity.getTop() <= list.getDividerHeight());
    }

    @Test
    public void allianceMemberGoesBackThroughTheAlliance() throws Exception {
        // Adds an alliance and a third unit that joins it, so the city's list now waits for three
        // rows.
        String league = server.addAlliance(cityId, "River League");
        server.joinAlliance(server.addUnit(cityId, "League Library"), league);
        CityInfo city = new CityInfo();
        city.setId(cityId);
        city.setName("Riverside");
        UnitsActivity units = Robolectric.buildActivity(UnitsActivity.class, new Intent().putExtra("city", city)).setup().get();
        ListView list = units.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // The first data row carries the alliance name, and tapping it starts another
        // UnitsActivity instead of returning a unit.
        assertEquals("River League", ((UnitInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getAllianceName());
        click(list, 0);
        ShadowActivity.IntentForResult opened = shadowOf(units).getNextStartedActivityForResult();
        assertEquals(UnitsActivity.class.getName(), opened.intent.getComponent().getClassName());

        UnitsActivity members = Robolectric.buildActivity(UnitsActivity.class, opened.intent).setup().get();
        ListView memberList = members.findViewById(R.id.list);
        // The member list holds only League Library, the one unit that joined.
        await(() -> memberList.getAdapter().getCount() - memberList.getHeaderViewsCount() - memberList.getFooterViewsCount() == 1);
        click(memberList, 0);
        // The member's result passed to the outer list must make it finish and return the same
        // unit.
        shadowOf(units).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        assertTrue(units.isFinishing());
        assertEquals("League Library", ((UnitInfo) shadowOf(units).getResultIntent().getSerializableExtra("unit")).getName());
    }

    @Test
    public void typedOrSpokenTextNarrowsTheList() throws Exception {
        CityInfo city = new CityInfo();
        city.setId(cityId);
        city.setName("Riverside");
        UnitsActivity units = openUnits(new Intent().putExtra("city", city));
        SearchBar bar = units.findViewById(R.id.searchBar);
        ((EditText) bar.getChildAt(0)).setText("North");
        ListView list = units.findViewById(R.id.list);
        // Of the two libraries, only North Library matches North.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Spoken text (SpeechActivity's "result") fills the filter the same way.
        ((EditText) bar.getChildAt(0)).setText("");
        ((Button) bar.getChildAt(1)).performClick();
        // The search bar's second child starts SpeechActivity for a result; the text is read from
        // its result extra.
        ShadowActivity.IntentForResult speech = shadowOf(units).getNextStartedActivityForResult();
        assertEquals(SpeechActivity.class.getName(), speech.intent.getComponent().getClassName());
        shadowOf(units).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putExtra("result", "North"));
        // The spoken text fills the edit field and narrows the list as typing did.
        assertEquals("North", ((EditText) bar.getChildAt(0)).getText().toString());
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Row 0 of the narrowed list is North Library, and tapping it returns that unit.
        click(list, 0);
        assertEquals("North Library", ((UnitInfo) shadowOf(units).getResultIntent().getSerializableExtra("unit")).getName());
    }
}
