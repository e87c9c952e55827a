package com.elnoren.reader.document;

import android.graphics.RectF;

import org.w3c.dom.Element;

/**
 * One highlight, underline or note of a PDF page, as read from and written to the PDF note XML:
 * its page, type, colour, the selection's start and end points, the boxes it covers on the page
 * image (imgWidth x imgHeight), its text and the note tag's rectangle. mXmlParent and mXmlSelf
 * are its page element and its own element in the XML document.
 */
public class HighLightInfo {
	public Element mXmlParent;
	public Element mXmlSelf;

	public int pageNo;
	public int pageType;
	public int noteType;
	public int color;

	public float startX;
	public float startY;
	public float endX;
	public float endY;

	public int imgWidth;
	public int imgHeight;

	public RectF[] boxes;
	public RectF noteTagRect;

	/** The selected text. */
	public String noteText;
	/** The note written on it. */
	public String tipText;
	public long dateTime;

	/**
	 * The boxes grown by space on every side, so a finger can hit a thin highlight; null when
	 * there are no boxes.
	 */
	public RectF[] dealBoxesSpace(int space) {
		if (boxes == null) {
			return null;
		}
		RectF[] grown = new RectF[boxes.length];
		for (int i = 0; i < boxes.length; i++) {
			RectF box = boxes[i];
			grown[i] = new RectF(box.left - space, box.top - space, box.right + space, box.bottom + space);
		}
		return grown;
	}
}
