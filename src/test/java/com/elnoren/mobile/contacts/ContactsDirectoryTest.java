/*
 * Robolectric tests of the contacts directory screens, run against a stub backend that each test
 * starts and logs the account ann into. A test seeds server records, reaches a screen by clicking
 * through the app, and builds each next activity from the intent the click started, since
 * Robolectric doesn't launch it. It then checks the list rows, titles, tips or spinners. The
 * contacts sync runs on ContactsSyncManager's static EXECUTOR, so tests queue a no-op FutureTask
 * behind it and wait for it; this keeps the sync's DAO writes out of the next test. Small helpers
 * find views by walking view trees depth first.
 */
package com.elnoren.mobile.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnoren.mobile.HeldAnswers;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.dao.PersonInGroupDao;
import com.elnoren.mobile.contacts.ui.AllPersonSearchActivity;
import com.elnoren.mobile.contacts.ui.ContactsFragment;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.elnoren.mobile.contacts.ui.SystemContactsActivity;
import com.elnoren.mobile.contacts.widget.DeptItemView;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/** The contacts directory: its organization entry once the unit's departments arrive; the phone's address book. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDirectoryTest {
    /**
     * A fresh stub server for each test, started in setUp and stopped in tearDown; every seeded
     * record and every request the app makes goes through it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Every test acts as ann; her uid and fid are read back from the server rather than fixed
        // here, so seeded records use whatever ids the stub gave her.
        server = BackendServer.start("ann", "secret", "Unit");
        // The property must point at the stub before any screen is built, because the screens'
        // requests take their base URL from it.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        UserInfo user = new UserInfo();
        user.setId(server.getUser("ann").getString("uid"));
        user.setUnitId(server.getUser("ann").getString("fid"));
        // Logging in before each test lets the screens find a current user whose id and unit match
        // the stub's records.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
    }

    @After
    public void tearDown() {
        // Stopping the server here frees it even when the test failed, so the next setUp can start
        // its own.
        server.stop();
    }

    /**
     * Collects DeptItemViews in depth-first child order and doesn't descend into a DeptItemView
     * once found. It returns the same list it was given, so callers can pass a new list inline and
     * read the result straight away.
     */
    private static List<DeptItemView> entries(View view, List<DeptItemView> into) {
        if (view instanceof DeptItemView) {
            into.add((DeptItemView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                entries(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Finds one directory entry by the text of a string resource. For example, entry(activity,
     * R.string.pcenter_message_SendWeChat_PhoneContacts) compares that string with each entry's
     * nameView text and returns the first equal one.
     */
    private static DeptItemView entry(Activity activity, int label) {
        ListView list = ChatlessFind.listView(activity.getWindow().getDecorView());
        // The test looks only in the view the adapter returns for position 0 and treats that view
        // as the header holding every directory entry.
        View header = list.getAdapter().getView(0, null, list);
        for (DeptItemView item : entries(header, new ArrayList<DeptItemView>())) {
            if (activity.getString(label).equals(item.nameView.getText().toString())) {
                return item;
            }
        }
        // A missing entry fails the test here with its label, rather than with a
        // NullPointerException in the caller.
        throw new AssertionError("no entry " + activity.getString(label));
    }

    /** The directory last opened by openDirectory, to rebuild it. */
    private org.robolectric.android.controller.ActivityController<FragmentContainerActivity> directoryController;

    /** The directory as the user reaches it: the contacts row of the main screen's Message tab. */
    private Activity openDirectory() throws InterruptedException {
        // setup() takes the main screen through create, start and resume, so its tabs exist before
        // the click.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).findViewWithTag(MainTabActivity.TAB_MESSAGE).performClick();
        // Idling the main looper runs what the tab click posted, so the Message fragment and its
        // view are in place before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> rows = new ArrayList<View>();
        // The contacts row is found by its visible label inside the Message fragment's view; the
        // first match is clicked.
        main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_MESSAGE).getView()
                .findViewsWithText(rows, main.getString(R.string.pcenter_message_Contacts), View.FIND_VIEWS_WITH_TEXT);
        rows.get(0).performClick();
        // getNextStartedActivity pops the intent the click started, and that intent both proves
        // where the click goes and is used to build the directory.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ContactsFragment.class.getName(), intent.getStringExtra("fragment"));
        // The controller is kept in directoryController so a test can later recreate this same
        // directory.
        directoryController = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        Activity activity = directoryController.get();
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null); // the sync's one-thread executor runs it after the sync
        // EXECUTOR is a private static field read by reflection, so renaming it in
        // ContactsSyncManager breaks every test that waits on the sync.
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        FriendTest.await(synced::isDone); // the sync's DAO writes must not reach the next test; the idle runs its end
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** J46: the directory's entries are named in words (they read "Pcenter message my persongroup" and the like). */
    @Test
    public void directoryEntriesAreNamed() throws Exception {
        // Each test opens the directory afresh, so the sync it triggers has finished before the
        // assertions run.
        Activity directory = openDirectory();
        ListView list = ChatlessFind.listView(directory.getWindow().getDecorView());
        List<String> names = new ArrayList<String>();
        // Only the header view at position 0 is searched, which is where the directory's fixed
        // entries sit.
        for (DeptItemView item : entries(list.getAdapter().getView(0, null, list), new ArrayList<DeptItemView>())) {
            names.add(item.nameView.getText().toString());
        }
        // containsAll ignores order and extra entries, so the test only requires these four names
        // to be among the entries; the failure message lists all names found.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("联系人分组", "系统通讯录", "我关注的人", "关注我的人")));
    }

    @Test
    public void organizationEntryShowsOnceTheUnitHasDepartments() throws Exception {
        // The department belongs to ann's unit (fid from the server), which is what lets it count
        // as the unit's own.
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library")
                .put("fid", server.getUser("ann").getString("fid")).put("level", 1).put("usercount", 3));
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "Dora")
                .put("fid", server.getUser("ann").getString("fid")).put("deptID", "d1"));
        Activity activity = openDirectory();
        DeptItemView org = entry(activity, R.string.pcenter_message_SendWeChat_OrganizationContacts);
        // The organization entry can exist while hidden, so the test waits for it to become
        // VISIBLE once the departments have been fetched.
        FriendTest.await(() -> org.getVisibility() == View.VISIBLE);
        // getReceived records each request the stub answered; anyMatch passes if the departments
        // path was asked for at least once.
        assertTrue(server.getReceived().stream().anyMatch(r -> r.path.equals("/apis/contacts/departments")));
        // The department's members are kept as the unit's own people (cata 1).
        FriendTest.await(() -> ContactPersonInfoDao.getInstance(activity).getPersonsByCata(1).stream()
                .anyMatch(p -> "Dora".equals(p.getName())));
    }

    /** J46: the directory names the unit's departments 部门通讯录 and the user's own 自定义部门通讯录. */
    @Test
    public void departmentEntriesAreNamedInWords() throws Exception {
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library")
                .put("fid", server.getUser("ann").getString("fid")).put("level", 1));
        Activity directory = openDirectory();
        DeptItemView org = entry(directory, R.string.pcenter_message_SendWeChat_OrganizationContacts);
        FriendTest.await(() -> org.getVisibility() == View.VISIBLE);
        // Both names are joined with one space into a single string, so one assertion checks both
        // entries and a failure shows the two names together.
        assertEquals("部门通讯录 自定义部门通讯录", org.nameView.getText() + " "
                + entry(directory, R.string.pcenter_message_SendWeChat_MyContacts).nameView.getText());
    }

    /** J46: my contacts list the user's own (custom) departments, the organization the unit's. */
    @Test
    public void myContactsAndTheOrganizationListTheirOwnDepartments() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        // The unit's department goes to the departments path, while the user's own goes to
        // customDepartments with custom set to 1; each list must show only the department from its
        // own source.
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library").put("fid", fid).put("level", 1));
        server.addRecord("/apis/contacts/customDepartments", new JSONObject().put("id", "c1").put("name", "My readers")
                .put("fid", fid).put("level", 1).put("custom", 1));
        Activity directory = openDirectory();
        // Each pass clicks one entry and then builds the activity that click started.
        // getNextStartedActivity consumes the intent, so the second pass reads the second entry's
        // intent, not the first's.
        for (int label : new int[] {R.string.pcenter_message_SendWeChat_MyContacts, R.string.pcenter_message_SendWeChat_OrganizationContacts}) {
            entry(directory, label).performClick();
            Activity opened = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = ChatlessFind.listView(opened.getWindow().getDecorView());
            List<String> names = new ArrayList<String>();
            // Every adapter position is searched, not only the header, so the expected string also
            // proves no other department row is shown.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                for (DeptItemView item : entries(list.getAdapter().getView(i, null, list), new ArrayList<DeptItemView>())) {
                    names.add(item.nameView.getText().toString());
                }
            }
            // List.toString yields "[My readers]" for one name; a second department in either list
            // would give "[My readers, Library]" and fail.
            assertEquals(label == R.string.pcenter_message_SendWeChat_MyContacts ? "[My readers]" : "[Library]", names.toString());
        }
        // Both opened lists started their own syncs, and this barrier waits for them before the
        // test ends.
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null); // the lists' own syncs must not reach the next test
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        FriendTest.await(synced::isDone);
    }

    /** J47: the directory's 关注我的人 list shows its title above the list of fans, not under it. */
    @Test
    public void fansTitleStandsAboveTheFans() throws Exception {
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_attention_my).performClick();
        // visible() is added so the window is laid out and the title and the list have real
        // positions to compare.
        Activity fans = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = fans.findViewById(R.id.tvTitle);
        // The title's text is checked before its place, so a wrong view found by tvTitle fails
        // early.
        assertEquals("关注我的人", title.getText().toString());
        int[] top = new int[2];
        int[] list = new int[2];
        // getLocationInWindow fills x then y; only the y values, index 1, are compared.
        title.getLocationInWindow(top);
        fans.findViewById(R.id.lvSharedData).getLocationInWindow(list);
        // Strictly less means the title's top lies above the list's top. For example, a title at y
        // 0 and a list at y 48 pass, and equal tops fail.
        assertTrue(top[1] < list[1]);
    }

    /** J46: a department row of the organization ends in a grey arrow (a red brown one). */
    @Test
    public void departmentRowEndsInAGreyArrow() throws Exception {
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library")
                .put("fid", server.getUser("ann").getString("fid")).put("level", 1));
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_SendWeChat_OrganizationContacts).performClick();
        Activity opened = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ChatlessFind.listView(opened.getWindow().getDecorView());
        // The last adapter position is taken as the department's row, after any header rows, and
        // the first DeptItemView inside it is the one checked.
        DeptItemView library = entries(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), new ArrayList<DeptItemView>()).get(0);
        assertEquals("Library", library.nameView.getText().toString());
        assertEquals(View.VISIBLE, library.arrowView.getVisibility());
        // The arrow's drawable must be a GradientDrawable, or the cast fails the test; its default
        // fill color must equal the normal_gray resource as resolved by this activity.
        assertEquals(opened.getColor(R.color.normal_gray), ((android.graphics.drawable.GradientDrawable) library.arrowView.getDrawable()).getColor().getDefaultColor());
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null); // the list's own sync must not reach the next test
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        FriendTest.await(synced::isDone);
    }

    /** J46: 我的联系人 with none kept on the phone says 暂无联系人 only once its sync has answered, not under its spinner. */
    @Test
    public void myContactsSayNoneOnlyOnceSynced() throws Exception {
        Activity directory = openDirectory();
        // The departments path is held only after the directory's own sync has finished, so only
        // the my-contacts list's request waits.
        java.util.concurrent.CountDownLatch held = HeldAnswers.hold(server, "/apis/contacts/departments");
        entry(directory, R.string.pcenter_message_SendWeChat_MyContacts).performClick();
        Activity mine = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The tip is found by layout position: child 1 of the FrameLayout that is the list's
        // grandparent. A change to that layout moves or breaks this lookup.
        View none = ((android.widget.FrameLayout) ChatlessFind.listView(mine.getWindow().getDecorView()).getParent().getParent()).getChildAt(1);
        List<View> spinners = new ArrayList<View>();
        // Spinners are collected while the request is still held, so the count describes the
        // loading state.
        collectSpinners(mine.getWindow().getDecorView(), spinners);
        // The tip's state while loading is only recorded here. The asserts come after the latch is
        // released and the sync drained, so a failing check never leaves the request held for
        // later tests.
        boolean tipWhileLoading = none.isShown();
        held.countDown();
        awaitSync();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one visible ProgressBar while loading: neither a missing spinner nor a second
        // one stacked over the list passes.
        assertEquals(1, spinners.size());
        assertEquals(false, tipWhileLoading);
        // After the answer arrives and the looper is idled, the tip must now be on screen with its
        // text.
        assertTrue(none.isShown());
        assertEquals("暂无联系人", ((TextView) none).getText().toString());
    }

    /** J46: the organization's departments kept from the last sync show without a spinner over them while the list syncs again. */
    @Test
    public void keptDepartmentsShowNoSpinnerWhileTheListSyncs() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        // openDirectory syncs this department to the phone, so the list below has it kept before
        // its own request is held.
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library").put("fid", fid).put("level", 1));
        Activity directory = openDirectory();
        java.util.concurrent.CountDownLatch held = HeldAnswers.hold(server, "/apis/contacts/departments");
        entry(directory, R.string.pcenter_message_SendWeChat_OrganizationContacts).performClick();
        Activity orgList = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // One row is shown even though the fresh answer is still held, so the row must come
            // from what the phone kept.
            assertEquals(1, ChatlessFind.listView(orgList.getWindow().getDecorView()).getAdapter().getCount());
            List<View> spinners = new ArrayList<View>();
            collectSpinners(orgList.getWindow().getDecorView(), spinners);
            assertEquals(0, spinners.size());
        } finally {
            // The latch is released before draining; otherwise the drain would wait on a request
            // that never answers.
            held.countDown();
            FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null); // the list's sync must not reach the next test
            ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
            FriendTest.await(synced::isDone);
        }
    }

    /**
     * A subtree whose root isn't VISIBLE (INVISIBLE or GONE) is skipped whole. A ProgressBar
     * inside a hidden container is not counted even if its own flag says VISIBLE, and a
     * ProgressBar's children are not searched.
     */
    private static void collectSpinners(View view, List<View> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.ProgressBar) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSpinners(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** J46: a finger's tap on a department's person opens the person (a shown checkbox would take the row's tap). */
    @Test
    public void tapOnADepartmentsPersonOpensThePerson() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "d1").put("name", "Library").put("fid", fid).put("level", 1));
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "Dora").put("fid", fid).put("deptID", "d1"));
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_SendWeChat_OrganizationContacts).performClick();
        Activity orgList = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView depts = ChatlessFind.listView(orgList.getWindow().getDecorView());
        // The department row is clicked through the list's own item click with position 0, so the
        // list must already have laid out a child at index 0.
        depts.performItemClick(depts.getChildAt(0), 0, 0);
        Activity dept = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(orgList).getNextStartedActivity()).setup().get();
        ListView people = ChatlessFind.listView(dept.getWindow().getDecorView());
        // Each poll idles the main looper first, so rows posted from the background load reach the
        // list before the child count is read.
        FriendTest.await(() -> { shadowOf(Looper.getMainLooper()).idle(); return people.getChildCount() > 0; });
        View row = people.getChildAt(0);
        // The empty loop keeps popping started intents until none is left, so the next read after
        // the tap sees only what the tap started.
        while (shadowOf(dept).getNextStartedActivity() != null) { } // what the list started on its own
        // One timestamp serves as both down time and event time for the two events; the idle after
        // each lets the list's delayed press and click handling run.
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // The touch lands at the row's centre in list coordinates: half its width across, and
            // its top plus half its height down, since getTop is relative to the list.
            people.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        // A real down-and-up touch must reach the row's click and open the person's card, not only
        // performItemClick.
        assertEquals(LoginInfoActivity.class.getName(), shadowOf(dept).getNextStartedActivity().getComponent().getClassName());
    }

    /** J49: the address book's people with a number, a number kept twice (in two formats) listed once. */
    @Test
    public void phoneContactsListsTheAddressBook() throws Exception {
        // Registering the provider under the contacts authority sends the phone screen's contacts
        // queries to AddressBook.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);

        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_SendWeChat_PhoneContacts).performClick();
        Intent intent = shadowOf(directory).getNextStartedActivity();
        assertEquals(SystemContactsActivity.class.getName(), intent.getComponent().getClassName());

        Activity phone = Robolectric.buildActivity(SystemContactsActivity.class, intent).setup().get();
        ListView list = ChatlessFind.listView(phone.getWindow().getDecorView());
        // AddressBook returns three rows, yet one is expected. "138-0000 1111" with its dash and
        // space removed equals "13800001111", so Bob is listed once, and the entry with an empty
        // number is dropped.
        FriendTest.await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The number shown is the digits-only form, whichever of the two formats was kept.
        assertEquals("13800001111", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    /** The device's address book: Bob's number kept twice in two formats (two accounts), and an entry without a number. */
    public static class AddressBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same three rows, whatever the uri, selection or sort. addRow
            // throws IllegalArgumentException when a row's length differs from the column count,
            // so the screen must ask for exactly two columns, name first, then number.
            MatrixCursor book = new MatrixCursor(projection);
            book.addRow(new Object[]{"Bob", "138-0000 1111"});
            book.addRow(new Object[]{"Bob", "13800001111"});
            book.addRow(new Object[]{"No number", ""});
            return book;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives back no uri, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Finds views in a tree. */
    static class ChatlessFind {
        /**
         * Returns the first ListView in depth-first child order, or null when the tree has none.
         * Callers use the result directly, so a screen without a list fails with a
         * NullPointerException.
         */
        static ListView listView(View view) {
            if (view instanceof ListView) {
                return (ListView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    ListView found = listView(((ViewGroup) view).getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
    /**
     * A friend added by puid alone is later listed from the server on a phone that keeps no
     * friends. The puid is built as "p" followed by bob's uid.
     */
    @Test
    public void friendAddedByPuidIsListedFromTheServerOnAFreshPhone() throws Exception {
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        // As a notice's readers list starts it: the person's puid only.
        ValidateFriendActivity add = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ValidateFriendActivity.class).putExtra("friendPid", "p" + bob))
                .setup().get();
        // The add screen finishes by itself once the request is done, and it must report
        // RESULT_OK.
        FriendTest.await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        String ann = server.getUser("ann").getString("uid"); // and cay, a friend the server keeps in ann's group
        server.addRecord("/apis/contacts/personGroups/" + ann, new JSONObject().put("id", 7).put("name", "Readers"));
        String cay = server.addUser("cay", "pw", server.getUser("ann").getString("fid"));
        // Opening the stream sends the GET that files cay as ann's friend in group 7, the group
        // seeded just above; the body is never read, and closing frees the connection.
        new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + ann + "&friendId=" + cay + "&groupId=7").openStream().close();
        // Clearing the local friend table leaves only the server to supply the three rows awaited
        // below.
        PersonInGroupDao.getInstance(add).deleteAllPersons(); // a phone that keeps no friends yet
        Activity directory = openDirectory();
        // This entry starts its screen for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        entry(directory, R.string.pcenter_message_my_Persongroup).performClick();
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(directory).getNextStartedActivityForResult().intent).setup().get();
        ArrayList<View> rows = new ArrayList<View>();
        ListView list = ChatlessFind.listView(picker.getWindow().getDecorView());
        FriendTest.await(() -> list.getAdapter().getCount() == 3); // the group, its friend, then the friend in none
        String[] shown = {"Readers", "cay", "bob"};
        for (int i = 0; i < shown.length; i++) {
            // findViewsWithText matches by case-insensitive containment and appends to the one
            // shared list. Three matches in all is expected, one for each row's own name.
            list.getAdapter().getView(i, null, list).findViewsWithText(rows, shown[i], View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(3, rows.size());
        // The group row at position 0 must hide its checkbox, so it can't be ticked as a person.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.cb_selected).getVisibility()); // a group row ticks nothing
    }

    /** J47: a group of 联系人分组 (我的分组) shows how many friends it holds. */
    @Test
    public void myPersonGroupShowsHowManyFriendsItHolds() throws Exception {
        String ann = server.getUser("ann").getString("uid");
        server.addRecord("/apis/contacts/personGroups/" + ann, new JSONObject().put("id", 7).put("name", "Readers"));
        // Both friends are filed in group 7 on the server, so the group row's count should read 2.
        for (String friend : new String[] {"bob", "cay"}) {
            String uid = server.addUser(friend, "pw", server.getUser("ann").getString("fid"));
            new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + ann + "&friendId=" + uid + "&groupId=7").openStream().close();
        }
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_my_Persongroup).performClick();
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(directory).getNextStartedActivityForResult().intent).setup().get();
        ListView list = ChatlessFind.listView(picker.getWindow().getDecorView());
        // Three rows: the group row and its two friends.
        FriendTest.await(() -> list.getAdapter().getCount() == 3);
        // The cast fails the test if position 0 isn't a group row; countView holds the count as
        // text.
        assertEquals("2", ((com.elnoren.mobile.contacts.widget.PersonGroupItemView) list.getAdapter().getView(0, null, list))
                .countView.getText().toString());
    }

    /** J47/J48: 加为好友 tapped for a friend already filed in a group (a follow list's button) leaves him in it. */
    @Test
    public void friendAddedAgainStaysInHisGroup() throws Exception {
        String ann = server.getUser("ann").getString("uid");
        server.addRecord("/apis/contacts/personGroups/" + ann, new JSONObject().put("id", 7).put("name", "Readers"));
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + ann + "&friendId=" + bob + "&groupId=7").openStream().close();
        // Adding bob again goes through the add screen with his uid under "friendid", with bob
        // already filed in group 7 on the server.
        ValidateFriendActivity add = Robolectric.buildActivity(ValidateFriendActivity.class, new Intent().putExtra("friendid", bob)).setup().get();
        FriendTest.await(add::isFinishing);
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_my_Persongroup).performClick();
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(directory).getNextStartedActivityForResult().intent).setup().get();
        // Loading is taken as finished once pbWait is GONE, rather than at a row count.
        FriendTest.await(() -> picker.findViewById(R.id.pbWait).getVisibility() == View.GONE);
        ListView list = ChatlessFind.listView(picker.getWindow().getDecorView());
        // "1" means bob is still counted in group 7 after the second add.
        assertEquals("1", ((com.elnoren.mobile.contacts.widget.PersonGroupItemView) list.getAdapter().getView(0, null, list))
                .countView.getText().toString());
    }

    /** J46: a friend tapped in 联系人分组 (opened to browse, not to pick) opens the friend's card; removed there, he is gone on Back. */
    @Test
    public void friendTappedInMyPersonGroupsOpensHisCard() throws Exception {
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        // No groupId is sent, so bob is a friend outside any group, and the list shows one row for
        // him.
        new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + server.getUser("ann").getString("uid") + "&friendId=" + bob).openStream().close();
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_my_Persongroup).performClick();
        org.robolectric.android.controller.ActivityController<FragmentContainerActivity> controller = Robolectric.buildActivity(
                FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivityForResult().intent).setup();
        Activity picker = controller.get();
        ListView list = ChatlessFind.listView(picker.getWindow().getDecorView());
        FriendTest.await(() -> list.getAdapter().getCount() == 1);
        // Intents started while the picker loaded are popped first, so the intent read after the
        // click is the card's.
        while (shadowOf(picker).getNextStartedActivity() != null) { } // the screens started before
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent card = shadowOf(picker).getNextStartedActivity();
        assertEquals(LoginInfoActivity.class.getName(), card.getComponent().getClassName());
        // The card must be opened for bob himself, passed as the uid extra.
        assertEquals(bob, card.getStringExtra("uid"));
        ValidateFriendActivity remove = Robolectric.buildActivity(ValidateFriendActivity.class,
                new Intent().putExtra("friendid", bob).putExtra("removeFriend", true)).setup().get();
        // The removal waits on a dialog; its button labelled comment_done is found in the latest
        // dialog's views and clicked.
        FriendTest.button(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), remove.getString(R.string.comment_done)).performClick();
        FriendTest.await(remove::isFinishing);
        // Pausing and resuming the picker stands for returning to it with Back, and the list must
        // reload then to drop bob.
        controller.pause().resume();
        FriendTest.await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void myPersonGroupsWithoutFriendsSaysSo() throws Exception {
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_my_Persongroup).performClick();
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(directory).getNextStartedActivityForResult().intent).setup().get();
        // Nothing is seeded for this test, so once pbWait is GONE the empty tip is expected.
        FriendTest.await(() -> picker.findViewById(R.id.pbWait).getVisibility() == View.GONE);
        assertTrue(picker.findViewById(R.id.vg_no_list_tip).isShown());
        assertEquals("没有数据", ((TextView) picker.findViewById(R.id.tv_no_data_tip)).getText().toString());
    }

    /** J46: 联系人分组 on a phone that keeps no friends yet shows its spinner, not 没有数据, while they load from the server. */
    @Test
    public void myPersonGroupsSayNoDataOnlyOnceLoaded() throws Exception {
        String bob = server.addUser("bob", "pw", server.getUser("ann").getString("fid"));
        new java.net.URL(server.getBaseUrl() + "/apis/contacts/addFriend?uid=" + server.getUser("ann").getString("uid") + "&friendId=" + bob).openStream().close();
        Activity directory = openDirectory();
        // The personGroups answer is held, so the picker opens while its list is still loading.
        java.util.concurrent.CountDownLatch held = HeldAnswers.hold(server, "/apis/contacts/personGroups");
        entry(directory, R.string.pcenter_message_my_Persongroup).performClick();
        Activity picker = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(directory).getNextStartedActivityForResult().intent).setup().get();
        View spinner = picker.findViewById(R.id.pbWait);
        // The spinner must be a ProgressBar on screen with a height above zero, so a VISIBLE flag
        // on a zero-height view doesn't pass.
        assertTrue(spinner instanceof android.widget.ProgressBar && spinner.isShown() && spinner.getHeight() > 0);
        assertEquals(false, picker.findViewById(R.id.vg_no_list_tip).isShown());
        held.countDown();
        ListView list = ChatlessFind.listView(picker.getWindow().getDecorView());
        // After release, bob's single row must arrive.
        FriendTest.await(() -> list.getAdapter().getCount() == 1);
    }

    /** J46: the directory rebuilt (a turn) after 我的联系人 was visited is still the directory, not my contacts' search bar and 暂无联系人. */
    @Test
    public void directoryRebuiltAfterMyContactsWereVisitedStaysTheDirectory() throws Exception {
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_SendWeChat_MyContacts).performClick();
        // The my-contacts screen is built and then paused, stopped and destroyed, as when the user
        // leaves it.
        Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().pause().stop().destroy(); // Back
        awaitSync();
        // recreate rebuilds the directory from the controller kept by openDirectory, as after a
        // rotation.
        Activity rebuilt = directoryController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> shown = new ArrayList<View>();
        for (String text : new String[] {"搜索", "暂无联系人"}) {
            rebuilt.getWindow().getDecorView().findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        }
        // Only views on screen count, so a hidden search bar or tip elsewhere in the tree doesn't
        // fail the test; any shown view whose text contains either string does.
        shown.removeIf(view -> !view.isShown());
        assertTrue(shown.toString(), shown.isEmpty());
        awaitSync(); // the list's own sync must not reach the next test
    }

    /** After a turn the contacts directory (a FragmentContainerActivity page) shows once (a second one stood over it). */
    @Test
    public void directoryShowsOnceAfterATurn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", ContactsFragment.class.getName());
        // The page is built straight from an intent and recreated right after setup.
        Activity activity = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().recreate().get();
        // Exactly one child under the content frame; a second page stacked over the first gives
        // two.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null);
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        FriendTest.await(synced::isDone); // the sync's DAO writes must not reach the next test
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Dora (uid 77), a colleague of ann's unit in its departments Library and Archive. */
    private void doraInTwoDepartments() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        for (String dept : new String[] {"Library", "Archive"}) {
            // Each department's id equals its name, so the person's deptID and dept both name the
            // same department. The result is two department records, each listing Dora with uid
            // 77.
            server.addRecord("/apis/contacts/departments", new JSONObject().put("id", dept).put("name", dept).put("fid", fid).put("level", 1));
            server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "Dora")
                    .put("fid", fid).put("deptID", dept).put("dept", dept));
        }
    }

    /** J46: a person in two departments is listed once when searched by part of the name from the organization. */
    @Test
    public void personInTwoDepartmentsIsFoundOnce() throws Exception {
        doraInTwoDepartments();
        Activity search = openOrganizationSearch();
        // "dor" is part of "Dora"; the person appears under two departments but must give one row.
        searchFor(search, "dor");
        assertEquals(1, ChatlessFind.listView(search.getWindow().getDecorView()).getAdapter().getCount());
        awaitSync(); // the list's own sync must not reach the next test
    }

    /** J46, J40: a colleague in two departments is one chat in 会话, not two. */
    @Test
    public void colleagueInTwoDepartmentsIsOneChat() throws Exception {
        doraInTwoDepartments();
        // The returned activity isn't needed; opening the directory runs the sync that stores
        // Dora.
        openDirectory(); // synced
        Activity chats = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationSearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ChatlessFind.listView(chats.getWindow().getDecorView());
        int doras = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            list.getAdapter().getView(i, null, list).findViewsWithText(found, "Dora", View.FIND_VIEWS_WITH_TEXT);
            // Rows are counted, not matches, so a row showing "Dora" twice still adds one.
            doras += found.isEmpty() ? 0 : 1;
        }
        assertEquals(1, doras);
        java.util.concurrent.ThreadPoolExecutor chatTasks = (java.util.concurrent.ThreadPoolExecutor) com.elnoren.mobile.common.ChatExecutors.getExecutor();
        // The executor is cast to ThreadPoolExecutor to read its state. Both conditions are
        // checked, since a queued task isn't active yet and a running one is no longer queued.
        FriendTest.await(() -> chatTasks.getActiveCount() == 0 && chatTasks.getQueue().isEmpty()); // the list's folder sync ends here
    }

    /** J46: a new search in 搜索联系人 lists its people from the first, not at the rows the last search was scrolled to. */
    @Test
    public void newSearchListsItsPeopleFromTheFirst() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "Library").put("name", "Library").put("fid", fid).put("level", 1));
        // For example, i 0 to 29 gives "Dora 0" to "Dora 29" and i 30 to 39 gives "Dominic 30" to
        // "Dominic 39", with uids "100" to "139".
        for (int i = 0; i < 40; i++) { // "do" finds all forty, "dor" the thirty Doras
            server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", String.valueOf(100 + i))
                    .put("name", (i < 30 ? "Dora " : "Dominic ") + i).put("fid", fid).put("deptID", "Library").put("dept", "Library"));
        }
        // Touch mode is global instrumentation state, so the finally block turns it off again for
        // later tests.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger's phone
        try {
            Activity search = openOrganizationSearch();
            ListView list = ChatlessFind.listView(search.getWindow().getDecorView());
            searchFor(search, "do");
            assertEquals(40, list.getAdapter().getCount());
            // After the idle lays the list out, its first visible position must be 20, which
            // proves the scroll took hold before the second search.
            list.setSelection(20); // scrolled down the first results
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(20, list.getFirstVisiblePosition());

            searchFor(search, "dor");
            assertEquals(30, list.getAdapter().getCount());
            // The second search must show its first result at the top again.
            assertEquals(0, list.getFirstVisiblePosition());
            awaitSync();
        } finally {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        }
    }

    /** J46: 搜索联系人 finds a colleague by the initials of his name's pinyin (it found nobody). */
    @Test
    public void colleagueIsFoundByHisPinyinInitials() throws Exception {
        String fid = server.getUser("ann").getString("fid");
        server.addRecord("/apis/contacts/departments", new JSONObject().put("id", "Library").put("name", "Library").put("fid", fid).put("level", 1));
        server.addRecord("/apis/contacts/departmentPersons", new JSONObject().put("uid", "77").put("name", "邓一")
                .put("fid", fid).put("deptID", "Library").put("dept", "Library"));
        Activity search = openOrganizationSearch();
        // The keyword is in Latin letters while the stored name is not, so a match can only come
        // through the name's initials.
        searchFor(search, "dy");
        assertEquals(1, ChatlessFind.listView(search.getWindow().getDecorView()).getAdapter().getCount());
        awaitSync(); // the list's own sync must not reach the next test
    }

    /** 搜索联系人 as opened from the organization's list. */
    private Activity openOrganizationSearch() throws Exception {
        Activity directory = openDirectory();
        entry(directory, R.string.pcenter_message_SendWeChat_OrganizationContacts).performClick();
        Activity orgList = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
        // Waiting here means the search opens on a filled table.
        awaitSync(); // the list's own sync empties the people before it fills them again
        ArrayList<View> found = new ArrayList<View>();
        // The first view in tree order containing the search label is clicked, and that click must
        // start the search activity.
        orgList.getWindow().getDecorView().findViewsWithText(found, "搜索", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return Robolectric.buildActivity(AllPersonSearchActivity.class, shadowOf(orgList).getNextStartedActivity()).setup().get();
    }

    private static void searchFor(Activity search, String keyword) {
        // The text is set on the activity's private searchEditText, found by reflection, so
        // renaming that field breaks these tests.
        ReflectionHelpers.<android.widget.EditText>getField(search, "searchEditText").setText(keyword);
        // Idling runs what the text change posted, so the list is updated before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shared barrier: a no-op task queued on the sync executor. isDone turns true only once
     * that task has run.
     */
    private static void awaitSync() throws InterruptedException {
        FutureTask<Void> synced = new FutureTask<Void>(() -> { }, null);
        ReflectionHelpers.<Executor>getStaticField(ContactsSyncManager.class, "EXECUTOR").execute(synced);
        FriendTest.await(synced::isDone);
    }
}
