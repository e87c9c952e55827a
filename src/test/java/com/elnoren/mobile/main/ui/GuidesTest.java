package com.elnoren.mobile.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.elnoren.mobile.R;
import com.elnoren.mobile.database.DatabaseManager;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.mobile.database.NoteDatabaseManager;
import com.elnoren.mobile.main.CoverGuideManager;
import com.elnoren.mobile.note.db.NoteImgsTable;
import com.elnoren.mobile.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Job 3: the first-run guide, the new-version guide and the one-off database move. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1400 && !done.getAsBoolean(); i++) { // up to 35 s: past the 30 s an earlier test's stalled request can hold the shared background pool
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ImageButton findImageButton(View view) {
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageButton found = findImageButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void firstRunGuideEndsWithEnterButtonOnLastPage() {
        NewhandNavigationActivity guide = Robolectric.buildActivity(NewhandNavigationActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.myContentContainer);
        assertEquals(3, pager.getAdapter().getCount());
        assertNull(findImageButton(guide.getWindow().getDecorView()));

        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ImageButton enter = findImageButton(guide.getWindow().getDecorView());
        enter.performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void newVersionGuideLeavesFromLastPageAndIsMarkedShown() {
        NewVersionGuidePageActivity guide = Robolectric.buildActivity(NewVersionGuidePageActivity.class).setup().get();
        View back = guide.findViewById(R.id.ivBack);
        ViewPager pager = guide.findViewById(R.id.vpShowGuidePage);
        assertEquals(View.GONE, back.getVisibility());
        guide.onBackPressed();
        assertFalse(guide.isFinishing());

        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, back.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        GroupTestSupport.tap(back);
        assertEquals(MainTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(CoverGuideManager.getInstance().shouldShowNewVersionGuide());
    }

    @Test
    public void dbMoveCopiesOldTablesThenOpensMainScreen() throws Exception {
        ContentValues img = new ContentValues();
        img.put(NoteImgsTable.ID, "img1");
        img.put(NoteImgsTable.IMG_URL, "http://example.org/1.png");
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert(NoteImgsTable.TABLE_NAME, null, img);

        DbDataMoveActivity move = Robolectric.buildActivity(DbDataMoveActivity.class).setup().get();
        await(move::isFinishing);
        assertEquals(MainTabActivity.class.getName(), shadowOf(move).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, PreferenceUtil.getValue(move, DbDataMoveActivity.SUCCESS_KEY, false));
        Cursor moved = NoteDatabaseManager.getInstance(move).getReadableDatabase().query(NoteImgsTable.TABLE_NAME,
                new String[]{NoteImgsTable.IMG_URL}, NoteImgsTable.ID + " = ?", new String[]{"img1"}, null, null, null);
        assertTrue(moved.moveToFirst());
        assertEquals("http://example.org/1.png", moved.getString(0));
        moved.close();
    }
}
