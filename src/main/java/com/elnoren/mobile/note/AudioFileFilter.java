package com.elnoren.mobile.note;

import com.elnoren.mobile.note.ui.VoiceFileSelectActivity;

import java.io.File;
import java.io.FileFilter;

/**
 * 音频文件过滤器，排除大文件，保留文件夹
 */
public class AudioFileFilter implements FileFilter {

	/**
	 * Same limit as MediaFileFilter: files must be strictly smaller than 50 MiB.
	 */
	private long maxFileSize = 50 * 1024 * 1024;

	@Override
	public boolean accept(File file) {
		// Directories are accepted so that the recursive scan descends into them.
		if (file.isFile() && file.length() < maxFileSize) {
			return VoiceFileSelectActivity.isAudioFile(file);
		}
		return file.isDirectory();
	}
}
