package com.elnoren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.bookshelf.TestBooks;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.Book;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.view.TouchImageView;
import com.elnoren.util.AppConstants;
import com.elnoren.widget.ReaderEx4Phone;
import com.elnoren.widget.SelectBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/** J22/J23/J26: open a shelf book in the reader, go to a page, bookmark it, come back to it, list, open and delete the bookmark from the catalog; a book image full-screen. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The intent the shelf sends for a finished local book (BookFileUtils.createBookIntent). */
    private Intent readIntent(String ssid, File file, int bookType) {
        Book book = new Book();
        book.ssid = ssid;
        book.title = file.getName();
        book.bookPath = file.getAbsolutePath();
        book.bookType = bookType;
        book.completed = 1;
        return new Intent(AppConstants.ACTION_READ_BOOK).setClass(context, ReaderEx4Phone.class)
                .putExtra("fromType", 0).putExtra("ssid", ssid).putExtra("bookInfo", book);
    }

    private ActivityController<ReaderEx4Phone> open(Intent intent) throws Exception {
        ActivityController<ReaderEx4Phone> reader = Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup();
        ReaderEx4Phone activity = reader.get();
        TestBooks.await(() -> !activity.isLoadingPage(false));
        return reader;
    }

    @Test
    public void readsGoesToPageBookmarksAndResumesThere() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Optics.pdf", 3);
        ActivityController<ReaderEx4Phone> reader = open(readIntent("optics", pdf, Book.Book_Type_Pdf));
        ReaderEx4Phone activity = reader.get();
        assertEquals(3, activity.getBookReaderInfo().totalPages);
        assertEquals(1, activity.getBookReaderInfo().currentPageInfo.pageNo);

        // the bottom bar's page button opens the progress panel; its right arrow goes to page 2
        activity.findViewById(R.id.ibtn_read_goto_page).performClick();
        View panel = activity.findViewById(R.id.reader_panel);
        assertEquals("1/3", ((TextView) panel.findViewById(R.id.epub_goto_page)).getText().toString());
        panel.findViewById(R.id.rightIv).performClick();
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(2, activity.getBookReaderInfo().currentPageInfo.pageNo);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.read_page_tip)).getText().toString());

        activity.onClickButton(EnumReaderButton.BookMark, null, 0);
        BookmarkDao bookmarks = new BookmarkDao(context);
        assertTrue(bookmarks.existsPageBookmark("optics", 6, 2));
        activity.onClickButton(EnumReaderButton.BookMark, null, 0); // the same page is marked once
        Cursor cursor = bookmarks.getBookmarks("optics");
        assertEquals(1, cursor.getCount());
        assertEquals(context.getString(R.string.txt_page) + " " + context.getString(R.string.page_index, 2),
                cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();

        // the brightness panel takes the progress panel's place; its bar sets the window and is kept
        activity.findViewById(R.id.ibtn_read_lightness).performClick();
        assertNull(panel.findViewById(R.id.epub_sb_read_progress));
        ((SeekBar) panel.findViewById(R.id.sb_light_adjust)).setProgress(51);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        reader.pause().stop().destroy();
        Map<String, Object> stored = bookmarks.getPageInfo("optics");
        assertEquals(2, stored.get("pageNo"));

        ReaderEx4Phone again = open(readIntent("optics", pdf, Book.Book_Type_Pdf)).get();
        assertEquals(2, again.getBookReaderInfo().currentPageInfo.pageNo);
        assertEquals(0.2f, again.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    private int iconOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void bookmarkIsListedInTheCatalogOpenedAndDeleted() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Waves.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("waves", pdf, Book.Book_Type_Pdf)).get();
        ImageButton mark = (ImageButton) activity.findViewById(R.id.go_bookmarks_button);
        assertEquals(R.drawable.bookmark_add, iconOf(mark)); // showing the bar marks nothing
        activity.goToPage(new PageInfo(6, 2));
        mark.performClick();
        assertEquals(R.drawable.bookmark_added, iconOf(mark));
        activity.goToPage(new PageInfo(6, 1));
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(R.drawable.bookmark_add, iconOf(mark));

        // the bottom bar's catalog button opens the catalog popup; its third tab lists the bookmarks
        activity.findViewById(R.id.go_category_button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        ((SelectBar) content.findViewById(R.id.read_catalog_select_bar)).getTextViewAt(2).performClick();
        ListView list = (ListView) content.findViewById(R.id.bookmarkslist);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.note_tv_pageNum)).getText().toString());

        list.performItemClick(row, 0, 0);
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(2, activity.getBookReaderInfo().currentPageInfo.pageNo);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.read_page_tip)).getText().toString());

        // edit shows the rows' delete buttons; a confirmed delete removes the bookmark
        content.findViewById(R.id.editbookmark).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new BookmarkDao(context).existsPageBookmark("waves", 6, 2));
        assertEquals(R.drawable.bookmark_add, iconOf(mark));
    }

    @Test
    public void missingFileClosesTheReader() {
        ReaderEx4Phone activity = Robolectric.buildActivity(ReaderEx4Phone.class,
                readIntent("gone", new File(tmp.getRoot(), "gone.pdf"), Book.Book_Type_Pdf)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("文件不存在！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formatWithoutEngineClosesTheReader() throws Exception {
        File epub = new File(tmp.newFolder("epub"), "Story.epub");
        new FileOutputStream(epub).close();
        ReaderEx4Phone activity = Robolectric.buildActivity(ReaderEx4Phone.class,
                readIntent("story", epub, Book.getBookType(".epub"))).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("不支持的图书格式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookImageShowsFullScreenAndTempFileIsRemoved() throws Exception {
        File image = ReaderTempConfig.tempImageFile;
        image.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReaderImageActivity activity = Robolectric.buildActivity(ReaderImageActivity.class).setup().get();
        TouchImageView view = (TouchImageView) activity.findViewById(R.id.iv_reader);
        assertNotNull(view.getDrawable());
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
        assertFalse(image.exists());
    }
}
