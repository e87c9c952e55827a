/*
 * Bundles what a page render yields: a bitmap, media regions and the word layout.
 */
package com.elnoren.reader.document;

/**
 * 页面输出数据：位图、多媒体区域和页内文字信息。
 */
public class PageOutDataInfo {
	public BitmapData bitmapData;
	public MultimediaPage[] mediaPages;
	public PageWordInfo pageWordsInfo;

	/**
	 * 查找包含点击位置的多媒体区域，无则返回null
	 */
	public MultimediaPage clickOnMultimediaPage(int x, int y) {
		if (mediaPages == null)
			return null;
		// Bounds are inclusive, and the first region in array order wins when regions overlap.
		for (MultimediaPage mp : mediaPages) {
			if (x >= mp.getLeftTopX() && x <= mp.getRightBottomX()
					&& y >= mp.getLeftTopY() && y <= mp.getRightBottomY()) {
				return mp;
			}
		}
		return null;
	}

	public PageWordInfo getPageWordsInfo() {
		// Lazily creates an empty holder, so this getter never returns null.
		if (pageWordsInfo == null) {
			pageWordsInfo = new PageWordInfo();
		}
		return pageWordsInfo;
	}
}
