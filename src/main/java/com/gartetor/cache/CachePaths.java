/*
 * Turns an id, url or name into the path string of a file inside one of AppCacheDir's folders,
 * prefixing the name by purpose and usually passing the input through HashUtils.hash. No file is
 * created or read; only the path is built. Folders come from the shared AppCacheDir, so
 * AppCacheDir.init must run first: before it, getFile yields null and File(null, name) leaves just
 * the bare relative name.
 */
package com.gartetor.cache;

import com.gartetor.util.HashUtils;
import com.gartetor.util.StringUtils3;

import java.io.File;

public class CachePaths {
	
	/**
	 * Holds the singleton itself, so a later init call is still seen here.
	 */
	private static AppCacheDir appCache = AppCacheDir.getInstance();

	private CachePaths() {
	}

	public static String getOpdsCoverPath(String id) {
		if (StringUtils3.isBlank(id)) {
			return null;
		}
		File opdsCoverPath = appCache.getFile(AppCacheDir.OPDS_COVER);
		// The id goes into the name unhashed, so for id "42" the file is <images folder>/cover_42.
		return new File(opdsCoverPath, ("cover_" + id)).toString();
	}

	public static String getResourceCoverPath(String url) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		File imagePath = appCache.getFile(AppCacheDir.RESOURCE_COVER);
		// The url is hashed, like getImagePath, so slashes in it do not become path
		// segments.
		return new File(imagePath, ("resource_" + HashUtils.hash(url))).toString();
	}

	public static String getImagePath(String url) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		File path = appCache.getFile(AppCacheDir.IMAGES);
		return new File(path, "img_" + HashUtils.hash(url)).toString();
	}

	public static String getOriginalImagePath(String url) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		File path = appCache.getFile(AppCacheDir.IMAGES);
		return new File(path, "img_o_" + HashUtils.hash(url)).toString();
	}

	public static String getVoicePath(String name) {
		if (StringUtils3.isEmpty(name)) {
			return null;
		}
		File voiceDir = appCache.getFile(AppCacheDir.VOICE);
		return new File(voiceDir, "voice_" + HashUtils.hash(name)).toString();
	}

	public static String getWebCachePath(String url) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		File webCacheDir = appCache.getFile(AppCacheDir.WEB_CACHE);
		return new File(webCacheDir, "cache_" + HashUtils.hash(url)).toString();
	}

	public static String getVideoPath(String url) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		File videoCacheDir = appCache.getFile(AppCacheDir.VIDEO_CACHE);
		return new File(videoCacheDir, "video_" + HashUtils.hash(url)).toString();
	}

	public static String getDecodedImagePath(String url) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		// Names the file from the decoded string, so the result equals getImagePath(decodedUrl); a
		// url that decodes to empty gives null.
		String decodedUrl = StringUtils3.decode(url);
		if (StringUtils3.isEmpty(decodedUrl)) {
			return null;
		}
		File dir = appCache.getFile(AppCacheDir.IMAGES);
		return new File(dir, "img_" + HashUtils.hash(decodedUrl)).toString();
	}

	public static String getPrefixedImagePath(String url, String prefix) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		File dir = appCache.getFile(AppCacheDir.IMAGES);
		// A missing prefix becomes empty, leaving the hash alone as the file name; passing "img_"
		// gives the same path as getImagePath.
		if (StringUtils3.isEmpty(prefix)) {
			prefix = "";
		}
		return new File(dir, prefix + HashUtils.hash(url)).toString();
	}

	public static String getImageFilePath(String filePath) {
		if (StringUtils3.isEmpty(filePath)) {
			return null;
		}
		File imagePath = appCache.getFile(AppCacheDir.IMAGES);
		// filePath is joined as given, without hashing, so a value holding separators makes a
		// nested path under images.
		return new File(imagePath, filePath).toString();
	}

	public static String getSiteCoverPath(String coverPath) {
		if (StringUtils3.isEmpty(coverPath)) {
			return null;
		}
		File imagePath = appCache.getFile(AppCacheDir.SITE_COVER);
		// As with getImageFilePath, coverPath is used unhashed, here under the covers folder.
		return new File(imagePath, coverPath).toString();
	}

	public static String getHashedIconPath(String hashString) {
		if (StringUtils3.isEmpty(hashString)) {
			return null;
		}
		File iconPath = appCache.getFile(AppCacheDir.ICON);
		// No prefix is added here, unlike the other hashed names.
		return new File(iconPath, HashUtils.hash(hashString))
				.toString();
	}

	public static String getIconFilePath(String fileName) {
		if (StringUtils3.isEmpty(fileName)) {
			return null;
		}
		File iconPath = appCache.getFile(AppCacheDir.ICON);
		return new File(iconPath, fileName).toString();
	}

	public static String getVrImagePath(String url) {
		if (StringUtils3.isEmpty(url)) {
			return null;
		}
		File path = appCache.getFile(AppCacheDir.IMAGES);
		return new File(path, "img_vr_" + HashUtils.hash(url)).toString();
	}

	/**
	 * Where a downloaded video file of url is kept; the same file as getVideoPath.
	 */
	public static String getFilePath(String url) {
		return getVideoPath(url);
	}

	/**
	 * Where a downloaded audio file of url is kept; the same file as getVoicePath.
	 */
	public static String getCachePath(String url) {
		return getVoicePath(url);
	}

	/**
	 * Where the image of url is cached; the same file as getImagePath.
	 */
	public static String getLocalPath(String url) {
		return getImagePath(url);
	}

	public static String getCoverPath(String id) {
		if (StringUtils3.isEmpty(id)) {
			return null;
		}
		// RESOURCE_COVER is the images folder, so favorite covers land beside images, told apart
		// by the favorite_ prefix.
		File coverDir = appCache.getFile(AppCacheDir.RESOURCE_COVER);
		return new File(coverDir, "favorite_" + HashUtils.hash(id)).toString();
	}

	/**
	 * Where the article of a favorite news item is saved for reading offline.
	 */
	public static String getNewsDetailPath(String newsId) {
		if (StringUtils3.isEmpty(newsId)) {
			return null;
		}
		File webCacheDir = appCache.getFile(AppCacheDir.WEB_CACHE);
		// Shares the web cache folder with getWebCachePath; the news_ prefix keeps the two kinds
		// of entries apart.
		return new File(webCacheDir, "news_" + HashUtils.hash(newsId)).toString();
	}
}
