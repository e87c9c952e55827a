package com.elnoren.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.main.ui.ClearDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** J91: the clear-download screen deletes the picked caches through ClearCacheService. */
@RunWith(RobolectricTestRunner.class)
public class ClearDownloadTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ClearCacheItem item(int type, String id, File path) {
        ClearCacheItem item = new ClearCacheItem();
        item.setItemType(type);
        item.setItemId(id);
        item.setItemName("cache " + id);
        item.setItemPath(path.getPath());
        return item;
    }

    private static ClearDownloadActivity open(Intent intent) {
        // the service the screen binds, as the system would hand it over
        ClearCacheService service = Robolectric.setupService(ClearCacheService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ClearCacheService.class), service.onBind(null));
        return Robolectric.buildActivity(ClearDownloadActivity.class, intent).setup().get();
    }

    @Test
    public void clearsThePickedCourseCache() throws Exception {
        File course = Files.createTempDirectory("course").toFile();
        File chapter = new File(course, "chapter1.mp4");
        Files.write(chapter.toPath(), new byte[]{1, 2, 3});
        File book = Files.createTempFile("book", ".epub").toFile();

        ClearCacheItem courses = new ClearCacheItem();
        courses.getChildItem().add(item(ClearCacheItem.CACHE_TYPE_COURSE, "c1", course));
        ClearCacheItem shelf = new ClearCacheItem();
        shelf.getChildItem().add(item(ClearCacheItem.CACHE_TYPE_BOOKSHELF, "b1", book));
        ClearCacheData data = new ClearCacheData();
        data.setCourseCache(courses);
        data.setShelfCache(shelf);
        Bundle args = new Bundle();
        args.putParcelable("cacheData", data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClearDownloadActivity.class).putExtra("args", args);

        ClearDownloadActivity activity = open(intent);
        ListView list = activity.findViewById(R.id.lvClean);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        Button clean = activity.findViewById(R.id.btnRight);
        assertFalse(clean.isClickable());

        ((CheckBox) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).setChecked(true);
        assertTrue(clean.getText().toString().endsWith("(1)"));
        clean.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOk).performClick();

        await(() -> list.getAdapter().getCount() == 1);
        assertFalse(course.exists());
        assertTrue(book.exists());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void withNoCachesShowsTheEmptyTipAndCancels() {
        ClearDownloadActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ClearDownloadActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoDataTip).getVisibility());
        assertFalse(activity.findViewById(R.id.btnRight).isClickable());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
