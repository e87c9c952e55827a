/*
 * Accepts directories, so a scan can descend into them, and regular files under 50 MB that are
 * EPUB, PDZX, PDF or TXT. A TXT must also exceed 50 KB, so a 40 KB text file is rejected.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

/**
 * 书架的扫描文件过滤器
 * 
 *
 */
public class BookScanFilter implements FileFilter{

	private long maxFileSize = 50 * 1024 * 1024;     //50M
	
	@Override
	public boolean accept(File file) {
		if(file.isFile() && file.length() < maxFileSize){
			if(BookFileFilter.isEpub(file)){
				return true;
			}else if(BookFileFilter.isPdzx(file)){
				return true;
			}else if(BookFileFilter.isPdf(file)){
				return true;
			}else if(BookFileFilter.isTxt(file)){
				if (file.length() > 50 * 1024) {
					return true;
				} else {
					return false;//如果txt文件小于50K，过滤
				}
			}
		}else if(file.isDirectory()){
			return true;
		}
		return false;
	}
}
