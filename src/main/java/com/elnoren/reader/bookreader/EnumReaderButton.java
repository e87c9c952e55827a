/*
 * Lists the reader's buttons and controls, from catalog and settings to bookmarks and seek bars,
 * as enum constants.
 */
package com.elnoren.reader.bookreader;

public enum EnumReaderButton {
	EpubCatalog, Catalog, PageNum, EpubSetting, Setting, Note, BookMark, EpubBookMark, LightnessSeekBar, Lightness, Orientation, EpubZoom, PageMode, ScreenCloseMode, ReadMode, ReadProgresse, ReadProgresseSeekBar, NoteColor, NoteLineSize, FontSetting, Epub_Share, Epub_Menu_More
}
