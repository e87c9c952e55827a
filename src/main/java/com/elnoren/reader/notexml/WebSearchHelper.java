package com.elnoren.reader.notexml;

import android.content.Context;

import com.elnoren.util.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The web search engines a selected text can be looked up with, read from the file
 * websearch.ini in the reader's folder: one section "[engine name]" per engine, in the order
 * offered, each with key=value lines (linkHref: the URL pattern with %s for the text; linkEcode:
 * the encoding of the text). Without the file the constructor throws FileNotFoundException and
 * the reader offers its built-in engines.
 */
public class WebSearchHelper {
	public static final String CONFIG_FILE = "websearch.ini";

	private final Map<String, Map<String, String>> engines = new LinkedHashMap<String, Map<String, String>>();

	public WebSearchHelper(Context context) throws IOException {
		File file = new File(AppConstants.HOME_FOLDER, CONFIG_FILE);
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					section = new HashMap<String, String>();
					engines.put(line.substring(1, line.length() - 1).trim(), section);
				} else if (section != null && line.indexOf('=') > 0) {
					int eq = line.indexOf('=');
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
				}
			}
		} finally {
			reader.close();
		}
	}

	public int getEngineCount() {
		return engines.size();
	}

	public LinkedList<String> getEngineNames() {
		return new LinkedList<String>(engines.keySet());
	}

	/** A value of an engine's section, or null when the engine or key is not there. */
	public String getConfigValue(String engine, String key) {
		Map<String, String> section = engines.get(engine);
		return section == null ? null : section.get(key);
	}
}
