// Stand-in for MuPDF (Artifex, app fork): com.artifex.mupdf.LineInfo (text layout of a page, in page coordinates).
package com.artifex.mupdf;

public class LineInfo {
    public float x0, y0, x1, y1;
    public SpanInfo[] spans;
}
