package com.elnoren.reader.notexml;

import android.content.Context;

import com.elnoren.core.CoreApplication;
import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.ReaderSpacingConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The page-turning modes offered in the reader settings, in the order of the settings radios
 * (book, horizontal, vertical). Each item keeps its title string in paddingTop, its icon in
 * paddingLeft and the mode value (as stored in the reader prefs) in paddingBottom, which is how
 * PageModeAdapter and ReadSettingsPopupWindow read them.
 */
public class PageModeProvider {
	private static final String[] NAMES = {"book", "hor", "ver"};

	private static List<ReaderSpacingConfig> pageModes;

	public static List<ReaderSpacingConfig> getPageModes() {
		if (pageModes == null) {
			Context context = CoreApplication.getAppContext();
			List<ReaderSpacingConfig> modes = new ArrayList<ReaderSpacingConfig>();
			for (int mode = 0; mode < NAMES.length; mode++) {
				ReaderSpacingConfig item = new ReaderSpacingConfig();
				item.setPaddingTop(ResourceUtil.getResourceId(context, "string", "page_mode_" + NAMES[mode]));
				item.setPaddingLeft(ResourceUtil.getResourceId(context, "drawable", "pm_" + NAMES[mode]));
				item.setPaddingBottom(mode);
				modes.add(item);
			}
			pageModes = modes;
		}
		return pageModes;
	}

	/** Position of the given mode in getPageModes(), or 0 when the mode is not listed. */
	public static int getPositionForMode(int mode) {
		List<ReaderSpacingConfig> modes = getPageModes();
		for (int i = 0; i < modes.size(); i++) {
			if (modes.get(i).getPaddingBottom() == mode) {
				return i;
			}
		}
		return 0;
	}
}
