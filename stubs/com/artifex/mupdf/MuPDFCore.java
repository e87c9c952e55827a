// Stand-in for MuPDF (Artifex, app fork): com.artifex.mupdf.MuPDFCore. MuPDF's renderer is native and is not
// here: a document opens if its file exists; its pages are counted from the file's page objects (/Type /Page), in
// the order they stand in the file, and sized from its first /MediaBox; its outline is read from plain (not
// compressed) outline objects with explicit destinations; a drawn page is a plain white bitmap.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)");
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern CATALOG = Pattern.compile("/Type\\s*/Catalog(?![A-Za-z])");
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

    /**
     * Writes the document's outline (table of contents) as a catalog XML file: a tree element for each top-level
     * entry and node elements for the entries below it, with the attributes id, title, page (1-based), level and
     * type (6, body page); false: there is no outline.
     */
    public boolean creatCatxml(String catalogPath) {
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
            Map<String, String> objects = new HashMap<String, String>();
            Map<String, Integer> pageNumbers = new HashMap<String, Integer>();
            String outlines = null;
            Matcher object = OBJECT.matcher(text);
            while (object.find()) {
                objects.put(object.group(1), object.group(2));
                if (PAGE.matcher(object.group(2)).find()) {
                    pageNumbers.put(object.group(1), pageNumbers.size() + 1);
                } else if (outlines == null && CATALOG.matcher(object.group(2)).find()) {
                    outlines = ref(object.group(2), "Outlines");
                }
            }
            String first = outlines != null && objects.containsKey(outlines) ? ref(objects.get(outlines), "First") : null;
            if (first == null) {
                return false;
            }
            StringWriter xml = new StringWriter();
            XmlSerializer out = Xml.newSerializer();
            out.setOutput(xml);
            out.startDocument("UTF-8", null);
            out.startTag(null, "catalog");
            writeEntries(out, objects, pageNumbers, first, 1);
            out.endTag(null, "catalog");
            out.endDocument();
            Files.write(new File(catalogPath).toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The entry first and its /Next siblings with their /First children, as tree (level 1) or node elements. */
    private void writeEntries(XmlSerializer out, Map<String, String> objects, Map<String, Integer> pageNumbers,
                              String first, int level) throws IOException {
        for (String id = first; id != null && objects.containsKey(id); id = ref(objects.get(id), "Next")) {
            String entry = objects.get(id);
            Matcher dest = Pattern.compile("/(?:Dest|D)\\s*\\[\\s*(\\d+)\\s+\\d+\\s+R").matcher(entry);
            Integer page = dest.find() ? pageNumbers.get(dest.group(1)) : null;
            if (page == null) {
                continue;
            }
            String tag = level == 1 ? "tree" : "node";
            out.startTag(null, tag);
            out.attribute(null, "id", id);
            out.attribute(null, "title", title(entry));
            out.attribute(null, "page", String.valueOf(page));
            out.attribute(null, "level", String.valueOf(level));
            out.attribute(null, "type", "6");
            String child = ref(entry, "First");
            if (child != null) {
                writeEntries(out, objects, pageNumbers, child, level + 1);
            }
            out.endTag(null, tag);
        }
    }

    /** The object number that the key refers to in the dictionary text ("/Key n 0 R"), or null. */
    private static String ref(String dictionary, String key) {
        Matcher m = Pattern.compile("/" + key + "\\s+(\\d+)\\s+\\d+\\s+R").matcher(dictionary);
        return m.find() ? m.group(1) : null;
    }

    /** The entry's /Title: a literal (escapes undone) or hex string, UTF-16BE when it starts with its mark. */
    private static String title(String entry) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Matcher hex = Pattern.compile("/Title\\s*<([0-9A-Fa-f\\s]*)>").matcher(entry);
        int start = entry.indexOf("/Title");
        if (hex.find()) {
            String digits = hex.group(1).replaceAll("\\s", "");
            for (int i = 0; i + 1 < digits.length(); i += 2) {
                bytes.write(Integer.parseInt(digits.substring(i, i + 2), 16));
            }
        } else if (start >= 0 && entry.indexOf('(', start) >= 0) {
            int depth = 0;
            for (int i = entry.indexOf('(', start) + 1; i < entry.length(); i++) {
                char c = entry.charAt(i);
                if (c == '\\' && i + 1 < entry.length()) {
                    char e = entry.charAt(++i);
                    int octal = 0;
                    int digits = 0;
                    while (digits < 3 && i < entry.length() && entry.charAt(i) >= '0' && entry.charAt(i) <= '7') {
                        octal = octal * 8 + entry.charAt(i++) - '0';
                        digits++;
                    }
                    if (digits > 0) {
                        i--;
                        bytes.write(octal);
                    } else {
                        bytes.write(e == 'n' ? '\n' : e == 'r' ? '\r' : e == 't' ? '\t' : e);
                    }
                    continue;
                }
                if (c == '(') {
                    depth++;
                } else if (c == ')' && depth-- == 0) {
                    break;
                }
                bytes.write(c);
            }
        }
        byte[] b = bytes.toByteArray();
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            return new String(b, 2, b.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /** Attaches a catalog XML file to the open document; nothing reads it without the native core. */
    public void addCatxml(String catalogPath) {
    }

    public void onDestroy() {
    }
}
