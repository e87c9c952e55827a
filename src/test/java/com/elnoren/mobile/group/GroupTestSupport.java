package com.elnoren.mobile.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.TopicListActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.ui.MineTabRows;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.stub.backend.BackendServer;
import com.gartetor.common.ImageItem;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The back end with two users, ann and bob, and the small view look-ups the group tests share. */
public abstract class GroupTestSupport {
    protected BackendServer server;
    protected String ann;
    protected String bob;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start("ann", "secret", "Unit");
        ann = server.getUser("ann").getString("uid");
        bob = server.addUser("bob", "secret", server.getUser("ann").getString("fid"));
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        GroupManager.getInstance(RuntimeEnvironment.getApplication()).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the user in, in the stand-in's unit. */
    protected void login(String uid, String name) throws Exception {
        UserInfo user = new UserInfo();
        user.setId(uid);
        user.setName(name);
        user.setUnitId(server.getUser("ann").getString("fid"));
        LoginSession.getInstance(RuntimeEnvironment.getApplication()).login(user, null);
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Presses the keyboard's action key on the field as the keyboard does: the field's own action if it gives the
     * one asked for, else Enter (a newline). Shared by the search tests of other packages too.
     */
    public static void pressAction(TextView field, int action) {
        EditorInfo info = new EditorInfo();
        InputConnection connection = field.onCreateInputConnection(info);
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0 || (info.imeOptions & EditorInfo.IME_MASK_ACTION) != action) {
            connection.commitText("\n", 1);
        } else {
            connection.performEditorAction(action);
        }
    }

    /** The screen that the Mine tab's row opens, tapped on the main screen, as the app's intent starts it. */
    public static <T extends Activity> T openFromMineTab(String row, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, MineTabRows.tap(row, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Object[] rowsOf(ListView list) {
        Object[] rows = new Object[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getAdapter().getItem(i);
        }
        return rows;
    }

    /** The screen that the activity has just started, built from its intent. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The Mine tab's 我的小组, once it lists the group of that name first (null: at once). */
    protected static ListView myGroups(String name) throws InterruptedException {
        ContainerFragmentActivity groups = openFromMineTab("我的小组", ContainerFragmentActivity.class);
        ListView list = find(groups.getWindow().getDecorView(), ListView.class);
        await(() -> name == null || list.getAdapter().getCount() > 0 && name.equals(((Group) list.getAdapter().getItem(0)).getName()));
        return list;
    }

    /** The group first in 我的小组, opened as a tap there opens it: its topic list. */
    protected static TopicListActivity openMyGroup(String name) throws InterruptedException {
        ListView list = myGroups(name);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return started((Activity) list.getContext(), TopicListActivity.class);
    }

    /** The item of the group's 更多 menu, tapped: the intent of the screen it starts. */
    protected static Intent groupMenu(TopicListActivity topics, String item) {
        List<Button> buttons = new ArrayList<Button>();
        collect(topics.getWindow().getDecorView(), Button.class, buttons);
        tap(buttons.stream().filter(b -> "更多".contentEquals(b.getText())).findFirst().get());
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int position = Arrays.asList(rowsOf(menu)).indexOf(item);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return shadowOf(topics).getNextStartedActivity();
    }

    /** A small PNG in the activity's cache, as the album or the camera hands one over. */
    public static File picture(Activity activity, String name) throws IOException {
        File picture = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** Lets an app open the system camera on a file:// output, which Android hands to the media store's scan (absent here). */
    public static void openableSystemCamera() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a phone with its SD card
        phoneHolds();
    }

    /** The phone's pictures, as its media store lists them to the album and the pickers. */
    public static void phoneHolds(File... pictures) {
        MediaScanner.pictures.clear();
        Collections.addAll(MediaScanner.pictures, pictures);
        org.robolectric.Robolectric.buildContentProvider(MediaScanner.class).create(android.provider.MediaStore.AUTHORITY);
    }

    /** The album the activity has just opened answers with the picture chosen in it. */
    public static void chooseInAlbum(Activity activity, File picture) {
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.setImagePath(picture.getPath());
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new ArrayList<ImageItem>(Collections.singletonList(item))));
    }

    /** Taps the view as a finger can: the test fails unless the view is shown, enabled and has a size on screen. */
    public static void tap(View view) {
        assertTrue("not tappable: " + view, view.isShown() && view.isEnabled() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** Asserts that list, over the views under it in its column, reaches the foot of its screen. */
    public static void assertReachesTheScreensFoot(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup column = (ViewGroup) list.getParent();
        int under = 0; // the views under the list
        for (int i = column.indexOfChild(list) + 1; i < column.getChildCount(); i++) {
            under += column.getChildAt(i).getVisibility() == View.GONE ? 0 : column.getChildAt(i).getHeight();
        }
        View screen = list.getRootView().findViewById(android.R.id.content);
        int[] at = new int[2], content = new int[2];
        list.getLocationInWindow(at);
        screen.getLocationInWindow(content);
        assertEquals(content[1] + screen.getHeight(), at[1] + list.getHeight() + under);
    }

    /** Where the list's foot and the shown views under it (in its column and the columns it stands in) end in the window. */
    public static int footOverViewsUnder(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        list.getLocationInWindow(at);
        int foot = at[1] + list.getHeight();
        for (View v = list; v.getId() != android.R.id.content; v = (View) v.getParent()) {
            ViewGroup column = (ViewGroup) v.getParent();
            for (int i = column.indexOfChild(v) + 1; i < column.getChildCount(); i++) {
                foot += column.getChildAt(i).getVisibility() == View.GONE ? 0 : column.getChildAt(i).getHeight();
            }
        }
        return foot;
    }

    /** The first view of the class under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> all = new ArrayList<T>();
        collect(root, type, all);
        return all.isEmpty() ? null : all.get(0);
    }

    protected static <T extends View> void collect(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
    }

    /** The texts of the visible TextViews of the screen, one a line. */
    protected static String screenText(Activity activity) {
        List<TextView> views = new ArrayList<TextView>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        StringBuilder sb = new StringBuilder();
        for (TextView view : views) {
            if (view.isShown()) {
                sb.append(view.getText()).append('\n');
            }
        }
        return sb.toString();
    }

    /** The media store: the pictures the phone holds, and the file scan which Android runs on the camera's file:// output as the camera is opened (it answers with the file). */
    public static class MediaScanner extends android.content.ContentProvider {
        static final List<File> pictures = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // the pictures on the phone, the file first (the first-commit album asks for its other columns by blank names)
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{"_data", "", "bucket_display_name", "bucket_id", "datetaken"});
            for (int i = 0; !uri.getPath().contains("thumbnails") && i < pictures.size(); i++) {
                cursor.addRow(new Object[]{pictures.get(i).getPath(), String.valueOf(i + 1), "Camera", "1", i});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
