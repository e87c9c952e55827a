/*
 * Builds a table-of-contents list from an inflated layout whose root must be a ListView, backs it
 * with a MuluAdapter over two lists the manager owns, and turns each row tap into a goToPage call
 * on the reader callback. The hosting Context must implement BookReaderCallback, which also
 * supplies the BookReader whose preferences pick the row layout, colors, selector and divider.
 * Reflowable books compare the preferred background color against resource colors, and other books
 * get fixed colors. The setters refill the lists that were handed to the adapter at construction,
 * and setCurrentPage moves the highlight and scroll position.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.document.MuluElement;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.readerex.phone.R;

import java.util.ArrayList;

public class ReadCatalogManager {
    private BookReaderCallback actionListener;
    private BookReader mBookReaderInfo;

    private View rootView;
    private ListView lvReadCatalog;
    private Context mContext;
    /**
     * Both lists are given to the adapter once in the constructor; the setters clear and refill
     * these same instances instead of assigning new ones.
     */
    private ArrayList<MuluElement> pdfOutlinesCount;
    private ArrayList<MuluElement> pdfOutlines;
    private MuluAdapter muluAdapter = null;

    /**
     * Throws ClassCastException if context is not a BookReaderCallback or if the inflated layout
     * root is not a ListView.
     */
    public ReadCatalogManager(Context context, int layoutID) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        actionListener = (BookReaderCallback) context;
        mBookReaderInfo = actionListener.getBookReaderInfo();
        rootView = inflater.inflate(layoutID, null);
        pdfOutlinesCount = new ArrayList<MuluElement>();
        pdfOutlines = new ArrayList<MuluElement>();
        int curColor = Color.rgb(0x33, 0x33, 0x33);
        int pageNoColor = Color.rgb(0x0E, 0x6F, 0xE7);

        // Dark mode is detected only by exact equality between the preferred background color and
        // epub_black_bg_color; any other background, including the yellow or green ones, gets the
        // light text colors.
        if (mBookReaderInfo.isReflowBook()) {
            muluAdapter = new MuluAdapter(mContext, R.layout.epub_catalog_listitem, pdfOutlinesCount, pdfOutlines);
            int color5 = context.getResources().getColor(R.color.color_666666);
            int pageNoLineColor = context.getResources().getColor(R.color.color_cccccc);
            if (context.getResources().getColor(com.elnoren.reader.R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBackgroundColor()) {// 黑色背景模式
                int color6 = context.getResources().getColor(R.color.color_cccccc);
                muluAdapter.setReadMode(1);
                muluAdapter.setColors(color6, pageNoColor, pageNoLineColor, pageNoColor);
            } else {
                muluAdapter.setReadMode(0);
                muluAdapter.setColors(color5, pageNoColor, color5, pageNoColor);
                muluAdapter.setPageNoColor(mContext.getResources().getColor(R.color.color_999999));
            }
        } else {
            muluAdapter = new MuluAdapter(mContext, R.layout.pdg_catalog_listitem, pdfOutlinesCount, pdfOutlines);
            muluAdapter.setColors(curColor, pageNoColor, curColor, pageNoColor);
        }
        // Sets the adapter not to be expandable, yet each setter and setCurrentPage still calls
        // expandAll.
        muluAdapter.setExpandable(false);
        lvReadCatalog = (ListView) rootView;
        lvReadCatalog.setAdapter(muluAdapter);
        // Scrolls to the row the adapter reports as current; at this point both lists are still
        // empty.
        lvReadCatalog.setSelection(muluAdapter.getCurMenuItem());
        if (mBookReaderInfo != null && mBookReaderInfo.isReflowBook()) {
            changeListViewSelector();
        } else {
            lvReadCatalog.setSelector(R.drawable.read_catalog_selector);
        }
        lvReadCatalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own mfilelist, so it follows the rows
                // actually shown and not the manager's two lists.
                int pageType = muluAdapter.mfilelist.get(position).getPageType();
                int pageNo = muluAdapter.mfilelist.get(position).getPageNo();
                PageInfo pageInfo = new PageInfo(pageType, pageNo);
                actionListener.goToPage(pageInfo);
            }
        });
    }

    /**
     * Picks the selector and divider by exact match against four background colors. If none
     * matches, the ListView keeps its previous selector and divider, but the text colors are still
     * refreshed below.
     */
    public void changeListViewSelector() {
        if (mContext.getResources().getColor(com.elnoren.reader.R.color.color_f5f6f8) == mBookReaderInfo.prefs.getBackgroundColor()) {// 普通模式
            lvReadCatalog.setSelector(R.drawable.read_catalog_selector);
            lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_white_divider_color));
            lvReadCatalog.setDividerHeight(1);
        } else if (mContext.getResources().getColor(com.elnoren.reader.R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBackgroundColor()) {// 黑色背景模式
            lvReadCatalog.setSelector(R.drawable.read_catalog_dark_selector);
            lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_night_divider_color));
            lvReadCatalog.setDividerHeight(1);
        } else if (mContext.getResources().getColor(com.elnoren.reader.R.color.color_faf3e3) == mBookReaderInfo.prefs.getBackgroundColor()) {// 黄色背景模式
            lvReadCatalog.setSelector(R.drawable.read_catalog_yellow_selector);
            lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_white_divider_color));
            lvReadCatalog.setDividerHeight(1);
        } else if (mContext.getResources().getColor(com.elnoren.reader.R.color.color_add0b2) == mBookReaderInfo.prefs.getBackgroundColor()) {// 豆色背景模式
            lvReadCatalog.setSelector(R.drawable.read_catalog_green_selector);
            lvReadCatalog.setDivider(mContext.getResources().getDrawable(R.drawable.listview_white_divider_color));
            lvReadCatalog.setDividerHeight(1);
        }
        changeDividerAndTextColor();
    }

    /**
     * Uses epub_black_content_text_color for dark mode, so after this call the dark text colors
     * differ from the ones the constructor set.
     */
    private void changeDividerAndTextColor() {
        int color1 = mContext.getResources().getColor(R.color.epub_black_content_text_color);
        int color5 = mContext.getResources().getColor(R.color.color_666666);
        int pageNoColor = Color.rgb(0x0E, 0x6F, 0xE7);

        if (mContext.getResources().getColor(com.elnoren.reader.R.color.epub_black_bg_color) == mBookReaderInfo.prefs.getBackgroundColor()) {// 黑色背景模式
            int color6 = mContext.getResources().getColor(R.color.epub_black_content_text_color);
            muluAdapter.setReadMode(1);
            muluAdapter.setColors(color6, pageNoColor, color1, pageNoColor);
        } else {
            muluAdapter.setReadMode(0);
            muluAdapter.setColors(color5, pageNoColor, color5, pageNoColor);
            muluAdapter.setPageNoColor(mContext.getResources().getColor(R.color.color_999999));
        }
    }

    public ArrayList<MuluElement> getPdfOutlinesCount() {
        return pdfOutlinesCount;
    }

    /**
     * The argument must not be the list returned by getPdfOutlinesCount, because clear() would
     * empty it before addAll copies from it, which leaves the catalog empty.
     */
    public void setPdfOutlinesCount(ArrayList<MuluElement> pdfOutlinesCount) {
        this.pdfOutlinesCount.clear();
        this.pdfOutlinesCount.addAll(pdfOutlinesCount);
        muluAdapter.expandAll();
        muluAdapter.notifyDataSetChanged();
    }

    public ArrayList<MuluElement> getPdfOutlines() {
        return pdfOutlines;
    }

    /**
     * The same in-place copy rule as setPdfOutlinesCount applies when passing the list from
     * getPdfOutlines.
     */
    public void setPdfOutlines(ArrayList<MuluElement> pdfOutlines) {
        this.pdfOutlines.clear();
        this.pdfOutlines.addAll(pdfOutlines);
        muluAdapter.expandAll();
        muluAdapter.notifyDataSetChanged();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Re-setting the same adapter makes the ListView rebuild its rows for the new current page
     * before setSelection scrolls to it. Reflowable books then reapply the selector and colors,
     * which also picks up a background change made since construction.
     */
    public void setCurrentPage(int pageType, int pageNo) {
        muluAdapter.setCurPage(pageType, pageNo);
        lvReadCatalog.setAdapter(muluAdapter);
        lvReadCatalog.setSelection(muluAdapter.getCurMenuItem());
        muluAdapter.expandAll();
        if (mBookReaderInfo.isReflowBook()) {
            changeListViewSelector();
        }

    }

    /**
     * Later row taps go to the new listener, because the click handler reads the field when it
     * runs. The BookReader is re-read from it, so colors are computed from its preferences from
     * now on.
     */
    public void setReaderListener(BookReaderCallback actionListener) {
        this.actionListener = actionListener;
        this.mBookReaderInfo = actionListener.getBookReaderInfo();
    }

}
