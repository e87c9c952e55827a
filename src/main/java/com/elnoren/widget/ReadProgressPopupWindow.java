/*
 * Shows a bottom popup with a seek bar for moving through the book and a button labelled
 * "page/total" that reports a PageNum click. Seek-bar progress is a zero-based offset from the
 * book's startPage. Dragging updates the label and reports the raw progress to the reader
 * callback, and releasing reports -1. The constructor places the thumb from the current page and
 * styles the views for the two UI modes. The hosting Context must implement BookReaderCallback.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;

public class ReadProgressPopupWindow extends PopupWindow {
    private Button btnGotoPage;
    private SeekBar sbReadProgress;
    private BookReaderCallback actionListener;
    private BookReader mBookReaderInfo;
    

    private SeekBar.OnSeekBarChangeListener mLightnessSBListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        	// Releasing the thumb reports -1 instead of a progress value, so the callback can tell
        	// the end of a drag apart from the updates sent during it.
        	if (actionListener != null)
                actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are handled, so the setProgress call in the constructor neither
            // changes the label nor calls the callback. For example, with startPage 3 and progress
            // 9, the label reads "12/total".
            if (fromUser) {
            	int pageIndex = progress + mBookReaderInfo.startPage;
            	btnGotoPage.setText(pageIndex + "/" + mBookReaderInfo.totalPages);
            	actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);
            }
        }
    };

    private View.OnClickListener gotoPageListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	if(actionListener!=null)
        		actionListener.onClickButton(EnumReaderButton.PageNum, v, 0);
        }
    };

    /**
     * Throws ClassCastException if context does not implement BookReaderCallback.
     */
    public ReadProgressPopupWindow(Context context, int layoutID) {
        super(context);
        actionListener = (BookReaderCallback) context;
        mBookReaderInfo = actionListener.getBookReaderInfo();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup rootView = (ViewGroup) inflater.inflate(layoutID, null);
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(ResourceUtil.getResourceId(context, "style", "popupwindow_bottom_anmation"));
        sbReadProgress = (SeekBar) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "sb_read_progress"));
        btnGotoPage = (Button) rootView.findViewById(ResourceUtil.getResourceId(context, "id", "btn_goto_page"));

        sbReadProgress.setOnSeekBarChangeListener(mLightnessSBListener);
        btnGotoPage.setOnClickListener(gotoPageListener);

        // For example, pageNo 12 with startPage 3 gives index 9. This holds only for page type 6;
        // the branches below replace it for the other types.
        int curIndex = mBookReaderInfo.currentPageInfo.pageNo - mBookReaderInfo.startPage;
        // page types below and above 6 are pinned to the ends of the progress bar
        if(mBookReaderInfo.currentPageInfo.pageType < 6)
    	{
    		curIndex = 0;
    	}
        else if(mBookReaderInfo.currentPageInfo.pageType > 6)
    	{
    		// This is the seek bar's maximum. With totalPages 200 and startPage 3 it gives 197,
    		// and the label then reads "200/200".
    		curIndex = mBookReaderInfo.totalPages - (mBookReaderInfo.startPage);
    	}
        
        // The maximum is set before the progress because SeekBar clamps progress to the current
        // maximum, which would cut off an index beyond the default range.
        sbReadProgress.setMax(mBookReaderInfo.totalPages - (mBookReaderInfo.startPage));
        sbReadProgress.setProgress(curIndex);
        // The label adds startPage to curIndex, matching the drag handler.
        btnGotoPage.setText((curIndex + mBookReaderInfo.startPage) + "/" + (mBookReaderInfo.totalPages));
        
        // Only uiMode 0 and 1 are restyled; any other value keeps the backgrounds, thumb and
        // colors from the layout.
        if (mBookReaderInfo.prefs.getUiMode() == 0)// 普通模式
        {
            rootView.setBackgroundResource(ResourceUtil.getDrawableId(context, "reader_toolbar_bottom_bg"));
            sbReadProgress.setThumb(context.getResources().getDrawable(
                    ResourceUtil.getDrawableId(context, "epub_progress_swipe_point")));
            sbReadProgress.setProgressDrawable(context.getResources().getDrawable(
                    ResourceUtil.getDrawableId(context, "seekbar_style_ep")));

            btnGotoPage.setBackgroundResource(ResourceUtil.getDrawableId(context, "border_blue"));
            btnGotoPage.setTextColor(context.getResources().getColor(
                    ResourceUtil.getColorId(context, "normal_blue")));

            // Padding is set after setBackgroundResource, which can replace the view's padding
            // with the new drawable's own padding.
            int pading = DensityUtil.dpToPx(context, 5.0F);
            btnGotoPage.setPadding(pading, pading, pading, pading);
        } else if (mBookReaderInfo.prefs.getUiMode() == 1)// 夜间模式
        {
            rootView.setBackgroundResource(ResourceUtil.getDrawableId(context, "reader_toolbar_bottom_bg_night"));
            sbReadProgress.setThumb(context.getResources().getDrawable(
                    ResourceUtil.getDrawableId(context, "progress_swipe_point_night")));
            sbReadProgress.setProgressDrawable(context.getResources().getDrawable(
                    ResourceUtil.getDrawableId(context, "seekbar_style_ep_night")));

            btnGotoPage.setBackgroundResource(ResourceUtil.getDrawableId(context, "border_blue_night"));
            btnGotoPage.setTextColor(context.getResources().getColor(ResourceUtil.getColorId(context, "night_blue")));

            int pading = DensityUtil.dpToPx(context, 5.0F);
            btnGotoPage.setPadding(pading, pading, pading, pading);
        }
    }
}
