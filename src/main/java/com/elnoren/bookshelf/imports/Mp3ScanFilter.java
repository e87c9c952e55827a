/*
 * Picks MP3 files out of a scan and looks up their details in the system media store. accept keeps
 * directories, so a recursive scan can enter them, and keeps files under 50 MB whose path ends in
 * .mp3 in any letter case. queryAudioItem turns a stored path into an AudioItem.
 */
package com.elnoren.bookshelf.imports;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;

public class Mp3ScanFilter implements FileFilter{

	private long maxFileSize = 50 * 1024 * 1024;     //50M
	
	@Override
	public boolean accept(File file) {
		if(file.isFile() && file.length() < maxFileSize){
			if (isMp3(file)) {
				return true;
			}
		}else if(file.isDirectory()){
			return true;
		}
		return false;
	}
	
	@SuppressLint("DefaultLocale")
	public static boolean isMp3(File file){
		String filePath = file.getAbsolutePath().toLowerCase();
		return filePath.endsWith(".mp3");
	}
	
	/***
	 * 根据路径获取MP3数据
	 * 
	 * @param context 上下文
	 * @param path MP3文件路径
	 * @return 如果有查询到,则返回AudioItem. 否则,返回null
	 */
	public static AudioItem queryAudioItem(Context context, String path){
		ContentResolver resolver = context.getContentResolver();
		String selectionArgs[] = new String[1];
		selectionArgs[0] = path;
		// The path is bound as a selection argument and compared with the DATA column, so only an
		// exact stored path matches. A null cursor means the query could not run, and the method
		// returns null.
		Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.DATA + "=?", selectionArgs, null);
		if(cursor == null){
			return null;
		}
		// The cursor is closed whether or not a row is found.
		if(cursor != null && cursor.moveToFirst()){
			AudioItem item = new AudioItem();
			long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
			String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			// The media store's "<unknown>" artist placeholder is replaced with a readable Chinese
			// label before the first row's fields are copied into the item.
			if("<unknown>".equals(artist)){
				artist = "未知艺术家";
			}
			String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			item.setTitle(title);
			item.setArrtist(artist);
			item.setAlbum(album);
			item.setSize(size);
			item.setUrl(url);
			item.setName(name);
			item.setId(id);
			cursor.close();
			return item;
		}
		cursor.close();
		return null;
	}
}
