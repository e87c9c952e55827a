/*
 * A FileFilter for browsing video. It accepts directories so a caller can keep descending, and
 * accepts regular files only when they are under the size cap and their path ends in .mp4 or .3gp,
 * in any case. A separate static helper looks up one audio file in the external MediaStore by its
 * file path and copies that row's columns into an AudioItem.
 */
package com.elnoren.mobile.note;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnoren.bookshelf.imports.AudioItem;

import java.io.File;
import java.io.FileFilter;

/**
 * 视频文件过滤器，排除大文件，保留文件夹
 */
public class MediaFileFilter implements FileFilter{
	
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes. The check below is strict, so a file of exactly that
	 * size is rejected.
	 */
	private long maxFileSize = 50 * 1024 * 1024;
	
	@Override
	public boolean accept(File file) {
		// A video at or over the cap fails here and is not a directory either, so it falls through
		// to false.
		if(file.isFile() && file.length() < maxFileSize){
			if(isVideoFile(file))
				return true;
		}else if(file.isDirectory())
			return true;
		return false;
	}

	@SuppressLint("DefaultLocale")
	public static boolean isVideoFile(File file){
		return file.getAbsolutePath().toLowerCase().endsWith(".mp4")
				|| file.getAbsolutePath().toLowerCase().endsWith(".3gp")
				|| file.getAbsolutePath().toLowerCase().endsWith(".MP4");
	}

	/**
	 * Matches the DATA column against the given path. Returns null when the query gives no cursor
	 * or no matching row, and reads only the first matching row.
	 */
	public static AudioItem findAudioItem(Context context, String uri) {
		ContentResolver cr = context.getContentResolver();
		String selection = MediaStore.Audio.Media.DATA + "=?";
		String[] arg = new String[]{
				uri
		};
		Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, arg, null);
		if (cursor == null) {
			return null;
		}
		AudioItem audioItem = null;
		if(cursor != null && cursor.moveToFirst()){
			audioItem = new AudioItem();
			long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
			String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			String arrist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			// MediaStore reports a missing artist as "<unknown>", which is swapped for a readable
			// label.
			if("<unknown>".equals(arrist)){
				arrist = "未知艺术家";
			}
			String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			String url = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
			audioItem.setTitle(title);
			audioItem.setArrtist(arrist);
			audioItem.setAlbum(album);
			audioItem.setSize(size);
			audioItem.setUrl(url);
			audioItem.setName(name);
			audioItem.setId(id);
		}
		cursor.close();
		return audioItem;
	}
}
