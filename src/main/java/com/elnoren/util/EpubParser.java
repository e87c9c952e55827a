/*
 * The Java side of the native EPUB library loaded in the static block. Most methods are native
 * calls, and the rest keep layout, identity and font settings in Java fields. getInstance returns
 * one shared object, but every call replaces its Context and resets the layout defaults through
 * initMember, so layout changes made before a later getInstance call are lost.
 * onParseStatusChanged passes old and new status pairs to the registered ParseStatusListener.
 * Registering that listener also calls the native initJavaClass. getPageOutDataInfoTpye lazily
 * builds and caches a JniParm field tree of PageOutDataInfo.
 */
package com.elnoren.util;

import android.content.Context;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.document.Book;
import com.elnoren.reader.ReaderTempConfig;
import com.elnoren.reader.document.BitmapInfoBak;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.CurBookNotes;
import com.elnoren.reader.document.CurPageNotes;
import com.elnoren.reader.document.NoteInfo;
import com.elnoren.reader.document.PageOutDataInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.bookCatelog;

public class EpubParser {
    public static final int EPUB_OPEN_SUCCESS = 0;
    public static final int EPUB_PARSE_COMPUTE = 1;
    public static final int EPUB_CANDRAW_CURRENT = 2;
    public static final int EPUB_CATEGORY_COMPUTE = 3;
    public static final int EPUB_ERROR_OCCURRED = 3;
    public static final int EPUB_REACH_FIRSTPAGE = 1;
    public static final int EPUB_REACH_LASTPAGE = 2;
    /**
     * Created by the first getInstance call and then kept for as long as the class stays loaded.
     */
    private static EpubParser epubParser;
    /**
     * Starts as an empty array. getFontSizeMap returns this same array object, not a copy.
     */
    private int[] m_nFontSizeMap = new int[0];
    private String m_strSSNum;
    private String m_strUserName;
    private String m_strDid;
    private String m_strOutputPath;
    private int m_nOutputWidth;
    private int m_nOutputHeight;
    private int m_nZoomType;
    private int m_nZoomMode;
    private String m_strReadBkFile;
    private String m_strBindingInfo;
    private float m_floatVertSpace;
    private float m_floatParagraphSpace;
    private int m_nWordSpace;
    private int m_nMarginLeft;
    private int m_nMarginRight;
    private int m_nMarginTop;
    private int m_nMarginBottom;
    private int m_nTabSize;
    private int m_nFontSize;
    private float m_Density;
    private String m_strFontTitle;
    private String m_strFontFilePath;
    private String m_strFontTitleEng;
    private String m_strFontFilePathEng;
    /**
     * Replaced on every getInstance call. initMember needs it for the density lookup and the
     * top-margin conversion.
     */
    private Context mContext = null;
    private ParseStatusListener onParseStatusChangedListener;
    /**
     * Set to -1 by initMember, so the first callback after a reset reports -1 as the old value.
     */
    private int lastStatus;
    /**
     * Null until getPageOutDataInfoTpye first builds it.
     */
    private JniParm pageOutDataInfoType;

    static {
        // The library is loaded when the class is initialised, before any native method can run.
        // If it cannot be loaded, System.loadLibrary throws UnsatisfiedLinkError and the class
        // cannot be used.
        System.loadLibrary("EpubReader9");
    }

    /**
     * Calling initMember on every call, not only on creation, resets margins, spacing, fonts and
     * lastStatus each time.
     */
    public static EpubParser getInstance(Context context) {
        if (null == epubParser) {
            epubParser = new EpubParser();
        }
        epubParser.mContext = context;
        epubParser.initMember();
        return epubParser;
    }

    private void initMember() {
        m_nOutputWidth = 0;
        m_nOutputHeight = 0;
        m_nZoomType = 0;
        m_nZoomMode = 0;
        m_floatVertSpace = 0.5F;//行间距
        m_floatParagraphSpace = 0.5F;
        m_nWordSpace = 1;
        m_nMarginLeft = 44;
        m_nMarginRight = 52;
        // Only the top margin goes through DensityUtil and so follows screen density. Left, right
        // and bottom are literal numbers that do not scale.
        m_nMarginTop = DensityUtil.dpToPx(mContext, 50);
        m_nMarginBottom = 61;
        m_nTabSize = 1;
        m_nFontSize = 0;
        m_Density = DensityUtil.getDensity(mContext);
        m_strFontTitle = "simhei";
        // Both font files are absolute paths on external storage, set here as defaults. They can
        // be replaced through the font setters after getInstance.
        m_strFontFilePath = "/mnt/sdcard/ssreader/resources/fonts/simhei.ttf";
        m_strFontTitleEng = "times";
        m_strFontFilePathEng = "/mnt/sdcard/ssreader/resources/fonts/times.ttf";

        // A fresh -1 makes the next status report look like the first one.
        lastStatus = -1;
    }

    /**
     * Forwards to the native four-argument overload. zoomType goes in as the BkFile argument, and
     * the two sentinel arguments come from the static indexes in ReaderTempConfig.
     */
    public Book getBookInfo(String bookPath, String zoomType) {
        Book book = null;
        book = getBookInfo(bookPath, zoomType, ReaderTempConfig.firstIndex, ReaderTempConfig.secondIndex);
        return book;
    }

    /**
     * lastStatus is updated only while a listener is registered. With statuses 0 and then 1 the
     * listener sees (-1, 0) and then (0, 1), but a status reported with no listener is dropped and
     * does not become the next old value.
     */
    public void onParseStatusChanged(int newStatus) {
        if (onParseStatusChangedListener != null) {
            onParseStatusChangedListener.onParseStatusChanged(lastStatus, newStatus);
            lastStatus = newStatus;
        }
    }

    public void setSSNum(String ssNum) {
        m_strSSNum = ssNum;
    }

    public String getSSNum() {
        return m_strSSNum;
    }

    public void setUserName(String userName) {
        m_strUserName = userName;
    }

    public String getUserName() {
        return m_strUserName;
    }

    public void setDid(String did) {
        m_strDid = did;
    }

    public String getDid() {
        return m_strDid;
    }

    public void setOutputPath(String outputPath) {
        m_strOutputPath = outputPath;
    }

    public String getOutputPath() {
        return m_strOutputPath;
    }

    public void setOutputWidth(int outputWidth) {
        m_nOutputWidth = outputWidth;
    }

    public int getOutputWidth() {
        return m_nOutputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        m_nOutputHeight = outputHeight;
    }

    public int getOutputHeight() {
        return m_nOutputHeight;
    }

    public void setZoomType(int zoomType) {
        m_nZoomType = zoomType;
    }

    public int getZoomType() {
        return m_nZoomType;
    }

    public void setZoomMode(int zoomMode) {
        m_nZoomMode = zoomMode;
    }

    public int getZoomMode() {
        return m_nZoomMode;
    }

    public void setReadBk(String readBkFile) {
        m_strReadBkFile = readBkFile;
    }

    public String getReadBk() {
        return m_strReadBkFile;
    }

    public void setBindingInfo(String bindingInfo) {
        m_strBindingInfo = bindingInfo;
    }

    public String getBindingInfo() {
        return m_strBindingInfo;
    }

    public void setWordSpace(int wordSpace) {
        m_nWordSpace = wordSpace;
    }

    /**
     * The Epub-suffixed getters return the Java fields. The unsuffixed natives getWordSpace,
     * getVertSpace and getTabSize ask the native library instead.
     */
    public int getWordSpaceEpub() {
        return m_nWordSpace;
    }

    /**
     * Changes only the Java field. The native setVertSpace is a separate call.
     */
    public void setLineSpace(float fvertSpace) {
        m_floatVertSpace = fvertSpace;
    }

    public float getLineSpaceEpub() {
        return m_floatVertSpace;
    }

    public float getParagraphSpaceEpub() {
        return m_floatParagraphSpace;
    }

    /**
     * Stored only in Java, like the other spacing setters.
     */
    public void setParagraphSpace(float paragarphSpace) {

        m_floatParagraphSpace = paragarphSpace;
    }

    public void setTabSize(int tabSize) {
        m_nTabSize = tabSize;
    }

    public int getTabSizeEpub() {
        return m_nTabSize;
    }

    /**
     * Callers receive the live array, so changing its elements changes what every later caller
     * sees.
     */
    public int[] getFontSizeMap() {
        return m_nFontSizeMap;
    }

    public void setDensity(float density) {
        this.m_Density = density;
    }

    public float getDensity() {
        return m_Density;
    }

    public void setFontSize(int fontSize) {
        m_nFontSize = fontSize;
    }

    public int getFontSize() {
        return m_nFontSize;
    }

    public void setFontTitle(String fontTitle) {
        m_strFontTitle = fontTitle;
    }

    public String getFontTitle() {
        return m_strFontTitle;
    }

    public void setFontFilePath(String fontFilePath) {
        m_strFontFilePath = fontFilePath;
    }

    public String getFontFilePath() {
        return m_strFontFilePath;
    }

    public void setFontTitleEng(String fontTitleEng) {
        m_strFontTitleEng = fontTitleEng;
    }

    public String getFontTitleEng() {
        return m_strFontTitleEng;
    }

    public void setFontFilePathEng(String fontFilePathEng) {
        m_strFontFilePathEng = fontFilePathEng;
    }

    public String getFontFilePathEng() {
        return m_strFontFilePathEng;
    }

    /**
     * Sets the four Java-side margins in the order left, top, right, bottom. setJniMargin is the
     * native call that takes the same order.
     */
    public void setMargin(int leftMargin, int topMargin, int rightMargin,
                          int bottomMargin) {
        m_nMarginLeft = leftMargin;
        m_nMarginTop = topMargin;
        m_nMarginRight = rightMargin;
        m_nMarginBottom = bottomMargin;
    }

    public void setMarginLeft(int leftMargin) {
        m_nMarginLeft = leftMargin;
    }

    public int getMarginLeft() {
        return m_nMarginLeft;
    }

    public void setMarginTop(int topMargin) {
        m_nMarginTop = topMargin;
    }

    public int getMarginTop() {
        return m_nMarginTop;
    }

    public void setMarginRight(int rightMargin) {
        m_nMarginRight = rightMargin;
    }

    public int getMarginRight() {
        return m_nMarginRight;
    }

    /**
     * Each registration also calls the native initJavaClass. Its int result is discarded here.
     */
    public void setOnParseStatusChangedListener(ParseStatusListener onParseStatusChangedListener) {
        this.onParseStatusChangedListener = onParseStatusChangedListener;
        initJavaClass();
    }

    public void setMarginBottom(int bottomMargin) {
        m_nMarginBottom = bottomMargin;
    }

    public int getMarginBottom() {
        return m_nMarginBottom;
    }

    /**
     * The first call reflects over the public fields of PageOutDataInfo, recursively through
     * JniParm, and caches the tree. Later calls return the same object.
     */
    public JniParm getPageOutDataInfoTpye() {
        if (pageOutDataInfoType == null) {
            pageOutDataInfoType = new JniParm(PageOutDataInfo.class);
        }
        return pageOutDataInfoType;
    }

    /**
     * Native counterpart of the two-argument getBookInfo above.
     */
    public native Book getBookInfo(String BookPath, String BkFile, int SentinelA, int SentinelB);

    public native int openBook(String pathFile);

    public native int openBookNew(String pathFile);

    public native int closeBook();

    public native int setBackgroundColor(int r, int g, int b);

    public native int setForegroundColor(int r, int g, int b);

    public native int getFlipStaus();

    public native int getVertSpace();

    public native int getWordSpace();

    public native int getZoomRatio();

    public native int setZoomRatio(int ratio);

    public native int zoomIn();

    public native int zoomOut();

    public native int zoomDefault();

    public native int gotoCatalog(int nCatalog);

    public native PageOutDataInfo gotoPage(int nPageIndex);

    public native PageOutDataInfo gotoInterPage(String InterPagePath); // 跳转到内部页面

    /**
     * The native page calls return PageOutDataInfo objects, whose field tree
     * getPageOutDataInfoTpye describes.
     */
    public native PageOutDataInfo getNextPage(boolean isLanscape);

    public native PageOutDataInfo getPrevPage(boolean isLanscape);

    public native byte[] drawCurPageHighLight(NoteInfo nodeInfo, String pagePara);

    public native BitmapInfoBak drawCurPageHighLightObj(NoteInfo nodeInfo, String pagePara, String pathBak);

    public native byte[] modifyCurPageNoteById(NoteInfo nodeInfo, String pagePara);

    public native byte[] deleteCurPageNoteById(int nNoteId);

    public native int setBookNotes(CurBookNotes bookNotes, String strEpubPath, String BkFileName);

    public native CurPageNotes getCurPageNotes(String strCurPagePara, String strEpubPath);

    public native int setCurPageWordInfo(PageWordInfo wordInfo, String strCurPagePara, String strEpubPath, String BkFileName);

    public native byte[] getMultiFileData(String strFileName, int nFileLen);

    public native bookCatelog[] getCatalog(String strPathBk);

    public native int getStatus();

    public native int getLastError();

    public native int pushRecordIntoBuffer(BookPagesInfo records, String strEpubPath);

    public native int popRecordBuffer();

    public native String getPageInfoFileName();

    public native PageOutDataInfo getCurrentPage();

    public native int getCurrentPageNum();

    /**
     * Returns an int. setCurrentPageNumber further down is a separate native call that returns
     * nothing.
     */
    public native int setCurrentPageNum(int nCurPage);


    public native int getAllPageNum();

    public native int getTabSize();

    public native int movePageToRecord(BookPagesInfo records, String strEpubPath);

    public native BookPagesInfo getCurrentRecord(String strBkFile);

    public native int setCurrentRecord(BookPagesInfo records, String strBkFile);

    public native int setCurrentBookRecordPath(String strBFBookPath);

    public native BookPagesInfo[] getEbookPagesInfo(String strBkFile);

    public native CurBookNotes getBookNotes(String strPagePara, String strEpubPath);


    public native BookPagesInfo getPageEndRecord(String strBkFile);

    public native int setPageEndRecord(BookPagesInfo endRecord, String strBkFile);

    public native int setEbookPagesInfo(BookPagesInfo[] nodeInfo, String strBkFile);

    public native bookCatelog getChapterInfoByRecordAndChapterLevel(BookPagesInfo record, int levelcount, String strBkFile, String strJniFile);

    public native String getContentByRecordAndLength(BookPagesInfo record, int nContentLen, String strJniFile);

    public native bookCatelog getChapterInfoByPageNumber(int pagenum, int nPageCode, String strEpubPath);

    public native PageOutDataInfo getPageByRecord(BookPagesInfo record, String strEpubPath);

    public native int getPageNumberByRecord(BookPagesInfo record, String strEpubPath);

    /**
     * Called from setOnParseStatusChangedListener each time a listener is registered.
     */
    public native int initJavaClass();

    /**
     * Takes the size as arguments. It does not read or update m_nOutputWidth or m_nOutputHeight on
     * the Java side.
     */
    public native int outputSizeChaged(int outputWidth, int outputHeight);

    /**
     * Native counterpart of setMargin. The Java margin fields are not touched.
     */
    public native void setJniMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin);

    public native int getJniMarginLeft();

    public native void setJniMarginLeft(int left);

    public native int getJniMarginTop();

    public native void setJniMarginTop(int top);

    public native int getJniMarginRight();

    public native void setJniMarginRight(int right);

    public native int getJniMarginBottom();

    public native void setJniMarginBottom(int bottom);

    public native void setCurrentPageNumber(int recordNode);

    /**
     * Takes a float like setLineSpace, but unlike it goes to the native side rather than to
     * m_floatVertSpace.
     */
    public native void setVertSpace(float vertSpace);

    public native int setHighLightColorTypeAutoChange(int bHighLightColorTypeAutoChange);

    public interface ParseStatusListener {
        /**
         * Receives the previous status, -1 after a reset, together with the new one.
         */
        void onParseStatusChanged(int oldValue, int newValue);
    }


}
