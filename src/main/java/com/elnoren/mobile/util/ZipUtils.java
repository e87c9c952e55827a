/*
 * Zips files or folders and unzips archives with zip4j, reading entry names as GBK. The static
 * unzip overloads extract on the caller's thread and return the extracted regular files.
 * unzipAsync runs the same steps on a worker thread, polls progress from a second thread and posts
 * progress, finish and error events through a per-instance Handler to the ZipCallback set with
 * setCallback. Both unzip paths call checkEntryPaths before extracting. Every zip overload reaches
 * the four-argument zip, which returns the path chosen by resolveZipPath, or null on failure.
 */
package com.elnoren.mobile.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.android.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * 提供对zip文件的压缩以及解压支持
 * 
 */
public class ZipUtils {
	/**
	 * Per instance, so each ZipUtils delivers events to the callback set on it.
	 */
	private ZipCallback callback;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * ZipUtils, so callbacks run there, and creating one on a thread without a Looper throws.
	 */
	ZipHandler handler = new ZipHandler();
	public class ZipHandler extends Handler {
		public static final int MSG_START = 0;
		public static final int MSG_FINISH = 1;
		public static final int MSG_PROGRESS = 2;
		public static final int MSG_ERROR = 3;

		@Override
		public void handleMessage(Message msg) {
			// Each case checks callback again, so calling setCallback(null) during extraction
			// drops the events that remain.
			switch (msg.what) {
			case MSG_START:
				if (callback != null)
					callback.onStart();
				break;
			case MSG_FINISH:
				if (callback != null) {
					File[] files = (File[]) msg.obj;
					callback.onFinish(files);
				}
				break;
			case MSG_PROGRESS:
				if (callback != null) {
					int progress = (Integer) msg.obj;
					callback.onProgress(progress);
				}
				break;
			case MSG_ERROR:
				if (callback != null)
					callback.onError();
				break;
			}
		}
	}

	/**
	 * Replaces the instance's callback; events already queued go to whichever callback is set when
	 * they are handled.
	 */
	public void setCallback(ZipCallback zipCallback) {
		callback = zipCallback;
	}

	public interface ZipCallback {
		public void onStart();

		public void onProgress(int progress);

		public void onFinish(File[] files);

		public void onError();
	}

	/**
	 * 将压缩文件内容解压到指定目录
	 * 
	 * @param zipFile
	 *            要解压的文件路径
	 * @param targetPath
	 *            指定的目录
	 * @throws ZipException
	 */
	public static File[] unzip(String zipFile, String targetPath, String password)
			throws ZipException {
		return unzip(new File(zipFile), targetPath, password);
	}

	/**
	 * 将压缩文件内容解压到压缩包所在的目录
	 * 
	 * @param zipFile
	 *            要解压的文件路径
	 * @throws ZipException
	 */
	public static File[] unzip(String zipFile, String password)
			throws ZipException {
		File file = new File(zipFile);
		File parentFile = file.getAbsoluteFile().getParentFile();
		// The absolute form gives a bare file name its working directory as parent.
		return unzip(file, parentFile.getAbsolutePath(), password);
	}

	// 异步解压，通过回调通知进度和结果
	public void unzipAsync(final File archive, final String targetPath,
			final String password, final boolean isDelAfterUnzip) {
		// onStart is called directly on the calling thread, before the worker starts.
		if (callback != null)
			callback.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Shared with the polling thread and set in finally, so the poller stops after its
				// next tick whether extraction succeeded or threw.
				final AtomicBoolean finished = new AtomicBoolean(false);
				try {
					ZipFile zipFile = new ZipFile(archive);
					zipFile.setFileNameCharset("GBK");
					// 检测是否是有效的zip文件
					boolean isValid = zipFile.isValidZipFile();
					if (!isValid) {
						throw new ZipException("压缩文件不合法,可能被损坏.");
					}
					// 实现对输出目录的检测并创建它
					File target = new File(targetPath);
					if (target.isDirectory() && !target.exists())
						target.mkdir();
					if (zipFile.isEncrypted()) {
						// An encrypted archive needs a password; a missing one is reported as an error.
						if (password == null) {
							throw new ZipException("压缩文件已加密,缺少密码.");
						}
						zipFile.setPassword(password.toCharArray());
					}
					// Runs after the password is set and before extractAll, so a rejected archive
					// writes nothing to disk.
					checkEntryPaths(zipFile, target);
					final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
					// The poller starts only after validation and the path check pass, so an early
					// failure sends MSG_ERROR without any progress messages.
					new Thread(new Runnable() {				
						@Override
						public void run() {
							// Polls every 100 ms and stops at 100 percent or once the
							// extraction has ended.
							while (true) {
								SystemClock.sleep(100);
								int percent = progressMonitor.getPercentDone();
								Message msg = Message.obtain();
								msg.what = ZipHandler.MSG_PROGRESS;
								msg.obj = percent;
								handler.sendMessage(msg);
								// Each percent is sent before the exit test, so the last reading
								// reaches the callback too.
								if (percent >= 100 || finished.get()) {
									break;
								}
							}
						}
					}).start();
					zipFile.extractAll(targetPath);
					List<FileHeader> fileHeaders = zipFile.getFileHeaders();
					List<File> unzipFiles = new ArrayList<File>();
					for (FileHeader fileHeader : fileHeaders) {
						if (!fileHeader.isDirectory()) {
							unzipFiles.add(new File(target, fileHeader.getFileName()));
						}
					}
					// 将解压的内容存放到files中
					File[] files = new File[unzipFiles.size()];
					unzipFiles.toArray(files);
					// 如果需要，删除原来的压缩包
					if (isDelAfterUnzip) {
						// The archive is deleted only after a successful extraction; after a
						// ZipException it stays.
						archive.delete();
					}
					Message msg = Message.obtain();
					msg.what = ZipHandler.MSG_FINISH;
					msg.obj = files;
					handler.sendMessage(msg);
				} catch (ZipException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ZipHandler.MSG_ERROR);
				} finally {
					finished.set(true);
				}
			}
		}).start();
	}

	/**
	 * 将压缩文件内容解压到指定目录
	 * 
	 * @param archive
	 *            要解压的文件
	 * @param targetPath
	 *            指定的目录
	 * @throws ZipException
	 */
	public static File[] unzip(File archive, String targetPath, String password)
			throws ZipException {
		ZipFile zipFile = new ZipFile(archive);
		zipFile.setFileNameCharset("GBK");
		// 检测是否是有效的zip文件
		boolean isValid = zipFile.isValidZipFile();
		if (!isValid) {
			throw new ZipException("压缩文件不合法,可能被损坏.");
		}
		// 实现对输出目录的检测并创建它
		File target = new File(targetPath);
		if (target.isDirectory() && !target.exists())
			target.mkdir();
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(password.toCharArray());
		}
		checkEntryPaths(zipFile, target);
		zipFile.extractAll(targetPath);
		List<FileHeader> fileHeaders = zipFile.getFileHeaders();
		List<File> unzipFiles = new ArrayList<File>();
		// Directory entries are left out; each regular entry maps to the target folder plus its
		// stored name, in header order.
		for (FileHeader fileHeader : fileHeaders) {
			if (!fileHeader.isDirectory()) {
				unzipFiles.add(new File(target, fileHeader.getFileName()));
			}
		}
		// 将解压的内容存放到files中
		File[] files = new File[unzipFiles.size()];
		unzipFiles.toArray(files);
		return files;
	}

	// 检查压缩包内每个条目解压后的位置都在目标目录之内
	private static void checkEntryPaths(ZipFile zipFile, File target)
			throws ZipException {
		boolean inside = true;
		try {
			// Both the base and each entry are canonicalized, so ".." segments are resolved before
			// the comparison.
			String base = target.getCanonicalPath();
			// The trailing separator stops a sibling with a longer name from passing: with base
			// /data/out, the path /data/out2/a does not start with /data/out/ and is rejected.
			String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
			List<FileHeader> headers = zipFile.getFileHeaders();
			for (FileHeader header : headers) {
				String path = new File(target, header.getFileName()).getCanonicalPath();
				// An entry that resolves to the base itself, such as "./", is allowed, and the
				// first entry found outside stops the scan.
				if (!path.equals(base) && !path.startsWith(basePrefix)) {
					inside = false;
					break;
				}
			}
		} catch (IOException e) {
			throw new ZipException(e.getMessage());
		}
		if (!inside) {
			throw new ZipException("压缩文件条目路径不合法.");
		}
	}

	/**
	 * 给一个文件或文件夹进行压缩(包含root文件夹)，不设密码
	 * 
	 * @param file
	 *            文件或文件夹路径
	 * @return 压缩文件路径 压缩失败时返回null
	 */
	public static String zip(String file) {
		return zip(file, null);
	}

	/**
	 * 给一个文件或文件夹进行压缩(包含root文件夹)
	 * 
	 * @param file
	 *            文件或文件夹路径
	 * @return 压缩文件路径 压缩失败时返回null
	 */
	public static String zip(String file, String password) {
		return zip(file, null, password);
	}

	/**
	 * 给一个文件夹或文件进行压缩(包含root文件夹)
	 * 
	 * @param file
	 *            文件或文件夹路径
	 * @param outputPath
	 *            把压缩文件输出到指定的文件夹路径
	 * @return 压缩文件路径 压缩失败时返回null
	 */
	public static String zip(String file, String outputPath, String password) {
		return zip(file, outputPath, true, password);
	}

	/**
	 * 给一个文件夹或文件进行压缩(比如/externalsd/img需要压缩时，如果不需要包含img文件夹本身，只需要压缩它的内容：
	 * /externalsd/img/*.jpg,此时将isSubDir设为false即可)
	 * 
	 * @param file
	 *            文件或文件夹路径
	 * @param outputFile
	 *            把压缩文件输出到指定的文件夹路径
	 * @param isSubDir
	 *            是否包含当前文件夹(如果false表示压缩文件夹下的文件，否则把当前文件夹也压缩进包含)
	 * @return 压缩文件路径 压缩失败时返回null
	 */
	public static String zip(String file, String outputFile, boolean isSubDir,
			String password) {
		File fOriginal = new File(file);
		String outputZipFile = null;
		// Resolved before any zip work, so an output folder is created even if adding files fails
		// later.
		outputZipFile = resolveZipPath(fOriginal, outputFile);
		ZipParameters param = new ZipParameters();
		// deflate压缩，普通压缩级别
		param.setCompressionMethod(8);
		param.setCompressionLevel(5);
		// Encryption is turned on only for a non-empty password; null or empty gives a plain
		// archive.
		if (!StringUtils.isEmpty(password)) {
			param.setEncryptFiles(true);
			// 标准zip加密
			param.setEncryptionMethod(0);
			param.setPassword(password.toCharArray());
		}
		try {
			ZipFile fZip = new ZipFile(outputZipFile);
			if (fOriginal.isDirectory()) {
				if (isSubDir) {
					fZip.addFolder(fOriginal, param);
				} else {
					File[] subFiles = fOriginal.listFiles();
					ArrayList<File> temp = new ArrayList<File>();
					Collections.addAll(temp, subFiles);
					fZip.addFiles(temp, param);
				}
			} else {
				fZip.addFile(fOriginal, param);
			}
			// On success the resolved path is returned; a ZipException is printed and gives null.
			return outputZipFile;
		} catch (ZipException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Picks the archive path. With no output path the zip sits beside the source, so /sd/img
	 * becomes /sd/img.zip. An output ending in the separator gets the source's base name plus .zip
	 * inside it, so /out/ gives /out/img.zip. Any other output is used as the archive file
	 * unchanged.
	 */
	private static String resolveZipPath(File fOriginal, String outputFile) {
		String outputZipFile;
		if (StringUtils.isEmpty(outputFile)) {// 如果未指定输出路径，则默认
			if (fOriginal.isDirectory()) {
				outputZipFile = fOriginal.getParent() + File.separator
						+ fOriginal.getName() + ".zip";
			} else {
				String name = fOriginal.getName();
				// Only the last dot is stripped, so a.b.jpg becomes a.b.zip, and a name without a
				// dot keeps its full name.
				int dot = name.lastIndexOf(".");
				String fileFullName = dot < 0 ? name : name.substring(0, dot);
				outputZipFile = fOriginal.getParent() + File.separator
						+ fileFullName + ".zip";
			}
		} else {
			ensureDirectory(outputFile);
			String newDirPath = outputFile;
			// 如果以"/"结尾,则视为一个目录，在它下面生成重名的zip文件
			if (newDirPath.endsWith(File.separator)) {
				String fileFullName;
				if (fOriginal.isDirectory()) {
					fileFullName = fOriginal.getName();
				} else {
					String name = fOriginal.getName();
					int dot = name.lastIndexOf(".");
					fileFullName = dot < 0 ? name : name
							.substring(0, dot);
				}
				outputZipFile = newDirPath + fileFullName + ".zip";
			} else {
				outputZipFile = outputFile;
			}
		}
		return outputZipFile;
	}

	/**
	 * Creates the folder that an output path points into: the path itself when it ends with the
	 * separator, otherwise everything before the last separator, so /out/x.zip gives /out.
	 */
	private static void ensureDirectory(String outputFile) {
		String newDirPath;
		if (outputFile.endsWith(File.separator)) {
			newDirPath = outputFile;
		} else {
			// A path with no separator lies in the current directory.
			int sep = outputFile.lastIndexOf(File.separator);
			newDirPath = sep < 0 ? "." : outputFile.substring(0, sep);
		}
		// 保证目录存在
		File dir = new File(newDirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Sums the uncompressed sizes stored in the entry headers without extracting anything; the
	 * long total is widened to double, and an archive with no entries gives 0.
	 */
	public static double getUncompressedSize(String zipFile)
			throws ZipException {
		ZipFile fileObj = new ZipFile(zipFile);
		fileObj.setFileNameCharset("GBK");
		List<FileHeader> fileHeaders = fileObj.getFileHeaders();
		long size = 0L;
		for (FileHeader header : fileHeaders) {
			long curSize = header.getUncompressedSize();
			size += curSize;
		}
		return size;
	}
	
	
}
