// Stand-in for MuPDF (Artifex, app fork): com.artifex.mupdf.MuPDFCore. MuPDF's renderer is native and is not
// here: a document opens if its file exists; its pages are counted from the file's page objects (/Type /Page), in
// the order they stand in the file, and sized by its own /MediaBox or the first; its outline is read from plain (not
// compressed) outline objects with explicit destinations; a drawn page is a plain white bitmap. The text layer
// (word boxes, selected text) is read from plain (not compressed) page content streams: each string shown with Tj
// inside BT ... ET at the position set by Td/Tm and the size set by Tf. No font widths are read: every character
// advances half the font size, and a word's box reaches from its baseline up one font size. Selection boxes and
// search hits are the boxes of those words.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
    private final List<PointF> pageSizes = new ArrayList<PointF>();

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
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            if (PAGE.matcher(object.group(2)).find()) {
                Matcher own = MEDIA_BOX.matcher(object.group(2));
                pageSizes.add(own.find() ? new PointF(Float.parseFloat(own.group(3)) - Float.parseFloat(own.group(1)),
                        Float.parseFloat(own.group(4)) - Float.parseFloat(own.group(2))) : pageSize);
            }
        }
    }

    private PointF sizeOf(int page) {
        return page >= 0 && page < pageSizes.size() ? pageSizes.get(page) : pageSize;
    }

    public int countPages() {
        return pageCount;
    }

    public PointF getPageSize(int page) {
        return new PointF(sizeOf(page).x, sizeOf(page).y);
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

    /**
     * The page's text layout in the pixels of the page drawn at width x height (top-left origin): a block for each
     * BT ... ET, a line with one span for each string shown, a word for each run of characters between spaces.
     */
    public PageWordInfo getPageWordInfo(int page, int width, int height) {
        List<List<List<Word>>> blocks = textOf(page, width, height);
        PageWordInfo info = new PageWordInfo();
        info.blocks = new BlockInfo[blocks.size()];
        for (int b = 0; b < blocks.size(); b++) {
            BlockInfo block = info.blocks[b] = new BlockInfo();
            block.lines = new LineInfo[blocks.get(b).size()];
            RectF blockBox = new RectF();
            for (int l = 0; l < block.lines.length; l++) {
                List<Word> words = blocks.get(b).get(l);
                LineInfo line = block.lines[l] = new LineInfo();
                SpanInfo span = new SpanInfo();
                line.spans = new SpanInfo[]{span};
                span.words = new WordInfo[words.size()];
                RectF lineBox = new RectF();
                for (int w = 0; w < words.size(); w++) {
                    RectF box = words.get(w).box;
                    WordInfo word = span.words[w] = new WordInfo();
                    word.x0 = box.left;
                    word.y0 = box.top;
                    word.x1 = box.right;
                    word.y1 = box.bottom;
                    lineBox.union(box);
                }
                span.x0 = line.x0 = lineBox.left;
                span.y0 = line.y0 = lineBox.top;
                span.x1 = line.x1 = lineBox.right;
                span.y1 = line.y1 = lineBox.bottom;
                blockBox.union(lineBox);
            }
            block.x0 = blockBox.left;
            block.y0 = blockBox.top;
            block.x1 = blockBox.right;
            block.y1 = blockBox.bottom;
        }
        return info;
    }

    /**
     * The words of the page (drawn at width x height) from the point (area.left, area.top) to the point (area.right,
     * area.bottom) in reading order, as getRangeRects boxes them: spaces within a line, a line break between lines.
     */
    public String getSelectedText(int page, RectF area, int width, int height) {
        StringBuilder text = new StringBuilder();
        for (List<List<Word>> block : textOf(page, width, height)) {
            for (List<Word> line : block) {
                String sep = text.length() > 0 ? "\n" : "";
                for (Word word : line) {
                    if (inRange(word.box, area.left, area.top, area.right, area.bottom)) {
                        text.append(sep).append(word.text);
                        sep = " ";
                    }
                }
            }
        }
        return text.toString();
    }

    /** The boxes of the words of the page (drawn at width x height) whose box centre lies in area; null: none. */
    public RectF[] getSelectionRects(int page, RectF area, int width, int height) {
        List<RectF> boxes = new ArrayList<RectF>();
        for (List<List<Word>> block : textOf(page, width, height)) {
            for (List<Word> line : block) {
                for (Word word : line) {
                    if (area.contains(word.box.centerX(), word.box.centerY())) {
                        boxes.add(word.box);
                    }
                }
            }
        }
        return boxes.isEmpty() ? null : boxes.toArray(new RectF[0]);
    }

    /**
     * The boxes of the words of the page (drawn at width x height) from the point (x0, y0) to the point (x1, y1)
     * in reading order: on the start's line from x0 on, the whole lines between, on the end's line up to x1.
     */
    public RectF[] getRangeRects(int page, float x0, float y0, float x1, float y1, int width, int height) {
        List<RectF> boxes = new ArrayList<RectF>();
        for (List<List<Word>> block : textOf(page, width, height)) {
            for (List<Word> line : block) {
                for (Word word : line) {
                    if (inRange(word.box, x0, y0, x1, y1)) {
                        boxes.add(word.box);
                    }
                }
            }
        }
        return boxes.isEmpty() ? null : boxes.toArray(new RectF[0]);
    }

    /** Whether the word box b stands between the points (x0, y0) and (x1, y1) in reading order. */
    private static boolean inRange(RectF b, float x0, float y0, float x1, float y1) {
        return (b.top > y0 || (b.bottom >= y0 && b.centerX() >= x0))
                && (b.bottom < y1 || (b.top <= y1 && b.centerX() <= x1));
    }

    /** A box (page units) for each place on the page where text stands within a line, case ignored; null: none. */
    public RectF[] searchPage(int page, String text) {
        List<RectF> boxes = new ArrayList<RectF>();
        String term = text.toLowerCase();
        for (List<List<Word>> block : textOf(page, (int) sizeOf(page).x, (int) sizeOf(page).y)) {
            for (List<Word> line : block) {
                StringBuilder joined = new StringBuilder();
                int[] starts = new int[line.size()];
                for (int w = 0; w < line.size(); w++) {
                    joined.append(w > 0 ? " " : "");
                    starts[w] = joined.length();
                    joined.append(line.get(w).text);
                }
                String lower = joined.toString().toLowerCase();
                for (int at = lower.indexOf(term); at >= 0 && term.length() > 0; at = lower.indexOf(term, at + 1)) {
                    RectF box = new RectF();
                    for (int w = 0; w < line.size(); w++) {
                        if (starts[w] < at + term.length() && starts[w] + line.get(w).text.length() > at) {
                            box.union(line.get(w).box);
                        }
                    }
                    boxes.add(box);
                }
            }
        }
        return boxes.isEmpty() ? null : boxes.toArray(new RectF[0]);
    }

    private static class Word {
        final String text;
        final RectF box;

        Word(String text, RectF box) {
            this.text = text;
            this.box = box;
        }
    }

    /** Blocks of lines of words of the page's content stream, boxes scaled to width x height. */
    private List<List<List<Word>>> textOf(int page, int width, int height) {
        List<List<List<Word>>> blocks = new ArrayList<List<List<Word>>>();
        String content = null;
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
            Map<String, String> objects = new HashMap<String, String>();
            List<String> pages = new ArrayList<String>();
            Matcher object = OBJECT.matcher(text);
            while (object.find()) {
                objects.put(object.group(1), object.group(2));
                if (PAGE.matcher(object.group(2)).find()) {
                    pages.add(object.group(2));
                }
            }
            String stream = page < pages.size() ? objects.get(ref(pages.get(page), "Contents")) : null;
            if (stream != null && stream.contains("stream")) {
                content = stream.substring(stream.indexOf("stream") + 6, stream.lastIndexOf("endstream"));
            }
        } catch (IOException e) {
            return blocks;
        }
        if (content == null) {
            return blocks;
        }
        PointF pageSize = sizeOf(page);
        float sx = width / pageSize.x;
        float sy = height / pageSize.y;
        List<String> operands = new ArrayList<String>();
        List<List<Word>> block = null;
        float size = 0;
        float lineX = 0;
        float lineY = 0;
        Matcher token = Pattern.compile("\\((?:\\\\.|[^\\\\)])*\\)|/?[^\\s()/\\[\\]<>]+").matcher(content);
        while (token.find()) {
            String t = token.group();
            if (t.startsWith("(") || t.startsWith("/") || t.matches("[-+]?[\\d.]+")) {
                operands.add(t);
                continue;
            }
            int n = operands.size();
            if (t.equals("BT")) {
                block = new ArrayList<List<Word>>();
                blocks.add(block);
                lineX = 0;
                lineY = 0;
            } else if (t.equals("Tf") && n >= 1) {
                size = Float.parseFloat(operands.get(n - 1));
            } else if (t.equals("Td") && n >= 2) {
                lineX += Float.parseFloat(operands.get(n - 2));
                lineY += Float.parseFloat(operands.get(n - 1));
            } else if (t.equals("Tm") && n >= 6) {
                lineX = Float.parseFloat(operands.get(n - 2));
                lineY = Float.parseFloat(operands.get(n - 1));
            } else if (t.equals("Tj") && n >= 1 && block != null && operands.get(n - 1).startsWith("(")) {
                String shown = operands.get(n - 1);
                shown = shown.substring(1, shown.length() - 1).replaceAll("\\\\(.)", "$1");
                float advance = size / 2;
                List<Word> line = new ArrayList<Word>();
                Matcher word = Pattern.compile("\\S+").matcher(shown);
                while (word.find()) {
                    float x0 = lineX + word.start() * advance;
                    float x1 = lineX + word.end() * advance;
                    line.add(new Word(word.group(), new RectF(x0 * sx, (pageSize.y - lineY - size) * sy,
                            x1 * sx, (pageSize.y - lineY) * sy)));
                }
                block.add(line);
            }
            operands.clear();
        }
        return blocks;
    }

    /** Attaches a catalog XML file to the open document; nothing reads it without the native core. */
    public void addCatxml(String catalogPath) {
    }

    public void onDestroy() {
    }
}
