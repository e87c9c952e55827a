/*
 * Shows a book's table of contents as a list in a popup and jumps to the entry the reader taps.
 * The constructor sizes the popup view, and initViews then styles the list, fills it from the
 * supplied adapter and wires the tap handler. initViews dereferences muluAdapter and reads
 * mReadMode, and the handler calls actionListener, so setMuluAdapter, setReadMode and
 * setReaderListener need to be called before initViews and before the first tap.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.PopupViewController;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.StatWrapper;

public class CategoryPopupWindow extends PopupViewController {
    /**
     * Source of the list rows. It stays null until setMuluAdapter is called, and initViews fails
     * on it while null.
     */
    private MuluAdapter muluAdapter = null;
    private BookReaderCallback actionListener;
    private Context mContext;
    /**
     * A value of 1 selects the night resources in initViews. Any other value, including the
     * default 0, selects the day resources.
     */
    private int mReadMode = 0;

    public CategoryPopupWindow(Context context, View qaView, View popubView) {
        super(qaView, popubView);
        this.mContext = context;
        setMode(1);
        setOffsetY(20);

        // The popup is 60dp shorter than the window. For example, a 1920px window at density 3
        // gives 1920 - 180 = 1740px.
        int h = mQAWindow.getWindowHeight() - DensityUtil.dpToPx(mContext, 60.0F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
        popubView.setLayoutParams(layoutParams);
    }

    @Override
    public void initViews() {
        super.initViews();

        ListView listView = (ListView) (mPopubView.findViewById(ResourceUtil
                .getResourceId(mContext, "id", "Cataloglist")));
        // The mode is read only here, so a later setReadMode call takes effect at the next
        // initViews.
        if(mReadMode==1){
            listView.setDivider(new ColorDrawable(mContext.getResources()
                    .getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color_night"))));
            listView.setSelector(ResourceUtil.getDrawableId(mContext, "read_catalog_selector_night"));
        }
        else
        {
            listView.setDivider(new ColorDrawable(mContext.getResources()
                    .getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_line_color"))));
            listView.setSelector(ResourceUtil.getDrawableId(mContext, "read_catalog_selector"));
        }

        listView.setDividerHeight(1);

        // A fixed gray used as the default color for both entry text and page numbers. The night
        // variant comes from its own resource.
        int defaultColor = Color.rgb(0x66, 0x66, 0x66);
        int curColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "read_set_text_color"));
        int normalColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "normal_blue"));
        int nightColor = mContext.getResources().getColor(ResourceUtil.getResourceId(mContext, "color", "night_blue"));
        muluAdapter.setColors(curColor, normalColor, defaultColor, nightColor);
        muluAdapter.setPageNoColors(curColor, defaultColor);

        listView.setAdapter(muluAdapter);
        // Scrolls the list so the current page's catalog entry is in view when the popup opens.
        listView.setSelection(muluAdapter.getCurMenuItem());  // 显示当前页的目录

        // -------------------------
        // 目录列表条目点击
        // -------------------------
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's page type and page number are read from the adapter's list at
                // the same position, so that list must match what the ListView shows. Navigation
                // runs before the popup is dismissed and the statistic is recorded.
                int firstVisb = muluAdapter.mfilelist.get(position).getPageType();
                int mPageNo = muluAdapter.mfilelist.get(position).getPageNo();
                actionListener.goToPage(new PageInfo(firstVisb, mPageNo));
                CategoryPopupWindow.this.dismiss();
                StatWrapper.contents(mContext);
            }

        });

    }

    public void setReaderListener(BookReaderCallback actionListener) {
        this.actionListener = actionListener;
    }

    public void setMuluAdapter(MuluAdapter muluAdapter) {
        this.muluAdapter = muluAdapter;
    }

    /**
     * Stored only. It changes nothing on screen until initViews runs again.
     */
    public void setReadMode(int mReadMode) {
        this.mReadMode = mReadMode;
    }
}
