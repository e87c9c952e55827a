// Stand-in for MuPDF (Artifex, app fork): com.artifex.mupdf.MuPDFCore. MuPDF's renderer is native and is not
// here: a document opens if its file exists; its pages are counted from the file's page objects (/Type /Page) and
// sized from its first /MediaBox, it has no outline, and a drawn page is a plain white bitmap.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)");
    private final String path;
    private final int pageCount;
    private final PointF pageSize;

    public MuPDFCore(String path) throws Exception {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException("Cannot open document: " + path);
        }
        this.path = path;
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        pageCount = pages;
        Matcher box = MEDIA_BOX.matcher(text);
        pageSize = box.find()
                ? new PointF(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)),
                        Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))
                : new PointF(0, 0);
    }

    public int countPages() {
        return pageCount;
    }

    public PointF getPageSize(int page) {
        return new PointF(pageSize.x, pageSize.y);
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
