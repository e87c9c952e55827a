/*
 * Shows a reading-progress panel with a seek bar, a page counter, the current chapter title and
 * left and right arrows that step one page at a time. The field pageNo is the shared state: the
 * seek bar listener, the arrow taps and updateBookIndex all set it, and the bar position is kept
 * at pageNo minus startPage. Changes are forwarded to actionListener as ReadProgresseSeekBar
 * events. changeTheme restyles the panel from the reader's background color, and setBookReaderInfo
 * must be called before the view is created, because initViews reads the book state at once.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.bookreader.BookReader;
import com.elnoren.reader.bookreader.BookReaderCallback;
import com.elnoren.reader.bookreader.EnumReaderButton;
import com.elnoren.reader.document.bookCatelog;
import com.gartetor.util.StringUtils3;

public class ReaderProgressFragment extends Fragment implements View.OnClickListener{
    private View root;

    private SeekBar sbReadProgress;
    private TextView btnGotoPage;
    private BookReaderCallback actionListener;
    /**
     * Must be set through setBookReaderInfo before onCreateView, because initViews and changeTheme
     * dereference it without a check.
     */
    private BookReader mBookReaderInfo;
    private ImageView leftIv;
    private ImageView rightIv;
    /**
     * The page number currently shown; it stays 0 until updateBookIndex finds a current page.
     */
    private int pageNo;
    private LinearLayout bgLayout;
    private Context mContext;
    private TextView titleTv;
    private final static int TITLE_LIMIT_COUNT = 16;

   /**
    * User drags update pageNo and the counter as the thumb moves: progress 29 with startPage 1
    * shows page 30. Programmatic setProgress calls report fromUser false and are ignored here.
    * actionListener is used without a check on this path, so it must be set before the user can
    * drag.
    */
   private SeekBar.OnSeekBarChangeListener onReadProgressChangedListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                pageNo = progress + mBookReaderInfo.startPage;
                changeLeftRightState();
                btnGotoPage.setText(pageNo + "/"
                        + mBookReaderInfo.totalPages);
                actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (actionListener != null) {
                // On release, pageNo is recomputed from the final bar position, and the release is
                // reported with -1 in place of a progress value.
                pageNo = seekBar.getProgress() + mBookReaderInfo.startPage;
                actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, seekBar, -1);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        root = inflater.inflate(R.layout.epub_read_progress, container, false);
        initViews();
        return root;
    }

    private void initViews() {
        // getActivity is non-null here, since views are created only while the fragment is
        // attached.
        mContext = getActivity();
        sbReadProgress = (SeekBar) root.findViewById(R.id.epub_sb_read_progress);
        btnGotoPage = (TextView) root.findViewById(R.id.epub_goto_page);
        titleTv = (TextView) root.findViewById(R.id.titleTv);
        leftIv = (ImageView) root.findViewById(R.id.leftIv);
        rightIv = (ImageView) root.findViewById(R.id.rightIv);
        bgLayout = (LinearLayout) root.findViewById(R.id.read_progress_bg_layout);
        // The listener is attached before updateBookIndex positions the bar, which is harmless
        // because that setProgress call reports fromUser false.
        sbReadProgress.setOnSeekBarChangeListener(onReadProgressChangedListener);
        updateBookIndex();
        leftIv.setOnClickListener(this);
        rightIv.setOnClickListener(this);

        // changeTheme runs after updateBookIndex, and each theme setter calls changeLeftRightState
        // again, so the arrows are refreshed along with the text and bar styling.
        changeTheme();
        //不处理拖动事件，以免传到底层
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;

            }
        });
    }

    /**
     * Compares the reader background color with four color resources. A match sets the panel
     * background and applies setWhiteTheme for epub_black_bg_color or setDarkTheme for the other
     * three; any other color changes nothing.
     */
    public void changeTheme() {
        if (mContext.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.readSettings.getBackgroundColor()) {
            bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.readSettings.getBackgroundColor()) {
            bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.epub_black_title_bar_bg_color));
            setWhiteTheme();
        } else if (mContext.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.readSettings.getBackgroundColor()) {
            bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.yellow_f8f4ec));
            setDarkTheme();
        } else if (mContext.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.readSettings.getBackgroundColor()) {
            bgLayout.setBackgroundColor(mContext.getResources().getColor(R.color.green_cbe9cf));
            setDarkTheme();
        }
    }

    /**
     * Copies the current progress drawable's bounds onto the replacement, so the new track
     * occupies the same rectangle as the old one.
     */
    private void setSeekBarStyle(int resourceID) {
        Rect rect = sbReadProgress.getProgressDrawable().getBounds();
        sbReadProgress.setProgressDrawable(mContext.getResources().getDrawable(resourceID));
        sbReadProgress.getProgressDrawable().setBounds(rect);
    }

    /**
     * 页类型小于6时取第一页，大于6时取最后一页，等于6时取当前页
     */
    public void updateBookIndex() {
        // pageNo is a page number; the bar's position is offset by startPage, as in the seek bar
        // listener.
        if (mBookReaderInfo.currentPageInfo != null) {
            pageNo = mBookReaderInfo.currentPageInfo.pageNo;
            if (mBookReaderInfo.currentPageInfo.pageType < 6) {
                pageNo = 1;
            } else if (mBookReaderInfo.currentPageInfo.pageType > 6) {
                pageNo = mBookReaderInfo.totalPages;
            }
        }
        // With startPage 1, totalPages 120 and pageNo 30 this gives max 119, progress 29 and the
        // text "30/120". When currentPageInfo is null, pageNo keeps its previous value.
        sbReadProgress.setMax(mBookReaderInfo.totalPages - mBookReaderInfo.startPage);
        sbReadProgress.setProgress(pageNo - mBookReaderInfo.startPage);
        btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.totalPages);
        changeLeftRightState();
        // The title comes from the catalog entry for pageNo; when readerBridge finds none, the
        // previous title stays.
        bookCatelog bc = mBookReaderInfo.readerBridge.getCatelogByPage(pageNo);
        if (bc != null) {
            setBookIndex(bc.title);
        }
    }

    /**
     * 标题超过16个字时截断并加省略号
     * @param bookIndex
     */
    public void setBookIndex(String bookIndex) {
        // An empty title is skipped, and the previous text stays.
        if (StringUtils3.isEmpty(bookIndex)) return;
        // Cuts at position 16, so the kept title is never longer than 16 characters.
        if (bookIndex.length() > TITLE_LIMIT_COUNT) {
            // A 20-character title shows its first 16 characters plus "...", 19 characters in all.
            bookIndex = bookIndex.substring(0, TITLE_LIMIT_COUNT) + "...";
        }
        titleTv.setText(bookIndex);
    }

    /**
     * Used for the epub_black_bg_color background: color_999999 text and the night seek bar
     * drawable, against color_666666 and the day drawable in setDarkTheme.
     */
    private void setWhiteTheme() {
        changeLeftRightState();
        titleTv.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        btnGotoPage.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        setSeekBarStyle(R.drawable.epub_seekbar_night_style_ep);
    }

    private void setDarkTheme() {
        changeLeftRightState();
        titleTv.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        btnGotoPage.setTextColor(mContext.getResources().getColor(R.color.color_666666));
        setSeekBarStyle(R.drawable.epub_seekbar_style_ep);
    }

    /**
     * 根据阅读页码更改进度条左右箭头状态
     */
    private void changeLeftRightState() {
        // Page 1 or below counts as the first page, which also covers pageNo 0 before any page is
        // known. Theme mode 0 and any other value pick different arrow drawables.
        if (pageNo <= 1) {
            if (mBookReaderInfo.readSettings.getThemeMode() == 0) {
                leftIv.setImageResource(R.drawable.epub_arrow_left_white);
                rightIv.setImageResource(R.drawable.epub_arrow_right);
            } else {
                rightIv.setImageResource(R.drawable.epub_arrow_right_white);
                leftIv.setImageResource(R.drawable.epub_arrow_left_white_not_enabled);
            }
            // leftIv is disabled here; rightIv is enabled (the bounds checks in onClick hold a one-page book).
            leftIv.setClickable(false);
            rightIv.setClickable(true);
        } else if (pageNo >= mBookReaderInfo.totalPages) {
            if (mBookReaderInfo.readSettings.getThemeMode() == 0) {
                rightIv.setImageResource(R.drawable.epub_arrow_right_white);
                leftIv.setImageResource(R.drawable.epub_arrow_left);
            } else {
                leftIv.setImageResource(R.drawable.epub_arrow_left_white);
                rightIv.setImageResource(R.drawable.epub_arrow_right_white_not_enabled);
            }
            leftIv.setClickable(true);
            rightIv.setClickable(false);
        } else {
            if (mBookReaderInfo.readSettings.getThemeMode() == 0) {
                leftIv.setImageResource(R.drawable.epub_arrow_left);
                rightIv.setImageResource(R.drawable.epub_arrow_right);
            } else {
                leftIv.setImageResource(R.drawable.epub_arrow_left_white);
                rightIv.setImageResource(R.drawable.epub_arrow_right_white);
            }
            // Between the two ends both arrows stay clickable.
            leftIv.setClickable(true);
            rightIv.setClickable(true);
        }
    }

    /**
     * Receives the page changes from drags and arrow taps.
     */
    public void setActionListener(BookReaderCallback actionListener) {
        this.actionListener = actionListener;
    }

    public void setBookReaderInfo(BookReader bookReaderInfo) {
        this.mBookReaderInfo = bookReaderInfo;
    }

    @Override
    public void onClick(View v) {
        if (v == leftIv) {
            // The bounds checks here enforce 1..totalPages independently of the arrow clickable
            // state. The arrows follow the page reached (updateBookIndex), as after a drag.
            if (pageNo > 1) {
                pageNo--;
                int progress = pageNo - mBookReaderInfo.startPage;
                // This setProgress reports fromUser false, so the seek bar listener forwards
                // nothing, and the -1 event below is the only report. With startPage 1, pageNo 5
                // steps to 4 and progress 3.
                sbReadProgress.setProgress(progress);
                btnGotoPage.setText(pageNo + "/"
                        + mBookReaderInfo.totalPages);
                if (actionListener != null) {
                    actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, sbReadProgress, -1);
                }
            }
        } else if (v == rightIv) {
            // Mirrors the left arrow, stopping at totalPages.
            if (pageNo < mBookReaderInfo.totalPages) {
                pageNo++;
                btnGotoPage.setText(pageNo + "/" + mBookReaderInfo.totalPages);
                sbReadProgress.setProgress(pageNo - mBookReaderInfo.startPage);
                if (actionListener != null) {
                    actionListener.onClickButton(EnumReaderButton.ReadProgresseSeekBar, sbReadProgress, -1);
                }
            }
        }
    }
}
