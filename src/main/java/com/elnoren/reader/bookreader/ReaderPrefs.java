package com.elnoren.reader.bookreader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The reader's settings, kept in the shared preferences file "settings" (the one UserInfoStore
 * reads): read mode (0 day, 1 night), page mode, page-turning mode, screen-off mode, brightness,
 * background colour and the note tools' style, colour and line size.
 * It also counts the page turns the user asked for that the page loader has not taken yet
 * (getCurrentPage: positive forward, negative backward), which PageNavigator keeps within limits.
 */
public class ReaderPrefs {
	public static final String KEY_READ_MODE = "readMode";
	public static final String KEY_EPUB_READ_MODE = "epubReadMode";
	public static final String KEY_PAGE_MODE = "pageMode";
	public static final String KEY_PAGE_TURNING_MODE = "pageTurningMode";
	public static final String KEY_SCREEN_CLOSE_MODE = "screenCloseMode";
	public static final String KEY_UI_MODE = "uiMode";
	public static final String KEY_LIGHTNESS = "lightness";
	public static final String KEY_BG_COLOR = "bgColor";
	public static final String KEY_THEME_MODE = "themeMode";
	public static final String KEY_FIT_SCREEN = "fitScreen";
	public static final String KEY_ORIENTATION_VERTICAL = "orientationVertical";

	private final SharedPreferences sp;

	/** Page turns asked for and not yet applied by the loader. */
	private int currentPage;

	public ReaderPrefs(Context context) {
		sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public int getReadMode() {
		return sp.getInt(KEY_READ_MODE, 0);
	}

	public int getEpubReadMode() {
		return sp.getInt(KEY_EPUB_READ_MODE, getReadMode());
	}

	public int getPageMode() {
		return sp.getInt(KEY_PAGE_MODE, 0);
	}

	public int getPageTurningMode() {
		return sp.getInt(KEY_PAGE_TURNING_MODE, 2);
	}

	/** Screen-off mode while reading: 0 follows the system; 1 and 2 mean 5 and 10 minutes; above 2, always on. */
	public int getScreenCloseMode() {
		return sp.getInt(KEY_SCREEN_CLOSE_MODE, 0);
	}

	public int getUiMode() {
		return sp.getInt(KEY_UI_MODE, 0);
	}

	/** Brightness 0..255 of the reader's window. */
	public int getLightness() {
		return sp.getInt(KEY_LIGHTNESS, 128);
	}

	public int getBrightness() {
		return getLightness();
	}

	public int getBgColor() {
		// the normal background (color_f5f6f8), one of the four the first-commit reader panels know
		return sp.getInt(KEY_BG_COLOR, Color.parseColor("#F5F6F8"));
	}

	public int getBackgroundColor() {
		return getBgColor();
	}

	public int getThemeMode() {
		return sp.getInt(KEY_THEME_MODE, 0);
	}

	/** Whether a page image is fitted into the screen (else fitted to its width). */
	public boolean isFitScreen() {
		return sp.getBoolean(KEY_FIT_SCREEN, true);
	}

	/** Whether a PDF page is shown upright (else turned to landscape). */
	public boolean isOrientationVertical() {
		return sp.getBoolean(KEY_ORIENTATION_VERTICAL, true);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void nextPage() {
		currentPage++;
	}

	public void nextPages(int span) {
		currentPage += span;
	}

	public void previousPage() {
		currentPage--;
	}

	public void previousPages(int span) {
		currentPage -= span;
	}

	/** A jump by the given number of pages from where the reader stands (negative = back). */
	public void jumpToPage(int offset) {
		currentPage += offset;
	}
}
