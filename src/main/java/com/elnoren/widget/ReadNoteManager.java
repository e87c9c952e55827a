/*
 * Manages reading notes for one open book: it builds note parsers for the per-book note files,
 * attaches them to the note views and the note list, and starts CloudServiceEx with an operation
 * code to sync notes or fetch other users' shared notes. Replies come back as broadcasts to
 * CloudNotifyReceiver, which reloads the delivered files and refreshes the list. Bottom-panel
 * clicks choose the pen style, colour and width; these are saved in prefs and applied to NoteView,
 * while touch callbacks from the reader go to PdfNoteView. The state shared across all of this is
 * isMyNote, mViewNote, share_note and two file digests taken at open time. The container, pop-view
 * container, PDF view and panel setters must run before the init, reload and show methods, which
 * use those views without null checks.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.elnoren.CloudServiceEx;
import com.elnoren.ReaderApplication;
import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.bookreader.BookPageInfo;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.OnNoteActionListener;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.note.LineSizeAdapter;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.PdfNoteView;
import com.elnoren.reader.notexml.NoteXmlParser;
import com.elnoren.reader.notexml.PdfNoteXmlParser;
import com.elnoren.reader.notexml.UserInfoStore;
import com.elnoren.util.Security;
import com.elnoren.util.StatWrapper;
import com.gartetor.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class ReadNoteManager implements OnNoteActionListener {
	public NoteContainer mNoteContainer;
	public NotePopViewContainer mNotePopViewContainer;
	public NoteView mNoteView;
	public PdfNoteView mPdfNoteView;
	/**
	 * Share flag: 1 makes the list show the notes as shared. It is set by shareMyNote or by a
	 * type-5 broadcast, and sent as the "share" extra with operation 5.
	 */
	private int share_note = 0;

	private Context mContext;
	private BookReaderCallback mActionListener;
	private NotePanel mBottomNotePanel;
	public NoteXmlParser mNoteXmlParser;
	public PdfNoteXmlParser mPdfNoteXmlParser;
	public ReadNoteListManager mReadNoteListManager;
	private BookReader mBookReaderInfo;
	private ReaderApplication ssreader;
	public CloudNotifyReceiver rnfReceiver;
	/**
	 * Filled once, by loadPages, when the list view is first built.
	 */
	private List<Map<String, Object>> oldNoteList;
	public String nowUserNotePath;
	public String nowUserPdfNotePath;
	/**
	 * Baseline digest of the main note file, taken once at open by the init methods or again at
	 * operation 1; operations 2 and 3 upload only when the current digest differs from it.
	 */
	public String openBookNoteMd5;
	/**
	 * Baseline digest of the plain .ann file for PDF-like books; only operation 1 sets it, so
	 * before that it is null and operations 2 and 3 always mark that file for upload.
	 */
	public String openBookOldNoteMd5;

	/**
	 * True while the user's own notes are shown. Handler cases 2 and 4 set it false, which blocks
	 * drawing (a toast is shown instead) and decides which delivered note files the receiver
	 * loads.
	 */
	private boolean isMyNote = true;
	/**
	 * Set by onNotifyMessage with what 1; when false, drawing and text selection are refused.
	 */
	private boolean mViewNote = true;
	/**
	 * The user whose shared notes were last asked for; sent as "query_user_name" with operation 6.
	 */
	private String queryUserName = "";

	/**
	 * Pen widths offered in the width popup; index 1 (width 5) is the default.
	 * onNoteLineSizeChange takes an index into this array, so index 2 gives width 10.
	 */
	private int[] lineSizes = { 2, 5, 10 };
	private List<Map<String, Object>> lineSizeList;
	/**
	 * Handler without a Looper argument, so messages run on the thread that builds this manager.
	 * It is handed to NoteView and ReadNoteListManager, which post the codes handled by
	 * NoteHandler.
	 */
	private Handler noteHandler = new Handler(new NoteHandler());

	/**
	 * The view's context must be an Activity that implements BookReaderCallback; both casts throw
	 * otherwise. The book info is read once here and kept.
	 */
	public ReadNoteManager(NoteView noteView) {
		mContext = noteView.getContext();
		mNoteView = noteView;
		mActionListener = (BookReaderCallback) mContext;
		mBookReaderInfo = mActionListener.getBookReaderInfo();
		rnfReceiver = new CloudNotifyReceiver();
		ssreader = (ReaderApplication)((Activity)mContext).getApplication();
		noteView.setmNoteHandler(noteHandler);
	}

	public void setNoteContainer(NoteContainer noteContainer) {
		mNoteContainer = noteContainer;
	}

	public void setNotePopViewContainer(NotePopViewContainer noteContainer) {
		mNotePopViewContainer = noteContainer;
	}

	public void setPdfNoteView(PdfNoteView view) {
		mPdfNoteView = view;
	}

	public void setBottomNotePanel(NotePanel panel) {
		mBottomNotePanel = panel;
		// All panel buttons report their clicks through mNoteListener.
		mBottomNotePanel.setNoteListener(mNoteListener);
	}

	/**
	 * Rebuilds the text-note parser for any path, the user's own file or a shared one, keyed by
	 * the book ssid. The parser becomes the container's event listener before loadNotes. Clearing
	 * the loaded flag makes loadNotes redraw rather than keep the old notes.
	 */
	public void reloadNoteFile(String notePath) {
		mNoteXmlParser = new NoteXmlParser(mContext, mNoteView, mNoteContainer, mNotePopViewContainer,
				mBookReaderInfo.ssid);
		mNoteXmlParser.setBookReader(this);
		if (mReadNoteListManager != null)
			mReadNoteListManager.setmNoteXmlParser(mNoteXmlParser);
		mNoteXmlParser.setBaseDir(mBookReaderInfo.cacheDir);
		mNoteXmlParser.setRootDir(UserInfoStore.getPublicDir());
		mNoteXmlParser.load(notePath);

		mNoteContainer.noteEventListener = mNoteXmlParser;
		mNoteContainer.setIsLoaded(false); // 笔记加减后需要刷新的参数
		mNoteContainer.loadNotes();
	}

	/**
	 * Loads a PDF note file into a new parser, then repaints the highlights for the current page
	 * and drops any selection left over from the previous file.
	 */
	public void reloadPdfNoteFile(String pdfNotePath) {
		mPdfNoteXmlParser = new PdfNoteXmlParser(mContext, mPdfNoteView, mBookReaderInfo.ssid);
		mPdfNoteXmlParser.setXmlFile(mBookReaderInfo.cacheDir);
		mPdfNoteXmlParser.setBookId(UserInfoStore.getPublicDir());
		if (mReadNoteListManager != null)
			mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
		mPdfNoteXmlParser.load(pdfNotePath);

		PageInfo pg = mBookReaderInfo.currentPageInfo;
		mPdfNoteView.loadPageHighlights(pg.pageType, pg.pageNo);
		mPdfNoteView.resetSelection();
	}

	/**
	 * Makes sure <currentDir>/note exists, then returns early if a parser is already loaded, so
	 * repeated calls cost little. The file name is the ssid, or a hash of the container text when
	 * there is none; for example, ssid "42" gives <currentDir>/note/42 plus NOTEEXTENDSION. This
	 * path is kept in nowUserNotePath so handler case 3 can switch back to it.
	 */
	public void initNoteXmlParser() {
		String rootDir = UserInfoStore.getCurrentDir();
		String noteDir = rootDir + File.separator + "note";
		File noteFile = new File(noteDir);
		if (!noteFile.exists())
			noteFile.mkdirs();
		if (mNoteXmlParser != null && mNoteXmlParser.isLoaded())
			return;
		String name = "";
		if (mBookReaderInfo.ssid == null) {
			name = HashUtils.hash(mNoteContainer.noteText);
		} else {
			name = mBookReaderInfo.ssid;
		}
		mNoteXmlParser = new NoteXmlParser(mContext, mNoteView, mNoteContainer, mNotePopViewContainer,
				name);
		mNoteXmlParser.setBookReader(this);
		if (mReadNoteListManager != null)
			mReadNoteListManager.setmNoteXmlParser(mNoteXmlParser);
		mNoteXmlParser.setBaseDir(mBookReaderInfo.cacheDir);
		mNoteXmlParser.setRootDir(UserInfoStore.getPublicDir());
		nowUserNotePath = noteDir + File.separator + name + NoteXmlParser.NOTEEXTENDSION;
		isMyNote = true;
		mNoteXmlParser.load(nowUserNotePath);

		mNoteContainer.noteEventListener = mNoteXmlParser;
		// The baseline digest is taken only once, and never for the public directory or an
		// "unRegister" user, because cloud sync is skipped for those anyway.
		if(openBookNoteMd5 == null || openBookNoteMd5.length() <=0){
			String uname = UserInfoStore.getCurrentUserName();
			if(!rootDir.endsWith("/public") && !uname.equalsIgnoreCase("unRegister")){
				openBookNoteMd5 = getFileMd5(noteDir + File.separator + name + NoteXmlParser.NOTEEXTENDSION);
			}
		}
	}

	/**
	 * PDF counterpart of initNoteXmlParser. Without an ssid, the name is a hash of the book path.
	 * It fills the same openBookNoteMd5 baseline, so whichever init method runs first with an
	 * empty baseline sets it.
	 */
	public void initPdfNoteXmlParser() {
		String rootDir = UserInfoStore.getCurrentDir();
		String noteDir = rootDir + File.separator + "note";
		File noteFile = new File(noteDir);
		if (!noteFile.exists())
			noteFile.mkdirs();
		if (mPdfNoteXmlParser != null && mPdfNoteXmlParser.getLoaded())
			return;
		String name = "";
		if (mBookReaderInfo.ssid == null) {
			name = HashUtils.hash(mBookReaderInfo.bookPath);
		} else {
			name = mBookReaderInfo.ssid;
		}
		mPdfNoteXmlParser = new PdfNoteXmlParser(mContext, mPdfNoteView, name);
		mPdfNoteXmlParser.setXmlFile(mBookReaderInfo.cacheDir);
		mPdfNoteXmlParser.setBookId(UserInfoStore.getPublicDir());
		nowUserPdfNotePath = noteDir + File.separator + name + PdfNoteXmlParser.NOTEEXTENDSION;
		if (mReadNoteListManager != null)
			mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);

		isMyNote = true;
		if (mPdfNoteView != null)
			mPdfNoteView.setMyNote(isMyNote);
		mPdfNoteXmlParser.load(nowUserPdfNotePath);
		if(openBookNoteMd5 == null || openBookNoteMd5.length() <=0){
			String uname = UserInfoStore.getCurrentUserName();
			if(!rootDir.endsWith("/public") && !uname.equalsIgnoreCase("unRegister")){
				openBookNoteMd5 = getFileMd5(noteDir + File.separator + name + PdfNoteXmlParser.NOTEEXTENDSION);
			}
		}
	}
	
	/**
	 * Reads the whole file in one read sized by available(), turns the bytes into an ASCII string
	 * and hashes that with MakeAuthCodeV1. If the file is missing or cannot be read, the exception
	 * is printed and the digest is taken of empty text instead of being skipped.
	 */
	private String getFileMd5(String path){
		String noteString = "";
		try {
			FileInputStream fis = new FileInputStream(path);
			byte[] buffer = new byte[fis.available()];
			fis.read(buffer);
			noteString = EncodingUtils.getAsciiString(buffer);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Security sec = new Security();
		String md5 = sec.MakeAuthCodeV1(noteString);
		return md5;
	}

	/**
	 * Builds the list manager only on the first call; that call also runs loadPages on
	 * mNoteXmlParser, so initNoteXmlParser must have run first. Every call re-applies the view
	 * flag, logs a statistic, asks the cloud for the share list (operation 4) and shows the share
	 * button only for a named, registered user.
	 */
	public View getReadNoteListView() {
		if (mReadNoteListManager == null) {
			mReadNoteListManager = new ReadNoteListManager(
					mContext,
					ResourceUtil.getResourceId(mContext, "layout", "pdg_book_note_list_popup"),
					noteHandler, mNoteXmlParser);
			mReadNoteListManager.setPdfNoteXmlParser(mPdfNoteXmlParser);
			mReadNoteListManager.setNoteShared(share_note == 1 ? true : false);
			mReadNoteListManager.setBookType(mBookReaderInfo.bookType);
			mReadNoteListManager.setPdfNoteView(mPdfNoteView);

			mReadNoteListManager.setReadNoteManager(this);
			oldNoteList = new ArrayList<Map<String, Object>>();
			mNoteXmlParser.loadPages(oldNoteList, null);
		}
		mReadNoteListManager.setViewNote(mViewNote);
		StatWrapper.annoList(mContext);
		cloudUserData(4);
		String username = UserInfoStore.getCurrentUserName();
		mReadNoteListManager.setUserName(username);
		if (username != null && username.length() > 0
				&& !username.equalsIgnoreCase("unRegister"))
			mReadNoteListManager
					.showShareMyNoteButton(View.VISIBLE);
		else
			mReadNoteListManager
					.showShareMyNoteButton(View.GONE);
		return mReadNoteListManager.getRootView();
	}

	/**
	 * Reached from handler code 0 with the new flag in arg1; the flag is stored first because
	 * operation 5 reads it.
	 */
	private void shareMyNote(int share) {
		StatWrapper.shareAnnotation(mContext);
		share_note = share;
		cloudUserData(5);
	}

	/**
	 * Operation 6 runs asynchronously, so this loads whatever files from that user are already in
	 * <rootDir>/share: <ssid>_<uname>.ann, plus <ssid>_<uname>_txt.ann for PDF-like books. A fresh
	 * download arrives later through the receiver. The list is refreshed even when no file exists.
	 */
	private void getUserSharedNote(String uname) {
		StatWrapper.openSharedAnnotation(mContext);
		getShareNoteFromCloud(uname);
		String rootDir = UserInfoStore.getRootDir();
		File noteDir = new File(rootDir + "/share");
		File note = new File(noteDir, mBookReaderInfo.ssid + "_" + uname
				+ ".ann");
		File pdfNote = new File(noteDir, mBookReaderInfo.ssid + "_" + uname
				+ "_txt.ann");
		if (note.exists()) {
			if (mBookReaderInfo.isPdfLike()) {
				reloadNoteFile(note.getAbsolutePath());
				if (pdfNote.exists())
					reloadPdfNoteFile(pdfNote.getAbsolutePath());
			} else
				reloadNoteFile(note.getAbsolutePath());
		}
		mReadNoteListManager.refreshNoteList();
	}

	/**
	 * Starts CloudServiceEx with the extras for one operation code. 4 and 6 run for any user; 5
	 * sends the share flag, 7 sends only identity, and the rest decide per file whether the local
	 * note files need uploading.
	 */
	public void cloudUserData(int oper) {
		// Without an ssid, no operation is sent.
		if (mBookReaderInfo.ssid == null || mBookReaderInfo.ssid.length() <= 0)
			return;
		final String username = UserInfoStore.getCurrentUserName();
		final String rootDir = UserInfoStore.getCurrentDir();
		final String sysRoot = UserInfoStore.getRootDir();
		Intent intent = null;
		
		if (oper == 4) {
			intent = new Intent(mContext, CloudServiceEx.class);
			intent.putExtra("ssid", mBookReaderInfo.ssid);
			intent.putExtra("book_type", mBookReaderInfo.bookType);
			intent.putExtra("operation", oper);
			if (mBookReaderInfo.hasUser) {
				intent.putExtra("extra_read", mBookReaderInfo.hasUser);
				intent.putExtra("extra_user_name", mBookReaderInfo.userName);
				intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
			}
			mContext.startService(intent);
		} else if (oper == 6) {
			File shareDir = new File(sysRoot + "/share");
			if (!shareDir.exists())
				shareDir.mkdirs();
			intent = new Intent(mContext, CloudServiceEx.class);
			intent.putExtra("ssid", mBookReaderInfo.ssid);
			intent.putExtra("book_type", mBookReaderInfo.bookType);
			intent.putExtra("operation", oper);
			intent.putExtra("user_name", username);
			intent.putExtra("query_user_name", this.queryUserName);
			intent.putExtra("share_dir", shareDir.getAbsolutePath());
			if (mBookReaderInfo.hasUser) {
				intent.putExtra("extra_read", mBookReaderInfo.hasUser);
				intent.putExtra("extra_user_name", mBookReaderInfo.userName);
				intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
			}
			mContext.startService(intent);
		} else {
			// Only operations 4 and 6 get past these checks when auto-sync is off and the book has
			// no hosted user, or when the user is public or "unRegister".
			if (ssreader.cloudSets.autoCloud == 0 && !mBookReaderInfo.hasUser)
				return;
			if (rootDir.endsWith("/public")
					|| username.equalsIgnoreCase("unRegister"))
				return;
			if (oper == 5) {
				intent = new Intent(mContext, CloudServiceEx.class);
				intent.putExtra("user_name", username);
				intent.putExtra("ssid", mBookReaderInfo.ssid);
				intent.putExtra("book_type", mBookReaderInfo.bookType);
				intent.putExtra("operation", oper);
				intent.putExtra("share", share_note);
				if (mBookReaderInfo.hasUser) {
					intent.putExtra("extra_read", mBookReaderInfo.hasUser);
					intent.putExtra("extra_user_name", mBookReaderInfo.userName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
				}
				mContext.startService(intent);
			} else if(oper == 7){
				intent = new Intent(mContext, CloudServiceEx.class);
				intent.putExtra("user_name", username);
				intent.putExtra("ssid", mBookReaderInfo.ssid);
				intent.putExtra("book_type", mBookReaderInfo.bookType);
				intent.putExtra("operation", oper);
				if (mBookReaderInfo.hasUser) {
					intent.putExtra("extra_read", mBookReaderInfo.hasUser);
					intent.putExtra("extra_user_name", mBookReaderInfo.userName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
				}
				mContext.startService(intent);
			} else {
				// Handles 1, 2, 3 and any other code not matched above.
				boolean isUpNote = false;
				boolean isUpPdf = false;
				String notePath = rootDir + "/note/" + mBookReaderInfo.ssid
						+ ".ann";
				// The names cross over: note points to the _txt.ann file for PDF-like books and to
				// the .ann file otherwise, while pnote is always the .ann file. For ssid 42 on a
				// PDF-like book, note is .../note/42_txt.ann and pnote is .../note/42.ann; for any
				// other book, both are .../note/42.ann.
				String pdfNotePath = notePath;
				if (mBookReaderInfo.isPdfLike()) {
					pdfNotePath = rootDir + "/note/" + mBookReaderInfo.ssid
							+ "_txt.ann";
				}
				File note = new File(pdfNotePath);
				File pnote = new File(notePath);
				// Operation 1 uploads both files and resets both baselines to the current
				// contents.
				if (oper == 1) {
					isUpNote = true;
					isUpPdf = true;
					if (mBookReaderInfo.isPdfLike()) {
						if(pnote.exists())
							openBookOldNoteMd5 = getFileMd5(pnote.getAbsolutePath());
					}
					if (note.exists())
						openBookNoteMd5 = getFileMd5(note.getAbsolutePath());
				} else if (oper == 3 || oper == 2) {
					String noteMd5 = getFileMd5(note.getAbsolutePath());
					if (noteMd5 == null || !noteMd5.equalsIgnoreCase(openBookNoteMd5))
						isUpNote = true;
					if (mBookReaderInfo.isPdfLike()) {
						String noteMd51 = getFileMd5(pnote.getAbsolutePath());
						if (noteMd51 == null || !noteMd51.equalsIgnoreCase(openBookOldNoteMd5))
							isUpPdf = true;
					}
				} else {
					isUpNote = true;
					isUpPdf = true;
				}

				intent = new Intent(mContext, CloudServiceEx.class);
				intent.putExtra("user_name", username);
				intent.putExtra("ssid", mBookReaderInfo.ssid);
				intent.putExtra("book_type", mBookReaderInfo.bookType);
				intent.putExtra("user_root_dir", rootDir);
				intent.putExtra("operation", oper);
				// up_oldnote is sent only for PDF-like books; bookmarks are always marked for
				// upload in this branch.
				if (mBookReaderInfo.isPdfLike()) {
					intent.putExtra("up_note", isUpNote ? 1 : 0);
					intent.putExtra("up_oldnote", isUpPdf ? 1 : 0);
				} else {
					intent.putExtra("up_note", isUpNote ? 1 : 0);
				}
				intent.putExtra("up_bookmark", 1);
				if (mBookReaderInfo.hasUser) {
					intent.putExtra("extra_read", mBookReaderInfo.hasUser);
					intent.putExtra("extra_user_name", mBookReaderInfo.userName);
					intent.putExtra("extra_cloud_svr", mBookReaderInfo.cloudServer);
				}
				mContext.startService(intent);
			}
		}
	}

	/**
	 * Handles the cloud replies. Types 1, 3 and 4 are ignored; 2 delivers the share-user list; 5
	 * sets the share flag. Any other type, including a missing one (read as 0), delivers a note
	 * file. That file is loaded only if it matches the current mode: own notes with dshare 0, or
	 * shared notes with dshare 1. For example, while shared notes are shown, an own file with
	 * dshare 0 is not loaded, but the list is still refreshed.
	 */
	public class CloudNotifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			int notify_type = extras.getInt("cloud_notify_type", 0);
			if (notify_type == 1) {
				
			} else if (notify_type == 2) {
				String share_user = extras.getString("share_list");
				// a reader turned while the cloud answered has no note list yet: it asks again when one is opened
				if (share_user != null && share_user.length() > 0 && mReadNoteListManager != null) {
					mReadNoteListManager.setUserList(share_user);
				}
			} else if (notify_type == 3 || notify_type == 4) {
				
			} else if (notify_type == 5) {
				int share = extras.getInt("share_status", 0);
				share_note = share;
			} else {
				String note_file = extras.getString("note_file");
				int isShare = extras.getInt("dshare", 0);
				if (note_file != null && note_file.length() > 0) {
					if ((isMyNote && isShare == 0)
							|| (!isMyNote && isShare == 1)) {
						// For PDF-like books, note_file is the PDF note file and note_ex_file is
						// the text-note file; the text-note file is reloaded first.
						if (mBookReaderInfo.isPdfLike()) {
							String note_file_ex = extras
									.getString("note_ex_file");
							if (note_file_ex != null && note_file_ex.length() > 0)
								reloadNoteFile(note_file_ex);
							reloadPdfNoteFile(note_file);
						} else {
							reloadNoteFile(note_file);
						}
					}
					if (mReadNoteListManager != null)
						mReadNoteListManager.refreshNoteList();
				}
			}
		}
	}

	/**
	 * The name is stored first because operation 6 reads it from queryUserName.
	 */
	public void getShareNoteFromCloud(String user_name) {
		queryUserName = user_name;
		cloudUserData(6);
	}

	/**
	 * what 1 sets visibility: arg1 0 hides, 1 shows, and any other value keeps the flag but
	 * re-applies it. what 2 is a page change, with arg1 the page number, arg2 the page type and an
	 * Integer in obj. That Integer selects: 0 clears highlights and moves both note views to the
	 * page, 1 loads that page's highlights, 2 updates only the text-note container. Reflow books
	 * ignore what 2.
	 */
	public void onNotifyMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (msg.arg1 == 0)
				mViewNote = false;
			else if (msg.arg1 == 1)
				mViewNote = true;
			viewNote(mViewNote);
			break;
		case 2:
			if (mBookReaderInfo.isReflowBook())
				break;
			int share = (Integer) msg.obj;
			if (share == 0) {
				clearPdfNoteList();
				notifyNotePageChanged(msg.arg2, msg.arg1);
			} else if (share == 1) {
				updatePdfNoteView(msg.arg2, msg.arg1, false);
			} else if(share == 2){
				// 更新doc笔记数据
				if(mNoteContainer != null)
					mNoteContainer.updatePage(msg.arg1, msg.arg2, mBookReaderInfo.prefs.getPageMode());
			}
			break;
		}
	}

	/**
	 * Uses both the container and the PDF view without null checks, so both must be set first.
	 */
	private void viewNote(boolean viewNote) {
		if (viewNote) {
			mNoteContainer.ready = true;
			mNoteContainer.setVisibility(View.VISIBLE);
			mPdfNoteView.setVisibility(View.VISIBLE);
		} else {
			mNoteContainer.ready = false;
			mNoteContainer.setVisibility(View.GONE);
			mPdfNoteView.setVisibility(View.GONE);
		}
	}

	private void clearPdfNoteList() {
		if (!mBookReaderInfo.isPdfLike())
			return;

		if (mPdfNoteView != null)
			mPdfNoteView.clearHighlights();
	}

	private void notifyNotePageChanged(int pt, int pn) {
		if (mNoteContainer != null)
			mNoteContainer.updatePage(pn, pt, mBookReaderInfo.prefs.getPageMode());
		if (mPdfNoteView != null)
			mPdfNoteView.setCurrentPage(pt, pn);
	}

	/**
	 * The only caller passes repaint false, so highlights are added without clearing first.
	 */
	private void updatePdfNoteView(int pt, int pn, boolean repaint) {
		if (repaint)
			clearPdfNoteList();
		if (!mBookReaderInfo.isPdfLike())
			return;

		if (mPdfNoteView != null)
			mPdfNoteView.loadPageHighlights(pt, pn);
	}

	// 对笔记位图、控件进行初始操作,显示屏幕下方的工具栏层,根据笔记的各标签的状态设置画笔样式
	public void showNoteBottomBar() {
		// Same gate and steps as the go_note_button click, plus restyling the panel for the
		// current read mode.
		if (!isMyNote) {
			Toast.makeText(mContext, ResourceUtil.getResourceId(mContext, "string", "switch_note_tip"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!mViewNote) {
			Toast.makeText(mContext, ResourceUtil.getResourceId(mContext, "string", "view_note_tip"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		showNoteView(true);// 使笔记图层可见
		mNoteView.ensureBuffers();
		setNoteConfig();
		mBottomNotePanel.setBgAndIcon(mBookReaderInfo.prefs.getReadMode());
		mNoteContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Hiding slides the panel down by its own height over 400 ms and only marks it invisible and
	 * closed when the slide ends. The toolbars come back at once.
	 */
	public void showNoteView(boolean visible) {
		if (visible) {
			mNoteView.setVisibility(View.VISIBLE);// 使笔记图层可见
			mActionListener.updateToolsBar(View.GONE, View.VISIBLE);
			mBottomNotePanel.setVisibility(View.VISIBLE);// 使工具栏可见
			mBottomNotePanel.setOpen(true, true);
			mBottomNotePanel.setOnPanelListener(null);
		} else {
			mNoteView.setVisibility(View.GONE);

			Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1);
			animation.setDuration(400);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mBottomNotePanel.setVisibility(View.INVISIBLE);
					mBottomNotePanel.setOpen(false, false);
				}
			});
			mBottomNotePanel.startAnimation(animation);

			mActionListener.updateToolsBar(View.VISIBLE, 0);
		}
	}

	// 根据笔记的各标签的状态设置画笔样式
	private void setNoteConfig() {
		switch (getNoteStyle()) {
		case 0:
			noteLineBtnSelected();
			break;
		case 1:
			noteHighLtSelected();
			break;
		case 2:
			noteTagSelected();
			break;
		case 3:
			noteLineBtnSelected();
			break;
		case 4:
			noteRectSelected();
			break;
		case 5:
			noteLiberalLineSelected();
			break;
		case 6:
			noteLinkSelected();
			break;
		}

		int color = getNoteColor();
		if (color != 0)
			setNoteColorSelected(color);
		else
			noteColorBluSelected();

		int linesize = getNoteLineSize();
		if (linesize != 0)
			setNoteLineSize(linesize);
		else
			noteDefaultLineSize();
	}

	/**
	 * Each style selector resets the button backgrounds, sets up the paint, sets noteStyle, marks
	 * its button and saves the style. Any non-zero noteStyle means drawing mode, which makes the
	 * long-press handlers return early and makes back finish drawing.
	 */
	private void noteLineBtnSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.prefs.getReadMode());
		mNoteView.setupPaint(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.noteStyle = 3;
		mBottomNotePanel.mNoteLineBtn.setSelected(true);
		saveNoteStyle(3);
	}

	private void noteHighLtSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.prefs.getReadMode());
		// Highlighter strokes use a fixed width of 20 instead of the chosen pen width.
		mNoteView.setupPaint(Paint.Style.STROKE, Paint.Cap.SQUARE, 20);// 画笔厚度设为20
		mNoteView.noteStyle = 1;
		mBottomNotePanel.mNoteHighLtBtn.setSelected(true);
		saveNoteStyle(1);
	}

	/**
	 * Tags change no paint settings, only the style and the button.
	 */
	private void noteTagSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.prefs.getReadMode());
		mNoteView.noteStyle = 2;
		mBottomNotePanel.mNoteTagBtn.setSelected(true);
		saveNoteStyle(2);
	}

	private void noteLinkSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.prefs.getReadMode());
		mNoteView.setupPaint(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.noteStyle = 6;
		mBottomNotePanel.mNoteLinkBtn.setSelected(true);
		saveNoteStyle(6);
	}

	private void noteRectSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.prefs.getReadMode());
		// The rectangle tool fills its shape (FILL) instead of stroking it.
		mNoteView.setupPaint(Paint.Style.FILL, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.noteStyle = 4;
		mBottomNotePanel.mNoteRectBtn.setSelected(true);
		saveNoteStyle(4);
	}

	private void noteLiberalLineSelected() {
		mBottomNotePanel.setBtnsDefaultBg(mBookReaderInfo.prefs.getReadMode());
		mNoteView.setupPaint(Paint.Style.STROKE, Paint.Cap.ROUND, mNoteView.getmPenWidth());
		mNoteView.noteStyle = 5;
		mBottomNotePanel.mNoteLiberalBtn.setSelected(true);
		saveNoteStyle(5);
	}

	private void setNoteColorSelected(int color) {
		mNoteView.paintColor = color;
		mNoteView.paint.setColor(color);
	}

	private void noteColorBluSelected() {
		// Android colour ints are ARGB, so this is blue at alpha 0x80, half transparent.
		mNoteView.paintColor = 0x800000ff;
		mNoteView.paint.setColor(0x800000ff);
		saveNoteColor(0x800000ff);
	}

	private void saveNoteStyle(int style) {
		mBookReaderInfo.prefs.putInt("noteStyle", style);
	}

	private int getNoteStyle() {
		return mBookReaderInfo.prefs.getInt("noteStyle", 0);
	}

	private void saveNoteColor(int noteColors) {
		mBookReaderInfo.prefs.putInt("noteColor", noteColors);
	}

	private int getNoteColor() {
		return mBookReaderInfo.prefs.getInt("noteColor", 0);
	}

	private void saveNoteLineSize(int linesize) {
		mBookReaderInfo.prefs.putInt("noteLineSize", linesize);
	}

	private int getNoteLineSize() {
		return mBookReaderInfo.prefs.getInt("noteLineSize", 0);
	}

	private void noteDefaultLineSize() {
		mNoteView.setPenWidth(lineSizes[1]);
		saveNoteLineSize(lineSizes[1]);
	}

	private void setNoteLineSize(int linesize) {
		mNoteView.setPenWidth(linesize);
	}

	/**
	 * Leaves drawing mode. noteStyle returns to 0, so touches go to PdfNoteView again. The save
	 * starts with try count 0; the save-complete callbacks below retry with a higher count.
	 */
	private void noteCompleted() {
		showNoteView(false);// 隐藏笔记图层
		mNoteView.releaseBitmaps();
		mNoteView.noteStyle = 0;
		mNoteView.hideDragPoint();
		mNotePopViewContainer.setSelectedNote(null);
		mNoteXmlParser.saveAndNotify(0);
	}

	private void showNoteColorPopup(View anchor) {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop = mLayoutInflater.inflate(
				ResourceUtil.getResourceId(mContext, "layout", "note_color_dlg"), null);
		NoteColorPopupWindow noteColorPopupWindow = new NoteColorPopupWindow(
				mContext, anchor, pop);
		noteColorPopupWindow.changeBackground(mBookReaderInfo.prefs.getReadMode());
		noteColorPopupWindow.setReadMode(mBookReaderInfo.prefs.getReadMode());
		noteColorPopupWindow.initViews();
		noteColorPopupWindow.show();
	}

	private void showNoteLineSizePopup(View anchor) {
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop = mLayoutInflater.inflate(
				ResourceUtil.getResourceId(mContext, "layout", "note_line_size_dlg"), null);
		// Row order follows lineSizes, so row i stands for width lineSizes[i], matching the index
		// onNoteLineSizeChange expects.
		lineSizeList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < lineSizes.length; ++i) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("lineSize", lineSizes[i]);
			lineSizeList.add(map);
		}
		LineSizeAdapter adapter = new LineSizeAdapter(mContext, lineSizeList);
		NoteLineSizePopupWindow notelinesizepopupwindow = new NoteLineSizePopupWindow(
				mContext, anchor, pop);
		notelinesizepopupwindow.setNoteLineSizeAdapter(adapter);
		notelinesizepopupwindow.changeBackground(mBookReaderInfo.prefs.getReadMode());
		notelinesizepopupwindow.setReadMode(mBookReaderInfo.prefs.getReadMode());
		notelinesizepopupwindow.initViews();
		notelinesizepopupwindow.show();
	}

	/**
	 * Unlike setNoteColorSelected, this saves the colour, so the next setNoteConfig applies it.
	 */
	public void onNoteColorChange(int color) {
		mNoteView.paintColor = color;
		mNoteView.paint.setColor(color);
		saveNoteColor(color);
		mNoteView.refreshDragPoint();
	}


	/**
	 * size is an index from 0 to 2; for example, 0 gives width 2. Any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void onNoteLineSizeChange(int size) {
		mNoteView.setPenWidth(lineSizes[size]);
		saveNoteLineSize(lineSizes[size]);
		mNoteView.refreshDragPoint();
	}

	/**
	 * On success, operation 3 uploads only the files whose digest changed. On failure, the calling
	 * thread waits 100 ms and saves again with tryCount + 1 while tryCount is under 5, so a
	 * failure reported with tryCount 4 leads to a last attempt with 5.
	 */
	public void onSaveComplete(boolean success, int tryCount) {
		if (success) {
			cloudUserData(3);
		} else {
			if (tryCount < 5) {
				try {
					Thread.sleep(100);
					mNoteXmlParser.saveAndNotify(tryCount + 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onSaveNoteComplete(boolean success, int tryCount) {
		if (success) {
			cloudUserData(3);
		} else {
			if (tryCount < 5) {
				try {
					Thread.sleep(100);
					mNoteXmlParser.saveAndNotify(tryCount + 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares the clicked id against resource ids looked up by name on every click. Style buttons
	 * log a statistic, switch the pen and hide the drag point; the colour and width buttons open
	 * popups anchored on themselves.
	 */
	private View.OnClickListener mNoteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == ResourceUtil.getResourceId(mContext, "id", "go_note_button")) {
				if (!isMyNote) {
					Toast.makeText(mContext, ResourceUtil.getResourceId(mContext, "string",
							"switch_note_tip"), Toast.LENGTH_SHORT).show();
					return;
				}

				if (!mViewNote) {
					Toast.makeText(mContext, ResourceUtil.getResourceId(mContext, "string",
							"view_note_tip"), Toast.LENGTH_SHORT).show();
					return;
				}

				showNoteView(true);// 使笔记图层可见
				mNoteView.ensureBuffers();
				setNoteConfig();
				mNoteContainer.setVisibility(View.VISIBLE);
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteCloseBtn")) {
				noteCompleted();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteUndoBtn")) {
				mNoteContainer.notifyPageChanged();
				mNoteView.hideDragPoint();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteLine")) {
				StatWrapper.annoLine(mContext);
				noteLineBtnSelected();
				mNoteView.hideDragPoint();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteLiberalLine")) {
				StatWrapper.annoLiberalLine(mContext);
				noteLiberalLineSelected();
				mNoteView.hideDragPoint();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteRect")) {
				StatWrapper.annoHighlight(mContext);
				noteRectSelected();
				mNoteView.hideDragPoint();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteLink")) {
				StatWrapper.annoHlink(mContext);
				noteLinkSelected();
				mNoteView.hideDragPoint();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteTag")) {
				StatWrapper.annoNote(mContext);
				noteTagSelected();
				mNoteView.hideDragPoint();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteHighLt")) {
				StatWrapper.annoBrush(mContext);
				noteHighLtSelected();
				mNoteView.hideDragPoint();
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteColor")) {
				StatWrapper.annoChangeColor(mContext);
				showNoteColorPopup(v);
			} else if (id == ResourceUtil.getResourceId(mContext, "id", "mNoteLineSize")) {
				StatWrapper.annoChangeLine(mContext);
				showNoteLineSizePopup(v);
			}
		}
	};

	// 按当前页初始化笔记容器并显示
	public void initCurPageNote() {
		// The width gets the shorter screen side and the height the longer, so 1920x1080 gives a
		// 1080-wide, 1920-high page whatever the orientation.
		PageInfo pageInfo = mBookReaderInfo.currentPageInfo;
		mNoteContainer.setmPageWidth(Math.min(mBookReaderInfo.screenWidth,mBookReaderInfo.screenHeight));
		mNoteContainer.setmPageHeight(Math.max(mBookReaderInfo.screenWidth,mBookReaderInfo.screenHeight));
		mNoteContainer.updatePage(pageInfo.pageNo, pageInfo.pageType,mBookReaderInfo.prefs.getPageMode());
		mNoteContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * 响应长按事件，在PDF类文档上开始选词
	 * 
	 * @param x
	 * @param y
	 * @return 是否已处理
	 */
	public boolean showTextNote(float x, float y) {
		final PdfNoteView pdfNote = mPdfNoteView;

		// Returns true (handled) even when a toast refuses the action; it returns false only for
		// non-PDF books or when there is no PDF view.
		if (!mBookReaderInfo.isPdfLike())
			return false;

		if (pdfNote != null) {
			if (!isMyNote) {
				Toast.makeText(mContext, ResourceUtil.getResourceId(mContext, "string", "switch_note_tip"),
						Toast.LENGTH_SHORT).show();
				return true;
			}

			if (!mViewNote) {
				Toast.makeText(mContext, ResourceUtil.getResourceId(mContext, "string", "view_note_tip"),
						Toast.LENGTH_SHORT).show();
				return true;
			}

			pdfNote.touchX = (int) x;// 触点
			pdfNote.touchY = (int) y;
			pdfNote.dragStartX = pdfNote.touchX;
			pdfNote.dragStartY = pdfNote.touchY;
			// A successful selection enters mode 1 with textSelectMode false; otherwise getbmp
			// runs instead.
			if (pdfNote.startSelection(x, y)) {// 选词
				pdfNote.textSelectMode = false;
				pdfNote.setMode(1);
			} else {
				pdfNote.getbmp();
			}
			return true;
		}

		return false;
	}

	/**
	 * 注释的长按事件
	 */
	@Override
	public void onLongPress(MotionEvent ev) {
		// On a fixed-layout book in drawing mode, long presses are ignored; reflow books hand them
		// to the activity.
		if (!mBookReaderInfo.isReflowBook() && mNoteView.noteStyle != 0)
			return;

		if (mActionListener != null && mBookReaderInfo.isReflowBook()) {
			mActionListener.onLongPress(ev);
		} else {
			showTextNote(ev.getX(), ev.getY());
		}
	}

	@Override
	public void onLongPressUp(MotionEvent ev) {
		if (mNoteView.noteStyle != 0)
			return;

		if (mPdfNoteView != null) {
			// In mode 1 without text selection, the press ends as a touch release; in text-select
			// mode, it is forwarded as a long press.
			if (mPdfNoteView.getMode() == 1
					&& !mPdfNoteView.textSelectMode) {
				mPdfNoteView.onTouchRelease(ev);
			} else if (mPdfNoteView.textSelectMode) {
				mPdfNoteView.onLongPress(ev);
			}
		}
	}

	@Override
	public boolean onSingleTap(MotionEvent ev) {
		return mPdfNoteView != null && mPdfNoteView.handleTouchTap(ev);
	}

	@Override
	public void onLongPressMove(MotionEvent ev) {
		if (mNoteView.noteStyle != 0)
			return;

		// In mode 1, moving a note tag gets the first chance; if no tag moved, nothing else runs
		// in that mode.
		if (mPdfNoteView != null
				&& mPdfNoteView.getMode() == 1) {
			if (mPdfNoteView.moveNoteTag(ev.getX(), ev.getY()))
				return;
		}

		if (mPdfNoteView != null && mPdfNoteView.getMode() == 0)
			mPdfNoteView.onLongPressMove(ev);
	}

	/**
	 * Back first ends drawing or the writing of a PDF note, then leaves PDF note mode or its menu;
	 * false lets the caller handle back normally.
	 */
	public boolean onBackPressed() {
		if (mNoteView.noteStyle != 0) {
			noteCompleted();
			return true;
		}

		if (mPdfNoteView != null && mPdfNoteView.endTagEditing()) {
			return true;
		}

		if (mPdfNoteView != null && (mPdfNoteView.getMode() != 0 || mPdfNoteView.isMenuShowing())) {
			mPdfNoteView.setMode(0);// 转换为非笔记模式
			return true;
		}

		return false;
	}

	@Override
	public void drawCurPageNote(BookPageInfo bi) {
		// Float page bounds are truncated to ints for both note layers.
		final RectF rtPage = bi.pageRect;
		mNoteContainer.updateLayout((int) rtPage.left, (int) rtPage.top,
				(int) rtPage.width(), (int) rtPage.height(), 1);
		
		if (mBookReaderInfo.isPdfLike() && mPdfNoteView != null) {
			mPdfNoteView.setPageBounds((int) rtPage.left, (int) rtPage.top,
					(int) rtPage.width(), (int) rtPage.height(), bi.pageInfo);
		}
	}

	/**
	 * Codes from the list and the note view: 0 sets the share flag from arg1; 1 goes to the page
	 * PageInfo(arg1, arg2); 2 shows the notes of user obj; 3 returns to the user's own notes; 4
	 * enters shared mode, asks for the share list and, if obj names a user, fetches that user's
	 * notes.
	 */
	class NoteHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				shareMyNote(msg.arg1);
				break;
			case 1:
				PageInfo info = new PageInfo(msg.arg1, msg.arg2);
				mActionListener.goToPage(info);
				break;
			case 2:
				isMyNote = false;
				if (mPdfNoteView != null)
					mPdfNoteView.setMyNote(isMyNote);
				String uname = (String) msg.obj;
				getUserSharedNote(uname);
				break;
			case 3:
				// Only acts if shared notes are shown. It reloads from the paths kept by the init
				// methods, so those must have run, and it uses the list manager without a null
				// check.
				if (!isMyNote) {
					isMyNote = true;
					if (mPdfNoteView != null)
						mPdfNoteView.setMyNote(isMyNote);
					if (mBookReaderInfo.isPdfLike()) {
						reloadPdfNoteFile(nowUserPdfNotePath);
					}
					reloadNoteFile(nowUserNotePath);

					mReadNoteListManager.refreshNoteList();
				}
				break;
			case 4:
				isMyNote = false;
				if (mPdfNoteView != null)
					mPdfNoteView.setMyNote(isMyNote);
				cloudUserData(4);
				String uname1 = (String) msg.obj;
				if (uname1 != null && uname1.length() > 0) {
					getShareNoteFromCloud(uname1);
				}
				mReadNoteListManager.notifyDataSetChanged();
				break;
			}
			return true;
		}
	}

}
