package com.elnoren.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.CloudServiceEx;
import com.elnoren.ElnorenApplication;
import com.elnoren.bookshelf.TestBooks;
import com.elnoren.document.Book;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteLinkDialog;
import com.elnoren.reader.note.NoteTag;
import com.elnoren.reader.note.NoteTagView;
import com.elnoren.reader.note.NoteView;
import com.elnoren.util.AppConstants;
import com.elnoren.util.CloudClient2;
import com.elnoren.stub.backend.BackendServer;
import com.elnoren.widget.ReaderEx4Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J24: long-press a PDF page in the reader, add a note there; it is stored in the note file and listed. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNotesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<ReaderEx4Phone> reader;

    private ReaderEx4Phone openPdf() throws Exception {
        File pdf = TestBooks.pdf(tmp.newFolder(), "Optics.pdf", 2); // a folder each, so that the book can be opened again
        Book book = new Book();
        book.ssid = "optics-notes";
        book.title = pdf.getName();
        book.bookPath = pdf.getAbsolutePath();
        book.bookType = Book.Book_Type_Pdf;
        book.completed = 1;
        Intent intent = new Intent(AppConstants.ACTION_READ_BOOK).setClass(context, ReaderEx4Phone.class)
                .putExtra("fromType", 0).putExtra("ssid", "optics-notes").putExtra("bookInfo", book);
        reader = Robolectric.buildActivity(ReaderEx4Phone.class, intent).setup();
        ReaderEx4Phone activity = reader.get();
        TestBooks.await(() -> !activity.isLoadingPage(false));
        // the screen draws the page, which lays the note tools over it once its picture is rendered
        View page = activity.mBookView;
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        TestBooks.await(() -> {
            page.draw(canvas);
            return activity.noteManager.mNoteContainer.getCurBookWidth() > 0;
        });
        for (Thread loader : Thread.getAllStackTraces().keySet()) { // the page's notes are loaded before a finger comes
            if ("updatePdfNoteThread".equals(loader.getName())) {
                loader.join(5000);
            }
        }
        return activity;
    }

    /** The long press the page view hands on, then its release: opens the note menu at the point. */
    private EditText longPressAndChooseNote(ReaderEx4Phone activity) {
        long now = SystemClock.uptimeMillis();
        activity.onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 120, 0));
        activity.onLongPressUp(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, 100, 120, 0));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.btn_note_text).performClick();
        View editor = activity.findViewById(R.id.mTagText);
        assertEquals(View.VISIBLE, ((View) editor.getParent().getParent()).getVisibility());
        return (EditText) editor;
    }

    private void release(View editorPanel) {
        long now = SystemClock.uptimeMillis();
        editorPanel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void noteAddedOnAPageIsStoredAndListed() throws Exception {
        ReaderEx4Phone activity = openPdf();
        EditText text = longPressAndChooseNote(activity);
        text.setText("Snell's law");
        release((View) text.getParent().getParent());

        // the note file is written in the background
        File stored = new File(activity.noteManager.nowUserPdfNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("Snell's law"));

        View list = activity.noteManager.getReadNoteListView();
        activity.noteManager.mReadNoteListManager.refreshNoteList();
        ListView notes = (ListView) list.findViewById(R.id.note_list_lv_list);
        assertEquals(1, notes.getAdapter().getCount());
        // the row names the note page's type: a PDF page is a body page (6), 正文页 shown without its 页
        TextView type = (TextView) notes.getAdapter().getView(0, null, notes).findViewById(R.id.note_tv_pageType);
        assertEquals("正文", type.getText().toString());
    }

    /** J24: a note written at a point of the page is marked there by a yellow tag a finger can find (a 4 px green dot). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noteOnThePageIsMarkedByAYellowTag() throws Exception {
        ReaderEx4Phone activity = openPdf();
        EditText text = longPressAndChooseNote(activity);
        text.setText("Snell's law");
        release((View) text.getParent().getParent());
        File stored = new File(activity.noteManager.nowUserPdfNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("Snell's law"));

        View notes = ReaderTest.find(activity.getWindow().getDecorView(), com.elnoren.reader.note.PdfNoteView.class);
        Bitmap page = Bitmap.createBitmap(notes.getWidth(), notes.getHeight(), Bitmap.Config.ARGB_8888);
        notes.draw(new Canvas(page));
        int tag = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                tag += page.getPixel(x, y) == 0xFFFFCC00 ? 1 : 0;
            }
        }
        assertTrue("tag pixels: " + tag, tag >= 20 * 20);
    }

    @Test
    public void noteToolsHideTheTopBarUntilClosed() throws Exception {
        ReaderEx4Phone activity = openPdf();
        View top = activity.findViewById(R.id.reader_top_bar);
        View notePanel = activity.findViewById(R.id.reader_note_panel);
        activity.findViewById(R.id.go_note_button).performClick();
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.VISIBLE, notePanel.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reader_bottom_bar).getVisibility());

        notePanel.findViewById(R.id.mNoteCloseBtn).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());

        activity.findViewById(R.id.go_note_button).performClick(); // Back with a pen picked ends drawing, not the book
        activity.findViewById(R.id.mNoteLine).performClick();
        assertNotEquals(((GradientDrawable) activity.findViewById(R.id.mNoteHighLt).getBackground().getCurrent()).getColor().getDefaultColor(), // the picked pen stands out
                ((GradientDrawable) activity.findViewById(R.id.mNoteLine).getBackground().getCurrent()).getColor().getDefaultColor());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /** Back with a text note being written on a selection ends the writing as a tap on the editor does: the note is kept, the book stays open. */
    @Test
    public void backWhileWritingANoteKeepsItAndClosesTheEditor() throws Exception {
        ReaderEx4Phone activity = openPdf();
        EditText text = longPressAndChooseNote(activity);
        text.setText("Snell's law");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, ((View) text.getParent().getParent()).getVisibility());
        File stored = new File(activity.noteManager.nowUserPdfNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("Snell's law"));
    }

    /** The top bar's back arrow with a text note being written does what Back does: the note is kept, the book stays open. */
    @Test
    public void backArrowWhileWritingANoteKeepsItAndClosesTheEditor() throws Exception {
        ReaderEx4Phone activity = openPdf();
        EditText text = longPressAndChooseNote(activity);
        text.setText("Snell's law");
        com.elnoren.mobile.group.GroupTestSupport.tap(activity.findViewById(R.id.ibtn_read_back));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, ((View) text.getParent().getParent()).getVisibility());
        File stored = new File(activity.noteManager.nowUserPdfNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("Snell's law"));
    }

    /** The link tool's box drawn on the page: opens the link dialog. */
    private static android.app.Dialog drawLinkBox(ReaderEx4Phone activity) {
        activity.findViewById(R.id.go_note_button).performClick();
        activity.findViewById(R.id.mNoteLink).performClick();
        View link = null; // the note tools' drawing view over the page
        android.view.ViewGroup root = (android.view.ViewGroup) activity.mBookView.getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            link = root.getChildAt(i) instanceof com.elnoren.reader.note.NoteView ? root.getChildAt(i) : link;
        }
        long now = SystemClock.uptimeMillis();
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 320, 0));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoteLinkDialog && dialog.isShowing());
        return dialog;
    }

    /** The link dialog greys out the fields of the kind of link not chosen: the web address while a page of the book is chosen (at first), the page fields once a web link is. */
    @Test
    public void linkDialogGreysOutTheKindNotChosen() throws Exception {
        ReaderEx4Phone activity = openPdf();
        android.app.Dialog dialog = drawLinkBox(activity);
        TextView web = (TextView) dialog.findViewById(R.id.etHttpLink);
        TextView pageNo = (TextView) dialog.findViewById(R.id.etPageNo);
        assertTrue(greyerThan(web, pageNo));
        ((android.widget.RadioButton) dialog.findViewById(R.id.rbtnHttpLink)).setChecked(true);
        assertTrue(greyerThan(pageNo, web));
        assertTrue(greyerThan((TextView) dialog.findViewById(R.id.rbtnInnerLink), (TextView) dialog.findViewById(R.id.rbtnHttpLink)));
    }

    /** J24: the link dialog's fields and choices stand on a light ground of their own, not on the dimmed page behind. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void linkDialogHasALightGround() throws Exception {
        android.app.Dialog dialog = drawLinkBox(openPdf());
        shadowOf(Looper.getMainLooper()).idle();
        View shown = dialog.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        shown.draw(new Canvas(drawn));
        View choice = dialog.findViewById(R.id.rbtnHttpLink);
        int[] at = new int[2];
        choice.getLocationInWindow(at);
        int ground = drawn.getPixel(at[0] + choice.getWidth() - 2, at[1] + 1); // beside its words
        assertTrue(Integer.toHexString(ground), android.graphics.Color.alpha(ground) == 255 && android.graphics.Color.luminance(ground) > 0.8f);
    }

    /** Whether a view's text is grey and lighter than another's. */
    private static boolean greyerThan(TextView greyed, TextView other) {
        int c = greyed.getCurrentTextColor();
        int o = other.getCurrentTextColor();
        return android.graphics.Color.red(c) == android.graphics.Color.green(c) && android.graphics.Color.green(c) == android.graphics.Color.blue(c)
                && android.graphics.Color.luminance(c) > android.graphics.Color.luminance(o);
    }

    /** A web link given as an https address is taken, as an http one. */
    @Test
    public void linkToAnHttpsAddressIsTaken() throws Exception {
        ReaderEx4Phone activity = openPdf();
        android.app.Dialog dialog = drawLinkBox(activity);
        ((android.widget.RadioButton) dialog.findViewById(R.id.rbtnHttpLink)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.etHttpLink)).setText("https://example.com/optics");
        dialog.findViewById(R.id.btnNoteLinkEditOK).performClick();
        assertFalse(org.robolectric.shadows.ShadowToast.showedToast(activity.getString(R.string.note_url_format_error)));
        activity.findViewById(R.id.mNoteCloseBtn).performClick();
        File stored = new File(activity.noteManager.nowUserNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("https://example.com/optics"));
    }

    /** A link note to an https address, read back when the book is opened again, opens its address on a tap (the reader closed: the address was not read back). */
    @Test
    public void httpsLinkReadBackOpensItsAddress() throws Exception {
        ReaderEx4Phone activity = openPdf();
        android.app.Dialog dialog = drawLinkBox(activity);
        ((android.widget.RadioButton) dialog.findViewById(R.id.rbtnHttpLink)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.etHttpLink)).setText("https://example.com/optics");
        dialog.findViewById(R.id.btnNoteLinkEditOK).performClick();
        activity.findViewById(R.id.mNoteCloseBtn).performClick();
        File stored = new File(activity.noteManager.nowUserNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("https://example.com/optics"));
        activity.finish();

        ReaderEx4Phone again = openPdf();
        com.elnoren.reader.note.NotePenView link = findLink(again.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        link.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        link.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/optics", opened.getDataString());
    }

    /** The drawn link note of the page. */
    private static com.elnoren.reader.note.NotePenView findLink(View view) {
        if (view instanceof com.elnoren.reader.note.NotePenView && ((com.elnoren.reader.note.NotePenView) view).getmNoteLink() != null) {
            return (com.elnoren.reader.note.NotePenView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            com.elnoren.reader.note.NotePenView found = findLink(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A web address typed without http:// is refused with its tip and the link dialog stays open with it, to be put right (it closed and the address was lost). */
    @Test
    public void linkWithoutHttpKeepsTheDialogOpenWithTheAddress() throws Exception {
        ReaderEx4Phone activity = openPdf();
        android.app.Dialog dialog = drawLinkBox(activity);
        ((android.widget.RadioButton) dialog.findViewById(R.id.rbtnHttpLink)).setChecked(true);
        EditText address = (EditText) dialog.findViewById(R.id.etHttpLink);
        address.setText("www.example.com/optics");
        dialog.findViewById(R.id.btnNoteLinkEditOK).performClick();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.note_url_format_error)));
        assertTrue(dialog.isShowing());
        assertEquals("www.example.com/optics", address.getText().toString());
    }

    /** A web address ended with the keyboard's key is kept as typed (the key put a line break into the link). */
    @Test
    public void linkEndedWithTheKeyboardKeyKeepsItsAddress() throws Exception {
        ReaderEx4Phone activity = openPdf();
        android.app.Dialog dialog = drawLinkBox(activity);
        ((android.widget.RadioButton) dialog.findViewById(R.id.rbtnHttpLink)).setChecked(true);
        EditText address = (EditText) dialog.findViewById(R.id.etHttpLink);
        address.setText("https://example.com/optics");
        address.setSelection(address.length()); // typed: the cursor after the address
        android.view.inputmethod.EditorInfo shown = new android.view.inputmethod.EditorInfo();
        address.onCreateInputConnection(shown);
        com.elnoren.mobile.group.GroupTestSupport.pressAction(address, shown.imeOptions & android.view.inputmethod.EditorInfo.IME_MASK_ACTION); // the key the keyboard shows
        dialog.findViewById(R.id.btnNoteLinkEditOK).performClick();
        activity.findViewById(R.id.mNoteCloseBtn).performClick();
        File stored = new File(activity.noteManager.nowUserNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("Hyperlink="));
        String xml = new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("Hyperlink=\"https://example.com/optics\""));
    }

    /** The link tool: a box drawn on a page opens the link dialog for the book's pages; the page number takes digits only and the first tap on the page type opens its list. */
    @Test
    public void linkDialogTakesDigitsAndOpensThePageTypesOnTheFirstTap() throws Exception {
        ReaderEx4Phone activity = openPdf();
        android.app.Dialog dialog = drawLinkBox(activity);
        long now = SystemClock.uptimeMillis();
        assertEquals("1-2", ((TextView) dialog.findViewById(R.id.page_range)).getText().toString()); // the PDF's 2 pages
        EditText pageNo = (EditText) dialog.findViewById(R.id.etPageNo);
        pageNo.getText().append("2a"); // a letter typed by mistake is not taken
        assertEquals("2", pageNo.getText().toString());
        View pageType = dialog.findViewById(R.id.etPageType);
        pageType.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pageType.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(types != null && types.getContentView().findViewById(R.id.lvNoteLinkPageTypes) != null);
    }

    /** A pen stroke is filed under the page it is drawn on. */
    @Test
    public void penStrokeIsStoredUnderItsPage() throws Exception {
        ReaderEx4Phone activity = openPdf();
        drawStroke(activity, R.id.mNoteLine);
        activity.findViewById(R.id.mNoteCloseBtn).performClick();
        File stored = new File(activity.noteManager.nowUserNotePath);
        TestBooks.await(() -> stored.isFile()
                && new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8).contains("PageNum"));
        org.w3c.dom.Element page = (org.w3c.dom.Element) javax.xml.parsers.DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(stored).getElementsByTagName("Page").item(0);
        assertEquals("1", page.getAttribute("PageNum"));
    }

    /** A pen stroke dragged, then given another colour, stays where it was dragged (its points were moved by the drag again). */
    @Test
    public void penStrokeDraggedThenRecolouredKeepsItsPoints() throws Exception {
        ReaderEx4Phone activity = openPdf();
        drawStroke(activity, R.id.mNoteLiberalLine); // a freehand stroke
        com.elnoren.reader.note.NotePenView stroke = activity.noteManager.mNoteContainer.activeNoteLayers.getLast();
        java.util.List<android.graphics.PointF> points = stroke.getmLiberalLine().getPoints();
        float drawn = points.get(0).x;
        View screen = activity.getWindow().getDecorView(); // the screen draws the stroke where it is
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis(); // the finger drags the stroke 30 px right
        stroke.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        stroke.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 230, 300, 0));
        stroke.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 230, 300, 0));
        float dragged = points.get(0).x;
        assertTrue(dragged + " after " + drawn, dragged > drawn);
        stroke.setColor(0x80FF0000); // the note menu's red
        assertEquals(dragged, points.get(0).x, 0.01f);
    }

    /** Opens the note tools, picks the tool and draws one stroke across the page. */
    private void drawStroke(ReaderEx4Phone activity, int tool) {
        activity.findViewById(R.id.go_note_button).performClick();
        activity.findViewById(tool).performClick();
        android.view.ViewGroup root = (android.view.ViewGroup) activity.mBookView.getParent();
        View pen = null; // the pen's drawing view over the page
        for (int i = 0; i < root.getChildCount(); i++) {
            pen = root.getChildAt(i) instanceof com.elnoren.reader.note.NoteView ? root.getChildAt(i) : pen;
        }
        long now = SystemClock.uptimeMillis();
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        pen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300, 320, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tag tool: a tag is shown on the page by the first 5 characters of its text, an emoji among them whole. */
    @Test
    public void tagOnThePageKeepsAnEmojiInItsFirstFiveCharactersWhole() throws Exception {
        ReaderEx4Phone activity = openPdf();
        activity.findViewById(R.id.go_note_button).performClick();
        activity.findViewById(R.id.mNoteTag).performClick();
        View page = ReaderTest.find(activity.getWindow().getDecorView(), NoteView.class);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        NoteTagView editor = ReaderTest.find(activity.getWindow().getDecorView(), NoteTagView.class);
        String written = "一二三四\uD83D\uDE00五";
        editor.editText.setText(written);
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, 200, 400, 0)); // a tap beside it closes the editor
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 200, 400, 0));
        NoteContainer tags = ReaderTest.find(activity.getWindow().getDecorView(), NoteContainer.class);
        NoteTag tag = null;
        for (int i = 0; i < tags.getChildCount(); i++) {
            tag = tags.getChildAt(i) instanceof NoteTag && written.equals(((NoteTag) tags.getChildAt(i)).text) ? (NoteTag) tags.getChildAt(i) : tag;
        }
        assertEquals("一二三四\uD83D\uDE00 ...", tag.textView.getText().toString());
    }

    /** J24: the tag tool's editor opens in a white box with a white pointer (it stood on brown, beside a brown square). */
    @Test
    public void tagEditorStandsInAWhiteBox() throws Exception {
        ReaderEx4Phone activity = openPdf();
        activity.findViewById(R.id.go_note_button).performClick();
        activity.findViewById(R.id.mNoteTag).performClick();
        View page = ReaderTest.find(activity.getWindow().getDecorView(), NoteView.class);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        View box = (View) ReaderTest.find(activity.getWindow().getDecorView(), NoteTagView.class).getParent();
        assertEquals(R.id.popup_content, box.getId());
        assertEquals(android.graphics.Color.WHITE, ((GradientDrawable) box.getBackground()).getColor().getDefaultColor());
        android.widget.ImageView pointer = (android.widget.ImageView) ((View) box.getParent()).findViewById(R.id.popup_arrow_down);
        assertEquals(android.graphics.Color.WHITE, ((GradientDrawable) pointer.getDrawable()).getColor().getDefaultColor());
    }

    @Test
    public void emptyNoteIsRefused() throws Exception {
        ReaderEx4Phone activity = openPdf();
        EditText text = longPressAndChooseNote(activity);
        View panel = (View) text.getParent().getParent();
        int stored = activity.noteManager.mPdfNoteXmlParser.getHighLightPages().size();
        release(panel);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(context.getString(R.string.tagedit_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(stored, activity.noteManager.mPdfNoteXmlParser.getHighLightPages().size());
    }

    /** J24: clearing the book's notes takes every noted page away (the second page stopped the clearing). */
    @Test
    public void clearingNotesRemovesEveryPage() throws Exception {
        com.elnoren.reader.notexml.PdfNoteXmlParser notes = openPdf().noteManager.mPdfNoteXmlParser;
        for (String page : new String[]{"1", "2"}) {
            notes.getNotationElement().appendChild(notes.createPageElement(page, "0", "600", "800"));
        }
        notes.clearPages();
        assertEquals(0, notes.getNotationElement().getElementsByTagName("Page").getLength());
    }

    /** Runs the cloud services the reader started, as the system would, and lets their broadcasts arrive. */
    private void runCloudServices(ReaderEx4Phone activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(CloudServiceEx.class, service).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the optics book with bob sharing his notes on it: a note of these words made here (the note file is
     * GB2312) and uploaded under his name to the stand-in's note cloud.
     */
    private ReaderEx4Phone openPdfWithBobsNote(BackendServer server, String words) throws Exception {
        ElnorenApplication app = (ElnorenApplication) context;
        app.cloudSets.setServer(server.getBaseUrl() + "/notes_cloud");
        Intent share = new Intent(context, CloudServiceEx.class).putExtra("ssid", "optics-notes")
                .putExtra("operation", 5).putExtra("share", 1).putExtra("user_name", "bob");
        Robolectric.buildIntentService(CloudServiceEx.class, share).create().handleIntent();
        ReaderEx4Phone activity = openPdf();
        EditText text = longPressAndChooseNote(activity);
        text.setText(words);
        release((View) text.getParent().getParent());
        String stored = activity.noteManager.nowUserPdfNotePath;
        TestBooks.await(() -> new File(stored).isFile()
                && new String(Files.readAllBytes(new File(stored).toPath()), "GB2312").contains(words));
        CloudClient2 client = new CloudClient2();
        client.uploadFile(app.cloudSets.getUploadNoteUrl("bob", "optics-notes", client.getFileMd5(stored)), stored, false);
        return activity;
    }

    /** J25: the note list asks the note cloud who shares notes on the book, lists them, and shows a sharer's notes. */
    @Test
    public void usersSharingNotesOnTheBookAreListedAndTheirNotesShown() throws Exception {
        BackendServer server = BackendServer.start("reader", "secret", "Library");
        try {
            ReaderEx4Phone activity = openPdfWithBobsNote(server, "Snell's law");
            View list = activity.noteManager.getReadNoteListView();
            list.findViewById(R.id.btnOthersNote).performClick();
            runCloudServices(activity);
            ListView users = (ListView) list.findViewById(R.id.note_list_lv_users);
            assertEquals(1, users.getAdapter().getCount());
            View row = users.getAdapter().getView(0, null, users);
            assertEquals("bob", ((android.widget.TextView) row.findViewById(R.id.tvNoteUsers)).getText().toString());
            ListView notes = (ListView) list.findViewById(R.id.note_list_lv_list);
            assertEquals(0, notes.getAdapter().getCount());

            users.performItemClick(row, 0, 0);
            runCloudServices(activity);
            assertEquals(1, notes.getAdapter().getCount());
        } finally {
            server.stop();
        }
    }

    /** J25: a sharer's note written in Chinese shows its own words once his notes are picked, as he wrote them (the note file is GB2312). */
    @Test
    public void sharersChineseNoteIsShownAsWritten() throws Exception {
        BackendServer server = BackendServer.start("reader", "secret", "Library");
        try {
            ReaderEx4Phone activity = openPdfWithBobsNote(server, "折射定律");
            View list = activity.noteManager.getReadNoteListView();
            list.findViewById(R.id.btnOthersNote).performClick();
            runCloudServices(activity);
            ListView users = (ListView) list.findViewById(R.id.note_list_lv_users);
            users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
            runCloudServices(activity);
            // the words bob's notes on the page show (the note's editor shows them on a tap)
            java.util.List<String> words = new java.util.ArrayList<String>();
            for (Object note : (java.util.List<?>) activity.noteManager.mPdfNoteXmlParser.getHighLightPages().get(0).get("t_HIGH")) {
                words.add(((com.elnoren.reader.document.HighLightInfo) note).noteText);
            }
            assertTrue(words.toString(), words.contains("折射定律"));
        } finally {
            server.stop();
        }
    }

    /** J25: the phone turned while the note cloud answers the note list (who shares notes on the book, a sharer's notes): the reader stays open. */
    @Test
    public void turnedWhileTheSharersAreAskedForKeepsTheBookOpen() throws Exception {
        BackendServer server = BackendServer.start("reader", "secret", "Library");
        try {
            openPdfWithBobsNote(server, "Snell's law").noteManager.getReadNoteListView();
            ReaderEx4Phone turned = reader.recreate().get();
            TestBooks.await(() -> !turned.isLoadingPage(false));
            runCloudServices(turned); // the note cloud answers after the turn
            // so too while bob's notes, picked in 他人笔记, come down
            View list = turned.noteManager.getReadNoteListView();
            list.findViewById(R.id.btnOthersNote).performClick();
            runCloudServices(turned);
            ListView users = (ListView) list.findViewById(R.id.note_list_lv_users);
            users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
            ReaderEx4Phone turnedAgain = reader.recreate().get();
            TestBooks.await(() -> !turnedAgain.isLoadingPage(false));
            runCloudServices(turnedAgain);
            assertFalse(turnedAgain.isFinishing());
        } finally {
            server.stop();
        }
    }
}
