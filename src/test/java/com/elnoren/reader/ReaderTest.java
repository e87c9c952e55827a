package com.elnoren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.bookshelf.TestBooks;
import com.elnoren.dao.BookmarkDao;
import com.elnoren.document.Book;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.view.TouchImageView;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.util.AppConstants;
import com.elnoren.widget.ReaderEx4Phone;
import com.elnoren.widget.SelectBar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/** J22/J23/J26: open a shelf book in the reader, go to a page, bookmark it, come back to it, list, open and delete the bookmark from the catalog; the book's chapters in the catalog; a book image full-screen; J24: a web look-up of words selected by a long press. */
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

    /** Draws the page until its picture is rendered and the note tools are laid over it. */
    private static void drawUntilNotesLaid(ReaderEx4Phone activity) throws Exception {
        View page = activity.mBookView;
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        TestBooks.await(() -> {
            page.draw(canvas);
            return activity.noteManager.mNoteContainer.getCurBookWidth() > 0;
        });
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
        assertNotNull(((ImageView) panel.findViewById(R.id.rightIv)).getDrawable()); // the arrows show on the normal background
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

    /** J22: the bottom bar's settings choose the page-turning mode, shown again next time, and the screen-off time; the page number opens the go-to-page dialog. */
    @Test
    public void settingsKeepThePageAndScreenModesAndThePageNumberGoesToAPage() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Lenses.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("lenses", pdf, Book.Book_Type_Pdf)).get();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn); // the system's setting until one is chosen
        activity.findViewById(R.id.ibtn_read_pdf_settings).performClick();
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        assertTrue(((RadioButton) settings.getContentView().findViewById(R.id.rb_screen_close_time_sys)).isChecked());
        assertTrue(((RadioButton) settings.getContentView().findViewById(R.id.rb_page_mode_ver)).isChecked()); // the pages scroll down
        settings.getContentView().findViewById(R.id.rb_page_mode_hor).performClick();
        assertFalse(settings.isShowing());
        assertEquals(0, activity.getBookReaderInfo().prefs.getPageTurningMode());
        activity.findViewById(R.id.ibtn_read_pdf_settings).performClick();
        settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(((RadioButton) settings.getContentView().findViewById(R.id.rb_page_mode_hor)).isChecked());
        // the screen stays on until 5 minutes pass
        settings.getContentView().findViewById(R.id.rb_screen_close_time_5m).performClick();
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

        activity.findViewById(R.id.read_page_tip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.page_tip)).getText().toString().endsWith("1-3"));
        ((EditText) dialog.findViewById(R.id.page_no)).setText("3");
        ((EditText) dialog.findViewById(R.id.page_no)).getText().append("a"); // a letter typed by mistake is not taken
        dialog.findViewById(R.id.btnOK).performClick();
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(3, activity.getBookReaderInfo().currentPageInfo.pageNo);
    }

    /** J22: the brightness panel frames the background in use (the normal one at first); a tap on another swatch moves the frame there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brightnessPanelFramesTheChosenBackground() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Prisms.pdf", 1);
        ReaderEx4Phone activity = open(readIntent("prisms", pdf, Book.Book_Type_Pdf)).get();
        activity.findViewById(R.id.ibtn_read_lightness).performClick();
        View white = activity.findViewById(R.id.tv_white);
        View yellow = activity.findViewById(R.id.tv_yellow);
        int frame = context.getColor(R.color.normal_blue);
        assertEquals(frame, edgeColour(white));
        assertNotEquals(frame, edgeColour(yellow));

        yellow.performClick();
        assertEquals(frame, edgeColour(yellow));
        assertNotEquals(frame, edgeColour(white));
    }

    /** J22: a background tapped in the brightness panel is the one the page lies on, kept for the next opening, whose panel marks it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brightnessPanelsBackgroundIsThePagesAndIsKept() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Prisms.pdf", 1);
        ActivityController<ReaderEx4Phone> reader = open(readIntent("prisms", pdf, Book.Book_Type_Pdf));
        reader.get().findViewById(R.id.ibtn_read_lightness).performClick();
        reader.get().findViewById(R.id.tv_green).performClick();
        int green = context.getColor(R.color.color_add0b2);
        assertEquals(green, besideThePage(reader.get()));

        reader.pause().stop().destroy();
        ReaderEx4Phone again = open(readIntent("prisms", pdf, Book.Book_Type_Pdf)).get();
        assertEquals(green, besideThePage(again));
        again.findViewById(R.id.ibtn_read_lightness).performClick();
        assertTrue(again.findViewById(R.id.tv_green).isSelected());
        assertFalse(again.findViewById(R.id.tv_white).isSelected());
    }

    /** The colour the page area shows in its top left corner, above the page fitted across it, as drawn. */
    private static int besideThePage(ReaderEx4Phone activity) throws Exception {
        drawUntilNotesLaid(activity);
        View page = activity.mBookView;
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(1, 1);
    }

    /** The colour a swatch's background shows at its left edge, as drawn. */
    private static int edgeColour(View swatch) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Drawable shown = swatch.getBackground().getCurrent();
        shown.setBounds(0, 0, 40, 40);
        shown.draw(new Canvas(bitmap));
        return bitmap.getPixel(1, 20);
    }

    /** J22: the go-to-page dialog (the page tip tapped) offers 取消 and 确定. */
    @Test
    public void goToPageDialogButtonsReadInWords() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Sound.pdf", 2);
        ReaderEx4Phone activity = open(readIntent("sound", pdf, Book.Book_Type_Pdf)).get();
        activity.findViewById(R.id.read_page_tip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("取消 确定", ((TextView) dialog.findViewById(R.id.btnCancel)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.btnOK)).getText());
    }

    /** Page 3 typed into the go-to-page dialog (opened from the page tip) and confirmed, once it is loaded. */
    private static void goToPageThree(ReaderEx4Phone activity) throws Exception {
        activity.findViewById(R.id.read_page_tip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.page_no)).setText("3");
        dialog.findViewById(R.id.btnOK).performClick();
        TestBooks.await(() -> !activity.isLoadingPage(false));
    }

    /** J22: with the progress panel open, a page chosen in the go-to-page dialog shows there, and its left arrow goes back one from it. */
    @Test
    public void openProgressPanelFollowsAPageGoneToFromTheDialog() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Lenses.pdf", 4);
        ReaderEx4Phone activity = open(readIntent("lenses", pdf, Book.Book_Type_Pdf)).get();
        drawUntilNotesLaid(activity);
        activity.findViewById(R.id.ibtn_read_goto_page).performClick();
        View panel = activity.findViewById(R.id.reader_panel);
        goToPageThree(activity);
        assertEquals("3/4", ((TextView) panel.findViewById(R.id.epub_goto_page)).getText().toString());
        panel.findViewById(R.id.leftIv).performClick();
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(2, activity.getBookReaderInfo().currentPageInfo.pageNo);
    }

    /** J22: a finger on the progress panel's left arrow after its right arrow turned on from page 1 goes back. */
    @Test
    public void leftArrowGoesBackAfterTheRightArrowLeftTheFirstPage() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Optics.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("arrows", pdf, Book.Book_Type_Pdf)).get();
        activity.findViewById(R.id.ibtn_read_goto_page).performClick();
        View panel = activity.findViewById(R.id.reader_panel);
        tap(panel.findViewById(R.id.rightIv));
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals("2/3", ((TextView) panel.findViewById(R.id.epub_goto_page)).getText().toString());
        tap(panel.findViewById(R.id.leftIv));
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(1, activity.getBookReaderInfo().currentPageInfo.pageNo);
        assertEquals("1/3", ((TextView) panel.findViewById(R.id.epub_goto_page)).getText().toString());
    }

    /** J22: with the progress panel open on page 1, the last page reached from the go-to-page dialog goes back by the left arrow. */
    @Test
    public void leftArrowGoesBackFromTheLastPageGoneToFromTheFirst() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Optics.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("ends", pdf, Book.Book_Type_Pdf)).get();
        activity.findViewById(R.id.ibtn_read_goto_page).performClick();
        View panel = activity.findViewById(R.id.reader_panel);
        goToPageThree(activity);
        tap(panel.findViewById(R.id.leftIv));
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(2, activity.getBookReaderInfo().currentPageInfo.pageNo);
    }

    /** J22: the bottom bar's settings button of a PDF shows a picture as the tools beside it do (it was a blank button). */
    @Test
    public void settingsButtonShowsItsPicture() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Prisms.pdf", 1);
        ReaderEx4Phone activity = open(readIntent("prisms", pdf, Book.Book_Type_Pdf)).get();
        assertNotNull(((ImageButton) activity.findViewById(R.id.ibtn_read_goto_page)).getDrawable());
        assertNotNull(((ImageButton) activity.findViewById(R.id.ibtn_read_pdf_settings)).getDrawable());
    }

    /** A finger put down and lifted on the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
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

        assertFalse(row.hasExplicitFocusable()); // the list takes a tap only on a row with no focusable child
        list.performItemClick(row, 0, 0);
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(2, activity.getBookReaderInfo().currentPageInfo.pageNo);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.read_page_tip)).getText().toString());

        // edit shows the rows' delete buttons; a confirmed delete removes the bookmark
        content.findViewById(R.id.editbookmark).performClick();
        View edited = list.getAdapter().getView(0, null, list); // the row as the list lays it
        edited.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        edited.layout(0, 0, edited.getMeasuredWidth(), edited.getMeasuredHeight());
        View delete = edited.findViewById(R.id.imageDelete);
        assertTrue(delete.getVisibility() == View.VISIBLE && delete.getWidth() > 0 && delete.getHeight() > 0);
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new BookmarkDao(context).existsPageBookmark("waves", 6, 2));
        assertEquals(R.drawable.bookmark_add, iconOf(mark));
    }

    /** J23, J24: the catalog's bookmark and note tabs of a book with none say so (没有数据), not an empty page. */
    @Test
    public void catalogTabsOfABookWithNoneSayNoData() throws Exception {
        View content = catalogTabOfANewPdf(2);
        assertEquals(0, ((ListView) content.findViewById(R.id.bookmarkslist)).getAdapter().getCount());
        View none = content.findViewById(R.id.vNoBookmark);
        assertTrue(none.isShown());
        assertEquals(context.getString(R.string.no_data), ((TextView) none).getText().toString());
        ((SelectBar) content.findViewById(R.id.read_catalog_select_bar)).getTextViewAt(1).performClick(); // its note tab too
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((ListView) content.findViewById(R.id.note_list_lv_list)).getAdapter().getCount());
        View noNote = content.findViewById(R.id.vNoNote);
        assertTrue(noNote.isShown());
        assertEquals(context.getString(R.string.no_data), ((TextView) noNote).getText().toString());
    }

    /** Opens a new two-page PDF, its catalog (the bottom bar's button) and the catalog's tab (1 notes, 2 bookmarks). */
    private View catalogTabOfANewPdf(int tab) throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Sound.pdf", 2);
        ReaderEx4Phone activity = open(readIntent("sound", pdf, Book.Book_Type_Pdf)).get();
        activity.findViewById(R.id.go_category_button).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        ((SelectBar) content.findViewById(R.id.read_catalog_select_bar)).getTextViewAt(tab).performClick();
        return content;
    }

    /** J23, J24: the edit buttons of the catalog's bookmark and note tabs say 编辑, and 完成 while editing. */
    @Test
    public void catalogEditButtonsReadInWords() throws Exception {
        View content = catalogTabOfANewPdf(2);
        TextView edit = (TextView) content.findViewById(R.id.editbookmark);
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        ((SelectBar) content.findViewById(R.id.read_catalog_select_bar)).getTextViewAt(1).performClick(); // the note tab's
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("编辑", ((TextView) content.findViewById(R.id.btn_edit_note_list)).getText().toString());
    }

    /** J23: a bookmark's delete button tapped twice before its question shows: the second yes deletes no other bookmark. */
    @Test
    public void deleteTappedTwiceDeletesOnlyItsBookmark() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Tides.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("tides", pdf, Book.Book_Type_Pdf)).get();
        ImageButton mark = (ImageButton) activity.findViewById(R.id.go_bookmarks_button);
        activity.goToPage(new PageInfo(6, 2));
        mark.performClick();
        activity.goToPage(new PageInfo(6, 3));
        mark.performClick();
        activity.findViewById(R.id.go_category_button).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        ((SelectBar) content.findViewById(R.id.read_catalog_select_bar)).getTextViewAt(2).performClick();
        content.findViewById(R.id.editbookmark).performClick();
        ListView list = (ListView) content.findViewById(R.id.bookmarkslist);
        View delete = list.getAdapter().getView(0, null, list).findViewById(R.id.imageDelete); // page 2's
        delete.performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        delete.performClick();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new BookmarkDao(context).existsPageBookmark("tides", 6, 2));
        assertTrue(new BookmarkDao(context).existsPageBookmark("tides", 6, 3));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** J24: editing my notes ends when 他人的笔记 is chosen, whose tab has no 完成 button: the catalog's back arrow comes back. */
    @Test
    public void othersNotesEndTheEditingOfMine() throws Exception {
        View content = catalogTabOfANewPdf(1);
        shadowOf(Looper.getMainLooper()).idle();
        View back = content.findViewById(R.id.ibtn_read_catalog_back);
        content.findViewById(R.id.btn_edit_note_list).performClick();
        assertFalse(back.isShown()); // hidden while editing
        content.findViewById(R.id.btnOthersNote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isShown());
        content.findViewById(R.id.btnMyNote).performClick();
        assertEquals("编辑", ((TextView) content.findViewById(R.id.btn_edit_note_list)).getText().toString());
    }

    /** J24: the catalog's note tab names its buttons in words: 我的笔记, 他人的笔记, 刷新, 隐藏笔记 (查看笔记 once hidden). */
    @Test
    public void noteTabNamesItsButtonsInWords() throws Exception {
        View content = catalogTabOfANewPdf(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.btnMyNote, R.id.btnOthersNote, R.id.btn_note_refresh, R.id.btn_view_hide_note}) {
            TextView button = (TextView) content.findViewById(id);
            assertTrue(button.isShown());
            shown.append(button.getText()).append(' ');
        }
        assertEquals("我的笔记 他人的笔记 刷新 隐藏笔记 ", shown.toString());
        content.findViewById(R.id.btn_view_hide_note).performClick();
        assertEquals("查看笔记", ((TextView) content.findViewById(R.id.btn_view_hide_note)).getText().toString());
    }

    /** A 3-page PDF whose outline has the chapters Reflection (page 1, with Mirrors on page 2) and Refraction (page 3). */
    private File outlinedPdf(File dir) throws Exception {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R /Outlines 6 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>",
                "<< /Type /Outlines /First 7 0 R /Last 8 0 R /Count 2 >>",
                "<< /Title (Reflection) /Parent 6 0 R /Next 8 0 R /First 9 0 R /Last 9 0 R /Dest [3 0 R /Fit] >>",
                "<< /Title (Refraction) /Parent 6 0 R /Prev 7 0 R /A << /S /GoTo /D [5 0 R /Fit] >> >>",
                "<< /Title (Mirrors) /Parent 7 0 R /Dest [4 0 R /XYZ 0 842 0] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            pdf.append(i + 1).append(" 0 obj ").append(objects[i]).append(" endobj\n");
        }
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        File file = new File(dir, "Light.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    /** Opens the catalog from the bottom bar once the book's catalog file is written; its list of chapters. */
    private ListView openCatalog(ReaderEx4Phone activity, String ssid) throws Exception {
        File catalogFile = new File(new File(activity.getCacheDir(), ssid), ssid + "_cat.xml");
        TestBooks.await(() -> catalogFile.length() > 0);
        activity.findViewById(R.id.go_category_button).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return (ListView) ((ViewGroup) content.findViewById(R.id.gvf_read_catalog_lists)).getChildAt(0);
    }

    private String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void catalogListsTheChaptersAndGoesToOne() throws Exception {
        // the catalog file is written from the book's outline while the book opens
        ReaderEx4Phone activity = open(readIntent("light", outlinedPdf(tmp.newFolder("books")), Book.Book_Type_Pdf)).get();
        ListView catalog = openCatalog(activity, "light");
        assertEquals(3, catalog.getAdapter().getCount());
        String[] titles = {"Reflection", "Mirrors", "Refraction"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], rowText(catalog, i, R.id.tv_catalog_title));
            assertEquals(String.valueOf(i + 1), rowText(catalog, i, R.id.tv_catalog_page_no));
        }

        catalog.performItemClick(catalog.getAdapter().getView(2, null, catalog), 2, 2);
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals(3, activity.getBookReaderInfo().currentPageInfo.pageNo);
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.read_page_tip)).getText().toString());
    }

    /** J22/J23: a chapter or bookmark tapped in the catalog closes the catalog, which covers the page it opens. */
    @Test
    public void catalogClosesOverThePageATapOpens() throws Exception {
        ReaderEx4Phone activity = open(readIntent("light", outlinedPdf(tmp.newFolder("books")), Book.Book_Type_Pdf)).get();
        drawUntilNotesLaid(activity);
        ListView catalog = openCatalog(activity, "light");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        catalog.performItemClick(catalog.getAdapter().getView(2, null, catalog), 2, 2);
        TestBooks.await(() -> !activity.isLoadingPage(false) && !popup.isShowing());
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.read_page_tip)).getText().toString());
    }

    /** A sideways drag on the catalog brought back to where it began turns no tab, and a chapter tapped after it still opens. */
    @Test
    public void catalogTakesATapAfterASidewaysDragBroughtBack() throws Exception {
        ReaderEx4Phone activity = open(readIntent("light", outlinedPdf(tmp.newFolder("books")), Book.Book_Type_Pdf)).get();
        ListView catalog = openCatalog(activity, "light");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pages = (ViewGroup) catalog.getParent();
        View row = catalog.getChildAt(2);
        int[] at = new int[2], origin = new int[2];
        row.getLocationInWindow(at);
        pages.getLocationInWindow(origin);
        float x = at[0] - origin[0] + row.getWidth() / 2f, y = at[1] - origin[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(catalog, ((android.widget.ViewFlipper) pages).getCurrentView());

        now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestBooks.await(() -> !activity.isLoadingPage(false));
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.read_page_tip)).getText().toString());
    }

    @Test
    public void catalogOfABookWithoutOutlineIsDownloaded() throws Exception {
        BackendServer server = BackendServer.start("reader", "secret", "Library");
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.getBaseUrl());
        try {
            server.addRecord("/reader/catalog", new JSONObject().put("ssid", "prisms").put("xml",
                    "<catalog><tree id=\"1\" title=\"Prisms\" page=\"2\" level=\"1\" type=\"6\"/></catalog>"));
            File pdf = TestBooks.pdf(tmp.newFolder("books"), "Prisms.pdf", 3);
            ListView catalog = openCatalog(open(readIntent("prisms", pdf, Book.Book_Type_Pdf)).get(), "prisms");
            assertEquals(1, catalog.getAdapter().getCount());
            assertEquals("Prisms", rowText(catalog, 0, R.id.tv_catalog_title));
            assertEquals("2", rowText(catalog, 0, R.id.tv_catalog_page_no));
        } finally {
            System.clearProperty(ApiUrls.SERVER_PROPERTY);
            server.stop();
        }
    }

    /** The first view of type cls in the tree under view, or null. */
    static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens a one-page PDF with the line "Light bends in water" at 72/700 (from the bottom), 24 points high, and
     * long-presses the middle of "Light" (characters 0..5 at half the font size each) on the drawn page.
     */
    private ReaderEx4Phone longPressLight() throws Exception {
        return longPressLight("BT /F1 24 Tf 72 700 Td (Light bends in water) Tj ET");
    }

    /** The same, on a page with the content stream given (its first line as above). */
    private ReaderEx4Phone longPressLight(String stream) throws Exception {
        ReaderEx4Phone activity = open(readIntent("water", onePagePdf("Water.pdf", "", "0 0 595 842", stream), Book.Book_Type_Pdf)).get();
        drawUntilNotesLaid(activity);
        PdfNoteView notes = find(activity.getWindow().getDecorView(), PdfNoteView.class);
        float scale = notes.getImgWidth() / 595f;
        longPress(activity, notes.offsetX + (72 + 30) * scale, notes.offsetY + (842 - 700 - 12) * scale);
        return activity;
    }

    /** A one-page PDF of this content stream, its page of this MediaBox, its page tree with these more entries. */
    private File onePagePdf(String name, String pagesEntries, String mediaBox, String stream) throws Exception {
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1" + pagesEntries + " >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [" + mediaBox + "] /Contents 4 0 R >> endobj\n"
                + "4 0 obj << /Length " + stream.length() + " >> stream\n" + stream + "\nendstream endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n";
        File file = new File(tmp.newFolder("books"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.getBytes(StandardCharsets.ISO_8859_1));
        }
        return file;
    }

    /** A finger held a second at this point of the reader's page, then lifted. */
    private static void longPress(ReaderEx4Phone activity, float x, float y) {
        View page = activity.mBookView;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J22, J24: a landscape page of a book whose pages are A4 unless they say otherwise is shown landscape, and a long press on its word selects it. */
    @Test
    public void landscapePageIsShownAndSelectedAsItStands() throws Exception {
        File file = onePagePdf("Wide.pdf", " /MediaBox [0 0 595 842]", "0 0 842 595", "BT /F1 24 Tf 72 400 Td (Light bends in water) Tj ET");
        ReaderEx4Phone activity = open(readIntent("wide", file, Book.Book_Type_Pdf)).get();
        drawUntilNotesLaid(activity);
        PdfNoteView notes = find(activity.getWindow().getDecorView(), PdfNoteView.class);
        Canvas canvas = new Canvas(Bitmap.createBitmap(activity.mBookView.getWidth(), activity.mBookView.getHeight(), Bitmap.Config.ARGB_8888));
        TestBooks.await(() -> { // wider than high, once its own page is drawn (a first draw may stand on the book's A4)
            activity.mBookView.draw(canvas);
            return Math.abs(842f / 595f - notes.getImgWidth() / (float) notes.getImgHeight()) < 0.02f;
        });
        // a long press on "Light" (72 across, its line 400..424 up the page's 595) offers the text menu
        drawUntilNotesLaid(activity); // the page, centred on the screen, takes its place on the next draw
        float scale = notes.getImgWidth() / 842f;
        longPress(activity, notes.offsetX + (72 + 30) * scale, notes.offsetY + (595 - 400 - 12) * scale);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_search).getVisibility());
    }

    @Test
    public void highlightOfALongPressedPhraseIsStoredInTheBooksNoteFile() throws Exception {
        ReaderEx4Phone activity = longPressLight();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.btn_delete).getVisibility()); // nothing to delete in a selection
        menu.findViewById(R.id.btn_highlight).performClick();
        File notesFile = new File(activity.noteManager.nowUserPdfNotePath);
        TestBooks.await(() -> notesFile.isFile() && new String(java.nio.file.Files.readAllBytes(notesFile.toPath()),
                StandardCharsets.UTF_8).contains("HighLight"));
        org.w3c.dom.Element page = (org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(notesFile).getElementsByTagName("Page").item(0);
        org.w3c.dom.Element highlight = (org.w3c.dom.Element) page.getElementsByTagName("HighLight").item(0);
        assertEquals("1", page.getAttribute("PageNum"));
        assertEquals("1", highlight.getAttribute("NoteType"));
        // the phrase pressed, and its box in the page image's pixels: 72..312 across, 118..142 down (page units)
        assertEquals("Light bends in water", highlight.getAttribute("TipTxt"));
        float scale = find(activity.getWindow().getDecorView(), PdfNoteView.class).getImgWidth() / 595f;
        assertEquals(72 * scale, Float.parseFloat(highlight.getAttribute("StartX")), 0.5f);
        assertEquals(118 * scale, Float.parseFloat(highlight.getAttribute("StartY")), 0.5f);
        assertEquals(312 * scale, Float.parseFloat(highlight.getAttribute("EndX")), 0.5f);
        assertEquals(142 * scale, Float.parseFloat(highlight.getAttribute("EndY")), 0.5f);

        // opened again, the highlight gets the boxes of the words between those corners: a tap on "bends" selects it
        ReaderEx4Phone again = open(readIntent("water", new File(tmp.getRoot(), "books/Water.pdf"),
                Book.Book_Type_Pdf)).get();
        View view = again.mBookView;
        drawUntilNotesLaid(again);
        PdfNoteView notes = find(again.getWindow().getDecorView(), PdfNoteView.class);
        float x = notes.offsetX + 174 * scale;
        float y = notes.offsetY + 130 * scale;
        TestBooks.await(() -> notes.hitTestAt(x, y));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow tapped = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tapped.isShowing());
        assertEquals(View.VISIBLE, tapped.getContentView().findViewById(R.id.btn_delete).getVisibility());
        assertEquals(View.GONE, tapped.getContentView().findViewById(R.id.btn_copy).getVisibility());
    }

    /** J24: the menu of a long-pressed phrase names its actions in words: 复制, 高亮, 写笔记, 搜索. */
    @Test
    public void selectionMenuNamesItsActionsInWords() throws Exception {
        longPressLight();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown.append(((TextView) menu.getChildAt(i)).getText()).append(' ');
            }
        }
        assertEquals("复制 高亮 写笔记 搜索 ", shown.toString());
    }

    @Test
    public void longPressOnAWordLooksUpTheSelectedWordsOnTheWeb() throws Exception {
        longPressLight();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the text menu (a word was found under the finger), not the whole-page note menu
        View search = menu.findViewById(R.id.btn_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.performClick();
        assertEquals("搜索", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()); // the chooser says what it does
        // the first engine of the list; the selection is the word pressed and the three after it, cut to 8 characters
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.search.example/s?sw=Light+be&x=0_1", view.getDataString());
    }

    /** J24: words selected over two lines (the end handle dragged to the next line) are copied as the selection shows them. */
    @Test
    public void copyOfASelectionDraggedToTheNextLineTakesTheSelectedWords() throws Exception {
        ReaderEx4Phone activity = longPressLight("BT /F1 24 Tf 72 700 Td (Light bends in water) Tj 0 -30 Td (and glass) Tj ET");
        PdfNoteView notes = find(activity.getWindow().getDecorView(), PdfNoteView.class);
        notes.draw(new Canvas(Bitmap.createBitmap(notes.getWidth(), notes.getHeight(), Bitmap.Config.ARGB_8888)));
        // the end handle hangs below the end of "water" (312, 142 in page units); it is dragged to the end of "and"
        float scale = notes.getImgWidth() / 595f;
        int[] at = new int[2];
        notes.getLocationInWindow(at);
        float x = at[0] + notes.offsetX + 312 * scale - 2;
        float y = at[1] + notes.offsetY + 142 * scale + 4;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - 204 * scale, y + 28 * scale, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - 204 * scale, y + 28 * scale, 0));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Light bends in water\nand", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Draws the pages, then drags a finger through the window over them from one height to another (fractions of the
     * view) and lets go.
     */
    private void drag(ReaderEx4Phone activity, float from, float to) throws Exception {
        View page = activity.mBookView;
        page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
        View window = activity.getWindow().getDecorView();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        float x = at[0] + page.getWidth() / 2f;
        float y0 = at[1] + from * page.getHeight();
        float y1 = at[1] + to * page.getHeight();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y0, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y1, 0));
        TestBooks.await(() -> !activity.isLoadingPage(false));
    }

    @Test
    public void scrolledToPageIsTheOneBookmarkedAndItsIconFollows() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Lenses.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("lenses", pdf, Book.Book_Type_Pdf)).get();
        ImageButton mark = (ImageButton) activity.findViewById(R.id.go_bookmarks_button);
        drag(activity, 0.9f, 0.1f);
        assertEquals("2/3", ((TextView) activity.findViewById(R.id.read_page_tip)).getText().toString());
        mark.performClick();
        BookmarkDao bookmarks = new BookmarkDao(context);
        assertTrue(bookmarks.existsPageBookmark("lenses", 6, 2));
        assertFalse(bookmarks.existsPageBookmark("lenses", 6, 1));

        drag(activity, 0.1f, 0.9f);
        assertEquals(1, activity.getBookReaderInfo().currentPageInfo.pageNo);
        assertEquals(R.drawable.bookmark_add, iconOf(mark));
        drag(activity, 0.9f, 0.1f);
        assertEquals(R.drawable.bookmark_added, iconOf(mark));
        // an open progress panel follows the scrolled page
        activity.findViewById(R.id.ibtn_read_goto_page).performClick();
        assertEquals(((GradientDrawable) ((ImageView) activity.findViewById(R.id.rightIv)).getDrawable()).getColor().getDefaultColor(), // on page 2 the left arrow looks as usable as the right one
                ((GradientDrawable) ((ImageView) activity.findViewById(R.id.leftIv)).getDrawable()).getColor().getDefaultColor());
        drag(activity, 0.9f, 0.1f);
        assertEquals("3/3", ((TextView) activity.findViewById(R.id.epub_goto_page)).getText().toString());
    }

    /** J22: a PDF's top bar has no settings button; a finger on its back arrow leaves the reader and marks no page. */
    @Test
    public void backArrowOfAPdfLeavesTheReaderWithoutABookmark() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Optics.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("optics", pdf, Book.Book_Type_Pdf)).get();
        TextView back = (TextView) activity.findViewById(R.id.ibtn_read_back);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        float x = at[0] + back.getTotalPaddingLeft() / 2f; // on the arrow
        float y = at[1] + back.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new BookmarkDao(context).existsPageBookmark("optics", 6, 1));
        assertTrue(activity.isFinishing());
    }

    /** A tap that only stops a flung page leaves it there; the next tap on the lower third moves a screen on. */
    @Test
    public void tapThatStopsAFlingMovesNothing() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Prisms.pdf", 3);
        ReaderEx4Phone activity = open(readIntent("prisms", pdf, Book.Book_Type_Pdf)).get();
        View page = activity.mBookView;
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        page.draw(canvas);
        float x = page.getWidth() / 2f;
        float h = page.getHeight();
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0.6f * h, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 0.55f * h, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 0.5f * h, 0));
        TextView tip = (TextView) activity.findViewById(R.id.read_page_tip);
        for (String expected : new String[] {"1/3", "2/3"}) {
            now = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0.9f * h, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 0.9f * h, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            page.draw(canvas);
            TestBooks.await(() -> !activity.isLoadingPage(false));
            assertEquals(expected, tip.getText().toString());
        }
    }

    /** A tap on the upper third of the first page's top says it is the first page. */
    @Test
    public void tapAboveTheFirstPageSaysSo() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Mirrors.pdf", 2);
        ReaderEx4Phone activity = open(readIntent("mirrors", pdf, Book.Book_Type_Pdf)).get();
        View page = activity.mBookView;
        drawUntilNotesLaid(activity); // the first page drawn, so a tap above it is above the first page
        float x = page.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 0.1f * page.getHeight(), 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 0.1f * page.getHeight(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(context.getString(R.string.reader_first_page), ShadowToast.getTextOfLatestToast());
    }

    /** A tap on the lower third of the last page, pinched taller than the screen, scrolls down to its foot; a tap there says it is the last page. */
    @Test
    public void tapBelowTheLastPageScrollsToItsFootFirst() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Lenses.pdf", 1);
        ReaderEx4Phone activity = open(readIntent("lenses", pdf, Book.Book_Type_Pdf)).get();
        View page = activity.mBookView;
        drawUntilNotesLaid(activity);
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        float x = page.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(pinch(now, 0, MotionEvent.ACTION_DOWN, x, 0));
        page.dispatchTouchEvent(pinch(now, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, 0));
        for (int i = 1; i <= 10; i++) {
            page.dispatchTouchEvent(pinch(now, 10 + 10 * i, MotionEvent.ACTION_MOVE, x, 15 * i));
        }
        page.dispatchTouchEvent(pinch(now, 130, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, 150));
        TestBooks.await(() -> { page.draw(canvas); return !activity.isLoadingPage(false); });
        float y = 0.9f * page.getHeight();
        String lastPage = context.getString(R.string.reader_last_page);
        for (boolean atFoot : new boolean[] {false, true}) {
            now = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            page.draw(canvas);
            assertEquals(atFoot, lastPage.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Two fingers 100 px apart about y 150, spread by this much more. */
    private static MotionEvent pinch(long down, long after, int action, float x, float spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x;
            at[i].y = 150 + (i == 0 ? -1 : 1) * (50 + spread / 2);
        }
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        return MotionEvent.obtain(down, down + after, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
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
        ReaderImageActivity activity = bookImage().setup().get();
        TouchImageView view = (TouchImageView) activity.findViewById(R.id.iv_reader);
        assertNotNull(view.getDrawable());
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
        assertFalse(ReaderTempConfig.tempImageFile.exists());
    }

    /** J26: the image, fitted and centred on the whole screen, was drawn below a view only as tall as the image, so the screen stayed blank. */
    @Test
    public void bookImageViewSpansTheScreenItIsCentredOn() throws Exception {
        ReaderImageActivity activity = bookImage().setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.findViewById(android.R.id.content);
        assertEquals(screen.getHeight(), activity.findViewById(R.id.iv_reader).getHeight());
    }

    /** J26: a double tap zooms the image, and a finger that slides a little before lifting keeps the zoom (it snapped back). */
    @Test
    public void bookImageDoubleTapZoomStaysWhenTheFingerSlides() throws Exception {
        org.robolectric.android.controller.ActivityController<ReaderImageActivity> controller = bookImage();
        try (FileOutputStream out = new FileOutputStream(ReaderTempConfig.tempImageFile)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        View view = controller.setup().visible().get().findViewById(R.id.iv_reader);
        int[][] touches = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_UP, 0}, {MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 3}, {MotionEvent.ACTION_UP, 3}};
        for (int i = 0; i < touches.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + 50 * i, touches[i][0], 100 + touches[i][1], 100, 0));
        }
        float[] drawn = new float[9];
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, android.graphics.Matrix matrix, android.graphics.Paint paint) {
                matrix.getValues(drawn);
            }
        });
        assertEquals(3f, drawn[android.graphics.Matrix.MSCALE_X], 0.01f); // drawn at the double tap's zoom, not the fitted 0.8
    }

    /** #78: a small image, fitted above three times its size, is not shrunk by the double tap that zooms in. */
    @Test
    public void bookImageDoubleTapDoesNotShrinkASmallImage() throws Exception {
        View view = bookImage().setup().visible().get().findViewById(R.id.iv_reader);
        float[] drawn = new float[9];
        Canvas canvas = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, android.graphics.Matrix matrix, android.graphics.Paint paint) {
                matrix.getValues(drawn);
            }
        };
        view.draw(canvas);
        float fitted = drawn[android.graphics.Matrix.MSCALE_X];
        int[] touches = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < touches.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000 + 50 * i, touches[i], 100, 100, 0));
        }
        view.draw(canvas);
        assertTrue(fitted > 3f);
        assertEquals(fitted, drawn[android.graphics.Matrix.MSCALE_X], 0.01f); // was drawn at 3, smaller than it was fitted
    }

    /** A book image screen turned with the phone, its image file gone, shows no image and takes a tap (it crashed). */
    @Test
    public void bookImageTurnedShowsNoImageWithoutCrashing() throws Exception {
        View view = bookImage().setup().visible().recreate().get().findViewById(R.id.iv_reader);
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(1000, 1050, MotionEvent.ACTION_UP, 100, 100, 0));
        assertNull(((ImageView) view).getDrawable());
    }

    private org.robolectric.android.controller.ActivityController<ReaderImageActivity> bookImage() throws Exception {
        File image = ReaderTempConfig.tempImageFile;
        image.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Robolectric.buildActivity(ReaderImageActivity.class);
    }

    /** J24, J23: the catalog's note and bookmark tabs reach the popup's foot (their lists stood in 200 dp strips: the notes' cut off at the foot, blank under the bookmarks'). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void noteAndBookmarkTabsReachTheCatalogsFoot() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("books"), "Sound.pdf", 2);
        ReaderEx4Phone activity = open(readIntent("sound", pdf, Book.Book_Type_Pdf)).get();
        activity.findViewById(R.id.go_category_button).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        View pages = content.findViewById(R.id.gvf_read_catalog_lists);
        for (int tab = 1; tab <= 2; tab++) {
            ((SelectBar) content.findViewById(R.id.read_catalog_select_bar)).getTextViewAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup page = (ViewGroup) content.findViewById(tab == 1 ? R.id.note_list_lv_users : R.id.bookmarkslist).getParent();
            View last = null; // the page's foot: its last view shown
            for (int i = 0; i < page.getChildCount(); i++) {
                last = page.getChildAt(i).getVisibility() == View.GONE ? last : page.getChildAt(i);
            }
            int[] at = new int[2], foot = new int[2];
            last.getLocationInWindow(at);
            pages.getLocationInWindow(foot);
            assertEquals(foot[1] + pages.getHeight(), at[1] + last.getHeight());
        }
    }
}
