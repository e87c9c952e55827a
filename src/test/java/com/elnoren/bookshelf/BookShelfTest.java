package com.elnoren.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.WidgetNotifyingShelfDao;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.bookshelf.imports.ScanBookResultActivity;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppLauncher;
import com.elnoren.mobile.group.GroupTestSupport;
import com.elnoren.document.Book;
import com.elnoren.util.AppConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J16/J17: pick scanned book files, import them to the shelf, browse the shelf and open a book from it. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** The scan result screen as ScanResultPopup opens it: one folder group holding the found files. */
    private ScanBookResultActivity scanResult(File... files) {
        return Robolectric.buildActivity(ScanBookResultActivity.class, scanResultIntent(files)).setup().get();
    }

    private Intent scanResultIntent(File... files) {
        ImportFileInfo group = new ImportFileInfo(files[0].getParent());
        for (File file : files) {
            group.addChild(new ImportFileInfo(file.getAbsolutePath()));
        }
        List<ImportFileInfo> groups = new ArrayList<ImportFileInfo>();
        groups.add(group);
        HashMap<String, List<ImportFileInfo>> data = new HashMap<String, List<ImportFileInfo>>();
        data.put("data", groups);
        return new Intent(context, ScanBookResultActivity.class).putExtra("scanType", 0).putExtra("files", data);
    }

    private List<Book> shelfBooks() {
        List<Book> books = new ArrayList<Book>();
        for (Book book : new WidgetNotifyingShelfDao(context).getAllshelfbooks()) {
            if (!BookShelfFragment.ADD_BOOK_SSID.equals(book.ssid)) {
                books.add(book);
            }
        }
        return books;
    }

    private List<BookView> shelfCells(BookShelf shelf) {
        List<BookView> cells = new ArrayList<BookView>();
        collect(shelf.getWindow().getDecorView(), cells);
        return cells;
    }

    private void collect(android.view.View view, List<BookView> out) {
        if (view instanceof BookView) {
            out.add((BookView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void homeShelfTileOpensTheShelf() {
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppInfo tile = new AppInfo();
        tile.setAppId(context.getString(com.elnoren.mobile.R.string.site_id_my_bookshelf));
        tile.setName("My shelf");
        tile.setAvailable(1);
        new AppLauncher(home).launchApp(tile);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(BookShelf.class.getName(), started.getComponent().getClassName());
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class, started).setup().get();
        assertEquals(1, shelfCells(shelf).size()); // an empty shelf shows just the "add book" cell
        ArrayList<android.view.View> titles = new ArrayList<android.view.View>();
        shelf.getWindow().getDecorView().findViewsWithText(titles, "My shelf", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size()); // titled after its tile (J7)
    }

    /** J16: the "add book" cell of an empty shelf offers the ways to add books, as the title bar's "+" does. */
    @Test
    public void addBookCellOpensTheWaysToAddBooks() {
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        shelfCells(shelf).get(0).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu != null && menu.isShowing());
        android.widget.ListView ways = (android.widget.ListView) menu.getContentView().findViewById(R.id.lvMenu);
        ways.performItemClick(null, 1, 1); // 本地导入
        assertEquals(ImportLocalBooksActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
    }

    /** J16: the ways to add books (the shelf's "+") stand on the menu's own ground, not bare over the books behind. */
    @Test
    public void addBookMenuHasItsOwnGround() {
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        shelfCells(shelf).get(0).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        android.graphics.drawable.Drawable ground = menu.getContentView().getBackground();
        assertTrue(ground instanceof android.graphics.drawable.ColorDrawable
                && android.graphics.Color.alpha(((android.graphics.drawable.ColorDrawable) ground).getColor()) == 255);
    }

    /** J16: the add-book cell, all an empty shelf shows, shows its plus, not a blank. */
    @Test
    public void addBookCellShowsItsPlus() {
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ImageView plus = shelfCells(shelf).get(0).findViewById(R.id.booK_add);
        assertTrue(plus.isShown() && plus.getDrawable() != null && plus.getHeight() > 0);
    }

    /** J17: the scan result's back arrow can be tapped, and leaves as Back does. */
    @Test
    public void scanResultsBackArrowLeavesIt() throws Exception {
        ScanBookResultActivity scan = scanResult(TestBooks.pdf(tmp.newFolder("Download"), "Physics.pdf", 3));
        GroupTestSupport.tap(scan.findViewById(R.id.btnBack));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void importsPickedBookThenShelfShowsAndOpensIt() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("Download"), "Physics.pdf", 3);
        ScanBookResultActivity scan = scanResult(pdf);
        LinearLayout container = (LinearLayout) scan.findViewById(R.id.viewContainer);
        TextView name = (TextView) container.findViewById(R.id.tvFileName);
        assertTrue(name.getText().toString().startsWith("Physics.pdf"));

        scan.findViewById(R.id.vChild).performClick();
        Button importButton = (Button) scan.findViewById(R.id.btnImport);
        importButton.performClick();
        TestBooks.await(() -> shelfBooks().size() == 1);

        Book stored = shelfBooks().get(0);
        assertEquals("Physics.pdf", stored.title);
        assertEquals(pdf.getAbsolutePath(), new SqliteBookDao(context).getBook(stored.ssid).bookPath);

        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        List<BookView> cells = shelfCells(shelf);
        assertEquals(2, cells.size()); // the book, then the "add book" cell
        BookView cell = cells.get(0);
        assertEquals("Physics", ((TextView) cell.findViewById(R.id.book_name)).getText().toString());
        assertEquals("未读", ((TextView) cell.findViewById(R.id.book_read_progress)).getText().toString()); // not yet opened

        cell.performClick();
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(AppConstants.ACTION_READ_BOOK, read.getAction());
        assertEquals(stored.ssid, read.getStringExtra("ssid"));
    }

    /** Taps the phone's storage in 本地导入's device list, which scans it for books. */
    private static void scanStorage(ImportLocalBooksActivity devices) {
        File sdcard = android.os.Environment.getExternalStorageDirectory();
        android.widget.ListView list = (android.widget.ListView)
                ((android.view.ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (sdcard.getAbsolutePath().equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("path"))) {
                row = i;
            }
        }
        list.performItemClick(null, row, row);
    }

    /** Waits for the scan to open the screen of the books found; gives its intent. */
    private static Intent scanResultOf(ImportLocalBooksActivity devices) throws Exception {
        Intent[] result = new Intent[1];
        TestBooks.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return (result[0] = shadowOf(devices).getNextStartedActivity()) != null;
        });
        assertEquals(ScanBookResultActivity.class.getName(), result[0].getComponent().getClassName());
        return result[0];
    }

    @Test
    public void storageScanOpensResultWithTheBooksFound() throws Exception {
        File pdf = TestBooks.pdf(new File(android.os.Environment.getExternalStorageDirectory(), "Books"), "Scanned.pdf", 1);
        ImportLocalBooksActivity devices = Robolectric.buildActivity(ImportLocalBooksActivity.class).setup().get();
        scanStorage(devices);
        Intent[] result = {scanResultOf(devices)};
        List<?> groups = (List<?>) ((HashMap<?, ?>) result[0].getSerializableExtra("files")).get("data");
        List<String> found = new ArrayList<String>();
        for (Object group : groups) {
            for (ImportFileInfo file : ((ImportFileInfo) group).getChilds()) {
                found.add(file.getAbsolutePath());
            }
        }
        assertTrue(found.contains(pdf.getAbsolutePath()));
    }

    /** J17: a book imported from a path with a space is marked 已导入 (no check box) when the storage is scanned again. */
    @Test
    public void bookImportedFromAPathWithASpaceShowsImportedInTheNextScan() throws Exception {
        File pdf = TestBooks.pdf(new File(android.os.Environment.getExternalStorageDirectory(), "My Books"), "Calculus.pdf", 1);
        ScanBookResultActivity scan = scanResult(pdf);
        scan.findViewById(R.id.vChild).performClick();
        scan.findViewById(R.id.btnImport).performClick();
        TestBooks.await(() -> shelfBooks().size() == 1);

        ImportLocalBooksActivity devices = Robolectric.buildActivity(ImportLocalBooksActivity.class).setup().get();
        scanStorage(devices);
        ScanBookResultActivity again = Robolectric.buildActivity(ScanBookResultActivity.class, scanResultOf(devices)).setup().get();
        assertEquals(android.view.View.VISIBLE, again.findViewById(R.id.tvState).getVisibility());
        assertEquals(android.view.View.INVISIBLE, again.findViewById(R.id.cbSelector).getVisibility());
    }

    /** J17: the phone turned while its storage is scanned for books still opens the books found (the turn stopped the scan). */
    @Test
    public void storageScanGoesOnOverATurn() throws Exception {
        TestBooks.pdf(new File(android.os.Environment.getExternalStorageDirectory(), "Books"), "Scanned.pdf", 1);
        ActivityController<ImportLocalBooksActivity> controller = Robolectric.buildActivity(ImportLocalBooksActivity.class).setup();
        scanStorage(controller.get());
        Configuration turned = new Configuration(context.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        scanResultOf(controller.configurationChange(turned).get());
    }

    /** J17: the storage scan's popup offers 取消. */
    @Test
    public void scanPopupOffersCancelInWords() throws Exception {
        TestBooks.pdf(new File(android.os.Environment.getExternalStorageDirectory(), "Books"), "Scanned.pdf", 1);
        ImportLocalBooksActivity devices = Robolectric.buildActivity(ImportLocalBooksActivity.class).setup().get();
        scanStorage(devices);
        android.widget.PopupWindow scan = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestBooks.await(() -> shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                > android.os.SystemClock.uptimeMillis()); // the scan has ended
        TextView cancel = scan.getContentView().findViewById(R.id.btnCancel);
        assertEquals("取消", cancel.getText().toString());
        GroupTestSupport.tap(cancel);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** J17: 取消 tapped while the scan's last counts stand (the half second before the books found open) opens nothing (they opened anyway). */
    @Test
    public void scanCancelledAsItEndsOpensNoResult() throws Exception {
        TestBooks.pdf(new File(android.os.Environment.getExternalStorageDirectory(), "Books"), "Scanned.pdf", 1);
        ImportLocalBooksActivity devices = Robolectric.buildActivity(ImportLocalBooksActivity.class).setup().get();
        scanStorage(devices);
        android.widget.PopupWindow scan = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the scan has ended once the opening of the books found waits on the clock
        TestBooks.await(() -> shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                > android.os.SystemClock.uptimeMillis());
        GroupTestSupport.tap(scan.getContentView().findViewById(R.id.btnCancel));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, shadowOf(devices).getNextStartedActivity());
    }

    /** J17: a book ticked in the scan result, then the phone turned, is imported by 导入 (the turn kept the tick but lost the pick). */
    @Test
    public void bookTickedBeforeATurnIsImported() throws Exception {
        ActivityController<ScanBookResultActivity> controller = Robolectric.buildActivity(ScanBookResultActivity.class,
                scanResultIntent(TestBooks.pdf(tmp.newFolder("Books"), "Turned.pdf", 1))).setup();
        controller.get().findViewById(R.id.vChild).performClick();
        Configuration turned = new Configuration(context.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ScanBookResultActivity scan = controller.configurationChange(turned).get();
        assertTrue(((android.widget.CheckBox) scan.findViewById(R.id.cbSelector)).isChecked());
        scan.findViewById(R.id.btnImport).performClick();
        TestBooks.await(() -> shelfBooks().size() == 1);
    }

    /** J17: the scan result's import button says 导入, and with a book ticked 导入(1). */
    @Test
    public void importButtonReadsInWords() throws Exception {
        ScanBookResultActivity scan = scanResult(TestBooks.pdf(tmp.newFolder("Books"), "Words.pdf", 1));
        TextView button = (TextView) scan.findViewById(R.id.btnImport);
        assertEquals("导入", button.getText().toString());
        scan.findViewById(R.id.vChild).performClick();
        assertEquals("导入(1)", button.getText().toString());
    }

    /** J17: a book once imported says 已导入 where its tick box was (its row showed nothing there). */
    @Test
    public void importedBookSaysImported() throws Exception {
        ScanBookResultActivity scan = scanResult(TestBooks.pdf(tmp.newFolder("Books"), "Done.pdf", 1));
        scan.findViewById(R.id.vChild).performClick();
        scan.findViewById(R.id.btnImport).performClick();
        TestBooks.await(() -> context.getString(R.string.import_success_import_books, 1).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(android.view.View.VISIBLE, scan.findViewById(R.id.tvState).getVisibility());
        assertEquals("已导入", ((TextView) scan.findViewById(R.id.tvState)).getText().toString());
    }

    /** J17: a PDG folder book whose bookinfo.dat gives its pages in words is imported (the import died on it). */
    @Test
    public void folderBookWithPagesInWordsIsImported() throws Exception {
        File folder = tmp.newFolder("Books", "Algebra");
        new File(folder, "000001.pdg").createNewFile();
        java.nio.file.Files.write(new File(folder, "bookinfo.dat").toPath(),
                "[General Information]\r\n书名=Algebra\r\n页数=约300\r\n".getBytes("GBK"));
        ScanBookResultActivity scan = scanResult(folder);
        scan.findViewById(R.id.vChild).performClick();
        scan.findViewById(R.id.btnImport).performClick();
        TestBooks.await(() -> shelfBooks().size() == 1);
        assertEquals("Algebra", shelfBooks().get(0).title);
    }

    @Test
    public void importWithNothingPickedStoresNothing() throws Exception {
        ScanBookResultActivity scan = scanResult(TestBooks.pdf(tmp.newFolder("Books"), "A.pdf", 1));
        scan.findViewById(R.id.btnImport).performClick();
        assertEquals(context.getString(R.string.import_please_select_file), ShadowToast.getTextOfLatestToast());
        assertTrue(shelfBooks().isEmpty());
    }

    /** J17: a scan that found no book says so on its result screen, and one that found books does not. */
    @Test
    public void emptyScanShowsEmptyFolder() throws Exception {
        HashMap<String, List<ImportFileInfo>> data = new HashMap<String, List<ImportFileInfo>>();
        data.put("data", new ArrayList<ImportFileInfo>());
        Intent intent = new Intent(context, ScanBookResultActivity.class).putExtra("files", data);
        ScanBookResultActivity scan = Robolectric.buildActivity(ScanBookResultActivity.class, intent).setup().visible().get();
        assertEquals(android.view.View.VISIBLE, scan.findViewById(R.id.vEmptyFolder).getVisibility());
        ArrayList<android.view.View> said = new ArrayList<android.view.View>(); // and says so (it was a blank line 1 px high)
        scan.getWindow().getDecorView().findViewsWithText(said, scan.getString(R.string.no_data), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(said.size() == 1 && said.get(0).isShown() && said.get(0).getHeight() > 1);
        assertEquals(android.view.View.GONE, scanResult(TestBooks.pdf(tmp.newFolder("Download"), "Optics.pdf", 1)).findViewById(R.id.vEmptyFolder).getVisibility());
    }

    @Test
    public void deletingFromShelfRemovesTheBook() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder("Docs"), "Gone.pdf", 1);
        ScanBookResultActivity scan = scanResult(pdf);
        scan.findViewById(R.id.vChild).performClick();
        scan.findViewById(R.id.btnImport).performClick();
        TestBooks.await(() -> shelfBooks().size() == 1);

        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
        BookView cell = shelfCells(shelf).get(0);
        int right = cell.getWidth() - 10; // a finger swipes the cell to the left
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, 10, 0));
        for (int x = right; x > 0; x -= 20) {
            cell.dispatchTouchEvent(MotionEvent.obtain(0, right - x + 10, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        cell.dispatchTouchEvent(MotionEvent.obtain(0, right + 20, MotionEvent.ACTION_UP, 0, 10, 0));
        android.view.View delete = cell.findViewById(R.id.tv_bookview_delete);
        assertTrue(delete.getLeft() < cell.getWidth()); // the swipe opened the delete into the cell
        GroupTestSupport.tap(delete);
        TestBooks.await(() -> shelfCells(shelf).size() == 1);
        assertTrue(shelfBooks().isEmpty());
        assertTrue(pdf.isFile()); // the shelf entry goes, the file stays
    }

    /** J16: a book dragged onto the last cell (the add-book cell) lands before it, so the add cell stays last. */
    @Test
    public void bookDraggedToTheEndStaysBeforeTheAddCell() throws Exception {
        File dir = tmp.newFolder("Shelf");
        ScanBookResultActivity scan = scanResult(TestBooks.pdf(dir, "A.pdf", 1), TestBooks.pdf(dir, "B.pdf", 1));
        ArrayList<android.view.View> rows = new ArrayList<android.view.View>();
        scan.getWindow().getDecorView().findViewsWithText(rows, ".pdf", android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View row : rows) {
            ((android.view.View) row.getParent()).performClick();
        }
        scan.findViewById(R.id.btnImport).performClick();
        TestBooks.await(() -> shelfBooks().size() == 2);

        List<BookView> cells = shelfCells(Robolectric.buildActivity(BookShelf.class).setup().get());
        String dragged = cells.get(0).getBook().ssid;
        android.view.ViewGroup grid = (android.view.ViewGroup) cells.get(0).getParent();
        float x = cells.get(0).getLeft() + 10, y = cells.get(0).getTop() + 10; // a long press, then a drag onto the add cell
        float toX = cells.get(2).getLeft() + 10, toY = cells.get(2).getTop() + 10;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int step = 1; step <= 10; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 1000 + step, MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(dragged, cells.get(1).getBook().ssid);
        assertEquals(BookShelfFragment.ADD_BOOK_SSID, cells.get(2).getBook().ssid);
    }

    /** After a turn the shelf shows once (a second shelf stood over the first). */
    @Test
    public void shelfShowsOnceAfterATurn() {
        BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().recreate().get();
        assertEquals(1, shelfCells(shelf).size()); // an empty shelf shows just the "add book" cell
    }

    /** The default book file of a book asked for by its id is its book file, not its cover. */
    @Test
    public void defaultBookFileByIdIsTheBookFile() {
        Book book = new Book();
        book.ssid = "s36";
        assertEquals(com.elnoren.util.BookFileUtils.getDefaultBookFile(book), com.elnoren.util.CoverFiles.getDefaultBookFileById("s36"));
        assertEquals(com.elnoren.util.BookFileUtils.getDefaultBookFile(book), com.elnoren.util.BookFileUtils.getDefaultBookFileById("s36"));
    }
}
