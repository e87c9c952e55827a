/*
 * Opens downloaded VIP topic courses from local storage in a web viewer, unzipping the downloaded
 * archive first when no extracted folder exists. openDownloadedTask is the entry point: a finished
 * task whose folder exists goes straight to openCourse, and one with only a zip goes through
 * unzipCourse. The unzip callback moves one image file and then calls openCourse, while a failed
 * unzip shows a dialog whose OK button reruns unzipCourse. Before opening, openCourse checks for
 * index.html under storagePath/subscript/<id>; when it is absent, openCourse deletes that folder
 * and the temp zip instead of opening. All callers share the single instance returned by
 * getInstance.
 */
package com.elnoren.mobile.downloadcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.util.FileHelper;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.ZhuantiTurnPageExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.AppConstants;
import com.gartetor.util.ToastUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 离线资源缓存到本地后的打开资源管理器。
 * <p>
 * 解压后的目录位于{@linkplain AppConstants#storagePath}/subscript/[id]文件夹内（自动加上末尾的"/"）。
 * 相对路径下首页文件名固定为"index.html"。
 * <p>
 * 压缩包下载相对路径(默认)为{@linkplain DownloadPaths#zipDir}。
 * <p>
 * 解压路径(默认)为{@linkplain DownloadPaths#unzipDir}/[id]文件夹内（自动加上末尾的"/"）。
 * 
 * @see DownloadPaths
 */
public class OfflineCourseOpener {
	
	/** 课程地址前缀 */
	private static final String COURSE_URL_PREFIX = "http://zhuanti.example/mobile/mooc/tocourse/";
	/**
	 * Created eagerly when the class loads; the class has no instance fields, so one shared
	 * instance is enough.
	 */
	private static OfflineCourseOpener INSTANCE = new OfflineCourseOpener();

	/** 私有化构造方法 */
	private OfflineCourseOpener() {

	}

	/**
	 * 返回 {@code OfflineCourseOpener} 实例
	 * 
	 * @return {@link OfflineCourseOpener#INSTANCE}
	 */
	public static OfflineCourseOpener getInstance() {
		return INSTANCE;
	}

	/**
	 * 离线打开
	 * 
	 * @param activity
	 * @param task
	 */
	public void openCourse(Activity activity, DownloadTask task) {
		// A request code of -1 makes startActivityForResult deliver no result back to the calling
		// activity.
		openCourse(activity, task, -1);
	}

	/**
	 * 打开{@code VIP 专题 （离线）}
	 * 
	 * @param activity
	 *            执行上下文对象
	 * @param task
	 *            下载任务
	 * @param requestCode
	 *            请求值
	 */
	public void openCourse(Activity activity, DownloadTask task, int requestCode) {
		if (task == null)
			return;
		// MooC离线文件缺失
		if (handleMissingLocalFiles(task.getId(), activity)) {
			return;
		}
		String localUrl = "file://" + AppConstants.storagePath + File.separator + "subscript" + File.separator +
				task.getId() + File.separator + "index.html";
		WebViewerParams params = new WebViewerParams();
		params.setTitle(task.getTitle());
		params.setUrl(localUrl);
		params.setUseClientTool(1);
		params.setIsOffline(1);
		// The online course address for the same id is passed to the viewer alongside the local
		// page.
		params.setExtraUrl(COURSE_URL_PREFIX + task.getId());
		Intent intent = new Intent(activity, WebAppViewerActivity.class);
		intent.putExtra("webViewerParams", params);
		intent.putExtra("isLocal", true);
		// VIP离线模式下禁止翻页
		ZhuantiTurnPageExecutor.turnPageEnabled = false;
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 处理课程对应的离线文件缺失情况，缺失时删除解压目录和压缩包。
	 *
	 * @return 是否文件缺失
	 */
	private boolean handleMissingLocalFiles(String taskId, Activity activity) {
		// Only index.html decides completeness: a folder that holds other files but no index page
		// counts as missing and is deleted together with subscript/temp/<id>.zip.
		String indexPath = AppConstants.storagePath + File.separator + "subscript" + File.separator +
				taskId + File.separator + "index.html";
		String localPath = AppConstants.storagePath + File.separator + "subscript" + File.separator +
				taskId;
		String zipPath = AppConstants.storagePath + File.separator + "subscript" + File.separator
				+ "temp" + File.separator + taskId + ".zip";

		if (!new File(indexPath).exists()) {
			ToastUtils.show(activity, activity.getString(R.string.downloadres_localfilenotexists));
			File localFile = new File(localPath);
			File zipFile = new File(zipPath);
			if (localFile.exists()) {
				FileHelper.delete(localFile);
			}
			if (zipFile.exists()) {
				FileHelper.delete(zipFile);
			}

			// True is returned even when neither path existed, so the caller only sees the toast
			// and never opens the viewer.
			return true;
		}
		return false;
	}

	/**
	 * vip 专题-打开已下载的课程，未解压则直接解压。
	 * 
	 * @param activity
	 * @param task
	 * @param downloadManager
	 */
	public void openDownloadedTask(Activity activity, DownloadTask task,
			DownloadManager downloadManager) {
		if (task == null) {
			return;
		}
		// 若压缩包已经下载，则打开
		if (task.getDownloadState() == DownloadState.FINISHED) {
			// unzipDir and zipDir are used as prefixes with no separator added, so they must end
			// with one; the folder is named by task id, the zip by the task's file name.
			File localFile = new File(DownloadPaths.unzipDir + task.getId());
			File zipFile = new File(DownloadPaths.zipDir + task.getFileName());
			if (localFile.exists()) {
				openCourse(activity, task);
			} else if (zipFile.exists()) {
				// 压缩包存在则解压
				unzipCourse(task, activity);
			} else {
				ToastUtils.show(activity, activity.getString(R.string.downloadres_chapterDownload_localnofile));
				// With neither folder nor zip on disk, the task is removed from the download
				// manager.
				downloadManager.removeTask(task);
			}
		} else {
			// Any state other than FINISHED only shows the still-downloading message.
			ToastUtils.show(activity, activity.getString(R.string.downloadres_chapterDownload_isdownload));
		}
	}

	/**
	 * vip 离线专题解压
	 * 
	 * @param task
	 */
	private void unzipCourse(final DownloadTask task, final Activity activity) {
		if (task == null) {
			return;
		}
		ZipUtils zu = new ZipUtils();
		// 只要找到本地压缩文件，就根据ID解压到解压目录
		final CustomerDialog dialog = new CustomerDialog(activity);
		// The archive looked for here is <filePath>/<id>.zip.
		String zipFile = task.getFilePath() + File.separator + task.getId() + ".zip";
		dialog.setTitle("提示");
		dialog.setMessage("专题包正在解压，请耐心等待");
		// The dialog cannot be cancelled, so it stays up until onFinish or onError dismisses it.
		dialog.setCancelable(false);
		com.elnoren.mobile.util.ZipUtils.ZipCallback zcb = new com.elnoren.mobile.util.ZipUtils.ZipCallback() {

			@Override
			public void onStart() {
				dialog.show();
			}

			@Override
			public void onFinish(File[] outFiles) {
				// The image is moved before the viewer opens, so the page finds it under images/;
				// the dialog closes only after openCourse has started the activity.
				copyImages(task.getId());
				openCourse(activity, task);
				dialog.dismiss();
			}

			@Override
			public void onError() {
				showUnzipFailedDialog(task, activity);
				dialog.dismiss();
			}

			// Progress is ignored; the dialog keeps its fixed message.
			@Override
			public void onProgress(int progress) {
			}
		};
		zu.setCallback(zcb);
		File chaoxingfile = new File(zipFile);
		// If the archive is missing, no callback fires, so no dialog, error or viewer appears.
		if (chaoxingfile.exists()) {
			zu.unzipAsync(chaoxingfile, DownloadPaths.unzipDir, "q1w2e3r4", true);
		}
	}

	/**
	 * 展示解压不成功对话框
	 * 
	 * @param task
	 * @param activity
	 */
	private void showUnzipFailedDialog(final DownloadTask task, final Activity activity) {
		CustomerDialog alertDialog = new CustomerDialog(activity);
		alertDialog.setMessage("专题解压失败，请重新点击进行解压！");
		alertDialog
				.setOkButton(activity.getString(R.string.comment_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK runs the whole unzip again with a new progress dialog; cancel
								// only closes this dialog.
								unzipCourse(task, activity);
							}

						}).setCancelButton(activity.getString(R.string.comment_cancle), null)
				.show();
	}

	/**
	 * 拷贝图片
	 * 
	 * @param id
	 */
	private void copyImages(String id) {
		// Archive entries can come out as flat files whose names contain a backslash, such as
		// images\cxwcb.png; substring(7) strips the seven characters of images\ to give cxwcb.png,
		// which copyImage moves into a real images/ folder.
		File localImgDir = new File(DownloadPaths.unzipDir + id);
		if (localImgDir.exists()) {
			String imageImgPath = null;
			File[] imageImgs = localImgDir.listFiles();
			// listFiles returns null when the path is not a directory or cannot be read.
			if (imageImgs != null)
				for (File imageImg : imageImgs) {
					String fileName = imageImg.getName();
					if (fileName.contains("images\\")) {
						imageImgPath = fileName.substring(7);
					} else {
						continue;
					}
					copyImage(imageImgPath, fileName, id);
					// Only the first matching entry is handled; the loop stops after one copy.
					break;
				}
		}

	}

	/**
	 * 拷贝图片
	 * 
	 * @param imageImgPath
	 *            images目录下的目标文件名
	 * @param datapath
	 *            文件的路径images\\cxwcb.png
	 */
	private void copyImage(String imageImgPath, String datapath, String id) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			int byteread = 0;
			// The source is <unzipDir>/<id>/<datapath>; after the copy it is deleted, so the net
			// effect is a move.
			File oldfile = new File(DownloadPaths.unzipDir + File.separator + id,
					datapath);
			if (oldfile.exists()) {
				bis = new BufferedInputStream(new FileInputStream(oldfile));
				File newFile = new File(DownloadPaths.unzipDir + File.separator
						+ id + File.separator + "images", imageImgPath);
				// mkdirs creates the images folder on first use; an existing folder is fine, so
				// its result is not checked.
				newFile.getParentFile().mkdirs();
				bos = new BufferedOutputStream(new FileOutputStream(newFile));
				byte[] buffer = new byte[1024];
				while ((byteread = bis.read(buffer)) != -1) {
					bos.write(buffer, 0, byteread);
					bos.flush();
				}
				oldfile.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * vip 压缩包是否已下载。
	 * 
	 * @param task
	 * @return
	 */
	public boolean isZipDownloaded(DownloadTask task) {
		// Uses zipDir plus the task's file name, the same test that openDownloadedTask applies.
		File zipFile = new File(DownloadPaths.zipDir + task.getFileName());
		return zipFile.exists();
	}

	/**
	 * vip 是否已解压。
	 * 
	 * @param task
	 * @return
	 */
	public boolean isUnzipped(DownloadTask task) {
		// True for any existing path named by the id, whether or not index.html is inside it.
		File localFile = new File(DownloadPaths.unzipDir + task.getId());
		return localFile.exists();
	}

	/**
	 * 下载管理器中是否没有该任务。
	 * 
	 * @param task
	 * @return
	 */
	public boolean isNotDownloading(DownloadTask task, DownloadManager downloadManager) {
		// True when the manager has no task with this id; task must not be null.
		return downloadManager.getTaskById(task.getId()) == null;
	}
}
