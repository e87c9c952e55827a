package com.elnoren.widget;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.CloudService;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookPageInfo;
import com.elnoren.reader.bookreader.BookPageLoader;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.bookreader.OnNoteActionListener;
import com.elnoren.reader.bookreader.PdfReaderBridge;
import com.elnoren.reader.bookreader.VerticalPageView;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.note.TagEditorPdf;
import com.elnoren.reader.notexml.UserInfoStore;
import com.elnoren.reader.view.BookView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The reader screen. It opens the book named by the intent (the extra bookInfo, the extra ssid
 * of a book on the shelf, or a file given as data), shows its pages in mBookView one after the
 * other (VerticalPageView, loaded by BookPageLoader through the book's page engine), starts at
 * the last position stored for the book and stores the position again when it is left.
 * PDF books are rendered by MuPDF; the other formats need their native engines, which this build
 * does not have, so the screen says so and closes.
 * Over the pages lie the top bar (ReaderTopBar: back, title, bookmark of the page) and the bottom
 * bar (ReaderBottomBar); the bottom bar's buttons open the catalog popup (BookCatalogManager:
 * catalog, notes, bookmarks), the progress panel (ReaderProgressFragment), the brightness panel
 * (LightNessSettingFragment), the note tools (NotePanel), the page-turning and screen-off settings
 * (ReadPdgSettingPopupWindow) and, from the page number, the go-to-page dialog (GotoPageDlg).
 */
public class ReaderEx4Phone extends FragmentActivity implements BookReaderCallback, OnNoteActionListener {
	public BookView mBookView;

	private BookReader bookReader;
	private BookPageLoader pageLoader;
	private VerticalPageView pageMode;
	/** Receives the long presses for notes once the note tools are attached; null until then. */
	private OnNoteActionListener noteActionListener;
	/** The note tools: selection, note files and the note list. */
	public ReadNoteManager noteManager;
	private ReaderTopBar topBar;
	private ReaderBottomBar bottomBar;
	/** The catalog popup (catalog, notes, bookmarks); its catalog file is made when the book opens. */
	private BookCatalogManager catalogManager;
	/** The MuPDF core opened by this screen. */
	private MuPDFCore muPdfCore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The panels are built from the open book, so a re-created screen starts without them.
		super.onCreate(null);
		Book book = resolveBook(getIntent());
		if (book == null || book.bookPath == null || !new File(book.bookPath).isFile()) {
			Toast.makeText(this, "文件不存在！", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		bookReader = new BookReader(this);
		bookReader.ssid = book.ssid != null ? book.ssid : String.valueOf(book.bookPath.hashCode());
		bookReader.bookTitle = book.title;
		bookReader.bookPath = book.bookPath;
		bookReader.bookType = book.bookType;
		bookReader.startPage = 1;
		bookReader.userName = UserInfoStore.getCurrentUserName();
		bookReader.hasUser = bookReader.userName != null && bookReader.userName.length() > 0;
		bookReader.cacheDir = getCacheDir();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		bookReader.screenWidth = metrics.widthPixels;
		bookReader.screenHeight = metrics.heightPixels;

		if (book.bookType != Book.Book_Type_Pdf && book.bookType != Book.Book_Type_Doc_Pdf) {
			Toast.makeText(this, "不支持的图书格式", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		PdfReaderBridge bridge;
		try {
			BookReader.muPdfCore = muPdfCore = new MuPDFCore(book.bookPath);
			bridge = new PdfReaderBridge(muPdfCore);
		} catch (Exception e) {
			Toast.makeText(this, "无法打开图书", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		bookReader.bookType = 100;
		bookReader.readerBridge = bridge;
		bookReader.totalPages = bridge.countPages();
		bookReader.loadState = 1;
		bookReader.currentPageInfo = lastPosition();

		mBookView = new BookView(this);
		FrameLayout root = new FrameLayout(this);
		root.addView(mBookView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		applyLightness();
		applyScreenCloseMode();

		pageLoader = new BookPageLoader(this);
		pageLoader.setBookDao(new SqliteBookDao(this));
		pageLoader.setSettings(bookReader);
		pageLoader.setPageTurner(bridge);
		pageMode = new VerticalPageView();
		pageMode.setReaderInfo(bookReader);
		pageMode.setNoteListener(this);
		pageMode.setPageManager(pageLoader);
		pageMode.attach(mBookView);
		applyBgColor();
		attachNoteTools(root, bridge);
		attachToolBars(root);
		catalogManager = new BookCatalogManager(this, bookReader);
		catalogManager.setReadNoteManager(noteManager);
		catalogManager.downloadCat();
		pageLoader.jumpToPage(bookReader.currentPageInfo, true);
		noteManager.initCurPageNote();
	}

	/**
	 * Lays the note tools over the pages (drawn notes, PDF text selection and their popups) and
	 * hands the long presses to ReadNoteManager, which keeps the notes in the user's note files.
	 */
	private void attachNoteTools(FrameLayout root, PdfReaderBridge bridge) {
		NoteContainer noteContainer = new NoteContainer(this, null);
		NoteView noteView = new NoteView(this, null);
		PdfNoteView pdfNoteView = new PdfNoteView(this);
		NotePopViewContainer popViews = new NotePopViewContainer(this, null);
		TagEditorPdf tagEditor = new TagEditorPdf(this, null);
		tagEditor.setVisibility(View.GONE);
		root.addView(noteContainer);
		root.addView(pdfNoteView);
		root.addView(noteView);
		root.addView(popViews);
		root.addView(tagEditor);
		tagEditor.setPdfNoteView(pdfNoteView);
		pdfNoteView.setTagEditor(tagEditor);
		noteContainer.setmNoteView(noteView);
		popViews.setmNoteView(noteView);
		noteView.setNoteContainer(noteContainer);
		noteView.setNotePopViewContainer(popViews);
		pdfNoteView.setNotePopViewContainer(popViews);
		pdfNoteView.setBitmapManager(bridge);
		pdfNoteView.setBookType(bookReader.bookType);
		// The link dialog's page types and their page counts, and the first page: a PDF's pages are all body pages (6)
		HashMap<Integer, Integer> pageTypeCounts = new HashMap<Integer, Integer>();
		pageTypeCounts.put(6, bookReader.totalPages);
		noteView.setStyleMap(pageTypeCounts, bookReader.startPage);
		popViews.setStyles(pageTypeCounts, bookReader.startPage);
		noteManager = new ReadNoteManager(noteView);
		noteManager.setNoteContainer(noteContainer);
		noteManager.setNotePopViewContainer(popViews);
		noteManager.setPdfNoteView(pdfNoteView);
		noteManager.initNoteXmlParser();
		noteManager.initPdfNoteXmlParser();
		// The cloud service's results (downloaded and shared notes) come back as CLOUD_NOTIFY.
		registerReceiver(noteManager.rnfReceiver, new IntentFilter(CloudService.ACTION_CLOUD_NOTIFY));
		noteActionListener = noteManager;
	}

	private void attachToolBars(FrameLayout root) {
		getLayoutInflater().inflate(R.layout.reader_tool_bars, root);
		topBar = (ReaderTopBar) findViewById(R.id.reader_top_bar);
		topBar.show();
		bottomBar = (ReaderBottomBar) findViewById(R.id.reader_bottom_bar);
		bottomBar.show();
		NotePanel notePanel = (NotePanel) getLayoutInflater().inflate(R.layout.reader_note_panel, root, false);
		root.addView(notePanel);
		noteManager.setBottomNotePanel(notePanel);
	}

	/** Opens the panel in the place above the bottom bar, or closes it when it is the one open. */
	private void togglePanel(Fragment panel) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment open = fm.findFragmentById(R.id.reader_panel);
		if (open != null && open.getClass() == panel.getClass()) {
			fm.beginTransaction().remove(open).commitNow();
		} else {
			fm.beginTransaction().replace(R.id.reader_panel, panel).commitNow();
		}
	}

	/** The book of the intent: the bookInfo extra, the shelf book of the ssid extra, or the file of the data. */
	private Book resolveBook(Intent intent) {
		Book book = (Book) intent.getSerializableExtra("bookInfo");
		if (book == null && intent.getStringExtra("ssid") != null) {
			book = new SqliteBookDao(this).getBook(intent.getStringExtra("ssid"));
		}
		if (book == null && intent.getData() != null) {
			Uri data = intent.getData();
			String path = data.getPath();
			book = new Book();
			book.bookPath = path;
			book.title = new File(path).getName();
			int dot = path.lastIndexOf('.');
			book.bookType = dot >= 0 ? Book.getBookType(path.substring(dot)) : -1;
		}
		if (book != null && book.bookPath == null && book.ssid != null) {
			File file = com.elnoren.util.BookFileUtils.getBookFile(book);
			book.bookPath = file.getAbsolutePath();
		}
		return book;
	}

	/** The position stored for the book (its untitled bookmark row), else its first page. */
	private PageInfo lastPosition() {
		Map<String, Object> stored = bookReader.bookmarkDao.getPageInfo(bookReader.ssid);
		PageInfo page = new PageInfo(6, bookReader.startPage);
		if (stored.get("pageNo") != null) {
			page.pageType = (Integer) stored.get("pageType");
			page.pageNo = (Integer) stored.get("pageNo");
		}
		return page;
	}

	private void applyLightness() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = bookReader.prefs.getLightness() / 255f;
		getWindow().setAttributes(lp);
	}

	private void applyBgColor() {
		pageMode.setBackgroundColor(bookReader.prefs.getBgColor());
	}

	/** Lets the screen go off again at the end of a timed screen-off mode. */
	private final Runnable screenOff = new Runnable() {
		@Override
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	/** Screen-off mode 0 follows the system; 1 and 2 keep the screen on 5 or 10 minutes after the last touch, above that always. */
	private void applyScreenCloseMode() {
		int mode = bookReader.prefs.getScreenCloseMode();
		mBookView.removeCallbacks(screenOff);
		if (mode == 0) {
			screenOff.run();
			return;
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mode <= 2) {
			mBookView.postDelayed(screenOff, mode * 5 * 60 * 1000L);
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		applyScreenCloseMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pageLoader != null) {
			pageLoader.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pageLoader != null) {
			PageInfo current = pageLoader.getCurrentPage();
			if (current != null) {
				bookReader.currentPageInfo.pageType = current.pageType;
				bookReader.currentPageInfo.pageNo = current.pageNo;
			}
			bookReader.saveProgress();
			pageLoader.pause();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first ends drawing or leaves the PDF note menu (ReadNoteManager), then closes the book
		if (noteManager != null && noteManager.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (noteManager != null) {
			unregisterReceiver(noteManager.rnfReceiver);
		}
		if (pageLoader != null) {
			pageLoader.release();
		}
		if (muPdfCore != null) {
			muPdfCore.onDestroy();
			if (BookReader.muPdfCore == muPdfCore) {
				BookReader.muPdfCore = null;
			}
		}
	}

	// ---- BookReaderCallback ----

	@Override
	public BookReader getBookReaderInfo() {
		return bookReader;
	}

	@Override
	public void onClickButton(EnumReaderButton button, View view, int value) {
		switch (button) {
		case BookMark:
		case EpubBookMark:
			// the top bar's bookmark button marks the page once; addBookmark tells whether it is marked
			PageInfo page = bookReader.currentPageInfo;
			if (!bookReader.addBookmark(page)) {
				String record = page.bookPagesInfo != null ? page.bookPagesInfo.getRecord() : null;
				bookReader.bookmarkDao.insertBookmark(bookReader.ssid, "", page.pageType, page.pageNo, record, "");
			}
			topBar.setBookmarkBtnImage();
			break;
		case Catalog:
			catalogManager.showCatalogView();
			break;
		case LightnessSeekBar:
			bookReader.prefs.putInt(com.elnoren.reader.bookreader.ReaderPrefs.KEY_LIGHTNESS, value);
			applyLightness();
			break;
		case ReadMode:
			bookReader.prefs.putInt(com.elnoren.reader.bookreader.ReaderPrefs.KEY_READ_MODE, value);
			break;
		case PageMode:
			// A page (non-reflow) book's settings window, ReadPdgSettingPopupWindow, reads the page-turning mode.
			bookReader.prefs.putInt(bookReader.isReflowBook() ? com.elnoren.reader.bookreader.ReaderPrefs.KEY_PAGE_MODE
					: com.elnoren.reader.bookreader.ReaderPrefs.KEY_PAGE_TURNING_MODE, value);
			break;
		case ScreenCloseMode:
			bookReader.prefs.putInt(com.elnoren.reader.bookreader.ReaderPrefs.KEY_SCREEN_CLOSE_MODE, value);
			applyScreenCloseMode();
			break;
		case ReadProgresseSeekBar:
			// -1: the drag ended or an arrow moved the bar; the bar's position is the page.
			int progress = value >= 0 ? value : ((SeekBar) view).getProgress();
			if (progress + bookReader.startPage != bookReader.currentPageInfo.pageNo) {
				goToPage(new PageInfo(bookReader.currentPageInfo.pageType, progress + bookReader.startPage));
			}
			break;
		case ReadProgresse:
			ReaderProgressFragment progressPanel = new ReaderProgressFragment();
			progressPanel.setBookReaderInfo(bookReader);
			progressPanel.setActionListener(this);
			togglePanel(progressPanel);
			break;
		case Lightness:
			LightNessSettingFragment lightnessPanel = new LightNessSettingFragment();
			lightnessPanel.setBookReaderInfo(bookReader);
			lightnessPanel.setActionListener(this);
			lightnessPanel.setOnColorSelectChanged((bgType, color) -> {
				bookReader.prefs.putInt(com.elnoren.reader.bookreader.ReaderPrefs.KEY_BG_COLOR, color);
				applyBgColor();
			});
			togglePanel(lightnessPanel);
			break;
		case Note:
			noteManager.showNoteBottomBar();
			break;
		case Setting:
			new ReadPdgSettingPopupWindow(this, R.layout.read_pdg_setting).showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case PageNum:
			new GotoPageDlg(this).showDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void goToPage(PageInfo pageInfo) {
		bookReader.currentPageInfo = pageInfo;
		pageLoader.jumpToPage(pageInfo, true);
		// the bookmark icon, the page number, the notes' page and an open progress panel
		updateToolsBar(-1, -1);
		// a chapter, note or bookmark tapped in the catalog: the catalog closes over the page
		catalogManager.dismissPopupWindow();
	}

	@Override
	public boolean isLoadingPage(boolean showLoading) {
		boolean loading = pageLoader != null && pageLoader.getCurrentPageHolder() == null;
		if (loading && showLoading) {
			pageMode.showLoading();
		}
		return loading;
	}

	@Override
	public void updateToolsBar(int topVisibility, int bottomVisibility) {
		// -1 leaves a bar as it is, but brings it up to date (a page was turned or a bookmark deleted):
		// the top bar's bookmark icon, the bottom bar's page number, the notes' page, an open progress panel
		if (topVisibility == View.VISIBLE) {
			topBar.show();
		} else if (topVisibility != -1) {
			topBar.hidden();
		} else {
			topBar.setBookmarkBtnImage();
		}
		if (bottomVisibility == View.VISIBLE) {
			bottomBar.show();
		} else if (bottomVisibility != -1) {
			bottomBar.hidden();
		} else {
			bottomBar.updatePageNo();
			noteManager.initCurPageNote();
			Fragment panel = getSupportFragmentManager().findFragmentById(R.id.reader_panel);
			if (panel instanceof ReaderProgressFragment) {
				((ReaderProgressFragment) panel).updateBookIndex();
			}
		}
	}

	@Override
	public void back() {
		onBackPressed(); // the top bar's arrow ends a note being written first, as Back does
	}

	// ---- OnNoteActionListener: handed on to the note tools ----

	@Override
	public void onLongPress(MotionEvent ev) {
		if (noteActionListener != null) {
			noteActionListener.onLongPress(ev);
		}
	}

	@Override
	public void onLongPressMove(MotionEvent ev) {
		if (noteActionListener != null) {
			noteActionListener.onLongPressMove(ev);
		}
	}

	@Override
	public void onLongPressUp(MotionEvent ev) {
		if (noteActionListener != null) {
			noteActionListener.onLongPressUp(ev);
		}
	}

	@Override
	public void drawCurPageNote(BookPageInfo pageInfo) {
		if (noteActionListener != null) {
			noteActionListener.drawCurPageNote(pageInfo);
		}
	}

	@Override
	public boolean onSingleTap(MotionEvent ev) {
		return noteActionListener != null && noteActionListener.onSingleTap(ev);
	}

	@Override
	public void onSaveNoteComplete(boolean success, int count) {
		if (noteActionListener != null) {
			noteActionListener.onSaveNoteComplete(success, count);
		}
	}
}
