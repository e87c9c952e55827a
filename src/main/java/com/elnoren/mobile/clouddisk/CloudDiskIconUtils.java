package com.elnoren.mobile.clouddisk;

import android.content.ActivityNotFoundException;
import android.content.Context;

import com.android.common.utils.FileUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.gartetor.util.ToastUtils;

import java.io.File;

/**
 * Icons of cloud disk entries by file kind, and opening a local copy of a file (a downloaded
 * cloud file, an e-mail attachment) in an app that can view its type.
 */
public class CloudDiskIconUtils {

	public static int getIconResId(Context context, CloudDiskFile1 file) {
		if (!file.isIsfile()) {
			return R.drawable.ic_folder_private;
		}
		return getIconResId(CloudDiskFileUtils.suffixOf(file));
	}

	/** Icon of a file of the given suffix (lower case, without the dot). */
	static int getIconResId(String suffix) {
		if (CloudDiskFileUtils.IMAGE_SUFFIXES.contains(suffix)) {
			return R.drawable.ic_category_img_un_select;
		}
		if (CloudDiskFileUtils.VIDEO_SUFFIXES.contains(suffix)) {
			return R.drawable.ic_video_file;
		}
		if (CloudDiskFileUtils.AUDIO_SUFFIXES.contains(suffix)) {
			return R.drawable.ic_category_music_un_select;
		}
		if (CloudDiskFileUtils.DOCUMENT_SUFFIXES.contains(suffix)) {
			return R.drawable.ic_category_document_un_select;
		}
		return R.drawable.ic_category_other_un_select;
	}

	/** Opens the file at localPath as a file of type suffix (an extension such as "pdf"). */
	public static void openFile(Context context, String localPath, String suffix) {
		File file = new File(localPath);
		if (!file.exists()) {
			ToastUtils.showText(context, "文件不存在");
			return;
		}
		try {
			FileUtils.openFile(context, suffix, file);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showText(context, "没有可以打开此文件的应用");
		}
	}

	/**
	 * Called by the e-mail screens to preview a local attachment (saved or about to be sent):
	 * the local file is opened as openFile does.
	 */
	public static void uploadLocalFile(Context context, String localPath, String suffix) {
		openFile(context, localPath, suffix);
	}
}
