package com.elnoren.mobile.note;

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
			return isAudioFile(file);
		}
		return file.isDirectory();
	}

	/**
	 * The endings VoiceFileSelectActivity offers as audio: .mp3, .amr and .aac, lower-cased.
	 */
	public static boolean isAudioFile(File file) {
		String path = file.getAbsolutePath().toLowerCase();
		return path.endsWith(".mp3") || path.endsWith(".amr") || path.endsWith(".aac");
	}
}
