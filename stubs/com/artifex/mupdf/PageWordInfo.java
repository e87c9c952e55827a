// Stand-in for MuPDF (Artifex, app fork): com.artifex.mupdf.PageWordInfo (text layout of a page, in page coordinates).
package com.artifex.mupdf;

public class PageWordInfo {
    public BlockInfo[] blocks;
}
