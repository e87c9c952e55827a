/*
 * Renders one shelf cell for a book: its cover, title and read progress, plus an add-book
 * placeholder mode, and it also reflects the state of the book's download. Download callbacks
 * change the progress field and book.completed, then post MSG_* codes to the handler, which
 * changes the views in queue order on the thread the view was created on. Here book.completed 0
 * means downloading, 1 completed and 2 paused. Touches go through a ViewDragHelper: child 0 is a
 * back panel and child 1 a front panel. Dragging the front left by up to backWidth reveals the
 * back panel, and updateStatus reports Open, Close and Swiping changes to the SwipeListener.
 * onFinishInflate must have run before showBook or any message is handled, and setBook before
 * clicks or callbacks, since book is dereferenced without null checks.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.BookViewCallbacks.BookEventAdapter;
import com.elnoren.bookshelf.BookViewCallbacks.EditListener;
import com.elnoren.bookshelf.view.BookCoverDrawable;
import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.ResourceUtil;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadListener;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.settings.DownloadConfig;
import com.elnoren.http.transfer.HttpUtils;
import com.elnoren.util.CoverFiles;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * The EditListener callbacks do nothing here; edit state arrives through setInEditMode instead.
 * DownloadListener events are matched to this cell by comparing the event's ssid with book.ssid.
 */
public class BookView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, EditListener,
        DownloadListener {

    /**
     * These are Message.what codes for the handler below. Each download callback posts one code
     * rather than touching views itself.
     */
    public static final int MSG_SHOW_LOADING = 0;
    public static final int MSG_UPDATE_PROGRESS = 1;
    public static final int MSG_COMPLETED = 2;
    public static final int MSG_PAUSED = 3;
    public static final int MSG_DOWNLOADING = 4;
    public static final int MSG_SET_COVER = 5;
    public static final int MSG_WAITING = 6;
    public static final int MSG_ERROR = 7;
    public static final int MSG_PROGRESS_ONLY = 8;

    /**
     * Used by formatByteCount: two fixed decimals with thousands grouping, so 1536 bytes becomes
     * "1.50K".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0.00");

    private Context context = null;

    ImageView coverView;
    TextView titleView;
    TextView progressView;
    /**
     * Visibility that MSG_COMPLETED restores to the title. showBook sets it to GONE for the add
     * cell and to VISIBLE for real books.
     */
    private int titleVisibility;
    TextView nameOnCoverView;
    LayoutInflater inflater;
    /**
     * Download percent, 0 to 100. It is written by the progress callbacks and read later when the
     * handler processes a message, so the handler always shows the latest value, not the value at
     * post time.
     */
    private int progress = 0;
    private boolean inEditMode = false;
    private Book book;
    ImageView addView;
    private ImageView editSelectedView;
    private RoundProgressBar progressBar;
    private ImageView loadStateView;
    private TextView loadSizeView;
    private long totalSize;
    private LinearLayout loadingInfoLayout;
    private LinearLayout bookViewLayout;

    public ImageView getDeleter() {
        return deleterView;
    }

    public void setDeleter(ImageView deleterView) {
        this.deleterView = deleterView;
    }

    /**
     * onFinishInflate tags this view with the cell, so a click handler on the delete icon can get
     * back to its BookView through getTag().
     */
    private ImageView deleterView;
    private CoverBitmapCache coverCache;
    /**
     * Checked by tryCaptureView. When false, no child can be dragged and the cell cannot be swiped
     * open.
     */
    private boolean canSlide = true;
    private View splitLine;
    /**
     * Exponent of the resume backoff in scheduleResumeDownload. It is shared by every resume
     * thread started from this cell.
     */
    private int retryDelayIndex = 0;
    /**
     * Incremented once for each resume broadcast that is sent.
     */
    private int resumeCount = 0;

    protected final String TAG = BookView.class.getSimpleName();

    /**
     * When true, showBook resizes the cover view to the bitmap's aspect ratio through
     * fitCoverToBitmap.
     */
    private boolean adjustBookCover = false;

    /**
     * Clears only the bound book and progress; views keep their current content until showBook or
     * refreshState runs again.
     */
    public void reset() {
        book=null;
    	progress=0;
    }
    
    public Status getStatus(){
    	return this.status;
    }
    
    public void setStatus(Status status){
    	this.status=status;
    }
    
    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The dragCallback field initializer runs right after super() and before the body below, so
     * the callback passed to ViewDragHelper.create is already non-null. The handler is also
     * created at that point, on the constructing thread.
     */
    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.coverDrawable = new BookCoverDrawable(this.context);
        this.dragHelper = ViewDragHelper.create(this, this.dragCallback);
    }

    public BookView(Context context) {
        this(context, null);
    }

    /**
     * Lets the drag helper take over the gesture from child views once it detects a horizontal
     * drag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * A change into Open or Close fires onOpened or onClosed. A change from Close into Swiping
     * fires onSwipeStart, and from Open into Swiping fires onSwipeEnd. Swiping into Swiping is not
     * a change, so nothing fires during a drag.
     */
    protected void updateStatus() {
        Status prevStatus = status;
        status = computeStatus();
        if (prevStatus != status && swipeListener != null) {
            if (status == Status.Open) {
                swipeListener.onOpened(this);
            } else if (status == Status.Close) {
                swipeListener.onClosed(this);
            } else if (status == Status.Swiping) {
                if (prevStatus == Status.Close) {
                    swipeListener.onSwipeStart(this);
                } else if (prevStatus == Status.Open) {
                    swipeListener.onSwipeEnd(this);
                }
            }
        }
    }

    /**
     * The state comes from where the front panel is. With backWidth 120, left 0 gives Close, -120
     * gives Open and -60 gives Swiping. If backWidth is still 0, both ends are 0 and the result is
     * always Close.
     */
    private Status computeStatus() {
        final int min = 0;
        final int max = -backWidth;
        final int curr = frontView.getLeft();
        if (curr == min) {
            return Status.Close;
        } else if (curr == max) {
            return Status.Open;
        }
        return Status.Swiping;
    }

    /**
     * Drives the settle animation that smoothSlideViewTo starts. Each frame moves frontView, and
     * onViewPositionChanged drags the back panel along with it.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
            postInvalidate();
        }
    }

    protected void close() {
        closeAnimated(true);
    }

    /**
     * Closed means front left at 0. The non-animated path places views directly through
     * layoutViews, which bypasses onViewPositionChanged, so status is not updated and no listener
     * is called.
     */
    public void closeAnimated(boolean animated) {
        int finalLeft = 0;
        int finalTop = 0;
        if (animated) {
            if (dragHelper.smoothSlideViewTo(frontView, finalLeft, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(BookView.this);
            }
        } else {
            layoutViews(false);
        }
    }

    protected void open() {
        openAnimated(true);
    }

    /**
     * Open means front left at -backWidth, which shows the full back panel at the right edge.
     */
    public void openAnimated(boolean animated) {
        int finalLeft = -backWidth;
        int finalTop = 0;
        if (animated) {
            if (dragHelper.smoothSlideViewTo(frontView, finalLeft, finalTop)) {
                ViewCompat.postInvalidateOnAnimation(BookView.this);
            }
        } else {
            layoutViews(true);
        }
    }

    /**
     * Every layout pass puts the panels back in the closed position, so an open cell snaps shut
     * whenever it is laid out again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutViews(false);
    }

    /**
     * The back panel always starts where the front ends. With frontWidth 300, backWidth 120 and
     * open true, the front spans -120..180 and the back spans 180..300. bringChildToFront keeps
     * the front drawn over the back.
     */
    private void layoutViews(boolean open) {
        Rect frontRect = getFrontRect(open);
        Rect backRect = getBackRect(frontRect);
        frontView.layout(frontRect.left, frontRect.top, frontRect.right, frontRect.bottom);
        backView.layout(backRect.left, backRect.top, backRect.right, backRect.bottom);
        bringChildToFront(frontView);
    }

    private Rect getBackRect(Rect frontRect) {
        final int x = frontRect.right;
        return new Rect(x, 0, x + backWidth, 0 + viewHeight);
    }

    private Rect getFrontRect(boolean open) {
        int finalLeft = open ? -backWidth : 0;
        return new Rect(finalLeft, 0, finalLeft + frontWidth, 0 + viewHeight);
    }

    /**
     * The widths are cached from measurement and stay 0 until the first size change. Until then,
     * open and clamping have no range.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        backWidth = backView.getMeasuredWidth();
        frontWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    /**
     * Depends on child order: child 0 becomes the back panel and child 1 the front panel. The
     * later lookups use resource names resolved through ResourceUtil. loadSizeView is used without
     * a null check, so the layout must contain load_size.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backView = getChildAt(0);
        frontView = getChildAt(1);

        bookViewLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(context, "id", "bookViewLayout"));
        addView = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "booK_add"));
        coverView = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "book_cover"));
        titleView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "book_name"));
        nameOnCoverView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "book_name_on_cover"));
        progressView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "book_read_progress"));
        editSelectedView = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "edit_selected"));
        deleterView = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "deleter"));
        loadStateView = (ImageView) findViewById(ResourceUtil.getResourceId(context, "id", "load_state"));
        loadSizeView = (TextView) findViewById(ResourceUtil.getResourceId(context, "id", "load_size"));
        loadingInfoLayout = (LinearLayout) findViewById(ResourceUtil.getResourceId(context, "id", "loading_info_layout"));
        if (deleterView != null) {
            deleterView.setTag(this);
        }

        progressBar = (RoundProgressBar) findViewById(ResourceUtil.getResourceId(context, "id", "book_progressbar"));
        if (progressBar != null){
            // With a progress bar present, the cell starts by showing the pause icon and hiding
            // the bar until a download message shows it. This branch also needs load_state in the
            // layout.
            loadStateView.setImageResource(ResourceUtil.getResourceId(context, "drawable",
                    "ic_book_shlef_progress_pause"));
            loadStateView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        loadSizeView.setVisibility(View.INVISIBLE);
        splitLine = findViewById(ResourceUtil.getResourceId(context, "id", "split_line"));
    }

    public View getSplitLine() {
        return splitLine;
    }

    public View getCoverView() {
        return this.coverView;
    }

    /**
     * The cover is dimmed while pressed, outside edit mode. A tap is an up within 5 px of the down
     * on both axes: down at (10,10) and up at (13,12) clicks, while up at (16,10) does not. After
     * a tap, the up event is not passed to the drag helper.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!inEditMode)
                    getCoverDrawable().setDimmed(true);
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                if (!inEditMode)
                    getCoverDrawable().setDimmed(false);

                if (Math.abs(event.getX() - touchX) < 5 && Math.abs(event.getY() - touchY) < 5) {
                    onClick(this);
                    touchX = 0;
                    touchY = 0;
                    return true;
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                if (inEditMode) {

                } else {
                    getCoverDrawable().setDimmed(false);
                }

                break;
        }

        // Every other event reaches the drag helper. Returning true keeps this view receiving the
        // rest of the gesture.
        dragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Lets the adapter track which cells are on screen, for example to route download events or
     * cover loads to them.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.eventAdapter != null) {
            this.eventAdapter.onViewAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.eventAdapter != null) {
            this.eventAdapter.onViewDetached(this);
        }
    }

    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * Handles three cases: the add placeholder, a book with a bitmap, and a book without one.
     * Without a bitmap, the adapter is asked for the cover, the default cover is shown and the
     * title is drawn on the cover. The book argument is not stored; setBook binds this.book.
     */
    public void showBook(Book book, Bitmap bmp, Bitmap defaultCover) {
        // Add
        if (book.getSsid().equals(BookShelfFragment.ADD_BOOK_SSID)) {

            titleVisibility = View.GONE;
            coverView.setBackgroundResource(android.R.color.transparent);
            setCoverSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            coverDrawable.setBitmap(null);
            coverView.setImageDrawable(coverDrawable);

            addView.setVisibility(View.VISIBLE);

            titleView.setVisibility(View.INVISIBLE);
            nameOnCoverView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);

            return;
        }

        // Makes the progress text visible for real books; updateReadProgress fills it in.
        progressView.setVisibility(View.VISIBLE);

        // Cover
        if (bmp != null) {
            titleVisibility = View.VISIBLE;
            coverDrawable.setBitmap(bmp);
            if (adjustBookCover) {
                fitCoverToBitmap(bmp);
            }
            coverView.setImageDrawable(coverDrawable);
            nameOnCoverView.setVisibility(View.INVISIBLE);
        } else {
            if (eventAdapter != null) {
                eventAdapter.requestCover(book);
            }

            coverDrawable.setBitmap(defaultCover);
            coverView.setImageDrawable(coverDrawable);
            nameOnCoverView.setVisibility(View.VISIBLE);
            titleVisibility = View.VISIBLE;
        }
        addView.setVisibility(View.INVISIBLE);

        // Title
        titleView.setVisibility(View.VISIBLE);

        // The same title feeds the label under the cover and the text drawn on the default cover.
        final String name = book.getTitleWithoutExt();
        titleView.setText(name);
        nameOnCoverView.setText(name);

        // The load-state icon is made visible again here. The handler hides it while a download is
        // actively progressing.
        loadStateView.setVisibility(View.VISIBLE);
        invalidate();
    }

    private BookEventAdapter eventAdapter;

    /**
     * Width is fixed to grid_item_width and height keeps the bitmap's ratio with integer division:
     * width 200 and a 300x450 bitmap give 200*450/300 = 300.
     */
    private void fitCoverToBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int actualWidth = getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_width);
        setCoverSize(actualWidth, actualWidth * height / width);
    }

    /**
     * Casts coverView's layout params, so coverView must sit in a RelativeLayout. requestLayout
     * applies the new size.
     */
    private void setCoverSize(int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        lp.height = height;
        lp.width = width;
        coverView.requestLayout();
    }

    public void setCoverBackground(int resId) {
        coverView.setBackgroundResource(resId);
    }

    /**
     * Reads a fresh record by ssid from bookDao, which must be set, and uses its startPage and
     * pageNum. A page of 0 or less, a page count of 0 or less, or a page past the count shows the
     * not_read string. If no record exists, the text is left as it was.
     */
    public void updateReadProgress(Book book) {
        if (book.ssid.equals(BookShelfFragment.ADD_BOOK_SSID)) {
            return;
        }

        Book temb = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
        if (temb != null) {
            int page = temb.startPage;
            int pageCount = temb.pageNum;
            if (page > 0) {
                if(pageCount > 0 && pageCount >= page) {
                    if (pageCount == page) {
                        progressView.setText("已读100%");
                    }

                    // Turns the fraction into a percent. For example, 3 of 7 gives 42.857, rounded
                    // half up to 43, and 1 of 250 gives 0.4, which is raised to 1 so that any
                    // started book shows at least 1%.
                    double f = ((double) page / (double) pageCount);
                    f *= 100.0D;
                    if (f < 1) {
                        progressView.setText("已读1%");
                    } else {
                        // setScale(0, ROUND_HALF_UP) rounds to a whole number, so 12.5 becomes 13
                        // and 12.49 becomes 12.
                        BigDecimal t = new BigDecimal(f);
                        progressView.setText("已读" + t.setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
                    }
                } else {
                    progressView.setText(ResourceUtil.getResourceId(context, "string", "not_read"));
                }
            } else {
                // 第一页, 未读
                progressView.setText(ResourceUtil.getResourceId(context, "string", "not_read"));
            }
        }
    }

    public void setTvLoadSize(int visibility) {
        loadSizeView.setVisibility(visibility);
    }

    public void setIvLoading(int visibility) {
        loadStateView.setVisibility(visibility);
    }

    public Book getBook() {
        return book;
    }

    /**
     * In edit mode a tap toggles selection, and the add cell ignores it. Otherwise the add cell
     * opens the add flow, and a real book is sent to the adapter by completed: 1 completed, 2
     * paused, 0 downloading. Any other value does nothing.
     */
    @Override
    public void onClick(View v) {
        if (isInEditMode()) {
            if (isAddButton()) {
                return;
            }

            toggleSelected();
        } else {
            if (isAddButton()) {
                eventAdapter.onAddBookClick(this);
                return;
            }

            if (book != null) {
                if (book.completed == 1) {
                    eventAdapter.onCompletedBookClick(book.ssid, this);
                } else if (book.completed == 2) {
                    eventAdapter.onPausedBookClick(book.ssid, this);
                } else if (book.completed == 0) {
                    eventAdapter.onDownloadingBookClick(book.ssid, this);
                }
            }
        }
    }

    /**
     * Requires a bound book with a non-null ssid; both are dereferenced directly.
     */
    public boolean isAddButton() {
        return book.getSsid().equals(BookShelfFragment.ADD_BOOK_SSID);
    }

    /**
     * Returns false for the add cell and in edit mode, which leaves the long press unconsumed so
     * other handlers can act.
     */
    @Override
    public boolean onLongClick(View v) {
        if (book.ssid.equals(BookShelfFragment.ADD_BOOK_SSID)) {
            return false;
        }

        if (isInEditMode()) {
            return false;
        }

        eventAdapter.onBookLongClick();

        return true;
    }

    public void setEventAdapter(BookEventAdapter eventAdapter) {
        this.eventAdapter = eventAdapter;
    }

    /**
     * Keeps one decimal digit by truncation, not rounding. 1,572,864 bytes gives 1 and
     * 524,288*10/1,048,576 = 5, so "1.5M". 1536 gives "1.5k", and 500 gives "500b".
     */
    public String formatFileSize(long size) {
        long d = size / 1024;
        if (d > 0) {
            long d2 = size / (1024 * 1024);
            if (d2 > 0) {
                return d2 + "." + ((size % (1024 * 1024)) * 10 / (1024 * 1024)) + "M";
            }

            return d + "." + ((size % 1024) * 10 / 1024) + "k";
        }

        return size + "b";
    }

    /**
     * Delegates to formatByteCount with the completed count.
     */
    protected String formatBookSize(Book book, int completedCount, int downloadCount) {
        return formatByteCount(completedCount);
    }

    /**
     * Sleeps 500 ms times 2^retryDelayIndex before sending the broadcast: 0.5 s, 1 s, and so on up
     * to 32 s at index 6. At index 7 the delay is 128 units, so the index resets to 0 and then
     * steps to 1; that sleep still lasts 64 s, and the next call waits 1 s.
     */
    public void scheduleResumeDownload(final Book book) {
        new Thread() {
            @Override
            public void run() {
                try {
                    int delayCount = 1 << retryDelayIndex;
                    if (delayCount > 64)
                        retryDelayIndex = 0;
                    ++retryDelayIndex;

                    Thread.sleep(delayCount * 500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The receiver gets the book's ssid under the extra "bookId".
                Intent intent = new Intent("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
                intent.putExtra("bookId", book.getSsid());

                context.sendBroadcast(intent);
                resumeCount++;
            }
        }.start();
    }

    /**
     * Bound to the looper of the thread that constructed the view. All download-driven view
     * changes happen here, in posting order.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Updates the number and the bar without changing any visibility.
                // onProgressChanged uses it.
                case MSG_PROGRESS_ONLY:
                    loadSizeView.setText(String.format("%d%%", progress));
                    progressBar.setProgress(progress);
                    break;

                case MSG_SHOW_LOADING:
                    loadingInfoLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    getCoverDrawable().setDownloading(true);
                    getCoverDrawable().setPaused(false);
                    titleView.setVisibility(View.VISIBLE);
                    break;

                case MSG_UPDATE_PROGRESS:
                    // After completion, late progress messages are dropped so the finished cell is
                    // not redrawn as downloading.
                    if (book.completed == 1) {
                        return;
                    }

                    // Removes any other queued progress updates. They would show the same latest
                    // progress value anyway, so a burst of updates collapses into one redraw.
                    handler.removeMessages(MSG_UPDATE_PROGRESS);
                    titleView.setVisibility(View.VISIBLE);
                    loadSizeView.setVisibility(View.VISIBLE);
                    loadStateView.setVisibility(View.INVISIBLE);
                    loadSizeView.setText(String.format("%d%%", progress));
                    progressBar.setProgress(progress);
                    break;

                // Marks the book completed, restores the title visibility chosen by showBook and
                // hides all loading UI. It then tells the BookshelfManager singleton the download
                // finished.
                case MSG_COMPLETED:
                    book.completed = 1;
                    titleView.setVisibility(titleVisibility);
                    getCoverDrawable().setDownloading(false);
                    getCoverDrawable().setPaused(false);
                    loadingInfoLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    BookshelfManager.getInstance().onBookDownloaded(book.ssid);

                    break;

                case MSG_PAUSED:
                    if (book.completed == 1) {
                        return;
                    }

                    getCoverDrawable().setPaused(true);
                    getCoverDrawable().setDownloading(false);
                    // The percent text is hidden but still refreshed, so it is correct when
                    // MSG_DOWNLOADING shows it again.
                    loadSizeView.setVisibility(View.INVISIBLE);
                    loadSizeView.setText(String.format("%d%%", progress));
                    progressBar.setProgress(progress);
                    loadStateView.setVisibility(View.VISIBLE);
                    break;

                case MSG_DOWNLOADING:
                    if (book.completed == 1) {
                        return;
                    }

                    getCoverDrawable().setPaused(false);
                    getCoverDrawable().setDownloading(true);
                    loadStateView.setVisibility(View.INVISIBLE);
                    loadSizeView.setText(String.format("%d%%", progress));
                    progressBar.setProgress(progress);
                    loadSizeView.setVisibility(View.VISIBLE);
                    break;

                // msg.obj is the cover file from onNotify. With a cache, the decoded bitmap is
                // stored under the ssid. If decoding returns null, showBook gets null and asks the
                // adapter for a cover again.
                case MSG_SET_COVER:
                    File f = (File) msg.obj;
                    Bitmap bitmap;

                    if (coverCache != null) {
                        bitmap = coverCache.get(book.ssid);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                            coverCache.put(book.ssid, bitmap);
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    }

                    showBook(book, bitmap, null);
                    break;

                case MSG_WAITING:
                    // A paused book resumed into the line shows it waits, as a waiting cell is drawn.
                    getCoverDrawable().setPaused(false);
                    getCoverDrawable().setDownloading(true);
                    loadStateView.setVisibility(View.INVISIBLE);
                    loadSizeView.setVisibility(View.VISIBLE);
                    loadSizeView.setText("等待下载");
                    break;

                case MSG_ERROR:
                    getCoverDrawable().setPaused(true);
                    getCoverDrawable().setDownloading(false);
                    loadSizeView.setVisibility(View.VISIBLE);
                    loadSizeView.setText("下载出错");
                    loadStateView.setVisibility(View.VISIBLE);
                    // The instanceof test alone already rejects null. A non-throwable obj is
                    // passed to onBookError as null.
                    Throwable e = msg.obj != null && msg.obj instanceof Throwable ? (Throwable) msg.obj : null;
                    BookshelfManager.getInstance().onBookError(context, book, e);
                    break;
            }
        }
    };

    /**
     * Source of page data for updateReadProgress; it must be set before that method is called.
     */
    private BookDao bookDao;

    public void setBookDao(BookDao bookDao) {
        this.bookDao = bookDao;
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onEditCancel() {

    }

    /**
     * Changes views directly rather than through the handler, so it must run on the view's thread.
     * It also zeroes progress for the next download.
     */
    public void resetLoading() {
        getCoverDrawable().setDownloading(false);
        getCoverDrawable().setPaused(false);
        loadingInfoLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progress = 0;
    }

    public void onScrollProgress(int absX) {

    }

    /**
     * Divides by 1024 until the value is under 1024 or the unit reaches T. 1536 gives 1.50K,
     * 5,000,000 gives 4882.8 then 4.77M, and the int maximum gives 2.00G. Negative values stay in
     * B.
     */
    String formatByteCount(int completedCount) {
        String[] units = {
            "B",
            "K",
            "M",
            "G",
            "T"
        };

        int i = 0;
        float d = completedCount;
        while (i < units.length - 1 && d >= 1024) {
            d /= 1024.0f;
            ++i;
        }

        return DECIMAL_FORMAT.format(d) + units[i];
    }

    /**
     * Goes through the handler, so the download thread can call it.
     */
    public void setProgressColor(boolean paused) {
        handler.sendEmptyMessage(paused ? MSG_PAUSED : MSG_DOWNLOADING);
    }

    public boolean isAdjustBookCover() {
        return adjustBookCover;
    }

    public void setAdjustBookCover(boolean adjustBookCover) {
        this.adjustBookCover = adjustBookCover;
    }

    private BookCoverDrawable coverDrawable;
    int touchX;
    int touchY;

    /**
     * Entering edit mode on a real book dims the cover and shows the check mark, and it hides the
     * state icon if loading info is showing. Leaving edit mode undoes this and always shows the
     * state icon. The add cell is hidden during edit mode.
     */
    public void setInEditMode(boolean edit) {
        inEditMode = edit;
        if (edit && !isAddButton()) {
            getCoverDrawable().setDimmed(true);
            editSelectedView.setVisibility(View.VISIBLE);

            if (loadingInfoLayout.getVisibility() == View.VISIBLE) {
                loadStateView.setVisibility(View.INVISIBLE);
            }
        } else {
            getCoverDrawable().setDimmed(false);
            editSelectedView.setVisibility(View.GONE);

            loadStateView.setVisibility(View.VISIBLE);
        }

        // This reads the field inEditMode, which was set from the edit argument above.
        if (inEditMode && isAddButton()) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }

        // Leaving edit mode clears selection, which also notifies the adapter even for books that
        // were not selected.
        if (!edit) {
            setBookSelected(edit);
        }
    }

    /**
     * Overrides View.isInEditMode, so anything that calls that method on this view sees the
     * shelf's edit flag instead of the development-tool flag.
     */
    @Override
    public boolean isInEditMode() {
        return inEditMode;
    }

    /**
     * Reports the check mark's selection rather than this view's own selected state, so
     * setSelected on the cell is not reflected here.
     */
    @Override
    public boolean isSelected() {
        return editSelectedView.isSelected();
    }

    /**
     * The adapter is told on every call, even when the state did not change; eventAdapter must be
     * set.
     */
    public void setBookSelected(boolean selected) {
        editSelectedView.setSelected(selected);
        this.eventAdapter.onBookSelected(book, selected);
    }

    public void toggleSelected() {
        setBookSelected(!isSelected());
    }

    /**
     * Every DownloadListener event that carries an ssid is ignored unless it matches the bound
     * book. This one resets completed to 0 before the loading UI is shown.
     */
    @Override
    public void onStart(String ssid) {
        if (!ssid.equals(book.ssid)) {
            return;
        }

        book.completed = 0;
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
    }

    /**
     * The percent is computed in long before the float division: 3,500,000 of 10,000,000 gives
     * 350,000,000 / 10,000,000 = 35. A zero total gives 0 instead of dividing by zero.
     */
    @Override
    public void onProgress(String ssid, long completedCount, long downloadCount, long downloadSpeed) {
        if (!ssid.equals(book.ssid)) {
            return;
        }

        totalSize = downloadCount;
        progress = totalSize == 0 ? 0 : (int) (((float) (completedCount * 100)) / downloadCount);
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
    }

    /**
     * Updates that were queued before completion but have not run yet are removed, so stale
     * progress or pause frames do not show just before the finished state.
     */
    @Override
    public void onCompleted(String ssid) {
        if (!ssid.equals(String.valueOf(book.ssid))) {
            return;
        }

        handler.sendEmptyMessage(MSG_COMPLETED);
        handler.removeMessages(MSG_UPDATE_PROGRESS);
        handler.removeMessages(MSG_PAUSED);
        handler.removeMessages(MSG_DOWNLOADING);
    }

    /**
     * A cancel marks the book paused (2) unless it has already completed, and then shows the
     * paused look.
     */
    @Override
    public void onCancel(String ssid) {
        if (!ssid.equals(book.ssid)) {
            return;
        }

        if (book.completed == 1) {
            return;
        }

        book.completed = 2;
        setProgressColor(true);
    }

    /**
     * FileAlreadyExistException counts as success and takes the completion path. Any other error
     * marks the book paused and posts MSG_ERROR with the throwable.
     */
    @Override
    public void onError(String ssid, Throwable e) {
        if (!ssid.equals(book.ssid)) {
            return;
        }

        if (book.completed == 1) {
            return;
        }

        if (e instanceof FileAlreadyExistException) {
            onCompleted(ssid);
            return;
        }

        book.completed = 2;

        handler.obtainMessage(MSG_ERROR, e).sendToTarget();
    }

    /**
     * Shows the waiting text; completed is left unchanged.
     */
    @Override
    public void onWaiting(String ssid) {
        if (!ssid.equals(book.ssid)) {
            return;
        }

        handler.sendEmptyMessage(MSG_WAITING);
    }

    /**
     * Has no ssid check: each notify reloads the bound book's cover from its cover file on the
     * handler thread.
     */
    @Override
    public void onNotify() {
        handler.obtainMessage(MSG_SET_COVER, CoverFiles.getCoverFile(book)).sendToTarget();
    }

    /**
     * Uses the same percent formula as onProgress but has no ssid filter. On a mobile network with
     * DownloadConfig.networkPolicy equal to 1, it shows the paused state instead of progress. It
     * always returns false.
     */
    @Override
    public boolean onProgressChanged(String ssid, Context context, long completedCount, long downloadCount) {
        totalSize = downloadCount;
        progress = totalSize == 0 ? 0 : (int) (((float) (completedCount * 100)) / downloadCount);

        if (HttpUtils.isMobileNetwork(this.context) && DownloadConfig.networkPolicy == 1) {
            handler.sendEmptyMessage(MSG_PAUSED);
        } else {
            handler.sendEmptyMessage(MSG_PROGRESS_ONLY);
        }

        return false;
    }

    public void setCoverCacheContainer(CoverBitmapCache coverCache) {
        this.coverCache = coverCache;
    }

    protected int getProcessLayoutId() {
        return ResourceUtil.getResourceId(context, "layout", "book_dl_process");
    }

    protected ViewGroup getProcessContainer() {
        return this;
    }

    public BookCoverDrawable getCoverDrawable() {
        return coverDrawable;
    }

    public void setCoverDrawable(BookCoverDrawable coverDrawable) {
        this.coverDrawable = coverDrawable;
    }

    /**
     * Rebuilds the download visuals from book.completed, for example after the cell is rebound. It
     * sets visibility directly and posts the rest, so call it on the view's thread. For completed
     * books, each call posts MSG_COMPLETED, which notifies BookshelfManager again.
     */
    public void refreshState() {
        if (book == null) {
            return;
        }

        if (book.getCompleted() == 0) {
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            loadingInfoLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (book.getCompleted() == 2) {
            handler.sendEmptyMessage(MSG_PAUSED);
            loadingInfoLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else if (book.getCompleted() == 1) {
            handler.sendEmptyMessage(MSG_COMPLETED);
            loadingInfoLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from updateStatus, on the thread that handles touches and settle frames.
     */
    public interface SwipeListener {

        void onOpened(BookView swipeLayout);

        void onClosed(BookView SwipeLayout);

        void onSwipeStart(BookView swipeLayout);

        void onSwipeEnd(BookView swipeLayout);

    }

    private SwipeListener swipeListener;

    public SwipeListener getOnSwipeListener(){
    	return this.swipeListener;
    }
    
    public void setOnSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    private int frontWidth;
    private int backWidth;
    private int viewHeight;
    private ViewDragHelper dragHelper;
    private View frontView;
    private View backView;
    public enum Status {
        Close, Open, Swiping
    }

    private Status status = Status.Close;

    /**
     * Created as a field initializer so it exists before the constructor passes it to
     * ViewDragHelper.create.
     */
    ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return canSlide;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return backWidth;
        }

        // Keeps the front between -backWidth and 0, and the back between frontWidth-backWidth and
        // frontWidth. With frontWidth 300 and backWidth 120, a front drag to -200 stops at -120,
        // and the back stays within 180..300.
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == frontView) {
                final int minLeft = -backWidth;
                final int maxLeft = 0;
                if (left < minLeft)
                    return minLeft;
                else if (left > maxLeft)
                    return maxLeft;
            } else if (child == backView) {
                final int minLeft = frontWidth - backWidth;
                final int maxLeft = frontWidth;
                if (left < minLeft)
                    return minLeft;
                else if (left > maxLeft)
                    return maxLeft;
            }

            return left;
        }

        // Moves the other panel by the same dx so the two stay edge to edge. Then the status is
        // recomputed, which may fire swipe callbacks.
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == frontView) {
                backView.layout(backView.getLeft() + dx, backView.getTop(), backView.getRight() + dx,
                        backView.getBottom());
            } else if (changedView == backView) {
                frontView.offsetLeftAndRight(dx);
            }

            updateStatus();
            
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A release with no velocity opens the cell only if more than half of the back is
            // revealed: with backWidth 120, left -70 opens and -50 closes. Any leftward fling
            // opens and any rightward fling closes, whatever the position.
            if (xvel == 0 && frontView.getLeft() < -backWidth * 0.5f) {
                open();
            } else if (xvel < 0) {
                open();
            } else {
                close();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {

        }
    };
}
