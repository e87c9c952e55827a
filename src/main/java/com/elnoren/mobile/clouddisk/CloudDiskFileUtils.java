package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Kinds of cloud disk files, told by their suffix (the extension without the dot, any case).
 */
public class CloudDiskFileUtils {

	static final List<String> IMAGE_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	static final List<String> VIDEO_SUFFIXES = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv",
			"flv", "rmvb", "rm", "mpg", "mpeg", "m4v");
	static final List<String> AUDIO_SUFFIXES = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "wma");
	static final List<String> DOCUMENT_SUFFIXES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx",
			"pdf", "txt", "wps", "epub", "pdz", "pdg");

	public static boolean isImage(CloudDiskFile1 file) {
		return IMAGE_SUFFIXES.contains(suffixOf(file));
	}

	public static boolean isVideo(CloudDiskFile1 file) {
		return VIDEO_SUFFIXES.contains(suffixOf(file));
	}

	/** The file's suffix in lower case; a missing suffix is taken from the name. */
	static String suffixOf(CloudDiskFile1 file) {
		String suffix = file.getSuffix();
		if (suffix == null || suffix.length() == 0) {
			String name = file.getName();
			int dot = name == null ? -1 : name.lastIndexOf('.');
			suffix = dot < 0 ? "" : name.substring(dot + 1);
		}
		if (suffix.startsWith(".")) {
			suffix = suffix.substring(1);
		}
		return suffix.toLowerCase(Locale.US);
	}
}
