package com.elnoren.reader.document;

/**
 * A page bitmap that the EPUB engine draws with its highlights, returned by drawCurPageHighLightObj.
 * No member of it is read on the Java side.
 */
public class BitmapInfoBak {
}
