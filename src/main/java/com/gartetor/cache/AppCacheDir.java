/*
 * Lays out the app's cache folders under one root and registers each under a key constant below,
 * so getFile, used by CachePaths, maps a key to its folder. One shared instance comes from
 * getInstance, and init must run before any lookup returns a folder.
 */
package com.gartetor.cache;

import java.io.File;
import java.util.List;

public class AppCacheDir extends CacheDir {

	public static final String IMAGES = "images";
	public static final String VOICE = "voice";
	public static final String WEB_CACHE = "web_cache";
	public static final String VIDEO_CACHE = "video_cache";
	public static final String MAIL_FILE = "mail_file";
	public static final String MOBILE_IMAGES = "chaoxingmobile_images";
	public static final String OPDS_COVER = "opds_cover";
	public static final String RESOURCE_COVER = "resource_cover";
	public static final String SITE_COVER = "site_cover";
	public static final String ICON = "icon";
	public static final String BEAUTIFUL_LIBRARY_PHOTO = "beautiful_library_photo";

	private static AppCacheDir instance;

	private File rootDir;

	private AppCacheDir() {
	}

	public static synchronized AppCacheDir getInstance() {
		if (instance == null) {
			instance = new AppCacheDir();
		}
		return instance;
	}

	@Override
	public void init(File rootDir) {
		if (rootDir == null) {
			return;
		}
		if (!rootDir.isDirectory()) {
			rootDir.mkdirs();
		}
		this.rootDir = rootDir;

		// IMAGES goes in before BEAUTIFUL_LIBRARY_PHOTO, whose folder is built from
		// getFile(IMAGES); in the other order that lookup gives null and the photo folder becomes
		// a bare relative "pho".
		putFile(AppCacheDir.IMAGES, new File(this.rootDir, AppCacheDir.IMAGES));
		// Both cover keys point at the images folder, so those covers share it with images and
		// differ only by file-name prefix.
		putFile(AppCacheDir.OPDS_COVER, new File(this.rootDir, AppCacheDir.IMAGES));
		putFile(AppCacheDir.RESOURCE_COVER, new File(this.rootDir, AppCacheDir.IMAGES));
		putFile(AppCacheDir.SITE_COVER, new File(this.rootDir, "covers"));
		putFile(AppCacheDir.ICON, new File(this.rootDir, "icons"));
		putFile(AppCacheDir.BEAUTIFUL_LIBRARY_PHOTO,
				new File(getFile(AppCacheDir.IMAGES), "pho"));
		putFile(AppCacheDir.MOBILE_IMAGES, new File(
				this.rootDir.getParentFile(), AppCacheDir.MOBILE_IMAGES));
		putFile(AppCacheDir.MAIL_FILE, new File(this.rootDir, AppCacheDir.MAIL_FILE));
		putFile(AppCacheDir.VOICE, new File(this.rootDir, AppCacheDir.VOICE));
		putFile(AppCacheDir.WEB_CACHE, new File(this.rootDir, AppCacheDir.WEB_CACHE));
		putFile(AppCacheDir.VIDEO_CACHE, new File(this.rootDir, AppCacheDir.VIDEO_CACHE));
	}

	@Override
	public void clear() {
	}

	@Override
	public List<File> listFiles() {
		return null;
	}

	@Override
	public void release() {

	}
}
