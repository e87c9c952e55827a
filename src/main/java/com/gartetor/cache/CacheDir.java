/*
 * Base for cache directories: keeps a name-to-child map and a key-to-folder map, and registering a
 * folder also creates it on disk.
 */
package com.gartetor.cache;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CacheDir {

	private Map<String, CacheDir> children = new HashMap<String, CacheDir>();
	private Map<String, File> files = new HashMap<String, File>();

	public abstract void init(File rootDir);
	
	public abstract void clear();
	
	public abstract List<File> listFiles();
	
	public abstract void release();
	
	public CacheDir getChild(String name) {
		if (children == null) {
			return null;
		}
		return children.get(name);
	}

	public void putChild(String name, CacheDir childDir) {
		if (children == null) {
			children = new HashMap<String, CacheDir>();
		}
		if (children.containsKey(name)) {
			return;
		}
		children.put(name, childDir);
	}

	public Map<String, CacheDir> getChildren() {
		return children;
	}

	public File getFile(String key) {
		if (key == null || files == null) {
			return null;
		}
		return files.get(key);
	}

	/**
	 * Ignores a null file and keeps the first file for a key, so re-registering never moves a
	 * folder; when the path is not already a directory it is created with its parents.
	 */
	protected void putFile(String key, File file) {
		if (file == null) {
			return;
		}
		if (files == null) {
			files = new HashMap<String, File>();
		}
		if (files.containsKey(key)) {
			return;
		}
		files.put(key, file);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
	}
}
