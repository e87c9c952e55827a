/*
 * Shows a bottom popup that starts a recursive file scan as soon as it is constructed, counts
 * results by file type as they arrive, and then opens the scan result screen. startScan configures
 * a FileScanTask whose filter depends on scanType. ScanProgressListener receives every reported
 * entry, bumps the per-type counters, groups matched files by parent directory in scannedFiles and
 * refreshes the text. When the task finishes uncancelled, the grouped list and scanType go to
 * ScanBookResultActivity, and the cancel button stops the task and closes the popup.
 */
package com.elnoren.bookshelf.imports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.TaskCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/**
 * 扫描结果Popup
 *
 */
public class ScanResultPopup extends PopupWindow {
	/**
	 * These are the format strings for the count line. SCAN_ALL uses the first, the book upload
	 * type uses the second (which leaves out PDZ), and the audio type uses the third.
	 */
	private String bookCountFormat = "PDZ(%d)  PDZX(%d)  EPUB(%d)\nPDF(%d)  TXT(%d)";
	private String bookCountFormatNoPdz = "PDZX(%d)  EPUB(%d) PDF(%d) TXT(%d)";
	private String audioCountFormat = "MP3(%d)";
	
	public static final int SCAN_ALL = 0;
	
	/** 扫描任务 */
	private FileScanTask scanTask;
	/** 扫描到pdz的数目 */
	private int pdzCount = 0;
	/** 扫描到pdzx的数目 */
	private int pdzxCount = 0;
	
	/** 扫描到epub的数目 */
	private int epubCount = 0;
	
	/** 扫描到pdf的数目 */
	private int pdfCount = 0;
	
	/** 扫描到txt的数目 */
	private int txtCount = 0;
	
	private int skippedCount = 0;
	
	//扫描到MP3的数目
	private int mp3Count = 0;
	
	/** 扫描到的文件 */
	private List<ImportFileInfo> scannedFiles;
	
	/**
	 * Counts every entry the task reports, including directories and files that match no counted
	 * type, so it can exceed the sum of the per-type counts.
	 */
	private int scannedCount = 0;
	/** 扫描类型 */
	private final int scanType;
	protected Context context;
	/** 显示扫描信息到textview */
	private TextView titleView;
	private TextView foundBooksView;
	private Button cancelButton;
	
	public ScanResultPopup(final Context context, String rootPath, int scanType){
		super(context);
		this.scanType = scanType;
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup root = (ViewGroup) layoutInflater.inflate(ResourceUtil.getResourceId(context, "layout", "add_book_scan"), null);
		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setAnimationStyle(ResourceUtil.getResourceId(context, "style", "popupwindow_bottom_anmation"));
		titleView = (TextView) root.findViewById(ResourceUtil.getResourceId(context, "id", "tvTitle"));
		foundBooksView = (TextView) root.findViewById(ResourceUtil.getResourceId(context, "id", "tvFoundBooks"));
		cancelButton = (Button) root.findViewById(ResourceUtil.getResourceId(context, "id", "btnCancel"));
		cancelButton.setOnClickListener(cancelClickListener);
		// Counts are drawn at zero first. The list is created before startScan so that
		// addScannedFile has a list to fill once results arrive.
		refreshCounts(context);
		scannedFiles = new ArrayList<ImportFileInfo>();
		startScan(rootPath);
	}

	/**
	 * 刷新扫描到的数量
	 */
	private void refreshCounts(Context context) {
		titleView.setText(context.getString(ResourceUtil.getResourceId(context, "string", "import_has_scanned_files"), scannedCount));
		// A scanType that matches none of the three branches leaves the count line unchanged. For
		// example, the book upload type with 3 EPUBs and 1 PDF shows PDZX(0)  EPUB(3) PDF(1)
		// TXT(0).
		if(scanType == SCAN_ALL){
			foundBooksView.setText(String.format(bookCountFormat, pdzCount, pdzxCount, epubCount, pdfCount, txtCount));
		}else if (scanType == UploadFileInfo.bookType) {
			foundBooksView.setText(String.format(bookCountFormatNoPdz, pdzxCount, epubCount, pdfCount, txtCount));
		} else if (scanType == UploadFileInfo.audioType) {
			foundBooksView.setText(String.format(audioCountFormat, mp3Count));
		}
	}
	
	private void startScan(String rootPath) {
		// Any earlier task not yet cancelled is cancelled before a fresh one replaces it.
		if (scanTask != null && !scanTask.isCancelled()) {
			scanTask.cancel(true);
		}
		
		scanTask = new FileScanTask();
		scanTask.setListener(new ScanProgressListener());
		
		FileSorter fileSorter = new FileSorter();
		scanTask.setComparator(fileSorter.pathAscComparator());
		
		// SCAN_ALL uses BookFileFilter, which also makes FileScanTask check whether each file was
		// already imported. The book upload type uses BookScanFilter, and every other type falls
		// to Mp3ScanFilter.
		if(scanType == SCAN_ALL){
			scanTask.setFileFilter(new BookFileFilter());
		} else if (scanType == UploadFileInfo.bookType) {
			scanTask.setFileFilter(new BookScanFilter());
		} else {
			scanTask.setFileFilter(new Mp3ScanFilter());
		}
		scanTask.setRecursive(true);
		
		// The DAOs come from RoboGuice's injector for this context. They must be set before
		// execute, because the task reads them during the background scan.
		RoboInjector injector = RoboGuice.getInjector(context);
		BookDao bookDao = injector.getInstance(BookDao.class);
		ShelfDao shelfDao = injector.getInstance(ShelfDao.class);
		scanTask.setBookDao(bookDao);
		scanTask.setShelfDao(shelfDao);
		scanTask.execute(rootPath);
	}
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			cancelScan();
		}
	};
	
	public void cancelScan() {
		if (scanTask != null && !scanTask.isCancelled()) {
			scanTask.cancel(true);
		}
		dismiss();
	}
	
	protected Intent createResultIntent() {
		return new Intent(ScanResultPopup.this.context, ScanBookResultActivity.class);
	}

	protected void launchResult(final Context context, final Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * 监听器
	 * 
	 */
	class ScanProgressListener extends TaskCallback2 {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A cancelled task opens nothing. The whole scannedFiles list travels in a HashMap
			// extra keyed "files", stored under "data", with scanType alongside.
			if (!scanTask.isCancelled()) {
				final Intent intent = createResultIntent();
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("data", scannedFiles);
				intent.putExtra("files", map);
				intent.putExtra("scanType", scanType);
				// Opening the result screen is delayed by 500 ms, so the final counts stay visible
				// briefly before the popup is dismissed; a popup closed meanwhile (取消) opens nothing.
				getContentView().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isShowing()) {
							return;
						}
						dismiss();
						// The transition call casts context to Activity, so the popup must be
						// created with an Activity context.
						launchResult(context, intent);
						((Activity) context).overridePendingTransition(
								ResourceUtil.getResourceId(context, "anim", "slide_in_right"), 
								ResourceUtil.getResourceId(context, "anim", "scale_out_left"));
					}
				}, 500);
			}
		}

		@Override
		public void onUpdateProgress(Object obj) {
			super.onUpdateProgress(obj);
			if (obj != null){
				// Each progress object is an ImportFileInfo published by FileScanTask, so both
				// casts hold. Only the first matching type branch counts a file, so each file is
				// counted at most once. Only SCAN_ALL skips directories explicitly; the other
				// branches test names only.
				File file = (File) obj;
				if (scanType == SCAN_ALL) {
					if (file.isFile()) {
						if (BookFileFilter.isPdz(file)) {
							pdzCount ++;
							addScannedFile((ImportFileInfo)file);
						} else if (BookFileFilter.isEpub(file)) {
							epubCount ++;
							addScannedFile((ImportFileInfo)file);
						} else if (BookFileFilter.isPdf(file)) {
							pdfCount ++;
							addScannedFile((ImportFileInfo)file);
						} else if (BookFileFilter.isTxt(file)) {
							txtCount ++;
							addScannedFile((ImportFileInfo)file);
						} else if (BookFileFilter.isPdzx(file)) {
							pdzxCount++;
							addScannedFile((ImportFileInfo)file);
						}
					}
				} else if (scanType == UploadFileInfo.bookType) {
					if (BookFileFilter.isPdzx(file)) {
						pdzxCount++;
						addScannedFile((ImportFileInfo)file);
					} else if (BookFileFilter.isEpub(file)) {
						epubCount ++;
						addScannedFile((ImportFileInfo)file);
					} else if (BookFileFilter.isPdf(file)) {
						pdfCount ++;
						addScannedFile((ImportFileInfo)file);
					} else if (BookFileFilter.isTxt(file)) {
						txtCount ++;
						addScannedFile((ImportFileInfo)file);
					}
				} else if (scanType == UploadFileInfo.audioType) {
					if (Mp3ScanFilter.isMp3(file)) {
						mp3Count ++;
						addScannedFile((ImportFileInfo)file);
					}
				}
				
				scannedCount++;
				refreshCounts(context);
			}
		}
	}
	
	/**
	 * 添加扫描文件到列表中
	 * @param object
	 */
	private void addScannedFile(ImportFileInfo object) {
		
		// Files are grouped by parent directory using a linear search over the existing groups.
		// For example, x.epub and then y.pdf in /sd/a give one /sd/a entry holding both children.
		// A file whose parent has no group yet starts a new one.
		for (ImportFileInfo aFileInfo : scannedFiles) {
			if (aFileInfo.equals(object.getParentFile())) {
				aFileInfo.addChild(object);
				return;
			}
		}
		
		ImportFileInfo parentFileInfo = new ImportFileInfo(object.getParent());
		parentFileInfo.addChild(object);
		scannedFiles.add(parentFileInfo);
	}
}
