/*
 * Builds a book's table of contents and shows it, together with notes and bookmarks, in popup
 * windows over the reading activity. initMuluData fills two lists once: one with the top-level
 * entries only, and one with all entries in display order. They come from the reader bridge's
 * catalogs for reflow books, or otherwise from a downloaded catalog XML plus page-type entries.
 * The catalog view factories hand these lists to one shared ReadCatalogManager, and the bookmark
 * view factories create the bookmark adapter. Each show method builds its popup on first use
 * through these factories, and later shows only refresh the current page and the bookmarks.
 * downloadCat sets catFile on a background thread, and getCatalog reads the file only once catFile
 * is set.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.document.MuluElement;
import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.util.CatalogDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * 书的目录管理器
 */
public class BookCatalogManager
{
	private Activity mActivity;

	private ReadCatalogPopupWindow readCatalogPopupWindow;
	private EpubReadCatalogPopupWindow epubReadCatalogPopupWindow;

	private ReadCatalogManager catalogManager;
	private BookmarkAdapterEx bookmarkAdapter;
	private ReadNoteManager mReadNoteManager;
	/**
	 * Maps each position in getPageType's result to its page type number; the page-type catalog
	 * entries take their type from here.
	 */
	private SparseIntArray validPageType;
	/**
	 * Assigned on downloadCat's thread; while it is still null, getCatalog returns without adding
	 * any entries.
	 */
	private File catFile;
	private BookReader mBookReaderInfo;
     protected BookReaderCallback mActionListener;
	/**
	 * Holds top-level catalog entries only.
	 */
	private ArrayList<MuluElement> mPdfOutlinesCount;
	/**
	 * Holds every catalog entry in display order; whether it is null also decides if initMuluData
	 * still has to run.
	 */
	private ArrayList<MuluElement> mPdfOutlines;
	
	public BookCatalogManager(Activity activity, BookReader mReaderInfo){
		this.mActivity = activity;
		this.mBookReaderInfo = mReaderInfo;
		validPageType = new SparseIntArray();
		// The activity must implement BookReaderCallback, or this cast throws ClassCastException.
		mActionListener=(BookReaderCallback) activity;
	}
	
	public void setReadNoteManager(ReadNoteManager readNoteManager){
		mReadNoteManager = readNoteManager;
	}

	/**
	 * 显示目录列表
	 */
	public void showCatalogView()
	{
		// The popup and its three pages (catalog, notes, PDF bookmarks) are built once, and
		// catalogManager and bookmarkAdapter only exist after that, which the lines below rely on.
		if (readCatalogPopupWindow == null)
		{
			readCatalogPopupWindow = new ReadCatalogPopupWindow(mActivity,R.layout.read_pdg_catalog);
			readCatalogPopupWindow.addCatalogView(getCatalogView(), null);
			readCatalogPopupWindow.addCatalogView(mReadNoteManager.getReadNoteListView(), null);
			mReadNoteManager.mReadNoteListManager.setBookCatalogManager(this);
			readCatalogPopupWindow.addCatalogView(getPdfBookmarksView(), null);
		}

		PageInfo info = mBookReaderInfo.currentPageInfo;
		int type = info.pageType;
		int currentPage = info.pageNo;
		// Refreshed on every show so the highlighted entry follows the page being read.
		catalogManager.setCurrentPage(type, currentPage);
		mReadNoteManager.mReadNoteListManager.refreshNoteList();
		bookmarkAdapter.refresh();
		readCatalogPopupWindow.startInAnimation();
		readCatalogPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),Gravity.LEFT,0,0);
		DialogManager.getInstance().addWindow(readCatalogPopupWindow);
	}

	/**
	 * 显示Epub目录和书签的PopupView
	 */
	public void showEpubCatalogPopView()
	{
		if (epubReadCatalogPopupWindow == null)
		{
			epubReadCatalogPopupWindow = new EpubReadCatalogPopupWindow(mActivity,R.layout.epub_read_pdg_catalog);
			epubReadCatalogPopupWindow.addCatalogView(getEpubCatalogView(), null);
			epubReadCatalogPopupWindow.addCatalogView(getEpubBookmarksView(), null);
		}

		PageInfo info = mBookReaderInfo.currentPageInfo;
		int type = info.pageType;
		int currentPage = info.pageNo;

		// EPUB highlighting uses the catalog index of the chapter that holds the page; when no
		// chapter is found, the page number is used as it is.
		bookCatelog katelog = mBookReaderInfo.readerBridge.getCatelogByPage(currentPage);
		int katelogIndex = currentPage;
		if (katelog != null) {
			katelogIndex = katelog.index;
		}		
		catalogManager.setCurrentPage(type, katelogIndex);
		// Runs on every show so the bookmark text colour follows a background change made since
		// the last show.
		changeMarkMode();
		bookmarkAdapter.setBitmapManager(mBookReaderInfo.readerBridge);
		bookmarkAdapter.refresh();
		epubReadCatalogPopupWindow.setAnimationStyle(com.elnoren.readerex.phone.R.style.AnimationLeftFade);
		epubReadCatalogPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(),Gravity.NO_GRAVITY,0,0);
		epubReadCatalogPopupWindow.changeStyle();
		DialogManager.getInstance().addWindow(epubReadCatalogPopupWindow);
	}
	
	public void dismissEpubCatalogPopView(){
		if(epubReadCatalogPopupWindow != null && epubReadCatalogPopupWindow.isShowing()){
			epubReadCatalogPopupWindow.dismiss();
		}
	}

	/**
	 * 设置Epub书签模式
	 */
	private void changeMarkMode()
	{
		int darkColor = mActivity.getResources().getColor(com.elnoren.readerex.phone.R.color.epub_black_content_text_color);
		int lightColor = mActivity.getResources().getColor(com.elnoren.readerex.phone.R.color.color_666666);

		int readMode = mActivity.getResources().getColor(R.color.epub_black_bg_color);

		// Night mode is chosen only when the stored background colour exactly equals the EPUB
		// black background colour; any other colour gives mode 0.
		if(readMode == mBookReaderInfo.prefs.getBackgroundColor()){
			bookmarkAdapter.setNightModeTextColor(darkColor);
			bookmarkAdapter.setReadMode(1);
		}else{
			bookmarkAdapter.setNormalModeTextColor(lightColor);
			bookmarkAdapter.setReadMode(0);
		}
	}

	/**
	 * 获取Pdf的书签View
	 */
	private View getPdfBookmarksView(){
		// Replaces the shared bookmarkAdapter, so the bookmarks view built last is the one that
		// later refreshes act on.
		bookmarkAdapter = new PdgBookmarkAdapterEx(mActivity, com.elnoren.readerex.phone.R.layout.pdg_bookmark_list_item,mBookReaderInfo.ssid,mBookReaderInfo.bookmarkDao);
		bookmarkAdapter.setReadMode(0);
		bookmarkAdapter.setNormalModeTextColor(mActivity.getResources().getColor(com.elnoren.readerex.phone.R.color.read_pdg_catalog_text_normal));
		PdgBookmarkManager bManager = new PdgBookmarkManager(mActivity, com.elnoren.readerex.phone.R.layout.pdg_bookmark_list_popup,(PdgBookmarkAdapterEx) bookmarkAdapter);
		bManager.setBookCatalogManager(this);
		bManager.setReaderListener(mActionListener);
		return bManager.getRootView();
	}

	/**
	 * 获取Epub书签View
	 */
	private View getEpubBookmarksView()
	{
		bookmarkAdapter = new EpubBookmarkAdapterEx(mActivity, com.elnoren.readerex.phone.R.layout.epub_bookmark_list_item,mBookReaderInfo.ssid,mBookReaderInfo.bookmarkDao);
		changeMarkMode();
		EpubBookmarkManager bManager = new EpubBookmarkManager(mActivity, com.elnoren.readerex.phone.R.layout.epub_bookmark_list_popup,(EpubBookmarkAdapterEx) bookmarkAdapter);
		bManager.setBookCatalogManager(this);
		bManager.setReaderListener(mActionListener);
		return bManager.getRootView();
	}

	/**
	 * 初始化目录数据
	 */
	public void initMuluData() {
		// The lists are created before reading, so a failure partway through keeps the entries
		// added so far, and because the lists are then non-null the build is not retried.
		mPdfOutlinesCount = new ArrayList<MuluElement>();
		mPdfOutlines = new ArrayList<MuluElement>();
		try {
			if (mBookReaderInfo.isReflowBook()) {
				getCatalogEpub(mPdfOutlinesCount, mPdfOutlines);
			} else {
				getCatalog(mPdfOutlinesCount, mPdfOutlines);
			}
		} catch (Exception e) {
			// Parse failures, including a page attribute that is not a number, end here and are
			// only logged.
			Log.e("BookCatalogManager", Log.getStackTraceString(e));
		}
	}
	
	/**
	 * 获取目录列表View
	 */
	public View getCatalogView()
	{		
		// The data is built on first use only; a catalog file that arrives after this point is not
		// read by later calls.
		if(mPdfOutlines == null){
		    initMuluData();	
		}
		
		MuluAdapter bookAdapter = new MuluAdapter(mActivity, ResourceUtil.getResourceId(mActivity, "layout", "catalog_listitem"),mPdfOutlinesCount, mPdfOutlines);
		bookAdapter.setReadMode(mBookReaderInfo.prefs.getReadMode());
		
		PageInfo info = mBookReaderInfo.currentPageInfo;
		int type = info.pageType;
		int currentPage = info.pageNo;
		// Both catalog views share one catalogManager, and whichever view is built first fixes its
		// layout.
		if (catalogManager == null){
			catalogManager = new ReadCatalogManager(mActivity,ResourceUtil.getResourceId(mActivity, "layout", "read_catalog_list"));
		}
		
		catalogManager.setPdfOutlines(mPdfOutlines);
		catalogManager.setPdfOutlinesCount(mPdfOutlinesCount);
		catalogManager.setReaderListener(mActionListener);
		catalogManager.setCurrentPage(type, currentPage);
		
		return catalogManager.getRootView();
	}

	/**
	 * 获取EPub目录列表View
	 */
	public View getEpubCatalogView(){		
		if(mPdfOutlines == null){
		    initMuluData();	
		}
		
		MuluAdapter bookAdapter = new MuluAdapter(mActivity, com.elnoren.readerex.phone.R.layout.epub_catalog_listitem,mPdfOutlinesCount, mPdfOutlines);
		bookAdapter.setReadMode(mBookReaderInfo.prefs.getEpubReadMode());
		
		PageInfo info = mBookReaderInfo.currentPageInfo;
		int type = info.pageType;
		int currentPage = info.pageNo;
		if (catalogManager == null){
			catalogManager = new ReadCatalogManager(mActivity, com.elnoren.readerex.phone.R.layout.epub_read_catalog_list);
		}
		
		catalogManager.setPdfOutlines(mPdfOutlines);
		catalogManager.setPdfOutlinesCount(mPdfOutlinesCount);
		catalogManager.setReaderListener(mActionListener);
		catalogManager.setCurrentPage(type, currentPage);
		
		return catalogManager.getRootView();
	}
	
	/**
	 * 显示Epub书籍目录弹出窗口
	 */
	public void showEpubCatalogView(View viewToBeAttached){
		// Builds a new popup on every call and does not call initMuluData, so the two lists must
		// already be built.
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);

		View contentView = inflater.inflate(R.layout.popup_cacatalog_window,null);	
		MuluAdapter bookAdapter = new MuluAdapter(mActivity, R.layout.catalog_listitem,mPdfOutlinesCount, mPdfOutlines);			
		bookAdapter.setReadMode(mBookReaderInfo.prefs.getEpubReadMode());
		
		PageInfo info = mBookReaderInfo.currentPageInfo;
		int currentPageType = info.pageType;
		int currentPageNo = info.pageNo;		
		bookCatelog catelog = mBookReaderInfo.readerBridge.getCatelogByPage(currentPageNo);
		if (catelog != null) {
			currentPageNo = catelog.index;
		}
		CategoryPopupWindow popWindown = new CategoryPopupWindow(mActivity, viewToBeAttached, contentView);
		bookAdapter.setCurPage(currentPageType, currentPageNo);
		popWindown.setReaderListener(mActionListener);
		popWindown.changeBackground(mBookReaderInfo.prefs.getReadMode());
		popWindown.setReadMode(mBookReaderInfo.prefs.getReadMode());
		popWindown.setMuluAdapter(bookAdapter);
		popWindown.initViews();
		popWindown.setAnimStyle(1);
		popWindown.show();
	}

	/**
	 * 获取EPub书籍目录
	 */
	private void getCatalogEpub(ArrayList<MuluElement> popupCount,ArrayList<MuluElement> popupList){
		// Example: entries with levels 1, 2, 2, 1 give top-level entries 0 and 3 in popupCount,
		// with 0 marked as having children because entry 1 is deeper; all four go into popupList,
		// and entries 1 and 2 name parent "0".
		bookCatelog[] epubBookCatelogs = mBookReaderInfo.readerBridge.getCatelogs();
		if (epubBookCatelogs != null && epubBookCatelogs.length != 0) {
			int numOfCatelogPoints = epubBookCatelogs.length;
			int[] levels = new int[10];
			int parentIndex = 0;
			for (int i = 0; i < numOfCatelogPoints; ++i) {
				bookCatelog catelogPoint = epubBookCatelogs[i];
				if (catelogPoint.level == 1) {
					MuluElement epubMuluElement = new MuluElement(String.valueOf(i),catelogPoint.title, false, false, "00", 0,// 深度为1的父级标题
																														// 置为"00"
							catelogPoint.id, 6, false);
					epubMuluElement.setCatelogIndex(catelogPoint.index);
					epubMuluElement.setPageNo(catelogPoint.startPage);
					if (i + 1 < numOfCatelogPoints) {
						if (catelogPoint.level < epubBookCatelogs[i + 1].level) {
							epubMuluElement.setMhasChild(true);
						}
					}
					popupCount.add(epubMuluElement);
					popupList.add(epubMuluElement);
					levels[catelogPoint.level - 1] = i;
					parentIndex = i;
				} else {
					// Every entry whose level is not 1 becomes a depth-1 child of the most recent
					// level-1 entry, whatever its own level; before any level-1 entry has
					// appeared, the parent is "0".
					MuluElement epubMuluElement = new MuluElement(String.valueOf(i),catelogPoint.title, true, false,String.valueOf(parentIndex), 1, catelogPoint.id, 6,false);
					epubMuluElement.setCatelogIndex(catelogPoint.index);
					epubMuluElement.setPageNo(catelogPoint.startPage);
					if (i + 1 < numOfCatelogPoints) {
						if (catelogPoint.level < epubBookCatelogs[i + 1].level) {
							levels[catelogPoint.level - 1] = i;
						}
					}
					popupList.add(epubMuluElement);
				}
			}
		}
	}

	/**
	 * 获取目录
	 */
	private void getCatalog(ArrayList<MuluElement> popupCount,ArrayList<MuluElement> popupList) throws XmlPullParserException, FileNotFoundException{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		int index = 0;
		Boolean treeUse = false;
		// Without a catalog file nothing is parsed, and the page-type entries below are skipped as
		// well.
		if (catFile == null){
			return;
		}

		FileInputStream catInput = new FileInputStream(catFile);
		xpp.setInput(catInput, "UTF-8");
		// count tracks node tags since the last closed tree, so that tree's END_TAG can mark the
		// latest top-level entry as having children.
		int count = 0;
		int treeCount = 0;
		try {
			// index counts every parser event, text and end tags included, so entry ids are event
			// positions, not element counts.
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					String sTag = xpp.getName();
					if (sTag.equals("tree")) {
						// Attributes are read by position: 1 is the title, 2 the page index and 4
						// the page type.
						String title = xpp.getAttributeValue(1);
						int pageIndex = Integer.valueOf(xpp.getAttributeValue(2));
						int pageType = Integer.valueOf(xpp.getAttributeValue(4));
						MuluElement elem = new MuluElement(String.valueOf(index), title, false, false, "00", 0, pageIndex, pageType, false);
						popupCount.add(elem);
						popupList.add(elem);
						treeUse = true;
						treeCount = index;
					} else if (sTag.equals("node")) {
						String title = xpp.getAttributeValue(1);
						int PageIndex = Integer.valueOf(xpp.getAttributeValue(2));
						int PageType = Integer.valueOf(xpp.getAttributeValue(4));						
						// treeUse is never reset, so once any tree has been seen, every later node
						// becomes a child of the most recent tree.
						if (treeUse) {
							popupList.add(new MuluElement(String.valueOf(index), title, true, false,String.valueOf(treeCount), 1, PageIndex, PageType, false));
						} else {
							MuluElement elem = new MuluElement(String.valueOf(index), title, false, false, "00", 0, PageIndex, PageType, false);
							popupCount.add(elem);
							popupList.add(elem);
						}

						count++;
					}
				} else if (xpp.getEventType() == XmlPullParser.END_TAG) {
					String sTag = xpp.getName();
					if (sTag.equals("tree")) {
						if (count > 0) {
							MuluElement element = popupCount.get(popupCount.size() - 1);
							element.setMhasChild(true);
							count = 0;
						}
					}
				}

				xpp.next();
				index++;
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every exit, including a NumberFormatException that the
			// catches here do not handle.
			IOUtils.closeQuietly(catInput);
		}

		String[] pageTypes = getPageType();
		if (pageTypes != null) {
			int length = pageTypes.length;
			int mIndex = 0;
			for (int i = 0; i < length; i++) {
				String type = pageTypes[i];
				// Each page-type entry has id "-1" and points at page 1 of its type.
				MuluElement menu = new MuluElement("-1", type, false, false,"00", 0, 1, validPageType.get(mIndex),false);
				// 已解析到目录内容时不再单独加入正文页类型
				if (index > 0 && pageTypes[mIndex].equalsIgnoreCase(mActivity.getString(ResourceUtil.getResourceId(mActivity,"string", "txt_page")))) {
					mIndex++;
					continue;
				}

				// att_page entries go to the end of both lists, and other types go in at position
				// mIndex near the front. Example: types A, txt_page, B after one parsed entry E
				// give the order A, E, B.
				if (pageTypes[mIndex].equalsIgnoreCase(mActivity.getString(ResourceUtil.getResourceId(mActivity,"string", "att_page")))) {
					popupCount.add(popupCount.size(), menu);
					popupList.add(popupList.size(), menu);
				} else {
					popupCount.add(mIndex, menu);
					popupList.add(mIndex, menu);
				}
				mIndex++;
			}
		}

	}

	/**
	 * 获取页面类型
	 */
	private String[] getPageType()
	{
		// Position i of the page_type array names page type i.
		String[] stringArray = mActivity.getResources().getStringArray(ResourceUtil.getResourceId(mActivity, "array", "page_type"));
		int mode = mBookReaderInfo.sourceMode;
		// Mode 0 keeps types 1 to 6 whose page count is positive. Example: positive counts for
		// types 1 and 4 give the names at array positions 1 and 4, and validPageType maps 0 to 1
		// and 1 to 4.
		if (mode == 0) {
			int sum = 0;
			int a = 1;
			for (int i = 1; i <= 6; i++) {
				if (mBookReaderInfo.pageCounts.get(i) > 0){
					sum++;
				}
			}
			if (sum > 0) {
				String[] ps = new String[sum];
				int index = 0;
				while (a <= 6) {
					if (mBookReaderInfo.pageCounts.get(a) > 0) {
						ps[index] = stringArray[a];
						validPageType.put(index, a);
						index++;
					}
					a++;
				}
				return ps;
			}

		} else if (mBookReaderInfo.sourceMode == 1) {
			int n = mBookReaderInfo.pathResponse.pageType.size();
			if (n > 0) {
				String[] ps = new String[n];
				for (int i = 0; i < n; i++){
					int pType = mBookReaderInfo.pathResponse.pageType.get(i).intValue();
					validPageType.put(i, pType);
					ps[i] = stringArray[pType];
				}
				return ps;
			}
		}
		
		return null;
	}


	/**
	 * 下载目录
	 */
	public void downloadCat() {
		// Runs off the UI thread; catFile is written here and read by getCatalog without any
		// locking.
		new Thread() {
			public void run() {
				try {
					File cacheDirWithSsid = new File(mBookReaderInfo.cacheDir, mBookReaderInfo.ssid);
					if (!cacheDirWithSsid.exists()) {
						cacheDirWithSsid.mkdirs();
					}
					String catFileName = mBookReaderInfo.ssid + "_cat.xml";
					
					if (mBookReaderInfo.bookDirPath != null && mBookReaderInfo.bookDirPath.length() > 0) {
						catFile = new File(mBookReaderInfo.bookDirPath, catFileName);
					} else {
						catFile = new File(cacheDirWithSsid, catFileName);
					}

					// An existing non-empty file counts as cached and skips the download. A
					// missing file is created empty, and for bookType 100 muPdfCore is asked to
					// write it; the download then runs in both cases.
					if (!catFile.exists()) {
						try {
							catFile.createNewFile();
							if(mBookReaderInfo.bookType == 100){
								   boolean ok = BookReader.muPdfCore.creatCatxml(catFile.getAbsolutePath());
								   if (ok)
									BookReader.muPdfCore.addCatxml(catFile.getAbsolutePath());
							}
						} catch (IOException e) {
							return;
						}
					} else if (catFile.length() > 0) {
						return;
					}

					CatalogDownloader catDown = new CatalogDownloader();
					catDown.download(mBookReaderInfo.getRequest(),CatalogDownloader.getCatalogUrl(mBookReaderInfo.ssid),catFile);
				} catch (Exception e) {
					// Any failure ends the thread silently, and catFile keeps whatever value was
					// assigned before it.
					return;
				}
			};
		}.start();
	}

	/**
	 * 关闭目录弹出窗
	 */
	public void dismissPopupWindow(){
		// The catalog popup closes through its animation and the EPUB popup closes directly, each
		// only while it is showing.
		if(readCatalogPopupWindow!=null&&readCatalogPopupWindow.isShowing()){
			readCatalogPopupWindow.dismissInAnimation();
		}
		if (epubReadCatalogPopupWindow!=null&&epubReadCatalogPopupWindow.isShowing()){
			epubReadCatalogPopupWindow.dismiss();
		}
	}
	
	/**
	 * Forwards to each popup that has been built, whether or not it is showing.
	 */
	public void hiddenBtnBack(){
		if(readCatalogPopupWindow!=null){
			readCatalogPopupWindow.hiddenBtnBack();
		}
		if (epubReadCatalogPopupWindow!=null){
			epubReadCatalogPopupWindow.hiddenBtnBack();
		}
	}
	
	public void showBtnBack(){
		if(readCatalogPopupWindow!=null){
			readCatalogPopupWindow.showBtnBack();
		}
		if (epubReadCatalogPopupWindow!=null){
			epubReadCatalogPopupWindow.showBtnBack();
		}
	}
}
