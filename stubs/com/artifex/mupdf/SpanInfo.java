// Stand-in for MuPDF (Artifex, app fork): com.artifex.mupdf.SpanInfo (text layout of a page, in page coordinates).
package com.artifex.mupdf;

public class SpanInfo {
    public float x0, y0, x1, y1;
    public WordInfo[] words;
}
