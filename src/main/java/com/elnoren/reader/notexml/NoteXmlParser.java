/*
 * Keeps one book's reader annotations in an in-memory XML DOM, loads it from a per-book note file,
 * and syncs it both ways with on-screen note views. When the note file is missing or empty, load
 * first tries to migrate one in and otherwise writes an empty skeleton. load must run first,
 * because it sets xmlPath and tempPath and fills document, which the read and edit methods work
 * on. drawPageNotes binds pooled views from the Line, HighLight, FreedomLine, Link and Note
 * children of each Page, and loadPages builds plain maps from them. The editing methods change the
 * DOM, keep TotalPage NUM in step, and finish with scheduleSave, which writes a copy to a temp
 * file and renames it over the note file. The scale, zoom and paint fields are shared state that
 * one parsing step sets for the next.
 */
package com.elnoren.reader.notexml;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.bookreader.OnNoteActionListener;
import com.elnoren.reader.note.LiberalLine;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteFileUtil;
import com.elnoren.reader.note.NoteLink;
import com.elnoren.reader.note.NotePenView;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteTag;
import com.elnoren.reader.note.NoteView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class NoteXmlParser {
    public final String logTag = "Note4XmlParser";
    private Context context;
    private NoteView noteView;//note图层
    private NoteContainer noteContainer;
    private NotePopViewContainer popContainer;
    private File baseDir;//xml文件保存位置根目录
    /**
     * Folder searched for both migration sources; it must be set before load for migration to find
     * anything.
     */
    private String rootDir;
    private String xmlPath;//xml绝对地址
    private String tempPath;//临时文件绝对地址
    private DocumentBuilderFactory builderFactory;
    /**
     * Null until load parses the file, and null again when parsing fails; loadPages,
     * drawPageNotes, addNote, deletePage and clearAll return early while it is null.
     */
    public Document document;
    private DocumentBuilder documentBuilder;
    public ArrayList<NoteTag> notePops;
    public ArrayList<NotePenView> noteItems;
    /**
     * Used to build the paths of the migration sources.
     */
    public final String annExtension = ".ann";
    /** Extension of a user's note file. */
    public static final String NOTEEXTENDSION = ".ann";
    public final String tempExtension = ".temp";
    public final int bufferSize = 1024;
    /**
     * Set by load once it reaches the parse step, even if parsing failed.
     */
    private boolean loaded = false;
    public String ssNum;
    /**
     * Coordinate factor for the element being parsed. loadPages and drawPageNotes set it for each
     * element, and applyPenStyle and buildLiberalLine read it, so it must be set before those
     * calls.
     */
    private float scale = 1;
    /**
     * Set by drawPageNotes to view height over page height, then reused by attachNote and by the
     * Note branch.
     */
    private float zoom;// 缩放倍数
    /**
     * Element names of the five annotation kinds, used both when reading and when writing Page
     * children.
     */
    private final String lineTag = "Line";
    private final String highLightTag = "HighLight";
    private final String noteTag = "Note";
    private final String freedomLineTag = "FreedomLine";
    private final String linkTag = "Link";
    protected OnNoteActionListener bookReader;
    /**
     * One Paint shared by every view bound in drawPageNotes; applyPenStyle rewrites its width and
     * color before each element is bound.
     */
    private Paint paint;
    private float strokeWidth = 5;
    /**
     * Pattern of the datetime attribute written on each element and parsed back by loadPages.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * True while a worker thread is writing; saveAndNotify reports failure instead of starting
     * another save while it is set.
     */
    private boolean saving = false;
    /**
     * Newest copy made by scheduleSave; volatile so worker threads see the latest reference when
     * they check whether their own copy is stale.
     */
    private volatile Document latestSnapshot;

    /**
     * Stores the collaborators and prepares the shared Paint; ssNum names the temp file, the
     * migration sources and the SSnum value of a new file.
     */
    public NoteXmlParser(Context context, NoteView view,
                         NoteContainer noteContainer,
                         NotePopViewContainer popContainer, String ssNum) {
        this.context = context;
        this.noteContainer = noteContainer;
        this.popContainer = popContainer;
        this.noteView = view;
        paint = new Paint();
        paint.setAntiAlias(true);                           //抗齿
        paint.setDither(false);                             //抖动
        paint.setStrokeJoin(Join.ROUND);                   //图形样式
        paint.setStyle(Style.FILL);
        this.ssNum = ssNum;

        //创建dom解析器
        try {
            builderFactory = DocumentBuilderFactory.newInstance();
            documentBuilder = builderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // If no DOM builder can be made, documentBuilder stays null, so a later load fails
            // inside its catch and leaves loaded false.
            logError(e, "Note4XmlParser-constructor");
        }
    }

    /**
     * Must be called before saveAndNotify, which reports its result to this listener.
     */
    public void setBookReader(OnNoteActionListener bookReader) {
        this.bookReader = bookReader;
    }

    /**
     * 加载 load the xml
     *
     * @param xmlPath
     */
    public void load(String xmlPath) {
        // A null or empty path leaves every field unchanged.
        if (xmlPath == null || "".equals(xmlPath))
            return;
        this.xmlPath = xmlPath;// 筆記文件路徑
        FileOutputStream outputDom = null;//寫入流
        OutputStreamWriter outputWriter = null;//寫入包裝流
        FileInputStream inputDom = null;//讀取流
        try {
            final File xmlFile = new File(xmlPath);
            // 筆記臨時文件路徑
            tempPath = xmlFile.getParent() + File.separator + ssNum + tempExtension;
            // Migration is tried only when the note file is missing or empty; a file it copies in
            // is parsed below like an existing one.
            if (xmlFile.exists() && xmlFile.length() != 0 || restoreNoteFile(xmlFile)) {
                // 筆記文件已存在，直接加載
            } else {// 不存在筆記文件，創建文件並初始化
                // Creates the folder chain and an empty file, then writes the buildEmptyNotation
                // skeleton in gb2312, the encoding the skeleton declares.
                File parent = xmlFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                xmlFile.createNewFile();
                // 寫入空的筆記結構
                outputDom = new FileOutputStream(xmlFile);
                outputWriter = new OutputStreamWriter(outputDom, "gb2312");
                String emptyNotation = buildEmptyNotation();//寫入xml
                // With a null ssNum there is no skeleton: load returns leaving an empty file on
                // disk, loaded false and document unchanged.
                if (emptyNotation == null) {
                    return;
                }
                outputWriter.write(emptyNotation);
                outputDom.flush();
                outputWriter.flush();
            }
            //loadDom
            inputDom = new FileInputStream(xmlFile);

            // A malformed file is not fatal. document becomes null but loaded is still set, so
            // later calls return early instead of throwing.
            try {
                document = documentBuilder.parse(inputDom);//用 dom解析器建立文件樹
            } catch (SAXException e) {
                document = null;
            }
            loaded = true;

        } catch (Exception e) {
            // I/O errors and runtime failures, such as a null baseDir reached during migration,
            // skip loaded = true.
            logError(e, "loadDom");
        } finally {
            // Each stream is closed in its own try, so one failed close does not stop the others.
            if (outputDom != null) {
                try {
                    outputDom.close();
                } catch (Exception inner) {
                }
            }
            if (outputWriter != null) {
                try {
                    outputWriter.close();
                } catch (Exception inner) {
                }
            }
            if (inputDom != null) {
                try {
                    inputDom.close();
                } catch (Exception inner) {
                }
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private boolean restoreNoteFile(File xmlFile) {
        // The rootDir copy is tried first; the legacy baseDir layout is checked only when that
        // copy is absent.
        return migrateNoteFromDir(xmlFile) || migrateLegacyNote(xmlFile);
    }

    private boolean migrateLegacyNote(File xmlFile) {
        // The legacy layout is baseDir/ssNum/note.ann. When it is found, it is copied to the note
        // file's path and to rootDir/note under the same name, then deleted, so this migration
        // runs once. baseDir must be set, because it is dereferenced here.
        File legacyFile = new File((baseDir.getAbsolutePath()
                + File.separator + ssNum + File.separator + "note" + annExtension));
        if (legacyFile.exists()) {
            NoteFileUtil.copyFile(legacyFile, xmlFile
                    .getParentFile(), xmlFile.getName());
            NoteFileUtil.copyFile(legacyFile, new File(rootDir
                    + File.separator + "note"), xmlFile.getName());
            NoteFileUtil.deleteFile(legacyFile);
            return true;
        }
        return false;
    }

    private boolean migrateNoteFromDir(File xmlFile) {
        // The source is rootDir/note/<ssNum>.ann. It is copied to the note file's path and left in
        // place.
        File sourceFile = new File(rootDir + File.separator + "note"
                + File.separator + ssNum + annExtension);
        if (sourceFile.exists()) {
            NoteFileUtil
                    .copyFile(sourceFile, xmlFile.getParentFile(), xmlFile.getName());
            return true;
        }
        return false;
    }

    /**
     * Builds one summary map per Page into list without creating any views, and sends message 0 to
     * handler after each page is added. A page is skipped when its Type is empty, its Height
     * parses to zero or it has no children.
     */
    public void loadPages(List<Map<String, Object>> list, Handler handler) {
        if (document == null)
            return;
        NodeList pageNode = document.getElementsByTagName("Page");
        if (pageNode == null || pageNode.getLength() == 0)
            return;
        for (int i = 0; i < pageNode.getLength(); i++) {
            Element item = (Element) pageNode.item(i);

            String pageNum = item.getAttribute("PageNum");
            String type = item.getAttribute("Type");
            if (type == null || "".equals(type))
                continue;
            int pageType = Integer.parseInt(type);

            float pageHeight = NumberUtil.parseNumber(item.getAttribute("Height"));
            if (pageHeight == 0)
                continue;
            // zoomValue is 103 divided by the page height, so a Height of 1030 gives 0.1.
            float zoomValue = (float) 103 / pageHeight;//缩放比例

            Map<String, Object> map = new HashMap<String, Object>();

            List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();//划线
            List<Map<String, Object>> liberalLs = new ArrayList<Map<String, Object>>();//自由笔
            List<Map<String, Object>> highLts = new ArrayList<Map<String, Object>>();//高亮
            List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();//备注
            List<Map<String, Object>> links = new ArrayList<Map<String, Object>>();//连接

            NodeList noteNodes = item.getChildNodes();

            if (noteNodes == null || noteNodes.getLength() == 0)
                continue;
            // latest keeps the newest datetime among the page's elements in epoch milliseconds.
            // Unparsable dates are printed and ignored, and a page with no valid date keeps 0.
            long latest = 0;
            for (int j = 0; j < noteNodes.getLength(); j++) {
                Node node = noteNodes.item(j);
                if (!(node instanceof Element)) {
                    continue;
                }
                Element subItem = (Element) node;
                float sX = NumberUtil.parseFloat(subItem.getAttribute("X"));
                float sY = NumberUtil.parseFloat(subItem.getAttribute("Y"));
                float eX = sX + NumberUtil.parseFloat(subItem.getAttribute("Width"));
                float eY = sY + NumberUtil.parseFloat(subItem.getAttribute("Height"));
                String datetime = subItem.getAttribute("datetime");
                try {
                    if (dateFormat.parse(datetime).getTime() > latest) {
                        latest = dateFormat.parse(datetime).getTime();
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                String relativePage = subItem.getAttribute("Relative");
                // A missing Relative splits into one empty part, so only three-part values such as
                // 0,600,800 lead to rescaling.
                String[] relatePages = relativePage.split(",");

                // Reset for each element, so one element's factor does not carry into the next
                // element's liberal line.
                scale = 1;
                if (relatePages != null && relatePages.length == 3) {
                    float relateHeight = NumberUtil.parseFloat(relatePages[2]);
                    // A zero reference height skips the element instead of dividing by zero.
                    if (relateHeight == 0)
                        continue;
                    if (relateHeight != pageHeight) {
                        // The factor is twice the page height over the reference height, so page
                        // 1000 and reference 500 give 4; all four corners are multiplied by it.
                        float adjust = pageHeight / relateHeight * 2;
                        scale = adjust;
                        sX = sX * adjust;
                        sY = sY * adjust;
                        eX = eX * adjust;
                        eY = eY * adjust;
                    }
                } //获取比例
                // Every kind shares the sx, sy, ex and ey keys; penWidth and penColor are added
                // only when their attributes are present, the color passed through toArgb.
                Map<String, Object> lineMap = new HashMap<String, Object>();
                lineMap.put("sx", sX);
                lineMap.put("sy", sY);
                lineMap.put("ex", eX);
                lineMap.put("ey", eY);
                String penWidth = subItem.getAttribute("PenWidth");
                String color = subItem.getAttribute("Color");
                if (penWidth != null && !"".equals(penWidth))
                    lineMap.put("penWidth", Float.parseFloat(penWidth));
                if (color != null && !"".equals(color)) {
                    int argb = toArgb(Integer.parseInt(color));
                    lineMap.put("penColor", argb);
                }
                // Elements with any other tag name are parsed but added to no list.
                if (lineTag.equals(subItem.getTagName()))
                    lines.add(lineMap);
                else if (highLightTag.equals(subItem.getTagName()))
                    highLts.add(lineMap);
                else if (freedomLineTag.equals(subItem.getTagName())) {
                    // buildLiberalLine reads the scale field, set above to the local adjust
                    // factor.
                    LiberalLine liberalLine = buildLiberalLine(subItem, sX,
                            sY);
                    if (liberalLine != null) {
                        lineMap.put("liberalL", liberalLine);
                        liberalLs.add(lineMap);
                    }

                } else if (linkTag.equals(subItem.getTagName())) {

                    NoteLink link = buildLink(subItem);
                    lineMap.put("link", link);
                    links.add(lineMap);

                } else if (noteTag.equals(subItem.getTagName())) {
                    String note = subItem.getAttribute("Text");
                    lineMap.put("content", note);
                    notes.add(lineMap);
                }
            }
            // haszoomimg is always true here, and datetime holds the newest element time found
            // above.
            map.put("pageNum", pageNum);
            map.put("pageType", pageType);
            map.put("zoomValue", zoomValue);
            map.put("lines", lines);
            map.put("liberalLs", liberalLs);
            map.put("highLts", highLts);
            map.put("notes", notes);
            map.put("links", links);
            map.put("haszoomimg", true);
            map.put("datetime", latest);
            list.add(map);
            if (handler != null)
                handler.sendEmptyMessage(0);
        }
    }

    // 读取 read the xml and paint
    public void drawPageNotes(String pageNum, String pType, int width,
                              int height) {
        // Nothing is drawn until load has set document and both the container and the view are
        // present.
        if (document == null)
            return;
        if (noteContainer == null)
            return;
        if (noteView == null)
            return;
        NodeList pageNode = document.getElementsByTagName("Page"); //获取page结点
        if (pageNode == null || pageNode.getLength() == 0)
            return;
        for (int i = 0; i < pageNode.getLength(); i++) {
            Element item = (Element) pageNode.item(i);
            String pageNumT = item.getAttribute("PageNum"); //page页码
            String pageType = item.getAttribute("Type");
            // Pages match on PageNum and Type compared as strings, so 5 and 05 are different
            // pages.
            if (pageNum.equals(pageNumT) && pType.equals(pageType)) {
                NodeList noteNodes = item.getChildNodes();
                // An empty matching page ends the whole search, while a zero Width or Height only
                // moves on to the next Page.
                if (noteNodes == null || noteNodes.getLength() == 0)
                    return;
                float pageWidth = NumberUtil.parseNumber(item.getAttribute("Width"));
                float pageHeight = NumberUtil.parseNumber(item.getAttribute("Height"));
                if (pageWidth == 0 || pageHeight == 0)
                    continue;
                // zoom maps page units to view pixels, so view height 1600 over page height 800
                // gives 2. The container and view get the page size and zoom before any element is
                // bound.
                zoom = (float) height / pageHeight;
                noteContainer.setmPageWidth((int) pageWidth);
                noteContainer.setmPageHeight((int) pageHeight);
                noteView.setmZoomCurValue(zoom);
                for (int j = 0; j < noteNodes.getLength(); j++) {
                    Node node = noteNodes.item(j);
                    if (!(node instanceof Element)) {
                        continue;
                    }
                    float sX;
                    float sY;
                    float eX;
                    float eY;
                    Element subItem = (Element) node;
                    sX = NumberUtil.parseFloat(subItem.getAttribute("X"));
                    sY = NumberUtil.parseFloat(subItem.getAttribute("Y"));
                    eX = NumberUtil.parseFloat(subItem.getAttribute("Width")) + sX;
                    eY = NumberUtil.parseFloat(subItem.getAttribute("Height")) + sY;
                    String relativePage = subItem
                            .getAttribute("Relative");
                    String[] relatePages = relativePage.split(",");// 0宽度,页宽,页高
                    // When Relative lacks three parts, scale keeps the value an earlier element or
                    // loadPages left, and applyPenStyle and buildLiberalLine below use that value.
                    if (relatePages != null && relatePages.length == 3) {
                        float relateHeight = Float
                                .parseFloat(relatePages[2]);
                        if (relateHeight == 0)
                            continue;
                        if (relateHeight != pageHeight) {
                            scale = pageHeight / relateHeight * 2;
                            sX = sX * scale;
                            sY = sY * scale;
                            eX = eX * scale;
                            eY = eY * scale;
                        } else
                            scale = 1;
                    }

                    // Pen style is applied before the branch, so the shared paint holds this
                    // element's width and color when its view is bound.
                    applyPenStyle(subItem);

                    if (lineTag.equals(subItem.getTagName())) {// 直线

                        // A line is snapped to the axis of its larger extent: (10,10) to (50,20)
                        // has dx 40 against dy 10, so the end y becomes 10.
                        if (Math.abs(eX - sX) > Math.abs(eY - sY)) {// 水平
                            eY = sY;
                        } else { // 垂直
                            eX = sX;
                        }
                        paint.setStyle(Style.STROKE);
                        paint.setStrokeCap(Cap.ROUND);
                        // toolType codes match those writeNoteElement reads: 3 line, 4 highlight,
                        // 5 freehand, 6 link.
                        NotePenView item3 = obtainNoteItem();
                        item3.toolType = 3;// 直线
                        attachNote(item, subItem, sX, sY, eX, eY, item3);

                    } else if (highLightTag.equals(subItem.getTagName())) {

                        paint.setStyle(Style.FILL);
                        paint.setStrokeCap(Cap.ROUND);
                        NotePenView item3 = obtainNoteItem();
                        item3.toolType = 4;// 高亮
                        attachNote(item, subItem, sX, sY, eX, eY, item3);

                    } else if (freedomLineTag.equals(subItem.getTagName())) {

                        paint.setStyle(Style.STROKE);
                        paint.setStrokeCap(Cap.ROUND);
                        // buildLiberalLine multiplies each point by the scale set above for this
                        // element.
                        LiberalLine liberalLine = buildLiberalLine(subItem,
                                sX, sY);
                        if (liberalLine != null) {
                            NotePenView item3 = obtainNoteItem();
                            item3.toolType = 5;// 自由笔
                            item3.setmLiberalLine(liberalLine);
                            attachNote(item, subItem, sX, sY, eX, eY, item3);
                        }

                    } else if (linkTag.equals(subItem.getTagName())) {
                        paint.setStyle(Style.STROKE);
                        paint.setStrokeCap(Cap.ROUND);
                        NoteLink link = buildLink(subItem);
                        NotePenView item3 = obtainNoteItem();
                        item3.toolType = 6;// 连接
                        item3.setmNoteLink(link);
                        attachNote(item, subItem, sX, sY, eX, eY, item3);

                    } else if (noteTag.equals(subItem.getTagName())) {
                        String note = subItem.getAttribute("Text");

                        // Note elements come from the highlight pool rather than the pen pool; the
                        // container refills it when it is empty.
                        if (noteContainer.highlightLayerPool.empty())
                            noteContainer.initHighlightLayers();

                        NoteTag notePop = noteContainer.highlightLayerPool
                                .pop();

                        // Both the Note element and its Page are kept on the tag, so updateNote
                        // and deleteNote can edit or detach it later.
                        notePop.xmlElement = subItem;
                        notePop.xmlElementAlt = item;

                        // The tag is bound as a 40 dp square starting at its page position.
                        float margin = DensityUtil.dpToPx(context, 40);
                        notePop.bind(sX, sY, sX + margin,
                                sY + margin, zoom, note, noteContainer, popContainer,
                                noteView
                        );

                        notePop.text = note;

                        // OR with 0xFF000000 makes the color opaque, replacing the 0x80 alpha that
                        // toArgb gave the paint.
                        notePop.textView.setTextColor(paint.getColor()
                                | 0xFF000000);

                        noteContainer.activeHighlightLayers.add(notePop);
                        // Zoom is applied with no pan, the same way attachNote treats pen views.
                        notePop.scaleTo(zoom, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Reads a Link element's target from Hyperlink, PageType and PageNum; createLinkElement writes
     * PageType from getPageNo and PageNum from getPosition.
     */
    private NoteLink buildLink(Element subItem) {
        NoteLink link = new NoteLink(context);
        String hyperLink = subItem.getAttribute("Hyperlink");
        String pageNum = subItem.getAttribute("PageNum");
        String pageType = subItem.getAttribute("PageType");
        link.setTarget(hyperLink, NumberUtil.parseNumber(pageType),
                NumberUtil.parseNumber(pageNum));
        // The link posts through the note view's handler.
        link.setHandler(noteView.getmNoteHandler());
        return link;
    }

    /**
     * Turns the comma lists POINTX and POINTY into points, pairing entries by index up to the
     * shorter list and stopping at the first empty entry.
     */
    private LiberalLine buildLiberalLine(Element subItem, float sX, float sY) {
        LiberalLine ll = new LiberalLine();
        String pointX = subItem.getAttribute("POINTX");
        String pointY = subItem.getAttribute("POINTY");
        List<PointF> liberalPoints = new ArrayList<PointF>();
        String[] xpoint = pointX.split(",");
        String[] ypoint = pointY.split(",");
        int length = Math.min(xpoint.length, ypoint.length);
        float pX = 0;
        float pY = 0;
        int liner = 5;
        for (int i = 0; i < length; i++) {
            if (!TextUtils.isEmpty(xpoint[i]) && !TextUtils.isEmpty(ypoint[i])) {
                float x = Float.parseFloat(xpoint[i]);
                float y = Float.parseFloat(ypoint[i]);
                // A point is kept only if it moves at least 5 raw units on some axis from the last
                // kept point. The comparison starts from (0,0), so (0,0), (3,2), (10,2) keeps only
                // (10,2).
                if (Math.abs(pX - x) < liner && Math.abs(pY - y) < liner)
                    continue;
                // Points are multiplied by the current scale field, so the caller must set it
                // first.
                liberalPoints.add(new PointF(x * scale, y * scale));
                pX = x;
                pY = y;
            } else
                break;
        }
        // The offsets are the first kept point minus the element's scaled top-left corner; with no
        // kept points they are not set here.
        if (liberalPoints.size() > 0) {
            ll.setOffsetX(liberalPoints.get(0).x - sX);
            ll.setOffsetY(liberalPoints.get(0).y - sY);
        }
        ll.setPoints(liberalPoints);
        return ll;
    }

    /**
     * Records the annotation element and its Page on the view so updateNote and deleteNote can
     * find them. It then binds the view with the shared paint, registers it as active and applies
     * the current zoom; callers must set zoom and paint first.
     */
    private void attachNote(Element parent, Element item, float sX, float sY,
                            float eX, float eY, NotePenView note) {

        note.noteElement = item;
        note.xmlElement = parent;

        note.bindNote(sX, sY, eX, eY, noteView,
                paint, noteContainer, popContainer
        );
        noteContainer.activeNoteLayers.add(note);
        note.applyZoomPan(zoom, 0.0f, 0.0f);
    }

    /**
     * Reverses the order of the low three bytes and puts 0x80 in the top byte, dropping any top
     * byte of the input. For 0x112233, is becomes {0x33, 0x22, 0x11} and the result is 0x80332211.
     * A read then a write keeps the low three bytes.
     */
    public int toArgb(int color) {
        int a = 0XFF;
        int[] is = new int[3];
        for (int i = 0; i < is.length; i++) {
            is[i] = a & (color >> (i * 8));
        }
        // 颜色分量顺序反转，透明度固定为0x80
        int color2 = 0X80000000;
        for (int i = 0; i < is.length; i++) {
            color2 += is[i] << ((2 - i) * 8);
        }
        return color2;

    }

    /**
     * Pops a pooled pen view, first asking the container to refill the pool when it is empty.
     */
    private NotePenView obtainNoteItem() {
        if (noteContainer.noteLayerPool.empty())
            noteContainer.initNoteLayers();
        return noteContainer.noteLayerPool.pop();
    }


    /**
     * Sets the shared paint from an element. PenWidth is halved when scale is not 1, so 8 becomes
     * 4, and Color is passed through toArgb. A missing width falls back to 5 and a missing color
     * to a fixed default.
     */
    private void applyPenStyle(Element item) {
        String penWidth = item.getAttribute("PenWidth");
        String color = item.getAttribute("Color");

        if (penWidth != null && !"".equals(penWidth)) {
            strokeWidth = Float.parseFloat(penWidth);
            if (scale != 1)
                strokeWidth = strokeWidth * 0.5f;
            paint.setStrokeWidth(strokeWidth);
        } else
            paint.setStrokeWidth(5);
        if (color != null && !"".equals(color)) {
            int parseInt = Integer.parseInt(color);
            int toArgb = toArgb(parseInt);
            paint.setColor(toArgb);
        } else
            paint.setColor(-2147483393);
    }

    //save the note to xml
    public void addNote(NotePenView note, NoteTag pop, String pageNum,
                        String pageTYpe, String width, String height) {
        // Nothing is written without a loaded document, without a view or tag, or without a page
        // number; nothing is written either when the given view is inactive or the tag unbound.
        if (document == null)// 文件为null
            return;
        if (note == null && pop == null)
            return;
        if (pageNum == null || "".equals(pageNum))
            return;
        if (note != null && !note.active)
            return;
        if (pop != null && !pop.bound)
            return;
        NodeList pageNode = document.getElementsByTagName("Page"); //获取page结点
        // With no Page at all, a new one is appended under the Notation root; createPageElement
        // also raises the TotalPage count.
        if (pageNode == null || pageNode.getLength() == 0) {// 空白页
            // 创建Page
            Element pageElementAlt = createPageElement(pageNum,
                    pageTYpe, width, height);
            getNotationElement().appendChild(pageElementAlt);
            writeNoteElement(note, pop, pageElementAlt, width, height);
        } else {
            boolean matched = false;
            // The loop does not stop at a match, so each Page with this number and type gets the
            // element, and the view or tag ends up pointing at the last one written.
            for (int m = 0; m < pageNode.getLength(); m++) { // page页码

                Element pageElement = (Element) pageNode.item(m);
                String pageNumT = pageElement.getAttribute("PageNum");
                String pageTYpeT = pageElement.getAttribute("Type");

                if (pageNum.equals(pageNumT) && pageTYpe.equals(pageTYpeT)) {// 确定某一个page
                    matched = true;
                    writeNoteElement(note, pop, pageElement, width, height); //增加备注
                }
            }
            // No matching Page: a new one is created, appended and filled, which raises TotalPage
            // NUM by one.
            if (!matched) {
                Element childElement = createPageElement(pageNum,
                        pageTYpe, width, height);
                Element notation = getNotationElement(); //获取根节点
                notation.appendChild(childElement);      //添加页面
                writeNoteElement(note, pop, childElement, width, height); //添加备注
            }

        }
        // Each successful add is saved in the background from a copy of the document.
        scheduleSave();
    }

    /**
     * Makes a Page with Insert 0 and the given size, and raises TotalPage NUM by one, from 2 to 3
     * for example, before the caller appends the Page. It needs the TotalPage element that
     * buildEmptyNotation writes.
     */
    public Element createPageElement(String pageNum, String pageTYpe,
                                     String width, String height) {
        Element pageElement = document.createElement("Page");
        pageElement.setAttribute("Type", pageTYpe);
        pageElement.setAttribute("PageNum", pageNum);
        pageElement.setAttribute("Insert", "0");
        pageElement.setAttribute("Width", width);
        pageElement.setAttribute("Height", height);

        Element totalPageElement = (Element) document
                .getElementsByTagName("TotalPage").item(0);
        int count = Integer
                .parseInt(totalPageElement.getAttribute("NUM")) + 1;
        totalPageElement.setAttribute("NUM",String.valueOf(count));
        return pageElement;
    }

    /**
     * Returns the first Notation element, or null when the document has none.
     */
    public Element getNotationElement() {
        NodeList noteRoot = document.getElementsByTagName("Notation");
        if (noteRoot == null || noteRoot.getLength() == 0)
            return null;
        return (Element) noteRoot.item(0);
    }

    /**
     * Rewrites the element behind an edited pen view, tag, or both, then stores position as X and
     * Y. A view without a noteElement or a tag without an xmlElement is left alone, and with
     * neither no save happens.
     */
    public void updateNote(NotePenView penView, NoteTag pop, PointF position) {
        Element noteElement = null;
        if (penView != null && penView.noteElement != null) {
            noteElement = penView.noteElement;
            // PenWidth is stored in page units, so stroke 10 at zoom 2 saves 5.
            // fillElementAttributes then rewrites the box, color and datetime using the
            // container's page size.
            noteElement.setAttribute("PenWidth", String.valueOf(penView.paint
                    .getStrokeWidth()
                    / penView.getmZoomCurValue()));
            fillElementAttributes(penView, dateFormat,
                    noteElement, String.valueOf(noteContainer.getmPageWidth()),
                    String.valueOf(noteContainer.getmPageHeight()));
            if (penView.toolType == 5) {// 自由笔
                writeLiberalPoints(noteElement, penView);
            } else if (penView.toolType == 6) {// 连接
                NoteLink link = penView.getmNoteLink();
                // Switching link kind removes the other kind's attributes, so the element holds
                // either a page target or a Hyperlink; other link types leave the attributes as
                // they are.
                if (link.getLinkType() == 3) {// 跳转页面
                    noteElement.removeAttribute("Hyperlink");
                    noteElement.setAttribute("PageNum",
                            String.valueOf(link.getPosition()));
                    noteElement.setAttribute("PageType",
                            String.valueOf(link.getPageNo()));
                } else if (link.getLinkType() == 0) {// 网页链接
                    noteElement.removeAttribute("PageNum");
                    noteElement.removeAttribute("PageType");
                    noteElement.setAttribute("Hyperlink",
                            String.valueOf(link.getUrl()));
                }
            }
        }
        // When both are given, the tag's element is the one that receives position below.
        if (pop != null && pop.xmlElement != null) {
            noteElement = pop.xmlElement;
            noteElement.setAttribute("Text", pop.text);
            noteElement.setAttribute("Relative", "0" + ","
                    + noteContainer.getmPageWidth() + ","
                    + noteContainer.getmPageHeight());
            noteElement.setAttribute("Color", String
                    .valueOf(toArgb(pop.textView.getTextColors()
                            .getDefaultColor())));
        }
        if (noteElement == null)
            return;
        // Set after fillElementAttributes, so position replaces the X and Y taken from the view's
        // minX and minY.
        noteElement.setAttribute("X", String.valueOf(position.x));
        noteElement.setAttribute("Y", String.valueOf(position.y));

        scheduleSave();
    }

    public void deleteNote(NotePenView penView, NoteTag pop) {

        // Only detaches elements from their Page: views and layers are untouched, an emptied Page
        // stays in place, and a save is scheduled even when nothing was removed.
        if (penView != null && penView.noteElement != null
                && penView.xmlElement != null)
            penView.xmlElement.removeChild(penView.noteElement);
        if (pop != null && pop.xmlElement != null && pop.xmlElementAlt != null)
            pop.xmlElementAlt.removeChild(pop.xmlElement);

        scheduleSave();
    }

    // 清除某一页备注
    public void deletePage(String pageNum, String pageTYpe) {
        if (document == null)
            return;
        if (noteContainer == null)
            return;
        if (noteView == null)
            return;

        // 获取xml note根元素
        NodeList pageNode = document.getElementsByTagName("Page");
        if (pageNode == null || pageNode.getLength() == 0)
            return;
        int removed = 0;
        for (int i = 0; i < pageNode.getLength(); i++) {
            Element item = (Element) pageNode.item(i);
            String pageNumT = item.getAttribute("PageNum");
            String pageTYpeT = item.getAttribute("Type");
            if (pageNum.equals(pageNumT) && pageTYpe.equals(pageTYpeT)) {
                item.getParentNode().removeChild(item);
                removed++;
                // Both keys are parsed as integers; when pageNum equals the container's bookId and
                // pageTYpe its chapterIndex, the displayed layers are hidden and recycled.
                int num = Integer.parseInt(pageNum);
                int chapterNumInt = Integer.parseInt(pageTYpe);
                // 刷新当前页
                if (chapterNumInt == noteContainer.chapterIndex
                        && num == noteContainer.bookId) {
                    noteContainer.setVisibility(View.GONE);

                    noteContainer.recycleAllLayers();
                }
            }
        }
        // NUM is decremented once per removed page.
        Element totalPageElement = (Element) document.getElementsByTagName(
                "TotalPage").item(0);
        int count = Integer
                .parseInt(totalPageElement.getAttribute("NUM")) - removed;
        totalPageElement.setAttribute("NUM",String.valueOf(count));

        scheduleSave();
    }

    public void clearAll() {
        if (document == null) {
            return;
        }
        // 获取xml note根元素
        NodeList noteNode = document.getElementsByTagName("Page");
        // Removes every Page, resets TotalPage NUM to 0, and hides and recycles the displayed
        // layers.
        if (noteNode == null)
            return;
        // The list is live: removing from its end keeps the lower indexes in place.
        for (int m = noteNode.getLength() - 1; m >= 0; m--) {
            Node item = noteNode.item(m);
            item.getParentNode().removeChild(item);
        }
        noteContainer.setVisibility(View.GONE);
        noteContainer.recycleAllLayers();
        Element totalPageElement = (Element) document.getElementsByTagName(
                "TotalPage").item(0);
        totalPageElement.setAttribute("NUM", "0");

        scheduleSave();
    }

    // 清除某一页的最后一次添加的笔记和xml元素
    public void removeLastNote(String pageNum, String pageTYpe) {
        boolean parentRemoved = false;
        // Undoes the last element on a Page by cancelling the newest active view of the matching
        // kind: a last child named Note maps to the highlight layers, and any other node to the
        // pen layers.
        Element parentElement = findPage(pageNum, pageTYpe);
        if (parentElement == null)
            return;

        if (parentElement.hasChildNodes()) {
            Node lastNode = parentElement.getLastChild();
            if (lastNode.getNodeName() == null)
                return;
            if (lastNode.getNodeName().equals("Note")) {// 备注 pop
                noteContainer.activeHighlightLayers.getLast().cancelDraw();
            } else {
                noteContainer.activeNoteLayers.getLast().cancelDraw();// 笔记

            }

            // The Page is removed, and TotalPage NUM lowered by one, only if it has no child nodes
            // after the cancel call.
            if (!parentElement.hasChildNodes()) {
                parentElement.getParentNode().removeChild(parentElement);
                parentRemoved = true;
            }
            if (parentRemoved) {
                Element totalPageElement = (Element) document
                        .getElementsByTagName("TotalPage").item(0);
                int count = Integer.parseInt(totalPageElement
                        .getAttribute("NUM")) - 1;
                totalPageElement.setAttribute("NUM",String.valueOf(count));
            }
        }
        // A save is scheduled whenever the page exists, even one without children.
        scheduleSave();
    }

    /**
     * Returns the first Page with this number and type, or null when nothing matches or the
     * document, container or view is missing.
     */
    private Element findPage(String pageNum, String pageTYpe) {
        if (document == null)
            return null;
        if (noteContainer == null)
            return null;
        if (noteView == null)
            return null;
        NodeList pageNode = document.getElementsByTagName("Page");
        if (pageNode == null || pageNode.getLength() == 0)
            return null;
        for (int i = 0; i < pageNode.getLength(); i++) {
            Element item = (Element) pageNode.item(i);
            String pageNumT = item.getAttribute("PageNum");
            String pageTYpeT = item.getAttribute("Type");
            if (pageNum.equals(pageNumT) && pageTYpe.equals(pageTYpeT)) {
                return item;
            }
        }
        return null;

    }

    /**
     * Creates the XML for a new pen view, tag, or both under parentElement, and links each one
     * back to its element and Page for later updates and deletes.
     */
    private void writeNoteElement(NotePenView note, NoteTag pop,
                                  Element parentElement, String width, String height) {
        if (note != null) {
            Element noteElement = null;
            // toolType picks the element: 3 Line, 1 and 4 HighLight, 5 FreedomLine, 6 Link. Any
            // other type, or a link view without a NoteLink, appends nothing.
            if (note.toolType == 3) {// 直线
                noteElement = document.createElement(lineTag);
                noteElement.setAttribute("PenWidth", String.valueOf(note.paint
                        .getStrokeWidth()
                        / note.getmZoomCurValue()));
                fillElementAttributes(note, dateFormat,
                        noteElement, width, height);
            } else if (note.toolType == 1) {// 带笔宽的高亮
                noteElement = document.createElement("HighLight");
                noteElement.setAttribute("PenWidth", String.valueOf(note.paint
                        .getStrokeWidth()
                        / note.getmZoomCurValue()));
                fillElementAttributes(note, dateFormat,
                        noteElement, width, height);

                // Y is rewritten from the float minY after fillElementAttributes. With minY 100.7
                // and PenWidth 10, the fill writes 95 from the truncated 100, then this line
                // writes 95.7.
                noteElement.setAttribute("Y", String.valueOf(note.minY
                        - Float.parseFloat(noteElement.getAttribute("PenWidth"))
                        / 2));
            } else if (note.toolType == 4) {// 高亮
                // Type 4 writes no PenWidth attribute, unlike types 1, 3, 5 and 6.
                noteElement = document.createElement("HighLight");
                fillElementAttributes(note, dateFormat,
                        noteElement, width, height);
            } else if (note.toolType == 5) {// 自由笔
                noteElement = createFreedomLineElement(note, dateFormat, width,
                        height);
                if (noteElement != null) {
                    writeLiberalPoints(noteElement, note);
                }
            } else if (note.toolType == 6) {// 连接
                noteElement = createLinkElement(note, dateFormat,
                        width, height);
            }
            if (noteElement != null) {
                parentElement.appendChild(noteElement);
                note.noteElement = noteElement;
                note.xmlElement = parentElement;
            }
        }
        if (pop != null) {
            // Tag elements get a fixed 72 by 72 box and take their color from the view's current
            // paintColor, not from the tag.
            Element popElement = document.createElement("Note");
            popElement.setAttribute("Relative", "0" + ","
                    + width + ","
                    + height);
            popElement.setAttribute("X", String.valueOf(pop.pageX));
            popElement.setAttribute("Y", String.valueOf(pop.pageY));
            popElement.setAttribute("Width", "72");
            popElement.setAttribute("Height", "72");

            int toArgb = toArgb(noteView.paintColor);
            popElement.setAttribute("Color", String.valueOf(toArgb));
            String dateTime = dateFormat.format(new Date());
            popElement.setAttribute("datetime", dateTime);
            popElement.setAttribute("Text", pop.text);

            parentElement.appendChild(popElement);

            // The tag keeps its element and Page, the same pair drawPageNotes sets when loading.
            pop.xmlElement = popElement;
            pop.xmlElementAlt = parentElement;
        }
    }

    private Element createLinkElement(NotePenView note, SimpleDateFormat format,
                                      String width, String height) {
        NoteLink link = note.getmNoteLink();
        // A view without a NoteLink returns null, so writeNoteElement appends nothing.
        if (link == null)
            return null;
        Element noteElement = document.createElement(linkTag);
        // PenWidth is set before this call, so a zero-size link box falls back to the PenWidth
        // value.
        noteElement.setAttribute("PenWidth", String.valueOf(note.paint
                .getStrokeWidth()
                / note.getmZoomCurValue()));
        fillElementAttributes(note, format, noteElement, width, height);
        // Link type 3 stores a page target and types 0 and 1 store a Hyperlink; any other type
        // stores neither.
        if (link.getLinkType() == 3) {// 跳转页面
            noteElement.setAttribute("PageNum", String.valueOf(link.getPosition()));
            noteElement.setAttribute("PageType", String.valueOf(link.getPageNo()));
        } else if (link.getLinkType() == 0
                || link.getLinkType() == 1) {// 网页链接
            noteElement.setAttribute("Hyperlink", link.getUrl());
        }
        return noteElement;

    }

    /**
     * Joins the line's points into POINTX and POINTY, each value followed by a comma, so (1.0,2.0)
     * and (3.0,4.0) give 1.0,3.0, and 2.0,4.0,; split drops the trailing empty part when
     * buildLiberalLine reads them. The view must hold a LiberalLine.
     */
    private void writeLiberalPoints(Element noteElement, NotePenView note) {
        LiberalLine mLiberalLine = note.getmLiberalLine();
        String pointsX = "";
        String pointsY = "";
        List<PointF> points = mLiberalLine.getPoints();
        for (PointF pointF : points) {
            pointsX += String.valueOf(pointF.x) + ",";
            pointsY += String.valueOf(pointF.y) + ",";
        }
        noteElement.setAttribute("POINTX", pointsX);
        noteElement.setAttribute("POINTY", pointsY);
    }

    /**
     * Writes Relative, the box, the color and the datetime from a view's min and max bounds. X and
     * Y are truncated to int, while Width and Height keep their fractions.
     */
    private void fillElementAttributes(NotePenView note,
                                       SimpleDateFormat format, Element noteElement, String width,
                                       String height) {
        float w = note.maxX - note.minX;
        float h = note.maxY - note.minY;
        noteElement.setAttribute("Relative", "0" + ","
                + width + ","
                + height);
        int x = (int) note.minX;
        int y = (int) note.minY;
        // Type 1 grows the box by one pen width in page units, centered. Stroke 6 at zoom 2 is 3,
        // so minX 40.9 gives X 38, and Width grows by 3.
        if (note.toolType == 1) {
            x = (int) (x - note.paint.getStrokeWidth()
                    / note.getmZoomCurValue() / 2);
            y = (int) (y - note.paint.getStrokeWidth()
                    / note.getmZoomCurValue() / 2);
            w = w + note.paint.getStrokeWidth() / note.getmZoomCurValue();
            h = h + note.paint.getStrokeWidth() / note.getmZoomCurValue();
        }
        noteElement.setAttribute("X", String.valueOf(x));
        noteElement.setAttribute("Y", String.valueOf(y));
        // A zero extent writes 0 for lines and otherwise copies PenWidth, so the caller must set
        // PenWidth before this call for the copy to hold a value.
        if (w != 0) {
            noteElement.setAttribute("Width", String.valueOf(w));
        } else {
            if (note.toolType == 3)
                noteElement.setAttribute("Width", "0");
            else
                noteElement.setAttribute("Width", noteElement.getAttribute("PenWidth"));
        }
        if (h != 0)
            noteElement.setAttribute("Height", String.valueOf(h));
        else {
            if (note.toolType == 3)
                noteElement.setAttribute("Height", "0");
            else
                noteElement.setAttribute("Height", noteElement.getAttribute("PenWidth"));
        }

        // The color goes through toArgb, so the stored value has the paint's low bytes reversed
        // and 0x80 on top.
        int toArgb = toArgb(note.paint.getColor());
        noteElement.setAttribute("Color", String.valueOf(toArgb));
        String dateTime = format.format(new Date());
        noteElement.setAttribute("datetime", dateTime);
    }

    /**
     * Works like fillElementAttributes but keeps X and Y as floats, skips the type-1 widening, and
     * writes Width and Height even when they are zero.
     */
    public Element createFreedomLineElement(NotePenView note,
                                            SimpleDateFormat format, String width, String height) {
        Element noteElement = document.createElement(freedomLineTag);
        noteElement.setAttribute("PenWidth", String.valueOf(note.paint
                .getStrokeWidth()
                / note.getmZoomCurValue()));
        noteElement.setAttribute("Relative", "0" + ","
                + width + ","
                + height);
        noteElement.setAttribute("X", String.valueOf(note.minX));
        noteElement.setAttribute("Y", String.valueOf(note.minY));
        float w = note.maxX - note.minX;
        float h = note.maxY - note.minY;
        noteElement.setAttribute("Width", String.valueOf(w));
        noteElement.setAttribute("Height", String.valueOf(h));
        int toArgb = toArgb(note.paint.getColor());
        noteElement.setAttribute("Color", String.valueOf(toArgb));
        String dateTime = format.format(new Date());
        noteElement.setAttribute("datetime", dateTime);
        return noteElement;

    }

    // 保存到文件 save the document to file
    public synchronized void saveToFile() {
        // Writes the live document on the caller's thread, holding the same lock that
        // scheduleSave's workers take.
        saveToFile(document);
    }

    private Document copyDocument() {
        // Deep-imports only the root element into a fresh document, so edits made after the copy
        // do not reach the worker that writes it.
        Document copy = documentBuilder.newDocument();
        copy.setXmlStandalone(document.getXmlStandalone());
        copy.appendChild(copy.importNode(document.getDocumentElement(), true));
        return copy;
    }

    private synchronized void saveToFile(Document document) {
        // Nothing is written until load has set both paths.
        if (document == null)
            return;
        if (xmlPath == null || tempPath == null)
            return;
        File xml = new File(xmlPath);
        File temp = new File(tempPath);
        Transformer transformer = null;
        FileOutputStream outputFile = null;

        try {
            transformer = TransformerFactory.newInstance()
                    .newTransformer();
            Source source = new DOMSource(document);//输入资源
            // Serializes to the temp file first, so a failed transform deletes the temp file and
            // leaves the previous note file in place.
            if (!temp.exists())
                temp.createNewFile();
            outputFile = new FileOutputStream(temp);//创建输出流
            Result result = new StreamResult(outputFile);
            // GB2312 matches the encoding of the skeleton that load writes.
            transformer.setOutputProperty(OutputKeys.ENCODING, "GB2312");
            transformer.transform(source, result);
        } catch (Exception e) {
            logError(e, "save");
            temp.delete();
        } finally {
            if (transformer != null)
                transformer.reset();
            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (Exception e) {
                }
            }
        }
        // The old file is replaced by deleting it and then renaming the finished temp file over
        // it.
        if (temp.exists()) {
            xml.delete();
            temp.renameTo(xml);// 重命名
        }
    }

    /**
     * Produces a new note file's skeleton: Notation with Version 1.0, a Book block whose SSnum
     * holds ssNum, a Noter block with the creation time, and TotalPage NUM 0. Returns null when
     * ssNum is null or serialization fails.
     */
    private String buildEmptyNotation() {
        if (ssNum == null)
            return null;
        String bookName = "";
        String author = "";
        String publisher = "";
        String publishTime = "";
        String ssnum = ssNum;//资源ID
        String userId = "";
        // A local formatter with the same pattern as the dateFormat field.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String createTime = dateFormat.format(now);
        String modifyTime = "";
        int totalPage = 0;
        StringWriter writer = null;
        XmlSerializer serializer = null;
        try {
            serializer = Xml.newSerializer();

            writer = new StringWriter();

            serializer.setOutput(writer);

            // Declares gb2312 and standalone, matching the writer that load wraps around the file.
            serializer.startDocument("gb2312", true);
            serializer.startTag("", "Notation");
            serializer.attribute("", "Version", "1.0");

            //Book
            serializer.startTag("", "Book");
            serializer.startTag("", "BookName");
            serializer.attribute("", "value", bookName);
            serializer.endTag("", "BookName");

            serializer.startTag("", "Author");
            serializer.attribute("", "value", author);
            serializer.endTag("", "Author");

            serializer.startTag("", "Publisher");
            serializer.attribute("", "value", publisher);
            serializer.endTag("", "Publisher");

            serializer.startTag("", "PublishTime");
            serializer.attribute("", "value", publishTime);
            serializer.endTag("", "PublishTime");

            serializer.startTag("", "SSnum");
            serializer.attribute("", "value", ssnum);
            serializer.endTag("", "SSnum");

            serializer.endTag("", "Book");

            //Noter
            serializer.startTag("", "Noter");
            serializer.startTag("", "UserID");
            serializer.attribute("", "value", userId);
            serializer.endTag("", "UserID");

            serializer.startTag("", "CreateTime");
            serializer.attribute("", "value", createTime);
            serializer.endTag("", "CreateTime");

            serializer.startTag("", "ModifyTime");
            serializer.attribute("", "value", modifyTime);
            serializer.endTag("", "ModifyTime");

            serializer.endTag("", "Noter");

            //TotalPage
            serializer.startTag("", "TotalPage");
            serializer.attribute("", "NUM", String.valueOf(totalPage));
            serializer.endTag("", "TotalPage");

            //Notation
            serializer.endTag("", "Notation");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            logError(e, "onCreate");
        } finally {
            try {
                if (serializer != null) {
                    serializer.flush();
                }
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
            } catch (IOException e) {
                logError(e, "onCreate");
            }
        }
        return null;
    }

    private void logError(Exception e, String tag) {
        // Logs the exception with its trace, then logs its message and each stack frame as
        // separate lines under a tag-suffixed log tag; a failure while printing is logged under
        // errorPrinter.
        Log.e(logTag, tag, e);
        try {
            Log.e(logTag + ":" + tag, e.getMessage());
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < trace.length; i++) {
                Log.e(logTag + ":" + tag, trace[i].toString());
            }
        } catch (Exception inner) {
            Log.e(logTag + ":errorPrinter", inner.getMessage());
        }
    }

    /**
     * The document is copied on the caller's thread and the copy is written by a worker thread.
     * Writes are serialized, and a copy older than the latest one is not written.
     */
    public void scheduleSave() {
        if (document == null)
            return;
        // The copy is made on the calling thread before the worker starts, so later edits to
        // document cannot race with serialization.
        final Document snapshot = copyDocument();
        latestSnapshot = snapshot;
        // Each call starts its own thread. If calls A and B happen in quick order and both workers
        // reach the lock after B, A's worker sees that latestSnapshot is B and skips, and B's
        // worker writes.
        new Thread() {
            @Override
            public void run() {
                saving = true;
                synchronized (NoteXmlParser.this) {
                    if (snapshot == latestSnapshot)
                        saveToFile(snapshot);
                }
                saving = false;
            }
        }.start();
    }

    /**
     * Saves the live document on a new thread and reports true to bookReader when done; while
     * saving is set, it reports false at once and saves nothing.
     */
    public void saveAndNotify(final int requestId) {
        if (!saving) {
            new Thread() {
                @Override
                public void run() {
                    saving = true;
                    saveToFile();
                    saving = false;
                    //通知保存完成
                    bookReader.onSaveNoteComplete(true, requestId);
                }
            }.start();
        } else {
            //通知保存失败
            bookReader.onSaveNoteComplete(false, requestId);
        }
    }

    public File getBaseDir() {
        return baseDir;
    }

    public void setBaseDir(File baseDir) {
        // Must be set before load can reach the legacy migration, which dereferences it.
        this.baseDir = baseDir;
    }

    public String getRootDir() {
        return rootDir;
    }

    public void setRootDir(String rootDir) {
        // Used to build both migration paths, including the second copy target of the legacy
        // migration.
        this.rootDir = rootDir;
    }
}
