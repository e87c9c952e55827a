/*
 * Walks a directory tree off the main thread and reports each entry that passes the file filter to
 * a TaskCallback, one ImportFileInfo per progress update. Callers set the filter, comparator,
 * recursion flag, listener and both DAOs before execute(), and pass the root path as the first
 * argument. The DAOs are used only when the filter is a BookFileFilter, to mark files already
 * imported. Listener callbacks run through the task's pre-execute, progress and post-execute
 * hooks, and the post-execute callback is skipped after cancellation.
 */
package com.elnoren.bookshelf.imports;

import com.elnoren.dao.BookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.util.BookFileUtils;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 文件扫描的异步任务
 */
public class FileScanTask extends MyAsyncTask<String, ImportFileInfo, Void> {
	//文件过滤器
	private FileFilter fileFilter;
	//文件排序
	private Comparator<File> comparator;
	//任务监听器
	private TaskCallback listener;
	//是否递归扫描
	private boolean recursive = false;
	private ShelfDao shelfDao;
	private BookDao bookDao;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null){
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		String path = params[0];
		scanDirectory(new File(path));
		return null;
	}
	
	private void scanDirectory(File parent){
		// Only entries the filter accepts are listed, and a null result (an unreadable path or not
		// a directory) ends this branch silently. Cancellation is checked once per entry, so a
		// deep recursion stops at its next entry.
		File[] files = parent.listFiles(fileFilter);
		if (files == null) return;
		if (comparator != null) {
			Arrays.sort(files, 0, files.length, comparator);
		}
		for (File file : files) {
			if (isCancelled()) {
				break;
			} else {
				
				String absolutePath = file.getAbsolutePath();
				//过滤掉缓存目录
				if(isOnlineCachePath(absolutePath) || file.isHidden()){
					continue;
				}
				ImportFileInfo fileInfo = new ImportFileInfo(absolutePath);
				// With recursion on, a directory's contents are reported before the directory
				// itself. With recursion off, only the number of accepted children is recorded.
				if (file.isDirectory()){
					if (recursive) {
						scanDirectory(file);
					} else {
						File[] childFiles = file.listFiles(fileFilter);
						if(childFiles != null){
							fileInfo.setChildCount(childFiles.length);
						}						
					}
				}else {
					if(fileFilter instanceof BookFileFilter && isAlreadyImported(file)){
						fileInfo.setImported(true);
					}
				}
				publishProgress(fileInfo);
			}
		}
	}
	
	/**
	 * 是否已经导入过了
	 * @param file
	 * @return
	 */
	private boolean isAlreadyImported(File file) {
		
		String fileName = file.getName();
		try{
			// A name containing .pdz or .pdzx is taken as a book whose ssid is the text before the
			// last such extension, so 12345.pdzx gives 12345. If the file sits in that ssid's save
			// directory, the shelf is asked. Otherwise, or on a NumberFormatException, the
			// absolute path is looked up in bookDao.
			if(fileName.toLowerCase().lastIndexOf(".pdzx") > -1 
					|| fileName.toLowerCase().lastIndexOf(".pdz") > -1){
				
				String ssid = null;
				if(fileName.toLowerCase().lastIndexOf(".pdzx") > -1){
					ssid = fileName.substring(0, fileName.toLowerCase().lastIndexOf(".pdzx"));
				}else{
					ssid = fileName.substring(0, fileName.toLowerCase().lastIndexOf(".pdz"));
				}
				
				File cache_file_save_path = BookFileUtils.getBookSaveDir(ssid);
				File parent_file = file.getParentFile();//得到父目录文件
				if(parent_file.equals(cache_file_save_path)){
					return shelfDao.isExist(ssid);
				}
			}
		}catch(NumberFormatException e){
			return bookDao.existPath(file.getAbsolutePath());
		}
		return bookDao.existPath(file.getAbsolutePath());
	}

	private boolean isOnlineCachePath(String path){
		return (path.indexOf("ssreader/online_cache") > -1);
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null && !isCancelled())
			listener.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(ImportFileInfo... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length > 0 && listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}

	public FileFilter getFileFilter() {
		return fileFilter;
	}

	public void setFileFilter(FileFilter fileFilter) {
		this.fileFilter = fileFilter;
	}

	public Comparator<File> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<File> comparator) {
		this.comparator = comparator;
	}

	public TaskCallback getListener() {
		return listener;
	}

	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public void setShelfDao(ShelfDao shelfDao) {
		this.shelfDao = shelfDao;
	}

	public void setBookDao(BookDao bookDao) {
		this.bookDao = bookDao;
	}

	

}
