/*
 * Robolectric tests of the notes feature that drive real activities, fragments and list adapters
 * against a BackendServer stub, started fresh for each test and reached through the ApiUrls server
 * system property. setUp signs a user in through LoginSession, then clears the NoteSyncManager
 * singleton and the notebook sync's static running flag, so each test's syncs start anew. Tests
 * act on views directly with clicks, item clicks, ClickableSpan taps and lifecycle moves, and hand
 * results between screens with receiveResult. They wait for background work with await, which also
 * runs the main looper. Stored notes persist between tests, so records get random ids and list
 * checks look for their own rows, not exact contents.
 */
package com.elnoren.mobile.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.MissionAttachmentView;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.common.AttachmentOpener;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.widget.PhotoView;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorActivity;
import com.elnoren.mobile.note.ui.NoteBookSelectorSearchActivity;
import com.elnoren.mobile.note.ui.NoteDetailFragment;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.NoteAlbumGalleryActivity;
import com.elnoren.mobile.note.ui.NotePraiseUserActivity;
import com.elnoren.mobile.note.ui.NoteReplyEditorActivity;
import com.elnoren.mobile.note.ui.SelectFolderActivity;
import com.elnoren.mobile.note.ui.SelectNoteActivity;
import com.elnoren.mobile.note.ui.ShareDynamicSearchActivity;
import com.elnoren.mobile.note.ui.ShareNoteSearchActivity;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.widget.VideoAttachmentView;
import com.elnoren.mobile.note.widget.NoteHeaderView;
import com.elnoren.mobile.note.widget.NoteImageItemAltView;
import com.elnoren.mobile.note.widget.NoteTextView;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.stub.backend.BackendServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import android.view.ViewGroup;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Notes: the Note tab syncs and lists, a note is written and sent, read and replied to, searched. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * The stub backend for one test: started in setUp and stopped in tearDown; some tests stop it
     * earlier so that the app's requests find no server.
     */
    private BackendServer server;
    /**
     * The signed-in user's uid and puid as the stub issued them; addNote and addNoteBook take them
     * to create records owned by that user.
     */
    private String uid;
    private String puid;

    @Before
    public void setUp() throws Exception {
        // Starts the stub with one user and password in the unit "Unit"; that user's record
        // supplies the ids and unit id used below.
        server = BackendServer.start("ann", "secret", "Unit");
        // Set before the login and the sync manager reset below, so every request the test causes
        // goes to this stub.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        JSONObject record = server.getUser("ann");
        uid = record.getString("uid");
        puid = record.getString("puid");
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setPuid(puid);
        user.setName("ann");
        user.setUnitId(record.getString("fid"));
        // Logs the user in on the application context before any screen is built, so the screens
        // each test opens act as this user.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
        // a new start: a sync an earlier test left running had its end (posted to the main looper) dropped, so its
        // manager counts it running for good and only queues the Note tab's syncs
        NoteSyncManager earlier = NoteSyncManager.getInstance(RuntimeEnvironment.getApplication());
        // The old manager's automatic syncing is turned off and it is unregistered from the
        // default EventBus before the static instance is dropped; without this the discarded
        // manager would still receive bus events next to the new one.
        earlier.setAutoSync(false);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(earlier);
        // With the static field cleared, the next getInstance call builds a new manager with no
        // sync counted as running.
        ReflectionHelpers.setStaticField(NoteSyncManager.class, "instance", null);
        // the notebook sync's guard, cleared by its end on the main looper, may be so left set too
        ReflectionHelpers.setStaticField(com.elnoren.mobile.note.sync.NoteSyncTask2.class, "running", false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the condition up to 1400 times, sleeping 25 ms and running the main looper's due tasks
     * on each pass, so background threads and the callbacks they post there can both progress. The
     * condition is read once more after the loop, so a success on the last pass still counts, and
     * the final assertTrue fails the test after about 35 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            // idle() runs only tasks already due on the paused main looper, so a result a
            // background thread posts is delivered on the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Appends a random UUID, e.g. id("book") gives "book-" plus 36 more characters, so cids and
     * names never clash with records other tests left in the store.
     */
    private static String id(String name) {
        return name + "-" + UUID.randomUUID();
    }

    /**
     * Joins the adapter's rows into one string, each row's notebook name or note title followed by
     * ';': a notebook Reading then a note Shopping list gives "Reading;Shopping list;". A row that
     * is neither a NoteBook nor a Note makes the cast throw. Callers find a row's position with
     * split(";").indexOf, which only holds while no name contains ';'.
     */
    private static String names(ListAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            sb.append(item instanceof NoteBook ? ((NoteBook) item).getName() : ((Note) item).getTitle()).append(';');
        }
        return sb.toString();
    }

    /** J27: a notebook's row on the Note tab names its swiped actions in words. */
    @Test
    public void notebookActionsReadInWords() throws Exception {
        // A notebook owned by the signed-in user with sharing state 0; the Note tab's sync brings
        // it into the list.
        server.addNoteBook(puid, id("book"), "Reading", 0);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_NOTE);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_NOTE);
        ListView listView = tab.getChildFragmentManager().findFragmentByTag(NoteListFragment.class.getName()).getView().findViewById(R.id.listView);
        // Waits for the sync to list the notebook before its position is taken from the joined
        // names.
        await(() -> names(listView.getAdapter()).contains("Reading;"));
        int position = Arrays.asList(names(listView.getAdapter()).split(";")).indexOf("Reading");
        // The row is built fresh from the adapter, with no view to reuse, so its action views
        // carry this notebook's labels.
        View row = listView.getAdapter().getView(position, null, listView);
        StringBuilder actions = new StringBuilder();
        // Collects visible action labels in the fixed order stick, edit, delete, move, each
        // followed by a space, so the expected string also checks that all four are shown and in
        // this order.
        for (int id : new int[] {R.id.tvStick, R.id.tvEdit, R.id.tvDelete, R.id.tvMove}) {
            TextView action = row.findViewById(id);
            if (action.getVisibility() == View.VISIBLE) {
                actions.append(action.getText()).append(' ');
            }
        }
        assertEquals("置顶 编辑 删除 移动 ", actions.toString());
    }

    /** J27: a notebook shared with friends says so under its name in the note tab (it read Note sharewith friends). */
    @Test
    public void friendsSharedNotebookSaysSoInWords() throws Exception {
        // Sharing state 1 is the friends-shared state whose wording the row must show.
        server.addNoteBook(puid, id("book"), "Shared", 1);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_NOTE);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_NOTE);
        ListView listView = tab.getChildFragmentManager().findFragmentByTag(NoteListFragment.class.getName()).getView().findViewById(R.id.listView);
        await(() -> names(listView.getAdapter()).contains("Shared;"));
        int position = Arrays.asList(names(listView.getAdapter()).split(";")).indexOf("Shared");
        // Read from a freshly built row, so the introduction reflects this notebook's sharing
        // state alone.
        TextView intro = listView.getAdapter().getView(position, null, listView).findViewById(R.id.tvIntroduction);
        assertEquals("共享给好友", intro.getText().toString());
    }

    /** J27: on the Note tab the draft folder's icon looked like a private notebook's, and a private notebook's like a shared one's. */
    @Test
    public void draftPrivateAndSharedNotebooksLookApart() throws Exception {
        // Three unique names: a draft folder given cid -2, a private notebook with state 0 and a
        // shared one with state 1; the loop below finds each by name.
        String[] books = {id("Drafts"), id("Diary"), id("Plans")};
        for (int i = 0; i < 3; i++) { // as a sync keeps them (the shared sync pool may be held by an earlier test's request)
            NoteBook book = new NoteBook();
            // Only the first gets the fixed cid -2; the other two get random cids.
            book.setCid(i == 0 ? "-2" : id("book"));
            book.setName(books[i]);
            book.setOpenedState(i == 2 ? 1 : 0);
            NoteBookDao.getInstance(RuntimeEnvironment.getApplication()).saveFromServer(book);
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_NOTE);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_NOTE);
        ListView listView = tab.getChildFragmentManager().findFragmentByTag(NoteListFragment.class.getName()).getView().findViewById(R.id.listView);
        // Waits for the two random-named notebooks only; the draft folder's row is not awaited.
        await(() -> names(listView.getAdapter()).contains(books[1] + ";") && names(listView.getAdapter()).contains(books[2] + ";"));
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            int position = Arrays.asList(names(listView.getAdapter()).split(";")).indexOf(books[i]);
            android.widget.ImageView icon = listView.getAdapter().getView(position, null, listView).findViewById(R.id.ivIcon);
            // Reads the solid colour of the icon's GradientDrawable; an icon drawn any other way
            // makes the cast throw.
            colours[i] = ((android.graphics.drawable.GradientDrawable) icon.getDrawable()).getColor().getDefaultColor();
        }
        // Every pair must pass looksApart, so any two matching colours fail the test whatever the
        // third is.
        assertTrue(looksApart(colours[0], colours[1]) && looksApart(colours[1], colours[2]) && looksApart(colours[0], colours[2]));
    }

    @Test
    public void noteTabSyncsAndListsNotebooksAndNotes() throws Exception {
        // The notebook's cid and the cid of the note put inside it, which must map back to that
        // notebook in the local store.
        String book = id("book");
        String inBook = id("note");
        server.addNoteBook(puid, book, "Reading", 0);
        server.addNote(uid, puid, inBook, book, "Chapter one", "Notes on chapter one");
        // A note with no notebook, listed at the top level after the notebooks.
        server.addNote(uid, puid, id("note"), null, "Shopping list", "Milk");

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Robolectric's TabHost keeps the tab buttons off the TabWidget, so the tab is chosen as a click would.
        main.setCurTab(MainTabActivity.TAB_NOTE);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_NOTE);
        Fragment list = tab.getChildFragmentManager().findFragmentByTag(NoteListFragment.class.getName());
        ListView listView = list.getView().findViewById(R.id.listView);
        // Polls until the sync lists the loose note, the last row the test expects to appear.
        await(() -> names(listView.getAdapter()).contains("Shopping list;"));
        // Notebooks come before notes (the note database outlives a test, so others may be listed too).
        String shown = names(listView.getAdapter());
        assertTrue(shown, shown.contains("Reading;") && shown.indexOf("Reading;") < shown.indexOf("Shopping list;"));
        // The first row is a notebook even when other tests' records are also listed.
        assertTrue(listView.getAdapter().getItem(0) instanceof NoteBook);
        // The synced note keeps the cid of the notebook it was put in on the server.
        assertEquals(book, NoteDao.getInstance(main).getByCid(inBook).getNotebookCid());

        int position = Arrays.asList(shown.split(";")).indexOf("Reading");
        View row = listView.getAdapter().getView(position, null, listView);
        // The count shows the one note placed in the notebook.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_num_count)).getText().toString());
        // Measured at an exact 480 px width with unbounded height, then laid out at the measured
        // size, so the action views' positions can be compared with the row's width.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        View stick = row.findViewById(R.id.tvStick); // the notebook's actions lie past the row's right edge, not under it
        assertTrue(stick.getVisibility() == View.VISIBLE && stick.getLeft() >= row.getWidth());
        // The item click opens the notebook as a fragment on the tab's child fragment manager;
        // executePendingTransactions commits that transaction at once, and idle runs what the new
        // fragment posts.
        listView.performItemClick(row, position, 0);
        tab.getChildFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest fragment is last in the manager's list; its list must hold only the
        // notebook's one note.
        Fragment top = tab.getChildFragmentManager().getFragments().get(tab.getChildFragmentManager().getFragments().size() - 1);
        ListView bookList = top.getView().findViewById(R.id.listView);
        assertEquals("Chapter one;", names(bookList.getAdapter()));

        // Another tab and back again: the notebook is still open over the one list.
        main.setCurTab(MainTabActivity.TAB_HOME);
        main.setCurTab(MainTabActivity.TAB_NOTE);
        shadowOf(Looper.getMainLooper()).idle();
        // Two back-stack entries mean the opened notebook is still stacked over the list after the
        // tab switch.
        assertEquals(2, tab.getChildFragmentManager().getBackStackEntryCount());
        assertTrue(top.getView().isShown());

        // Back to the list, then back from a screen that the main activity opened: its result reaches the tab.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tab.getChildFragmentManager().getBackStackEntryCount());
        // The selector is started from the main activity and a cancelled result with null data is
        // delivered back; the main screen must pass it to the tab without finishing.
        Intent opened = new Intent(main, NoteBookSelectorActivity.class);
        main.startActivity(opened);
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }

    /** J27: after the phone was turned on the Note tab, choosing the tab again synced nothing, so a note written elsewhere never came. */
    @Test
    public void noteTabChosenAfterATurnSyncsAgain() throws Exception {
        // A loose note the first sync must bring in.
        String first = id("note");
        server.addNote(uid, puid, first, null, "Shopping list", "Milk");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        controller.get().setCurTab(MainTabActivity.TAB_NOTE);
        // Waits for the first sync to store that note before the rotation.
        await(() -> NoteDao.getInstance(controller.get()).getByCid(first) != null);
        // A copy of the current configuration turned to landscape; configurationChange recreates
        // the activity, and the rest of the test uses the new instance it returns.
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        MainTabActivity main = controller.configurationChange(config).get();
        shadowOf(Looper.getMainLooper()).idle();
        String later = id("note");
        // Added only after the rotation, so this note can arrive only through a new sync.
        server.addNote(uid, puid, later, null, "Written on the web", "Bread");
        // Leaving the tab and choosing it again must start that sync on the recreated activity.
        main.setCurTab(MainTabActivity.TAB_HOME);
        main.setCurTab(MainTabActivity.TAB_NOTE);
        await(() -> NoteDao.getInstance(main).getByCid(later) != null);
    }

    @Test
    public void createsNotebookSendsAndPicksItButNotTwice() throws Exception {
        // openedState 0 in the intent makes the notebook private; the same intent is reused for
        // the duplicate attempt at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteBookEditActivity.class).putExtra("openedState", 0);
        NoteBookEditActivity activity = Robolectric.buildActivity(NoteBookEditActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.folder_name)).setText("Recipes");
        // The right title-bar button saves: the activity returns RESULT_OK with the new NoteBook
        // parcelled under "noteBook".
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        NoteBook book = shadowOf(activity).getResultIntent().getParcelableExtra("noteBook");
        // Waits for a request whose path ends in Notebook carrying the new cid and name, so the
        // upload is known to have gone out.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.endsWith("Notebook")
                && book.getCid().equals(r.params.get("cid")) && "Recipes".equals(r.params.get("name"))));
        // A version above 0 on the stored notebook marks it as taken by the server, which the
        // selector below needs to list it.
        await(() -> NoteBookDao.getInstance(activity).getNoteBookByCid(book.getCid()).getVersion() > 0);

        // The synced notebook can be picked in the selector, below the root folder.
        NoteBookSelectorActivity selector = Robolectric.buildActivity(NoteBookSelectorActivity.class).setup().get();
        ListView books = selector.findViewById(R.id.lvNoteBook);
        // The first row after the header is the root folder, cid "-1".
        assertEquals("-1", ((NoteBook) books.getItemAtPosition(books.getHeaderViewsCount())).getCid());
        // Scans every row for the new notebook's cid; position stays -1 if it is absent, and
        // getView then fails.
        int position = -1;
        for (int i = 0; i < books.getCount(); i++) {
            if (books.getItemAtPosition(i) instanceof NoteBook && book.getCid().equals(((NoteBook) books.getItemAtPosition(i)).getCid())) {
                position = i;
            }
        }
        // An item click on a notebook picks it: the selector returns RESULT_OK with the pick as
        // the first entry of "selectedNotebooks".
        books.performItemClick(books.getAdapter().getView(position, null, books), position, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        NoteBook picked = (NoteBook) shadowOf(selector).getResultIntent().getParcelableArrayListExtra("selectedNotebooks").get(0);
        assertEquals("Recipes", picked.getName());

        // A second editor from the same intent with the same name must be refused with a toast and
        // stay open.
        NoteBookEditActivity again = Robolectric.buildActivity(NoteBookEditActivity.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.folder_name)).setText("Recipes");
        again.findViewById(R.id.btnRight).performClick();
        assertEquals("文件夹已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(!again.isFinishing());
    }

    /** J27: in the notebook selector a notebook holding others can be picked by a tap on its row, beside the button (下一级笔记夹) that opens it. */
    /** J27: the notebook selector's list reaches the screen's foot over the views under it (it stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void notebookSelectorListReachesTheScreensFoot() throws Exception {
        // The qualifiers fix the screen at 360 by 640 dp, so the list's bottom edge is compared
        // with a known screen height.
        NoteBookSelectorActivity selector = Robolectric.buildActivity(NoteBookSelectorActivity.class).setup().get();
        // Runs pending main-looper tasks so the list is laid out before its bottom is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View list = selector.findViewById(R.id.lvNoteBook);
        GroupTestSupport.assertReachesTheScreensFoot(list);
    }

    @Test
    public void selectorRowOfANotebookWithSubNotebooksTakesATap() throws Exception {
        // The outer notebook is made first; its parcelled result goes as "pNoteBook" to a second
        // editor, which makes Inner its child.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteBookEditActivity.class).putExtra("openedState", 0);
        NoteBookEditActivity outer = Robolectric.buildActivity(NoteBookEditActivity.class, intent).setup().get();
        // A random name, since rowOf matches by name and earlier notebooks stay in the store.
        String name = id("Outer");
        ((EditText) outer.findViewById(R.id.folder_name)).setText(name);
        outer.findViewById(R.id.btnRight).performClick();
        NoteBook book = shadowOf(outer).getResultIntent().getParcelableExtra("noteBook");
        NoteBookEditActivity inner = Robolectric.buildActivity(NoteBookEditActivity.class, new Intent(intent)
                .putExtra("pNoteBook", book)).setup().get();
        ((EditText) inner.findViewById(R.id.folder_name)).setText("Inner");
        inner.findViewById(R.id.btnRight).performClick();
        // the selector lists, once as it opens, only notebooks the server has taken (version > 0): wait for Outer's upload
        await(() -> NoteBookDao.getInstance(outer).getNoteBookByCid(book.getCid()).getVersion() > 0);

        // The selector is built only after the upload so that its one load includes Outer; await
        // then polls rowOf until that row appears.
        ListView books = Robolectric.buildActivity(NoteBookSelectorActivity.class).setup().get().findViewById(R.id.lvNoteBook);
        await(() -> rowOf(books, name) >= 0);
        View row = books.getAdapter().getView(rowOf(books, name), null, books);
        // The next-level button shows because the notebook now holds another.
        assertTrue(row.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
        assertEquals("下一级笔记夹", ((TextView) row.findViewById(R.id.btnNext)).getText().toString()); // it read Next
        assertFalse(row.hasExplicitFocusable()); // the list takes a tap only on a row with no focusable child
    }

    /** The position of the notebook of this name in the list, or -1. */
    private static int rowOf(ListView books, String name) {
        // Returns the first row whose notebook has this name, or -1 when none; header and other
        // non-notebook rows are skipped by the instanceof check.
        for (int i = 0; i < books.getCount(); i++) {
            if (books.getItemAtPosition(i) instanceof NoteBook && name.equals(((NoteBook) books.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void notebookCreatedFromTheSelectorIsPrivate() throws Exception {
        // The selector's right button starts the notebook editor; that recorded intent is fed to a
        // real editor, so it carries whatever state filter the selector passes.
        NoteBookSelectorActivity selector = Robolectric.buildActivity(NoteBookSelectorActivity.class).setup().get();
        selector.findViewById(R.id.btnRight).performClick();
        NoteBookEditActivity editor = Robolectric.buildActivity(NoteBookEditActivity.class,
                shadowOf(selector).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.folder_name)).setText("Drafts");
        editor.findViewById(R.id.btnRight).performClick();
        NoteBook book = shadowOf(editor).getResultIntent().getParcelableExtra("noteBook");
        // the selector's "any state" filter (-1) is no sharing state
        assertEquals(0, book.getOpenedState());
        // The new notebook is also sent to the server under its cid.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.endsWith("Notebook") && book.getCid().equals(r.params.get("cid"))));
    }

    @Test
    public void notebookPickedInTheSelectorSearchIsTheSelectorsResult() {
        // The list's first adapter row is the search bar, which starts the search screen when
        // clicked.
        NoteBookSelectorActivity selector = Robolectric.buildActivity(NoteBookSelectorActivity.class).setup().get();
        ListView books = selector.findViewById(R.id.lvNoteBook);
        books.getAdapter().getView(0, null, books).performClick(); // the search bar
        Intent search = shadowOf(selector).getNextStartedActivity();
        assertEquals(NoteBookSelectorSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen's answer is built by hand: one NoteBook with a random cid under
        // "selectedNotebooks".
        NoteBook picked = new NoteBook();
        picked.setCid(id("book"));
        Intent pick = new Intent().putParcelableArrayListExtra("selectedNotebooks", new ArrayList<>(Collections.singletonList(picked)));
        // the search screen shows the selector's list without its own title bar (back, title, new notebook)
        NoteBookSelectorSearchActivity searching = Robolectric.buildActivity(NoteBookSelectorSearchActivity.class, search).setup().get();
        assertFalse(searching.findViewById(R.id.btnRight).isShown());
        assertFalse(searching.findViewById(R.id.tvTitle).isShown());
        // An OK result from the search ends the selector and forwards the same pick as the
        // selector's own result.
        shadowOf(selector).receiveResult(search, Activity.RESULT_OK, pick);
        assertTrue(selector.isFinishing());
        assertEquals(picked.getCid(), ((NoteBook) shadowOf(selector).getResultIntent()
                .getParcelableArrayListExtra("selectedNotebooks").get(0)).getCid());
    }

    /** Opens the note editor as NoteLauncher does: the attachments picked before (a voice memo), as a Serializable list. */
    private static CreateNoteActivity openEditorWithAVoiceMemo() {
        // One voice attachment, type 26, the type the recorded-voice test also expects on the
        // server.
        AttVoice voice = new AttVoice();
        voice.setFileTitle("memo.amr");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setAtt_voice(voice);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>(Collections.singletonList(attachment));
        // The list goes in through the Serializable putExtra overload, not as a parcelable list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoteActivity.class)
                .putExtra("listAttachment", (java.io.Serializable) attachments);
        return Robolectric.buildActivity(CreateNoteActivity.class, intent).setup().get();
    }

    @Test
    public void createsNoteAndSendsIt() throws Exception {
        // The editor opens with the voice memo already attached; a title and text are typed before
        // saving.
        CreateNoteActivity activity = openEditorWithAVoiceMemo();
        ((EditText) activity.findViewById(R.id.et_name)).setText("Trip");
        ((EditText) activity.findViewById(R.id.et_message)).setText("Pack the tent");
        activity.findViewById(R.id.btnRight).performClick();

        // Saving finishes the editor at once with RESULT_OK and the note under "note"; the upload
        // is awaited afterwards.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Note note = shadowOf(activity).getResultIntent().getParcelableExtra("note");
        // The stub holds the note once the upload lands; its text and the voice attachment's file
        // title must match what was sent.
        await(() -> server.getNote(note.getCid()) != null);
        assertEquals("Pack the tent", server.getNote(note.getCid()).getString("content"));
        assertEquals("memo.amr", server.getNote(note.getCid()).getJSONArray("attachment").getJSONObject(0)
                .getJSONObject("att_voice").getString("fileTitle"));
        // The stored note's edit status reaches 0 after the upload, and the title kept locally is
        // the typed one.
        await(() -> NoteDao.getInstance(activity).getByCid(note.getCid()).getEditStatus() == 0);
        assertEquals("Trip", NoteDao.getInstance(activity).getByCid(note.getCid()).getTitle());
        // Opened, its header names the writer.
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, new Intent(activity, ShowNoteActivity.class)
                .putExtra("noteId", note.getCid())).setup().get();
        // The page's fragment sits in flContainer; await waits for it to load the note before the
        // header row is read.
        NoteDetailFragment detail = (NoteDetailFragment) show.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        await(() -> detail.getNoteInfo() != null);
        // find walks the decor view depth first and returns the first ListView, the note page.
        ListView shown = find(show.getWindow().getDecorView(), ListView.class);
        assertEquals("ann", ((TextView) shown.getAdapter().getView(0, null, shown).findViewById(R.id.tvAuthor)).getText().toString());
    }

    /** J27/J28: a note of an attachment only (no title, no text) is listed as [附件] in the Note tab. */
    @Test
    public void noteOfAnAttachmentOnlyIsListedAsAnAttachment() throws Exception {
        // No title or text is typed: the voice memo alone makes the note savable, and its tab row
        // must carry the attachment label.
        CreateNoteActivity activity = openEditorWithAVoiceMemo();
        activity.findViewById(R.id.btnRight).performClick();
        assertTrue(hasText(listedRow(shadowOf(activity).getResultIntent().getParcelableExtra("note")), "[附件]"));
    }

    /** The Note tab's row of the note just written. */
    private static View listedRow(Note note) {
        // A new main screen, so the tab lists what the store holds as it opens; nothing waits
        // here, so the note must already be stored when saving returns.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_NOTE);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_NOTE);
        ListView listView = tab.getChildFragmentManager().findFragmentByTag(NoteListFragment.class.getName()).getView().findViewById(R.id.listView);
        // Walks rows from the top until a Note with this cid; with no such row getItem runs past
        // the end and throws.
        int position = 0;
        while (!(listView.getAdapter().getItem(position) instanceof Note && note.getCid().equals(((Note) listView.getAdapter().getItem(position)).getCid()))) {
            position++;
        }
        return listView.getAdapter().getView(position, null, listView);
    }

    /** J27/J28: an untitled note is listed by its first line, cut after 28 characters, an emoji there kept whole. */
    @Test
    public void untitledNoteListedByALongLineKeepsItsEmojiWhole() throws Exception {
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
        // 27 copies of one CJK character, 27 UTF-16 units.
        String start = new String(new char[27]).replace('\0', '字');
        ((EditText) activity.findViewById(R.id.et_message)).setText(start + "\uD83D\uDE00" + "后面还有七个字");
        activity.findViewById(R.id.btnRight).performClick();
        // The expected title keeps both halves of the pair, 29 units, before the ellipsis.
        assertTrue(hasText(listedRow(shadowOf(activity).getResultIntent().getParcelableExtra("note")), start + "\uD83D\uDE00..."));
    }

    @Test
    public void emptyNoteIsRefused() {
        // A title of spaces and no text counts as empty: a toast and the editor stays open.
        CreateNoteActivity activity = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText("  ");
        activity.findViewById(R.id.btnRight).performClick();
        assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    /** The page of the note cid, once its note has loaded. */
    private NoteDetailFragment openNote(String cid) throws Exception {
        // Opens the note page for the cid and waits until the fragment has the note; callers reach
        // the activity and list through the returned fragment.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", cid);
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        NoteDetailFragment detail = (NoteDetailFragment) show.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        await(() -> detail.getNoteInfo() != null);
        return detail;
    }

    @Test
    public void readsNoteAndReplies() throws Exception {
        String cid = id("note");
        // The user's own loose note, so the page offers edit and delete.
        server.addNote(uid, puid, cid, null, "Plan", "Meet at nine");
        NoteDetailFragment detail = openNote(cid);
        ShowNoteActivity show = (ShowNoteActivity) detail.getActivity();
        // Loading the page stored the note locally.
        assertEquals("Meet at nine", NoteDao.getInstance(show).getByCid(cid).getContent());
        // Opened again, the stored copy shows before the server answers.
        ShowNoteActivity again = Robolectric.buildActivity(ShowNoteActivity.class, show.getIntent()).setup().get();
        ListView shown = (ListView) again.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        assertTrue(shown.getAdapter().getCount() > 2);
        View header = shown.getAdapter().getView(0, null, shown);
        assertEquals("编辑 删除", ((TextView) header.findViewById(R.id.tv_edit)).getText() + " " + ((TextView) header.findViewById(R.id.tv_delete)).getText());
        assertEquals(View.VISIBLE, header.findViewById(R.id.tv_delete).getVisibility()); // one's own note

        // The bar above the replies (回复 N) opens the reply editor for the note.
        ListView page = (ListView) detail.getView();
        // The reply bar is the page's last adapter row.
        int bar = page.getAdapter().getCount() - 1;
        assertTrue(hasText(page.getAdapter().getView(bar, null, page), "回复 0"));
        // Clicking the bar starts the reply editor for a result; the recorded intent is replayed
        // into a real editor.
        page.performItemClick(page.getAdapter().getView(bar, null, page), bar, bar);
        ShadowActivity.IntentForResult started = shadowOf(show).getNextStartedActivityForResult();
        NoteReplyEditorActivity reply = Robolectric.buildActivity(NoteReplyEditorActivity.class, started.intent).setup().get();
        ((EditText) reply.findViewById(R.id.et_message)).setText("See you there");
        reply.findViewById(R.id.btnRight).performClick();
        // Sending finishes the editor after the server answers; the result carries the reply's
        // text, and the stub counts one reply.
        await(reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        ReplyResult result = (ReplyResult) shadowOf(reply).getResultIntent().getSerializableExtra("replyResult");
        assertEquals("See you there", result.getContent());
        assertEquals(1, server.getNote(cid).getInt("reply_count"));
        // Delivering the editor's result to the page must raise the bar's count to 1.
        shadowOf(show).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertTrue(hasText(page.getAdapter().getView(bar, null, page), "回复 1"));

        // Back returns the page's note to the opener under args/noteInfo.
        show.onBackPressed();
        NoteInfo noteInfo = shadowOf(show).getResultIntent().getBundleExtra("args").getParcelable("noteInfo");
        assertEquals("Plan", noteInfo.getTitle());
    }

    /**
     * True when any view under the given one contains the text; the platform search matches a
     * case-insensitive substring, so a check for a count of 1 would also pass on 10.
     */
    private static boolean hasText(View view, String text) {
        ArrayList<View> found = new ArrayList<View>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void linksInANoteOpenTheWebViewer() throws Exception {
        String cid = id("note");
        // Both title and text contain a link, so the loop below checks both.
        server.addNote(uid, puid, cid, null, "Plan https://example.com/t", "Read https://example.com/a today");
        NoteDetailFragment detail = openNote(cid);
        ShowNoteActivity show = (ShowNoteActivity) detail.getActivity();
        ListView note = (ListView) detail.getView();
        TextView title = note.getAdapter().getView(0, null, note).findViewById(R.id.tvTitle);
        TextView body = null;
        // The text sits in a later row; the first row holding a NoteTextView gives its text view.
        for (int i = 1; body == null && i < note.getAdapter().getCount(); i++) {
            NoteTextView text = find(note.getAdapter().getView(i, null, note), NoteTextView.class);
            body = text == null ? null : text.findViewById(R.id.tv_item);
        }
        for (TextView text : new TextView[] {title, body}) {
            // Each text is Spanned once its links are clickable; each one's first ClickableSpan
            // must start the web viewer with a link on the same site.
            ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
            links[0].onClick(text); // as LinkMovementMethod does for a tap on the link
            Intent opened = shadowOf(show).getNextStartedActivity();
            assertEquals(WebAppCommonViewer.class.getName(), opened.getComponent().getClassName());
            assertTrue(((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl().startsWith("https://example.com/"));
        }
    }

    /** J29: a long press on a note's text (not on its link) leaves the link to open on the next tap. */
    @Test
    public void linkInANoteOpensOnTheTapAfterALongPressOnItsText() throws Exception {
        String cid = id("note");
        // Only the text carries a link here.
        server.addNote(uid, puid, cid, null, "Plan", "Read https://example.com/a today");
        NoteDetailFragment detail = openNote(cid);
        ListView note = (ListView) detail.getView();
        TextView body = null;
        for (int i = 1; body == null && i < note.getAdapter().getCount(); i++) {
            NoteTextView text = find(note.getAdapter().getView(i, null, note), NoteTextView.class);
            body = text == null ? null : text.findViewById(R.id.tv_item);
        }
        body.performLongClick(); // the note detail takes no long press on its text,
        body.performClick(); // so its release is a click, as the platform makes it
        ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class)[0].onClick(body); // then a tap on the link
        body.performClick();
        // getNextStartedActivity returns the earliest start still queued, so the web viewer coming
        // first shows the long press and its release started nothing.
        Intent opened = shadowOf(detail.getActivity()).getNextStartedActivity();
        assertEquals(WebAppCommonViewer.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://example.com/a", ((WebViewerParams) opened.getParcelableExtra("webViewerParams")).getUrl());
    }

    @Test
    public void tapOnANoticeCardInANoteOpensTheNotice() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Trip", "See the notice");
        // A mission attachment of notice type with id 42, set on the stub's note record as
        // attachment type 30 before the page loads the note.
        JSONObject mission = new JSONObject().put("atype", AttachmentOpener.TYPE_NOTICE).put("noticeId", 42).put("title", "Field trip");
        server.getNote(cid).put("attachment", new JSONArray().put(new JSONObject().put("attachmentType", 30).put("att_mission", mission)));
        NoteDetailFragment detail = openNote(cid);
        ShowNoteActivity show = (ShowNoteActivity) detail.getActivity();
        ListView note = find(show.getWindow().getDecorView(), ListView.class);
        MissionAttachmentView card = null;
        // Scans rows for the first notice card.
        for (int i = 0; card == null && i < note.getAdapter().getCount(); i++) {
            card = find(note.getAdapter().getView(i, null, note), MissionAttachmentView.class);
        }
        // The card's click must open the notice screen with the same id.
        card.performClick();
        Intent opened = shadowOf(show).getNextStartedActivity();
        assertEquals(NoticeBodyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(42, opened.getIntExtra("noticeId", 0));
    }

    /** J29: a note's notice card and its 写话题 card showed near-identical icons. */
    @Test
    public void noticeAndDiscussionCardsOfANoteLookApart() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Class", "Two cards");
        // Two notice attachments of type 8, the second tagged topicDiscuss, so the page shows a
        // notice card and a discussion card.
        server.getNote(cid).put("attachment", new JSONArray()
                .put(new JSONObject().put("attachmentType", 8).put("att_notice", new JSONObject().put("id", 1).put("title", "Exam")))
                .put(new JSONObject().put("attachmentType", 8).put("att_notice", new JSONObject().put("id", 2).put("title", "Talk").put("tag", "topicDiscuss"))));
        int[] colours = cardIconColours(cid, com.elnoren.mobile.attachment.NoticeAttachmentView.class, R.id.ivImage);
        // The two colours go into the failure message as hex.
        assertTrue(Integer.toHexString(colours[0]) + " " + Integer.toHexString(colours[1]), looksApart(colours[0], colours[1]));
    }

    /** J29: a note's private notebook card and its shared notebook card showed near-identical icons. */
    @Test
    public void privateAndSharedNotebookCardsOfANoteLookApart() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Books", "Two notebooks");
        // Two notebook attachments of type 10, one private with state 0 and one shared with state
        // 1.
        server.getNote(cid).put("attachment", new JSONArray()
                .put(new JSONObject().put("attachmentType", 10).put("att_notebook", new JSONObject().put("cid", id("book")).put("name", "Diary").put("openedState", 0)))
                .put(new JSONObject().put("attachmentType", 10).put("att_notebook", new JSONObject().put("cid", id("book")).put("name", "Plans").put("openedState", 1))));
        int[] colours = cardIconColours(cid, com.elnoren.mobile.attachment.FolderAttachmentView.class, R.id.ivIcon);
        assertTrue(Integer.toHexString(colours[0]) + " " + Integer.toHexString(colours[1]), looksApart(colours[0], colours[1]));
    }

    /** The colours of the icons of the first two attachment cards (of that kind) the note cid shows. */
    private int[] cardIconColours(String cid, Class<? extends View> kind, int iconId) throws Exception {
        // Opens the note, takes the first row holding an AttachmentViewLayout, and reads the icon
        // of each of its first two children.
        ListView note = find(openNote(cid).getActivity().getWindow().getDecorView(), ListView.class);
        android.view.ViewGroup cards = null;
        for (int i = 0; cards == null && i < note.getAdapter().getCount(); i++) {
            cards = find(note.getAdapter().getView(i, null, note), com.elnoren.mobile.attachment.AttachmentViewLayout.class);
        }
        int[] colours = new int[2];
        for (int i = 0; i < 2; i++) {
            // The card of the given kind is searched inside each child; a child without one makes
            // find return null and this line throw.
            android.widget.ImageView icon = find(cards.getChildAt(i), kind).findViewById(iconId);
            colours[i] = ((android.graphics.drawable.GradientDrawable) icon.getDrawable()).getColor().getDefaultColor();
        }
        return colours;
    }

    /**
     * Sums the absolute red, green and blue differences and needs at least 96: 0xFF0000 against
     * 0xE00000 differs by 31 and counts as too close, while 0xFF0000 against 0x0000FF differs by
     * 510.
     */
    private static boolean looksApart(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) >= 96;
    }

    /** A note "Trip" whose text shows a.jpg and b.jpg in its place tags; its cid. */
    private String addNoteWithTwoPictures() throws Exception {
        // Two picture codes, UUIDs with the hyphens removed, 32 characters each.
        String cid = id("note");
        String a = UUID.randomUUID().toString().replace("-", ""), b = UUID.randomUUID().toString().replace("-", "");
        String tag = "\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d";
        // Each code is wrapped in the text by the tag string and the closing character, and imgs
        // maps each code to its picture URL on the stub, in text order.
        server.addNote(uid, puid, cid, null, "Trip", "Look " + tag + a + "\uff09 and " + tag + b + "\uff09");
        server.getNote(cid).put("imgs", new JSONArray()
                .put(new JSONObject().put("code", a).put("imgUrl", server.getBaseUrl() + "/files/a.jpg"))
                .put(new JSONObject().put("code", b).put("imgUrl", server.getBaseUrl() + "/files/b.jpg")));
        return cid;
    }

    @Test
    public void tapOnAPictureOfANoteOpensTheViewerAtIt() throws Exception {
        String cid = addNoteWithTwoPictures();
        NoteDetailFragment detail = openNote(cid);
        ShowNoteActivity show = (ShowNoteActivity) detail.getActivity();
        ListView note = (ListView) detail.getView();
        ArrayList<NoteImageItemAltView> pictures = new ArrayList<>();
        // Collects every picture view on the page in row order; the second is clicked.
        for (int i = 0; i < note.getAdapter().getCount(); i++) {
            NoteImageItemAltView picture = find(note.getAdapter().getView(i, null, note), NoteImageItemAltView.class);
            if (picture != null) {
                pictures.add(picture);
            }
        }
        pictures.get(1).performClick();
        Intent opened = shadowOf(show).getNextStartedActivity();
        assertEquals(TopicImageViewerActivity.class.getName(), opened.getComponent().getClassName());
        // The viewer gets both URLs in order with offset 1, the index of the clicked picture.
        assertEquals(Arrays.asList(server.getBaseUrl() + "/files/a.jpg", server.getBaseUrl() + "/files/b.jpg"),
                opened.getBundleExtra("args").getStringArrayList("imageUrlList"));
        assertEquals(1, opened.getBundleExtra("args").getInt("offset"));
    }

    /** J29: the picture viewer a note's picture opens shows its white 2/2 on a dark ground beside the picture, not on the light window. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureViewersWhiteCountStandsOnADarkGround() throws Exception {
        // Native graphics mode makes draw produce real pixels, so the ground colour around the
        // count can be sampled.
        TopicImageViewerActivity viewer = secondPictureOfANoteOpened();
        View root = viewer.getWindow().getDecorView();
        ArrayList<View> counts = new ArrayList<>();
        root.findViewsWithText(counts, "2/2", View.FIND_VIEWS_WITH_TEXT);
        TextView count = (TextView) counts.get(0);
        // The whole decor view is drawn into a bitmap at its laid-out size.
        Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shown));
        int[] at = new int[2];
        count.getLocationInWindow(at);
        assertEquals(Color.WHITE, count.getCurrentTextColor());
        // Samples column 1 at the count's vertical middle, from its window position; a luminance
        // under 0.2 counts as dark.
        int ground = shown.getPixel(1, at[1] + count.getHeight() / 2); // beside the picture, on the count's row
        assertTrue(Integer.toHexString(ground), Color.luminance(ground) < 0.2f);
    }

    /** J29: the picture viewer showed the picture in a 200dp band at the top, the screen under it black and deaf to the tap that closes the viewer. */
    @Test
    public void pictureViewerShowsThePictureOnTheWholeScreen() throws Exception {
        TopicImageViewerActivity viewer = secondPictureOfANoteOpened();
        View screen = viewer.findViewById(android.R.id.content);
        // Equal heights mean the picture view fills the whole content area.
        assertEquals(screen.getHeight(), find(screen, PhotoView.class).getHeight());
    }

    private TopicImageViewerActivity secondPictureOfANoteOpened() throws Exception {
        NoteDetailFragment detail = openNote(addNoteWithTwoPictures());
        ListView note = (ListView) detail.getView();
        // Keeps the last picture view found, the second of the two.
        NoteImageItemAltView second = null;
        for (int i = 0; i < note.getAdapter().getCount(); i++) {
            NoteImageItemAltView picture = find(note.getAdapter().getView(i, null, note), NoteImageItemAltView.class);
            second = picture != null ? picture : second;
        }
        second.performClick();
        Intent opened = shadowOf(detail.getActivity()).getNextStartedActivity();
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, opened).setup().get();
        // Runs the viewer's posted tasks so it is laid out before callers measure or draw it.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /** J27/J29: a picture note brought in by the Note tab's sync keeps its pictures when opened with the server gone. */
    @Test
    public void syncedNoteShowsItsPicturesWithoutTheServer() throws Exception {
        String cid = addNoteWithTwoPictures();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.setCurTab(MainTabActivity.TAB_NOTE);
        // Waits until the tab's sync has stored the note, pictures included, in the local
        // database.
        await(() -> NoteDao.getInstance(main).getByCid(cid) != null);
        // The base URL is kept before the stop so the expected URLs can still be built.
        String base = server.getBaseUrl();
        server.stop();
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class,
                new Intent(main, ShowNoteActivity.class).putExtra("noteId", cid)).setup().get();
        ListView note = (ListView) show.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
        NoteImageItemAltView picture = null;
        // Searches rows from the end for a picture view, so the last picture is the one clicked.
        for (int i = note.getAdapter().getCount() - 1; picture == null && i >= 0; i--) {
            picture = find(note.getAdapter().getView(i, null, note), NoteImageItemAltView.class);
        }
        picture.performClick();
        Intent opened = shadowOf(show).getNextStartedActivity();
        // Both URLs still come through after the stop, so they were read from the stored note.
        assertEquals(Arrays.asList(base + "/files/a.jpg", base + "/files/b.jpg"),
                opened.getBundleExtra("args").getStringArrayList("imageUrlList"));
    }

    @Test
    public void videoOfANotePlaysFromItsServerAddress() {
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class).setup().get();
        FileRelation relation = new FileRelation();
        relation.setUrl(server.getBaseUrl() + "/files/v1.mp4");
        // Playing the relation starts the video screen; the started intent is fed to a real one.
        new VideoAttachmentView(show).playRelation(relation);
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class,
                shadowOf(show).getNextStartedActivity()).setup().get();
        // The VideoView's URI, as its shadow recorded it, is the relation's URL unchanged.
        assertEquals(relation.getUrl(), shadowOf(find(player.getWindow().getDecorView(), VideoView.class)).getVideoURIString());
    }

    /** A note's video attachment played: the video page it opens. */
    private ActivityController<VideoViewActivity> playNoteVideo() {
        // Same steps as the test above, returning the controller so the tests can turn or pause
        // the video screen.
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class).setup().get();
        FileRelation relation = new FileRelation();
        relation.setUrl(server.getBaseUrl() + "/files/v1.mp4");
        new VideoAttachmentView(show).playRelation(relation);
        ActivityController<VideoViewActivity> player = Robolectric.buildActivity(VideoViewActivity.class,
                shadowOf(show).getNextStartedActivity()).setup();
        return player;
    }

    /** J29: a note's video watched to 0:30 plays on from there when the phone is turned (the turn began it again at 0:00). */
    @Test
    public void turnedNoteVideoPlaysOnFromItsPlace() {
        ActivityController<VideoViewActivity> player = playNoteVideo();
        // seekTo 30000 ms, half a minute in.
        find(player.get().getWindow().getDecorView(), VideoView.class).seekTo(30000);
        Configuration turned = new Configuration(player.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the screen; the new instance's VideoView must be at 30000
        // ms and playing.
        VideoView video = find(player.configurationChange(turned).get().getWindow().getDecorView(), VideoView.class);
        assertEquals(30000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    /** J29: a note's video paused at 0:30 by Home goes on from there on return (the device's VideoView reopens it at 0:00). */
    @Test
    public void noteVideoGoesOnFromItsPlaceAfterHome() {
        ActivityController<VideoViewActivity> player = playNoteVideo();
        VideoView video = find(player.get().getWindow().getDecorView(), VideoView.class);
        video.seekTo(30000);
        // Home is pause then stop.
        player.pause().stop();
        // The shadow's position is reset to 0, so only the screen's own restore can bring back
        // 30000 ms.
        ReflectionHelpers.setField(shadowOf(video), "currentPosition", 0);
        // restart then resume brings the screen back to the front.
        player.restart().resume();
        assertEquals(30000, video.getCurrentPosition());
    }

    /** Bob, ann's friend, writes the note Week 1 in his notebook shared with friends; its cid. */
    private String bobsSharedNote() throws Exception {
        // A second user in the signed-in user's unit; the calls below pass "p" plus the new uid as
        // that user's puid.
        String bobUid = server.addUser("bob", "secret", server.getUser("ann").getString("fid"));
        String shared = id("book");
        String cid = id("note");
        // Sharing state 1 shares the notebook with friends, so its note is visible to the
        // signed-in user.
        server.addNoteBook("p" + bobUid, shared, "Lesson plans", 1);
        server.addNote(bobUid, "p" + bobUid, cid, shared, "Week 1", "Fractions");
        return cid;
    }

    /** A reader's page of a note in a notebook shared with friends bears the friend-share sign, not the private lock. */
    @Test
    public void noteOfASharedNotebookIsMarkedShared() throws Exception {
        // The other user's note in the shared notebook; opening it loads its sharing state from
        // the server.
        String cid = bobsSharedNote();
        // NoteHeaderView draws ic_private for openedState 0, ic_friend_share for 1.
        assertEquals(1, openNote(cid).getNoteInfo().getOpenedState());
    }

    @Test
    public void readerOfAnothersNoteIsInItsReadersList() throws Exception {
        // Another user's loose note: the page must hide edit and delete and let the read count
        // open the readers.
        String bobUid = server.addUser("bob", "secret", server.getUser("ann").getString("fid"));
        String cid = id("note");
        server.addNote(bobUid, "p" + bobUid, cid, null, "Week 1", "Fractions");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", cid);
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        ListView note = find(show.getWindow().getDecorView(), ListView.class);
        // The read count gets its click listener once the note has loaded, so waiting on it makes
        // sure the click below is handled.
        await(() -> note.getAdapter().getCount() > 0
                && ((NoteHeaderView) note.getAdapter().getView(0, null, note)).readCountView.hasOnClickListeners());
        NoteHeaderView header = (NoteHeaderView) note.getAdapter().getView(0, null, note);
        // another's note offers no edit or delete
        assertEquals(View.GONE, header.editView.getVisibility());
        assertEquals(View.GONE, header.deleteView.getVisibility());
        header.readCountView.performClick();
        FragmentContainerActivity readers;
        // While this block holds the server's monitor the first page's answer is held back, so the
        // empty-list tip is checked during the load, not after it.
        synchronized (server) { // the server answers once the list has been looked at
            readers = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
            assertFalse(readers.findViewById(R.id.vg_no_list_tip).isShown()); // no 没有数据 while the first page loads
        }
        ListView list = readers.findViewById(R.id.listView);
        // Waits for at least one data row besides the list's headers and footers.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Opening the note made the signed-in user a reader, listed first with a visible time.
        assertEquals("ann", ((ContactPersonInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getName());
        assertEquals(View.VISIBLE, list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.tvTime).getVisibility());
    }

    /** J29: a note's readers show a wait sign until the server answers (the list was blank). */
    @Test
    public void readersShowAWaitSignUntilTheyCome() throws Exception {
        Intent readersIntent = readersOfAnothersNote();
        View waiting;
        synchronized (server) { // the server answers once the wait has been looked at
            // The wait sign must be a laid-out, visible ProgressBar while the answer is held back.
            FragmentContainerActivity readers = Robolectric.buildActivity(FragmentContainerActivity.class, readersIntent).setup().get();
            waiting = readers.findViewById(R.id.viewLoading);
            assertTrue(waiting instanceof android.widget.ProgressBar && waiting.isShown() && waiting.getHeight() > 0);
        }
        await(() -> !waiting.isShown()); // the load's end, which would otherwise come (a failure's toast, the server stopped) in the next test
    }

    /** J29: a note's readers reach the screen's foot over the views under them (they stood in a 200 dp strip, the screen under it blank). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void readersReachTheScreensFoot() throws Exception {
        // The readers of another user's note, loaded through the stub.
        FragmentContainerActivity readers = Robolectric.buildActivity(FragmentContainerActivity.class, readersOfAnothersNote()).setup().get();
        ListView list = readers.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The extra idle lets the list settle after its data arrives, before its bottom is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GroupTestSupport.assertReachesTheScreensFoot(list);
    }

    /** J29: a note's readers opened with the server gone offer a retry that can be seen and tapped. */
    @Test
    public void readersThatFailedToLoadOfferARetry() throws Exception {
        Intent readersIntent = readersOfAnothersNote();
        // The stub stops after the readers' intent is built, so the readers' load fails.
        server.stop();
        FragmentContainerActivity readers = Robolectric.buildActivity(FragmentContainerActivity.class, readersIntent).setup().get();
        View retry = readers.findViewById(R.id.viewReload);
        await(() -> retry.getVisibility() == View.VISIBLE);
        // The retry is a TextView with text and a height, so it can be seen and tapped.
        assertTrue(retry instanceof TextView && ((TextView) retry).getText().length() > 0 && retry.getHeight() > 0);
    }

    /** The readers' screen of a note of bob's, as its read count opens it. */
    private Intent readersOfAnothersNote() throws Exception {
        // Builds the page of another user's note, waits for it to load and clicks its read count;
        // the intent this starts is returned for tests to open the readers themselves.
        String bobUid = server.addUser("bob", "secret", server.getUser("ann").getString("fid"));
        String cid = id("note");
        server.addNote(bobUid, "p" + bobUid, cid, null, "Week 1", "Fractions");
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", cid)).setup().get();
        ListView note = find(show.getWindow().getDecorView(), ListView.class);
        await(() -> note.getAdapter().getCount() > 0
                && ((NoteHeaderView) note.getAdapter().getView(0, null, note)).readCountView.hasOnClickListeners());
        ((NoteHeaderView) note.getAdapter().getView(0, null, note)).readCountView.performClick();
        return shadowOf(show).getNextStartedActivity();
    }

    /** A next page of a note's readers that could not load is loaded when the list is scrolled to its end again. */
    @Test
    public void readersPageThatFailedLoadsOnTheNextScroll() throws Exception {
        String bobUid = server.addUser("bob", "secret", server.getUser("ann").getString("fid"));
        String cid = id("note");
        server.addNote(bobUid, "p" + bobUid, cid, null, "Week 1", "Fractions");
        // Each reader's detail request, made with that reader's puid, adds them to the note's
        // readers: 21 here plus the signed-in user gives 22, a page of 20 then a page of 2.
        for (int i = 0; i < 21; i++) { // 21 readers besides ann: two pages of 20
            String reader = server.addUser("reader" + i, "secret", server.getUser("ann").getString("fid"));
            // The stream is opened and closed only to make the request.
            new java.net.URL(server.getBaseUrl() + "/apis/note/detail?puid=p" + reader + "&cid=" + cid).openStream().close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", cid);
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        ListView note = find(show.getWindow().getDecorView(), ListView.class);
        await(() -> note.getAdapter().getCount() > 0
                && ((NoteHeaderView) note.getAdapter().getView(0, null, note)).readCountView.hasOnClickListeners());
        ((NoteHeaderView) note.getAdapter().getView(0, null, note)).readCountView.performClick();
        FragmentContainerActivity readers = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(show).getNextStartedActivity()).setup().get();
        ListView list = readers.findViewById(R.id.listView);
        // Data rows only: the adapter count less headers and footers.
        java.util.function.IntSupplier rows = () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        // The first page holds 20.
        await(() -> list.getAdapter() != null && rows.getAsInt() == 20);
        // Requests now go to a local port the stub does not serve, so the next page fails and a
        // toast appears.
        System.setProperty(ApiUrls.SERVER_PROPERTY, "http://127.0.0.1:9"); // the network is down for this scroll
        // Clearing toasts lets the await below see only this failure's toast.
        ShadowToast.reset();
        scrollToEnd(list);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Restored before scrolling again, so the retry reaches the stub.
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        await(() -> { // the finger scrolls to the end again until the page comes (a scroll the list takes while busy loads nothing)
            // Scrolls on every poll, since a scroll taken while a load runs loads nothing, until
            // both remaining rows arrive: 20 plus 2 is 22.
            scrollToEnd(list);
            return rows.getAsInt() == 22;
        });
    }

    /** Lays the list out tall enough to show every row, as a finger scrolling to its end does. */
    private static void scrollToEnd(ListView list) {
        // requestLayout forces a full pass even when the size did not change.
        list.requestLayout(); // laid out again even where nothing changed since the last call, so the list sees its end each time
        // An exact 100000 px height fits every row, so the list sees its last row as shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getWidth(), 100000);
    }

    /** J29: the unsent reply ann left in a note's reply editor is not in bob's, who signs in on the phone after her. */
    @Test
    public void unsentNoteReplyOfTheUserWhoSignedOutIsNotTheNextUsers() throws Exception {
        // A third user owns the note, so neither the draft's writer nor the next user is its
        // author.
        String carlUid = server.addUser("carl", "secret", server.getUser("ann").getString("fid"));
        String bobUid = server.addUser("bob", "secret", server.getUser("ann").getString("fid"));
        String cid = id("note");
        server.addNote(carlUid, "p" + carlUid, cid, null, "Week 1", "Fractions");
        NoteReplyEditorActivity anns = openReplyEditor(cid);
        ((EditText) anns.findViewById(R.id.et_message)).setText("Ann's unsent reply");
        // The draft typed before finish must be offered again to the same user, as the next line
        // checks.
        anns.finish(); // Back, which on the phone ends in the editor's finish()
        // A new editor for the same note shows the saved draft.
        assertEquals("Ann's unsent reply", ((EditText) openReplyEditor(cid).findViewById(R.id.et_message)).getText().toString());
        // After logout and a login as the other user, the same note's editor must start empty.
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).logout();

        UserInfo bob = new UserInfo();
        bob.setId(bobUid);
        bob.setPuid("p" + bobUid);
        bob.setName("bob");
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(bob, null);
        assertEquals("", ((EditText) openReplyEditor(cid).findViewById(R.id.et_message)).getText().toString());
    }

    /** Opens the note and its reply editor from the bar above the replies (回复 N). */
    private NoteReplyEditorActivity openReplyEditor(String cid) throws Exception {
        // The editor alone, built as the page's reply bar starts it.
        return replyEditor(cid).get();
    }

    private ActivityController<NoteReplyEditorActivity> replyEditor(String cid) throws Exception {
        // Opens the page, clicks its last row (the reply bar) and builds the editor from the
        // recorded intent, returning the controller so tests can drive its lifecycle.
        NoteDetailFragment detail = openNote(cid);
        ListView page = (ListView) detail.getView();
        int bar = page.getAdapter().getCount() - 1;
        page.performItemClick(page.getAdapter().getView(bar, null, page), bar, bar);
        ShadowActivity.IntentForResult started = shadowOf(detail.getActivity()).getNextStartedActivityForResult();
        return Robolectric.buildActivity(NoteReplyEditorActivity.class, started.intent).setup();
    }

    /** J29: a phone turned while a reply was being sent: the editor closes once the reply is stored, not left open to send it twice. */
    @Test
    public void replySentWhileThePhoneTurnsClosesTheEditor() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Plan", "Meet at nine");
        ActivityController<NoteReplyEditorActivity> editor = replyEditor(cid);
        ((EditText) editor.get().findViewById(R.id.et_message)).setText("See you there");
        // Counted down by HeldAnswers when the reply request reaches the stub.
        java.util.concurrent.CountDownLatch arrived = new java.util.concurrent.CountDownLatch(1);
        // The returned latch holds the stub's answer back until it is counted down.
        java.util.concurrent.CountDownLatch release = com.elnoren.mobile.HeldAnswers.hold(server, "/apis/note/reply", arrived);
        editor.get().findViewById(R.id.btnRight).performClick();
        // Waits until the request is in flight, so the turn below happens mid-send.
        arrived.await();
        Configuration turned = new Configuration(editor.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The recreated editor is the one that must close once the held answer is released, with
        // the reply as its result.
        NoteReplyEditorActivity shown = editor.configurationChange(turned).get();
        release.countDown();
        await(shown::isFinishing);
        assertEquals("See you there", ((ReplyResult) shadowOf(shown).getResultIntent().getSerializableExtra("replyResult")).getContent());
    }

    @Test
    public void emptyOrFailedReplyKeepsTheEditorOpen() throws Exception {
        // A note whose random cid the stub does not hold.
        NoteInfo gone = new NoteInfo();
        gone.setCid(id("missing"));
        Bundle args = new Bundle();
        args.putParcelable("noteInfo", gone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteReplyEditorActivity.class).putExtra("args", args);
        NoteReplyEditorActivity reply = Robolectric.buildActivity(NoteReplyEditorActivity.class, intent).setup().get();
        // Sending with no text is refused before any request.
        reply.findViewById(R.id.btnRight).performClick();
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) reply.findViewById(R.id.et_message)).setText("Hello");
        reply.findViewById(R.id.btnRight).performClick();
        // The stub's answer for an unknown note shows as a toast, and the editor stays open.
        await(() -> "笔记不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!reply.isFinishing());
    }

    /** A reply the server stored but whose answer was lost (操作失败 on the phone), sent again with 发送, is the note's one reply. */
    @Test
    public void replySentAgainAfterALostAnswerIsStoredOnce() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Plan", "Meet at nine");
        NoteDetailFragment detail = openNote(cid);
        ListView page = (ListView) detail.getView();
        int bar = page.getAdapter().getCount() - 1;
        page.performItemClick(page.getAdapter().getView(bar, null, page), bar, bar);
        ShadowActivity.IntentForResult started = shadowOf(detail.getActivity()).getNextStartedActivityForResult();
        // Starts at 1, so getAndDecrement lets only the first reply request into the lossy branch.
        AtomicInteger lost = new AtomicInteger(1);
        // Registers a handler on the stub's HttpServer for this exact path; the server routes by
        // the longest matching prefix, so this wins over any broader context, and createContext
        // throws if a context with this exact path already exists.
        ReflectionHelpers.<HttpServer>getField(server, "server").createContext("/apis/note/reply", exchange -> {
            if (lost.getAndDecrement() > 0) { // stored, then the connection drops before the answer
                Map<String, String> params = new LinkedHashMap<String, String>();
                // Parses the raw query with the stub's own parser, then stores the reply through
                // its answer method while holding the server's lock.
                ReflectionHelpers.callStaticMethod(BackendServer.class, "parseQuery",
                        ClassParameter.from(String.class, exchange.getRequestURI().getRawQuery()), ClassParameter.from(Map.class, params));
                synchronized (server) {
                    ReflectionHelpers.callInstanceMethod(server, "answer", ClassParameter.from(String.class, "GET"),
                            ClassParameter.from(String.class, "/apis/note/reply"), ClassParameter.from(Map.class, params),
                            ClassParameter.from(String.class, ""));
                }
                // Status 500 with no body, length -1, then the exchange closed: the client sees a
                // failure although the reply is stored.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            } else {
                // Later requests go to the stub's normal handler.
                ReflectionHelpers.callInstanceMethod(server, "handle", ClassParameter.from(HttpExchange.class, exchange));
            }
        });
        NoteReplyEditorActivity reply = Robolectric.buildActivity(NoteReplyEditorActivity.class, started.intent).setup().get();
        ((EditText) reply.findViewById(R.id.et_message)).setText("See you there");
        reply.findViewById(R.id.btnRight).performClick();
        // The failure's toast shows and the editor stays open for the second send.
        await(() -> ShadowToast.getLatestToast() != null);
        assertFalse(reply.isFinishing());
        reply.findViewById(R.id.btnRight).performClick();
        await(reply::isFinishing);
        // After both sends the server holds one reply.
        assertEquals(1, server.getNote(cid).getInt("reply_count"));
    }

    /** A reply the server answers with its scored reply goes back to the note: the result crosses to the note's screen as a Parcel. */
    @Test
    public void replyAnsweredWithItsScoreGoesBackToTheNote() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Plan", "Meet at nine");
        NoteReplyEditorActivity reply = openReplyEditor(cid);
        ReflectionHelpers.<HttpServer>getField(server, "server").createContext("/apis/note/reply", exchange -> {
            // A fixed success answer carrying the reply with a score of total 2 and average 4.5.
            byte[] body = ("{\"result\":1,\"data\":{\"replyId\":7,\"content\":\"See you there\","
                    + "\"reply\":{\"id\":7,\"content\":\"See you there\",\"score\":{\"total_num\":2,\"avg_score\":4.5}}}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        ((EditText) reply.findViewById(R.id.et_message)).setText("See you there");
        reply.findViewById(R.id.btnRight).performClick();
        await(reply::isFinishing);
        // The result intent is written to a Parcel, rewound with setDataPosition(0) and read back
        // through Intent.CREATOR, so the ReplyResult and its score must survive serialization.
        Parcel parcel = Parcel.obtain();
        shadowOf(reply).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ReplyResult result = (ReplyResult) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("replyResult");
        assertEquals(4.5, result.getReply().getScore().getAvg_score(), 0);
    }

    @Test
    public void searchFindsStoredNotes() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Recipe for bread", "Flour and water");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", cid);
        // Opening the note page stores the note locally, and the search reads that store.
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, intent).setup().get();
        await(() -> NoteDao.getInstance(show).getByCid(cid) != null);

        NoteSearchActivity search = Robolectric.buildActivity(NoteSearchActivity.class).setup().get();
        ListView results = search.findViewById(R.id.listView);
        EditText field = find(search.getWindow().getDecorView(), EditText.class);
        field.setText("bread");
        // pressAction sends the search action from the field; the results update with no wait.
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        // Exactly one row, titled as the note.
        assertEquals("Recipe for bread;", names(results.getAdapter()));
        field.setText("nothing like it");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        // An unmatched query empties the list.
        assertEquals(0, results.getAdapter().getCount());
    }

    /** J30: a note ticked in the picker a page opens (CLIENT_SELECT_NOTE), then the phone turned, is still ticked and handed to the page. */
    @Test
    public void noteTickedInThePagesPickerBeforeATurnReachesThePage() throws Exception {
        String cid = id("note");
        server.addNote(uid, puid, cid, null, "Recipe for bread", "Flour and water");
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowNoteActivity.class).putExtra("noteId", cid)).setup().get();
        // The note must be stored locally before the picker lists notes.
        await(() -> NoteDao.getInstance(show).getByCid(cid) != null);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(server.getBaseUrl() + "/webapp/portal.html");
        WebAppViewerActivity viewer = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is the first child of wv_ccs; the page's JavaScript interface is fetched
        // from its shadow and called as the page would call it.
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) viewer.findViewById(R.id.wv_ccs)).getChildAt(0);
        ((WebAppViewerFragment.JsInterfaceBridge) shadowOf(page).getJavascriptInterface(WebAppViewerFragment.JS_INTERFACE_NAME))
                .postNotification("CLIENT_SELECT_NOTE", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        // The notification starts the note picker for a result.
        ShadowActivity.IntentForResult pick = shadowOf(viewer).getNextStartedActivityForResult();
        ActivityController<FragmentContainerActivity> picker = Robolectric.buildActivity(FragmentContainerActivity.class, pick.intent).setup();
        ListView notes = picker.get().findViewById(R.id.listView);
        // Finds the note's row by cid; a missing row makes getItem throw past the end.
        int position = 0;
        while (!cid.equals(((Note) notes.getAdapter().getItem(position)).getCid())) {
            position++;
        }
        notes.performItemClick(notes.getAdapter().getView(position, null, notes), position, 0);
        Configuration turned = new Configuration(picker.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The turn recreates the picker; the new instance's confirm button ends it with the ticked
        // note.
        FragmentContainerActivity shown = picker.configurationChange(turned).get();
        shadowOf(Looper.getMainLooper()).idle();
        shown.findViewById(R.id.btnRight).performClick();
        // Its result goes back to the viewer, which must load a javascript: URL that triggers
        // CLIENT_SELECT_NOTE with selectInfo naming the note.
        shadowOf(viewer).receiveResult(pick.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:jsBridge.trigger('CLIENT_SELECT_NOTE', {\"selectInfo\"") && script.contains("Recipe for bread"));
    }

    @Test
    public void listsNotesOthersShare() throws Exception {
        String bobUid = server.addUser("bob", "secret", server.getUser("ann").getString("fid"));
        String shared = id("book");
        String privateBook = id("book");
        // One shared and one private notebook of the other user, each with a note.
        server.addNoteBook("p" + bobUid, shared, "Lesson plans", 1);
        server.addNoteBook("p" + bobUid, privateBook, "Diary", 0);
        server.addNote(bobUid, "p" + bobUid, id("note"), shared, "Week 1", "Fractions");
        server.addNote(bobUid, "p" + bobUid, id("note"), privateBook, "Monday", "Private");

        ShareNoteListActivity activity = Robolectric.buildActivity(ShareNoteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // Two rows, the shared notebook and its note; the private notebook and its note are not
        // listed.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Lesson plans", ((ShareNoteBook) list.getAdapter().getItem(0)).getName());
        assertEquals("Week 1", ((NoteInfo) list.getAdapter().getItem(1)).getTitle());
        assertEquals("bob", ((NoteInfo) list.getAdapter().getItem(1)).getCreaterName());

        View row = list.getAdapter().getView(0, null, list);
        assertFalse(row.hasExplicitFocusable()); // the list takes a tap only on a row with no focusable child
        // A click on the notebook row opens its notes by cid.
        list.performItemClick(row, 0, 0);
        Intent folder = shadowOf(activity).getNextStartedActivity();
        assertEquals(shared, folder.getStringExtra("noteBookCid"));
    }

    /** J30: the shared notes that failed to load (server out of reach) said 没有数据 under the failure's toast. */
    @Test
    public void sharedNotesThatFailedToLoadDoNotSayThereAreNone() throws Exception {
        // The stub stops before the list opens, so its load fails with a toast.
        server.stop();
        ShareNoteListActivity activity = Robolectric.buildActivity(ShareNoteListActivity.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        ArrayList<View> tips = new ArrayList<View>();
        // Every view showing the no-data text must be hidden.
        activity.getWindow().getDecorView().findViewsWithText(tips, activity.getString(R.string.no_data), View.FIND_VIEWS_WITH_TEXT);
        for (View tip : tips) {
            assertFalse(tip.isShown());
        }
    }

    /** J30: a shared note's row tells when it was last changed after its writer's name. */
    @Test
    public void sharedNoteIsListedWithItsTime() throws Exception {
        String cid = bobsSharedNote();
        ShareNoteListActivity activity = Robolectric.buildActivity(ShareNoteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 2);
        ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
        // The expected time is the stub note's updateTime, formatted as yyyy-MM-dd HH:mm in the
        // default zone, after the writer's name and two spaces in the row's second child.
        String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(server.getNote(cid).getLong("updateTime")));
        assertEquals("bob  " + time, ((TextView) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void ownNotebookOpenedFromAWebPageListsItsNotes() throws Exception {
        String cid = id("book"); // 我的简历, as NoteFolderByTypeExecutor opens it
        server.addNoteBook(puid, cid, "我的简历", 0);
        server.addNote(uid, puid, id("note"), cid, "My CV", "text");
        NoteBook book = new NoteBook();
        book.setCid(cid);
        // A NoteBook carrying only a cid goes under "noteBook", so the list opens on that
        // notebook's notes, not on the shared list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareNoteListActivity.class).putExtra("noteBook", book);
        ShareNoteListActivity activity = Robolectric.buildActivity(ShareNoteListActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The notebook's one note.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("My CV", ((NoteInfo) list.getAdapter().getItem(0)).getTitle());
    }

    /**
     * Depth-first search: returns the view itself when it is of the type, else the first match
     * among its descendants in child order, else null; callers that use the result without a check
     * fail when nothing matches.
     */
    private static <T extends android.view.View> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** After a turn the notebook editor and the shared notes list show once (a second one stood over each, the typed name in the hidden one). */
    @Test
    public void notebookEditorAndSharedNotesShowOnceAfterATurn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteBookEditActivity.class).putExtra("openedState", 0);
        // recreate destroys the editor and builds a new one; its container must hold one view,
        // with the typed name restored.
        ActivityController<NoteBookEditActivity> editor = Robolectric.buildActivity(NoteBookEditActivity.class, intent).setup();
        ((EditText) editor.get().findViewById(R.id.folder_name)).setText("Recipes");
        NoteBookEditActivity turned = editor.recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fl_container)).getChildCount());
        assertEquals("Recipes", ((EditText) turned.findViewById(R.id.folder_name)).getText().toString());
        // The shared list, built and recreated the same way, must hold one view in fra_main.
        ShareNoteListActivity shared = Robolectric.buildActivity(ShareNoteListActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) shared.findViewById(R.id.fra_main)).getChildCount());
    }

    /** The list of the Note tab, chosen on the main screen. */
    private static View noteTab(MainTabActivity main) {
        // Chooses the Note tab and returns the root view of its list fragment.
        main.setCurTab(MainTabActivity.TAB_NOTE);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(MainTabActivity.TAB_NOTE);
        return tab.getChildFragmentManager().findFragmentByTag(NoteListFragment.class.getName()).getView();
    }

    /** Taps the first view that shows this text. */
    private static void tap(View root, String text) {
        // Matches case-insensitive substrings and clicks the first view found; no match makes
        // get(0) throw.
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** J27: the Note tab searches the notes, and creates a notebook inside the folder picked for it in SelectFolderActivity. */
    @Test
    public void noteTabSearchesAndCreatesANotebookInAPickedFolder() throws Exception {
        // A notebook saved straight into the local store, so the folder picker lists it without
        // waiting on the server.
        NoteBook outer = new NoteBook();
        outer.setCid(id("book"));
        outer.setName(id("Outer"));
        NoteBookDao.getInstance(RuntimeEnvironment.getApplication()).saveFromServer(outer);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View list = noteTab(main);
        // The tab's search entry must start the note search.
        tap(list, "搜索");
        assertEquals(NoteSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The new-notebook entry starts the editor, whose location row starts the folder picker
        // for a result.
        tap(list, "新建笔记夹");
        NoteBookEditActivity editor = Robolectric.buildActivity(NoteBookEditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        tap(editor.getWindow().getDecorView(), "位置：根目录");
        ShadowActivity.IntentForResult place = shadowOf(editor).getNextStartedActivityForResult();
        SelectFolderActivity folders = Robolectric.buildActivity(SelectFolderActivity.class, place.intent).setup().get();
        ListView rows = folders.findViewById(R.id.listView);
        int position = 0;
        // Finds the outer notebook by its unique name.
        while (!outer.getName().equals(((NoteBook) rows.getItemAtPosition(position)).getName())) {
            position++;
        }
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, 0);
        // The picker's result goes back to the editor, which then shows the picked folder as the
        // location.
        shadowOf(editor).receiveResult(place.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        assertTrue(hasText(editor.getWindow().getDecorView(), "位置：" + outer.getName()));
        ((EditText) editor.findViewById(R.id.folder_name)).setText("Inner");
        editor.findViewById(R.id.btnRight).performClick();
        // The upload carries the new name with the outer notebook's cid as its parent.
        await(() -> server.getReceived().stream().anyMatch(r -> r.path.endsWith("Notebook")
                && "Inner".equals(r.params.get("name")) && outer.getCid().equals(r.params.get("pcid"))));
    }

    /** J27/J28: the editor's notebook row picks the note's notebook in NoteBookSelectorActivity. */
    @Test
    public void editorsNotebookRowPicksTheNotesNotebook() {
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
        // The notebook row starts the selector for a result; the pick comes back under
        // "selectedNotebooks".
        editor.findViewById(R.id.tvNoteBook).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(NoteBookSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        NoteBook book = new NoteBook();
        book.setCid(id("book"));
        book.setName("Recipes");
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("selectedNotebooks", new ArrayList<>(Collections.singletonList(book))));
        // The row names the picked notebook, and the saved note is stored in it.
        assertEquals("笔记夹：Recipes", ((TextView) editor.findViewById(R.id.tvNoteBook)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("Bread");
        editor.findViewById(R.id.btnRight).performClick();
        Note note = shadowOf(editor).getResultIntent().getParcelableExtra("note");
        assertEquals(book.getCid(), NoteDao.getInstance(editor).getByCid(note.getCid()).getNotebookCid());
    }

    /** J28: a note written from the Note tab with pictures from the attachment menu keeps those left in its gallery, uploaded and tagged in its text. */
    @Test
    public void noteWrittenFromTheNoteTabKeepsThePicturesLeftInItsGallery() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The tab's write entry starts the editor; idle lets its attachment menu be built.
        tap(noteTab(main), "写笔记");
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView menu = find(editor.findViewById(R.id.flContainer), android.widget.GridView.class);
        // Item 0 of the first menu grid starts the album picker for a result.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0); // 图片
        ShadowActivity.IntentForResult album = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        ArrayList<com.gartetor.common.ImageItem> picked = new ArrayList<>();
        for (String name : new String[] {"a.png", "b.png"}) {
            com.gartetor.common.ImageItem item = new com.gartetor.common.ImageItem();
            // Two picture files made by GroupTestSupport are returned as the album's selection
            // under "selectedBmp".
            item.setImagePath(GroupTestSupport.picture(editor, name).getPath());
            picked.add(item);
        }
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", picked));
        TextView pictures = editor.findViewById(R.id.tvPictures);
        assertEquals("图片 2", pictures.getText().toString());

        // Delete needs the dialog's OK; back then returns the gallery's result, from which the
        // editor counts one picture.
        pictures.performClick(); // the gallery: the first picture taken out
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        NoteAlbumGalleryActivity gallery = Robolectric.buildActivity(NoteAlbumGalleryActivity.class, opened.intent).setup().get();
        gallery.findViewById(R.id.gallery_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        gallery.findViewById(R.id.gallery_back).performClick();
        shadowOf(editor).receiveResult(opened.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertEquals("图片 1", pictures.getText().toString());

        ((EditText) editor.findViewById(R.id.et_name)).setText("Trip");
        editor.findViewById(R.id.btnRight).performClick();
        // Waits for the editor to finish before its result is read.
        await(editor::isFinishing);
        Note note = shadowOf(editor).getResultIntent().getParcelableExtra("note");
        await(() -> server.getNote(note.getCid()) != null);
        JSONObject sent = server.getNote(note.getCid());
        JSONObject picture = sent.getJSONArray("imgs").getJSONObject(0);
        // One picture reached the server, with its URL on the stub and its code in the note's
        // text.
        assertEquals(1, sent.getJSONArray("imgs").length());
        assertTrue(picture.getString("imgUrl").startsWith(server.getBaseUrl()));
        assertTrue(sent.getString("content").contains(picture.getString("code")));
    }

    /** J28: a voice recorded in the editor's menu (语音, VoiceRecordFragment) is uploaded and sent as the note's voice attachment. */
    @Test
    public void voiceRecordedInTheEditorIsAttached() throws Exception {
        // The recording permission is granted first so the recorder can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.GridView menu = find(editor.findViewById(R.id.flContainer), android.widget.GridView.class);
        // Position 2 of the first menu grid; the idle after it lets the recorder panel appear.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 0); // 语音
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts recording; the record file then gets three bytes, so the kept recording
        // has content to upload.
        editor.findViewById(R.id.vPlayProgressView).performClick(); // records
        java.nio.file.Files.write(com.elnoren.mobile.chat.manager.VoiceRecorder.getInstance(editor).getRecordFile().toPath(),
                new byte[] {1, 2, 3}); // what the microphone gave
        editor.findViewById(R.id.btnOk).performClick(); // stops and keeps it
        // Waits until the editor shows the voice label and holds one attachment.
        await(() -> hasText(editor.getWindow().getDecorView(), "语音")
                && ((com.elnoren.mobile.attachment.AttachmentViewLayout) find(editor.getWindow().getDecorView(),
                com.elnoren.mobile.attachment.AttachmentViewLayout.class)).getAttachmentListSize() == 1);
        editor.findViewById(R.id.btnRight).performClick();
        Note note = shadowOf(editor).getResultIntent().getParcelableExtra("note");
        await(() -> server.getNote(note.getCid()) != null);
        JSONObject voice = server.getNote(note.getCid()).getJSONArray("attachment").getJSONObject(0);
        // Type 26, with the voice file's URL on the stub.
        assertEquals(26, voice.getInt("attachmentType"));
        assertTrue(voice.getJSONObject("att_voice").getString("url").startsWith(server.getBaseUrl()));
    }

    /** J28: the editor's voice recorder shows 0:05 after five seconds, also where the zone is half an hour off the hour. */
    @Test
    public void voiceRecordingTimeIsNotShiftedByTheTimeZone() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Changed for this test only and restored in finally. With a half-hour offset, a recording
        // time formatted through the default zone would read 30:05 where 0:05 is expected.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            android.widget.GridView menu = find(editor.findViewById(R.id.flContainer), android.widget.GridView.class);
            menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 0); // 语音
            shadowOf(Looper.getMainLooper()).idle();
            editor.findViewById(R.id.vPlayProgressView).performClick(); // records
            // Advances the main looper's clock by 5.2 s, running the recorder's timer updates on
            // the way.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5200)); // five seconds and a tick
            assertEquals("0:05", ((TextView) editor.findViewById(R.id.tvTag)).getText().toString());
            editor.findViewById(R.id.btnOk).performClick(); // stops
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** J28/J30: a note picked in SelectNoteActivity from the editor's menu (笔记) is sent as the new note's attachment. */
    @Test
    public void notePickedFromTheEditorsMenuIsAttached() throws Exception {
        Note picked = new Note();
        picked.setCid(id("note"));
        picked.setTitle("Recipe for bread");
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Every page of the menu pager is scanned for the item named attach_note, and that item is
        // clicked wherever found.
        ViewGroup pages = editor.findViewById(R.id.viewPager); // the menu's second page holds 笔记
        for (int i = 0; i < pages.getChildCount(); i++) {
            android.widget.GridView menu = find(pages.getChildAt(i), android.widget.GridView.class);
            for (int position = 0; position < menu.getCount(); position++) {
                if (((com.elnoren.mobile.chat.ChatAttachItem) menu.getItemAtPosition(position)).getNameResId() == R.string.attach_note) {
                    menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, 0);
                }
            }
        }
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SelectNoteActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker opens in choice mode; the pick comes back under "listSelectedNote".
        assertTrue(pick.intent.getBooleanExtra("choiceModel", false));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("listSelectedNote", new ArrayList<>(Collections.singletonList(picked))));
        editor.findViewById(R.id.btnRight).performClick();
        Note note = shadowOf(editor).getResultIntent().getParcelableExtra("note");
        await(() -> server.getNote(note.getCid()) != null);
        // The sent note's first attachment carries the picked note's cid.
        assertEquals(picked.getCid(), server.getNote(note.getCid()).getJSONArray("attachment").getJSONObject(0)
                .getJSONObject("att_note").getString("cid"));
    }

    /** J29: a note others share, opened from the Note tab (共享), is praised from its page, and its praisers are listed. */
    @Test
    public void sharedNoteIsPraisedAndItsPraisersListed() throws Exception {
        String cid = bobsSharedNote();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The tab's shared entry opens the shared list; its second row is the shared note.
        tap(noteTab(main), "共享");
        ShareNoteListActivity shared = Robolectric.buildActivity(ShareNoteListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = shared.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).performClick();
        ShowNoteActivity show = Robolectric.buildActivity(ShowNoteActivity.class, shadowOf(shared).getNextStartedActivity()).setup().get();
        NoteDetailFragment detail = (NoteDetailFragment) show.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        await(() -> detail.getNoteInfo() != null);
        ListView page = (ListView) detail.getView();
        // The praise button on the header row; the page marks the note praised once the server
        // answers, and the stub counts one praise.
        page.getAdapter().getView(0, null, page).findViewById(R.id.btnPraise).performClick();
        await(() -> detail.getNoteInfo().getIsPraise() == 1);
        assertEquals(1, server.getNote(cid).getInt("praise_count"));
        // The last row now carries the praise sentence, whose tap opens the praisers list.
        View bar = page.getAdapter().getView(page.getAdapter().getCount() - 1, null, page);
        tap(bar, "1人觉得这个笔记很赞");
        NotePraiseUserActivity praisers = Robolectric.buildActivity(NotePraiseUserActivity.class, shadowOf(show).getNextStartedActivity()).setup().get();
        ListView users = praisers.findViewById(R.id.lvPraiseUser);
        await(() -> users.getAdapter().getCount() > 1); // the praiser and the footer
        // The signed-in user is the first praiser.
        assertEquals("ann", ((ContactPersonInfo) users.getAdapter().getItem(0)).getName());
    }

    /** J29: tapping the footer row under a note's praisers opens no profile and leaves the list open. */
    @Test
    public void praisersFooterRowOpensNoProfile() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotePraiseUserActivity.class)
                .putExtra("noteId", bobsSharedNote()).putExtra("praiseCount", 0);
        NotePraiseUserActivity praisers = Robolectric.buildActivity(NotePraiseUserActivity.class, intent).setup().get();
        // Waits for the load to end, so the footer row is in place.
        await(() -> praisers.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        ListView users = praisers.findViewById(R.id.lvPraiseUser);
        // The footer is the last adapter row; clicking it must start nothing and leave the list
        // open.
        int footer = users.getAdapter().getCount() - 1;
        users.performItemClick(users.getAdapter().getView(footer, null, users), footer, 0);
        assertNull(shadowOf(praisers).getNextStartedActivity());
        assertFalse(praisers.isFinishing());
    }

    /** J29: the writer edits a note from its page (编辑) and deletes it (删除): the server has the new title, then the note deleted. */
    @Test
    public void writerEditsAndDeletesANoteFromItsPage() throws Exception {
        // Written and uploaded here, so the signed-in user is the note's writer.
        CreateNoteActivity writer = Robolectric.buildActivity(CreateNoteActivity.class).setup().get();
        ((EditText) writer.findViewById(R.id.et_name)).setText("Plan");
        ((EditText) writer.findViewById(R.id.et_message)).setText("Meet at nine");
        writer.findViewById(R.id.btnRight).performClick();
        String cid = ((Note) shadowOf(writer).getResultIntent().getParcelableExtra("note")).getCid();
        await(() -> NoteDao.getInstance(writer).getByCid(cid).getEditStatus() == 0);
        NoteDetailFragment detail = openNote(cid);
        ListView page = (ListView) detail.getView();
        // The header's edit starts the editor for a result, with the note's text filled in.
        page.getAdapter().getView(0, null, page).findViewById(R.id.tv_edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail.getActivity()).getNextStartedActivityForResult();
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, edit.intent).setup().get();
        assertEquals("Meet at nine", ((EditText) editor.findViewById(R.id.et_message)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_name)).setText("New plan");
        editor.findViewById(R.id.btnRight).performClick();
        // The editor's result goes back to the page, whose header shows the new title; the stub's
        // title is awaited, since the upload ends later.
        shadowOf(detail.getActivity()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(hasText(page.getAdapter().getView(0, null, page), "New plan"));
        await(() -> "New plan".equals(server.getNote(cid).optString("title")));

        // The header's delete, confirmed in the dialog, ends the page with isDeleted in args and
        // marks the note deleted on the stub.
        page.getAdapter().getView(0, null, page).findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(detail.getActivity().isFinishing());
        assertTrue(shadowOf(detail.getActivity()).getResultIntent().getBundleExtra("args").getBoolean("isDeleted"));
        await(() -> server.getNote(cid).optInt("deleted") == 1);
    }

    /** J30: the shared notes (共享 on the Note tab) search the notes others share, and the dynamics of the user's circle. */
    @Test
    public void sharedNotesAndDynamicsAreSearchedFromTheSharedList() throws Exception {
        // A shared note whose text contains the searched fragment.
        bobsSharedNote();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tap(noteTab(main), "共享");
        ShareNoteListActivity shared = Robolectric.buildActivity(ShareNoteListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View screen = shared.getWindow().getDecorView();
        // The shared list's search entry starts the note search.
        tap(screen, "搜索");
        ShareNoteSearchActivity search = Robolectric.buildActivity(ShareNoteSearchActivity.class, shadowOf(shared).getNextStartedActivity()).setup().get();
        EditText field = find(search.getWindow().getDecorView(), EditText.class);
        field.setText("Fract");
        GroupTestSupport.pressAction(field, EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listView);
        // One note found by a fragment of its text.
        await(() -> found.getAdapter().getCount() == 1);
        assertEquals("Week 1", ((NoteInfo) found.getAdapter().getItem(0)).getTitle());

        // The dynamics search entry on the shared list.
        tap(screen, "搜索动态");
        ShareDynamicSearchActivity dynamics = Robolectric.buildActivity(ShareDynamicSearchActivity.class, shadowOf(shared).getNextStartedActivity()).setup().get();
        EditText words = find(dynamics.getWindow().getDecorView(), EditText.class);
        words.setText("Fract");
        GroupTestSupport.pressAction(words, EditorInfo.IME_ACTION_SEARCH);
        ListView dynamicList = dynamics.findViewById(R.id.listView);
        await(() -> dynamicList.getAdapter().getCount() == 1);
        // One dynamic, carrying the shared note.
        assertEquals("Week 1", ((DynamicDataInfo) dynamicList.getAdapter().getItem(0)).getNote().getTitle());
        assertTrue(hasText(dynamicList.getAdapter().getView(0, null, dynamicList), "Week 1"));
    }
}
