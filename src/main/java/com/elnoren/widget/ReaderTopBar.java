/*
 * Runs the reader's top toolbar: button taps go to mActionListener, and which buttons show and
 * which icons they carry follow the book kind and the read mode in mBookReaderInfo. Reflow books
 * show the category and settings buttons and hide the back button and the title. Other books show
 * the back button and get a bookmark icon for the current page. initData sets visibility and then
 * calls changeReadMode, which restyles for read mode 0 or 1.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.bookreader.EnumReaderButton;

public class ReaderTopBar extends BaseReaderLayout implements View.OnClickListener {
    /**
     * These view fields are never assigned in this class and must be non-null when onFinishInflate
     * wires their listeners.
     */
    public Button ibtn_read_back;
    public ImageButton go_bookmarks_button;
    public ImageButton epub_go_category_button;
    public TextView book_name;
    public ImageButton btn_read_settings;

    public ReaderTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderTopBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ibtn_read_back.setOnClickListener(this);
        go_bookmarks_button.setOnClickListener(this);
        epub_go_category_button.setOnClickListener(this);
        btn_read_settings.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // A null title leaves the current book_name text in place.
        String bn = mBookReaderInfo.bookTitle;
        if (bn != null) {
            book_name.setText(bn);
        }

        // Reflow books swap the back button for the category and settings buttons; other books do
        // the reverse and also set the bookmark icon before restyling.
        if (mBookReaderInfo.isReflowBook()) {
            ibtn_read_back.setVisibility(View.GONE);
            epub_go_category_button.setVisibility(View.VISIBLE);
            btn_read_settings.setVisibility(View.VISIBLE);
            changeReadMode();
        } else {

            ibtn_read_back.setVisibility(View.VISIBLE);
            epub_go_category_button.setVisibility(View.GONE);
            btn_read_settings.setVisibility(View.GONE);
            setBookmarkBtnImage();
            changeReadMode();
        }
    }
    @Override
    public void changeReadMode() {
        // Any Throwable thrown while restyling is caught and printed, so the toolbar can be left
        // partly restyled instead of the caller seeing the error.
        try {
            super.changeReadMode();
            // For reflow books, modes other than 0 and 1 change no drawable, and book_name is
            // hidden either way.
            if (mBookReaderInfo.isReflowBook()) {
                if (mBookReaderInfo.readSettings.getReadMode() == 0) {
                    setBackgroundResource(ResourceUtil.getResourceId(
                            mContext, "drawable", "epub_top_background"));
                    go_bookmarks_button
                            .setImageResource(ResourceUtil.getResourceId(
                                    mContext, "drawable", "btn_bookmark_normal"));
                    btn_read_settings
                            .setImageResource(ResourceUtil.getResourceId(
                                    mContext, "drawable", "btn_read_settings"));
                    epub_go_category_button
                            .setImageResource(ResourceUtil.getResourceId(
                                    mContext, "drawable", "go_category_button_new"));
                } else if (mBookReaderInfo.readSettings.getReadMode() == 1) {
                    setBackgroundResource(ResourceUtil.getResourceId(
                            mContext, "drawable", "epub_top_background_night"));
                    go_bookmarks_button
                            .setImageResource(ResourceUtil.getResourceId(
                                    mContext, "drawable", "btn_bookmark_night"));
                    btn_read_settings
                            .setImageResource(ResourceUtil.getResourceId(
                                    mContext, "drawable", "btn_read_settings_night"));
                    epub_go_category_button
                            .setImageResource(ResourceUtil.getResourceId(
                                    mContext, "drawable", "go_category_button_new_night"));
                }

                book_name.setVisibility(View.GONE);
            } else {
                if (mBookReaderInfo.readSettings.getReadMode() == 0) {
                    setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                            "reader_toolbar_top_bg"));
                    // The back arrow is set as the left compound drawable of the back Button, with
                    // the other three sides null.
                    ibtn_read_back.setCompoundDrawablesWithIntrinsicBounds(
                            mContext.getResources().getDrawable(
                                    ResourceUtil.getDrawableId(mContext,
                                            "read_back")), null, null, null);
                    // The bookmark icon follows the boolean that mBookReaderInfo.addBookmark
                    // returns for the current page: true picks the added icon, false the add icon.
                    if (mBookReaderInfo.addBookmark(mBookReaderInfo.currentPageInfo)) {
                        go_bookmarks_button.setImageResource(ResourceUtil
                                .getResourceId(mContext, "drawable",
                                        "bookmark_added"));
                    } else {
                        go_bookmarks_button.setImageResource(ResourceUtil
                                .getResourceId(mContext, "drawable",
                                        "bookmark_add"));
                    }

                } else if (mBookReaderInfo.readSettings.getReadMode() == 1) {
                    setBackgroundResource(ResourceUtil.getDrawableId(mContext,
                            "reader_toolbar_top_bg_night"));
                    ibtn_read_back
                            .setCompoundDrawablesWithIntrinsicBounds(mContext
                                            .getResources().getDrawable(ResourceUtil
                                                    .getDrawableId(mContext, "read_back_night"
                                                    )), null, null,
                                    null);
                    if (mBookReaderInfo.addBookmark(mBookReaderInfo.currentPageInfo)) {
                        go_bookmarks_button.setImageResource(ResourceUtil
                                .getResourceId(mContext, "drawable",
                                        "bookmark_added_night"));
                    } else {
                        go_bookmarks_button.setImageResource(ResourceUtil
                                .getResourceId(mContext, "drawable",
                                        "bookmark_add_night"));
                    }
                }
            }
        }catch (Throwable throwable)
        {
            throwable.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Back goes to mActionListener.back() instead of onClickButton; the bookmark button sends
        // EpubBookMark or BookMark by book kind, and every onClickButton call here carries value
        // 0.
        if (v == ibtn_read_back) {
            mActionListener.back();
        } else if (v == go_bookmarks_button) {
            if (mBookReaderInfo.isReflowBook()) {
                mActionListener.onClickButton(
                        EnumReaderButton.EpubBookMark, v,0);
            } else {
                mActionListener.onClickButton(
                        EnumReaderButton.BookMark, v,0);
            }
        } else if (v == epub_go_category_button) {
            mActionListener.onClickButton(
                    EnumReaderButton.EpubCatalog, v,0);
        } else if (v == btn_read_settings) {
            mActionListener.onClickButton(
                    EnumReaderButton.EpubSetting, v,0);
        }
    }

    /**
     * The top bar passes -1 as the third showView argument, where the bottom bar passes 1.
     */
    @Override
    public void show() {
        super.show();
        showView(this, true, -1);
    }

    @Override
    public void hidden() {
        super.hidden();
        showView(this, false, -1);
    }
    /**
     * Refreshes only the bookmark icon, with the same names that changeReadMode's non-reflow
     * branch uses. Reflow books return at once, and read modes other than 0 and 1 change nothing.
     * Unlike changeReadMode, nothing here is caught, so a failure reaches the caller.
     */
    public void setBookmarkBtnImage() {
        if (mBookReaderInfo.isReflowBook()) {
            return;
        }
        boolean bookmarked = mBookReaderInfo.addBookmark(mBookReaderInfo.currentPageInfo);
        if (mBookReaderInfo.readSettings.getReadMode() == 0) {
            if (bookmarked) {
                go_bookmarks_button.setImageResource(ResourceUtil.getResourceId(
                        mContext, "drawable", "bookmark_added"));
            } else {
                go_bookmarks_button.setImageResource(ResourceUtil.getResourceId(
                        mContext, "drawable", "bookmark_add"));
            }
        } else if (mBookReaderInfo.readSettings.getReadMode() == 1) {
            if (bookmarked) {
                go_bookmarks_button.setImageResource(ResourceUtil.getResourceId(
                        mContext, "drawable", "bookmark_added_night"));
            } else {
                go_bookmarks_button.setImageResource(ResourceUtil.getResourceId(
                        mContext, "drawable", "bookmark_add_night"));
            }
        }
    }

    /**
     * Toggles only the category button; the next call to initData sets its visibility again from
     * the book kind.
     */
    public void hiddenEpubCategory() {
        epub_go_category_button.setVisibility(View.GONE);
    }

    public void showEpubCategory() {
        epub_go_category_button.setVisibility(View.VISIBLE);
    }
}
