// Stand-in for MuPDF (Artifex, app fork): com.artifex.mupdf.MuPDFCore. MuPDF's renderer is native and is not
// here: a document opens if its file exists, reports no pages and no outline, and a drawn page is a plain white
// bitmap.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileNotFoundException;

public class MuPDFCore {
    private final String path;

    public MuPDFCore(String path) throws Exception {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException("Cannot open document: " + path);
        }
        this.path = path;
    }

    public int countPages() {
        return 0;
    }

    public PointF getPageSize(int page) {
        return new PointF(0, 0);
    }

    public void drawPage(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW,
                         int patchH) {
        bitmap.eraseColor(Color.WHITE);
    }

    /** Writes the document's outline (table of contents) as a catalog XML file; false: there is no outline. */
    public boolean creatCatxml(String catalogPath) {
        return false;
    }

    /** Attaches a catalog XML file to the open document; nothing reads it without the native core. */
    public void addCatxml(String catalogPath) {
    }

    public void onDestroy() {
    }
}
