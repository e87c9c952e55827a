/*
 * Runs the reader's bottom toolbar: it forwards button taps and seek-bar drags to mActionListener
 * as EnumReaderButton codes and keeps the bar in step with the book state in mBookReaderInfo.
 * Reflow books hide the tool buttons and page tip and use a progress seek bar instead, a day or a
 * night one once loadState is 1. Other books show the buttons and a text page tip. initData picks
 * the layout for the book kind, changeReadMode restyles for the read mode, and show and
 * updatePageNo refresh the seek bar or the tip for the current page.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.bookreader.EnumReaderButton;

public class ReaderBottomBar extends BaseReaderLayout implements View.OnClickListener {

    /**
     * These public view fields are read but never assigned in this class; each view wired in
     * onFinishInflate must be non-null once super.onFinishInflate returns, or the wiring throws.
     */
    public ImageButton ibtn_read_lightness;
    public ImageButton go_note_button;
    public ImageButton ibtn_read_goto_page;
    public TextView read_page_tip;

    public ImageButton ibtn_read_pdf_orientation;
    public ImageButton ibtn_read_pdf_settings;
    /**
     * updateSeekBar shows the first bar in read mode 0 and the second in read mode 1.
     */
    public SeekBar read_progressepub;
    public SeekBar read_progressepub_night;
    public ImageButton go_category_button;
    /**
     * Holds the tool buttons; setBgAndIcon swaps its background between day and night, and
     * initData hides it for reflow books.
     */
    public ViewGroup read_bottom_toolbtns;
    /**
     * One instance serves both seek bars, so the receiver tells them apart by the SeekBar passed
     * along. Only user-driven moves are forwarded with their progress; the setProgress calls in
     * updateSeekBar report fromUser false and are not echoed back.
     */
    private class OnSeekBarChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The release of the thumb is reported with -1 in the value slot, while moves during
            // the drag carry the bar position.
            mActionListener.onClickButton(
                    EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser)
                mActionListener.onClickButton(
                        EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);
        }
    }
    public ReaderBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderBottomBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        go_category_button.setOnClickListener(this);
        go_note_button.setOnClickListener(this);
        ibtn_read_lightness.setOnClickListener(this);
        ibtn_read_goto_page.setOnClickListener(this);
        ibtn_read_pdf_orientation.setOnClickListener(this);
        ibtn_read_pdf_settings.setOnClickListener(this);
        read_page_tip.setOnClickListener(this);
        OnSeekBarChange l = new OnSeekBarChange();
        read_progressepub.setOnSeekBarChangeListener(l);
        read_progressepub_night.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void initData() {
        super.initData();

        // The orientation icon is set here, and setBgAndIcon later sets it again for read mode 0
        // or 1 according to the orientation.
        if (mBookReaderInfo.readSettings.isOrientationVertical()) {
            ibtn_read_pdf_orientation
                    .setImageResource(ResourceUtil.getDrawableId(mContext,
                            "pdf_orientation_vertical"));
        } else {
            ibtn_read_pdf_orientation
                    .setImageResource(ResourceUtil.getDrawableId(mContext,
                            "pdf_orientation_horizontal"));
        }
        // Reflow books hide the tip and the buttons; whether a seek bar shows is left to
        // changeReadMode, which calls updateSeekBar.
        if (mBookReaderInfo.isReflowBook()) {
            read_page_tip.setVisibility(View.GONE);
            read_bottom_toolbtns.setVisibility(View.GONE);
            changeReadMode();
        } else {
            // Other books show the tip and the buttons and hide both seek bars up front;
            // changeReadMode then hides them again through updateSeekBar and applies setBgAndIcon.
            read_page_tip.setVisibility(View.VISIBLE);
            read_progressepub.setVisibility(View.GONE);
            read_progressepub_night.setVisibility(View.GONE);
            read_bottom_toolbtns.setVisibility(View.VISIBLE);
            updateTipText();
            changeReadMode();
        }
    }

    /**
     * With no book or no current page it returns without touching the text, so the tip keeps what
     * it showed before.
     */
    public void updateTipText() {
        if (mBookReaderInfo == null || mBookReaderInfo.currentPageInfo == null)
            return;
        String tip = "";
        // Page type 6 shows a plain counter: pageNo 12 with totalPages 300 gives "12/300".
        if (mBookReaderInfo.currentPageInfo.pageType == 6) {
            tip = mBookReaderInfo.currentPageInfo.pageNo + "/"
                    + mBookReaderInfo.totalPages;
        } else {
            // Each other type gets a label from a string resource, passed to ResourceUtil by type
            // and name; types not listed, such as 7, leave the label empty.
            switch (mBookReaderInfo.currentPageInfo.pageType) {
                case 1:
                    tip = mContext.getString(ResourceUtil.getResourceId(
                            mContext, "string", "cov_page"));
                    break;
                case 2:
                    tip = mContext.getString(ResourceUtil.getResourceId(
                            mContext, "string", "bok_page"));
                    break;
                case 3:
                    tip = mContext.getString(ResourceUtil.getResourceId(
                            mContext, "string", "leg_page"));
                    break;
                case 4:
                    tip = mContext.getString(ResourceUtil.getResourceId(
                            mContext, "string", "fow_page"));
                    break;
                case 5:
                    tip = mContext.getString(ResourceUtil.getResourceId(
                            mContext, "string", "cat_page"));
                    break;
                case 8:
                    tip = mContext.getString(ResourceUtil.getResourceId(
                            mContext, "string", "att_page"));
                    break;
                case 9:
                    tip = mContext.getString(ResourceUtil.getResourceId(
                            mContext, "string", "bac_page"));
                    break;
            }

            // The label is followed by ":" and page_no_tip formatted with pageNo, so an unlisted
            // type yields text that starts with ":".
            tip += ":"
                    + mContext.getString(
                    ResourceUtil.getResourceId(mContext, "string",
                            "page_no_tip"),
                    mBookReaderInfo.currentPageInfo.pageNo);

        }

        read_page_tip.setText(tip);
    }

    /**
     * Seek bar visibility is refreshed on every mode change; the background and icons are restyled
     * only for non-reflow books, whose tool buttons are the ones on screen.
     */
    @Override
    public void changeReadMode() {
        super.changeReadMode();
        updateSeekBar();
        if (!mBookReaderInfo.isReflowBook())
            setBgAndIcon();
    }
    /**
     * Chooses drawables by name for read mode 0 or 1; any other read mode leaves every background
     * and icon unchanged. The orientation icon also follows isOrientationVertical.
     */
    private void setBgAndIcon()
    {
        if (mBookReaderInfo.readSettings.getReadMode() == 0) {
            read_bottom_toolbtns.setBackgroundResource(ResourceUtil
                    .getDrawableId(mContext, "reader_toolbar_bottom_bg"));
            go_category_button.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "go_category"));
            go_note_button.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "note_open"));
            ibtn_read_lightness.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "read_display"));
            ibtn_read_goto_page.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "read_goto_page"));
            ibtn_read_pdf_orientation
                    .setImageResource(ResourceUtil.getDrawableId(mContext,
                            mBookReaderInfo.readSettings.isOrientationVertical()
                                    ? "pdf_orientation_vertical" : "pdf_orientation_horizontal"));
        } else if (mBookReaderInfo.readSettings.getReadMode() == 1) {
            read_bottom_toolbtns
                    .setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                            "reader_toolbar_bottom_bg_night"));
            go_category_button.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "go_category_night"));
            go_note_button.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "note_open_click_night"));
            ibtn_read_lightness.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "read_display_night"));
            ibtn_read_goto_page.setImageResource(ResourceUtil.getDrawableId(
                    mContext, "read_goto_page_night"));
            ibtn_read_pdf_orientation
                    .setImageResource(ResourceUtil.getDrawableId(mContext,
                            mBookReaderInfo.readSettings.isOrientationVertical()
                                    ? "pdf_orientation_vertical_night" : "pdf_orientation_horizontal"));
        }
    }
    /**
     * After a page change it refreshes whichever indicator the book kind uses: the seek bar for
     * reflow books, the text tip otherwise.
     */
    public void updatePageNo() {
        if (mBookReaderInfo.isReflowBook()) {
            updateSeekBar();
        } else {
            updateTipText();
        }
    }

    /**
     * A bar is shown only for a reflow book with loadState 1, and in that case currentPageInfo
     * must be non-null.
     */
    public void updateSeekBar() {
        if (mBookReaderInfo.isReflowBook() && mBookReaderInfo.loadState == 1) {
            if (mBookReaderInfo.readSettings.getReadMode() == 0) {
                read_progressepub.setVisibility(View.VISIBLE);
                read_progressepub_night.setVisibility(View.GONE);
                // Positions are offset by startPage: with startPage 1, totalPages 200 and pageNo
                // 50 the bar gets max 199 and progress 49.
                read_progressepub.setMax(mBookReaderInfo.totalPages
                        - mBookReaderInfo.startPage);
                read_progressepub.setProgress(mBookReaderInfo.currentPageInfo.pageNo
                        - mBookReaderInfo.startPage);
            } else if (mBookReaderInfo.readSettings.getReadMode() == 1) {
                read_progressepub.setVisibility(View.GONE);
                read_progressepub_night.setVisibility(View.VISIBLE);
                read_progressepub_night.setMax(mBookReaderInfo.totalPages
                        - mBookReaderInfo.startPage);
                read_progressepub_night.setProgress(mBookReaderInfo.currentPageInfo.pageNo
                        - mBookReaderInfo.startPage);
            }
        } else {
            // Non-reflow books, and reflow books not in loadState 1, hide both bars.
            read_progressepub.setVisibility(View.GONE);
            read_progressepub_night.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the tapped view by identity and forwards one EnumReaderButton per control, each with
     * value 0; any other view is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == go_category_button) {
            mActionListener.onClickButton(
                    EnumReaderButton.Catalog, v,0);
        } else if (v == go_note_button) {
            mActionListener.onClickButton(
                    EnumReaderButton.Note, v,0);
        } else if (v == ibtn_read_lightness) {
            mActionListener.onClickButton(
                    EnumReaderButton.Lightness, v,0);
        } else if (v == ibtn_read_goto_page) {
            mActionListener.onClickButton(
                    EnumReaderButton.ReadProgresse, v,0);
        } else if (v == ibtn_read_pdf_orientation) {
            mActionListener.onClickButton(
                    EnumReaderButton.Orientation, v,0);
        } else if (v == ibtn_read_pdf_settings) {
            mActionListener.onClickButton(
                    EnumReaderButton.Setting, v,0);
        } else if (v == read_page_tip) {
            mActionListener.onClickButton(
                    EnumReaderButton.PageNum, v,0);
        }
    }

    /**
     * The seek bar or the tip is refreshed before showView, so the bar appears with the current
     * page.
     */
    @Override
    public void show() {
        super.show();
        if (mBookReaderInfo.isReflowBook()) {
            updateSeekBar();
        } else {
            updateTipText();
        }
        showView(this, true, 1);
    }

    @Override
    public void hidden() {
        super.hidden();
        showView(this, false, 1);
    }
}
