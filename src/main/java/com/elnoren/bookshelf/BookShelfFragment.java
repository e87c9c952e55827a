package com.elnoren.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.ShelfProvider;
import com.elnoren.bookshelf.imports.AddBookPopupWindow;
import com.elnoren.booktransfer.BluetoothSendActivity;
import com.elnoren.booktransfer.WifiSendActivity2;
import com.elnoren.core.LegacyFragment;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.book.BookDownloadManager;
import com.elnoren.download.book.BookDownloadTasks;
import com.elnoren.http.HttpClientProvider;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.AsynPathRequestHelper;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.BookFileUtils;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.IOException;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

/**
 * The local bookshelf: a grid of the books on the shelf, newest first, ending with the "add book"
 * cell. A finished book opens in the reader, a downloading one pauses and a paused one goes on
 * downloading; a long press switches to edit mode, where books are selected; a cell swiped open
 * can be deleted. "+" opens the ways to add books (Wi-Fi transfer, local import). Opened to send a
 * book (EXTRA_TRANSFER), a tapped finished book is sent to a phone nearby.
 */
public class BookShelfFragment extends LegacyFragment {

    /**
     * ssid of the shelf row that stands for the "add book" cell.
     */
    public static final String ADD_BOOK_SSID = BookShelfAdapter.PLACEHOLDER_SSID;

    /**
     * Boolean extra of the shelf opened to send a book (书房传书): a tapped finished book goes to a
     * phone nearby, over Wi-Fi or Bluetooth, instead of opening.
     */
    public static final String EXTRA_TRANSFER = "transfer";

    /**
     * ssid of a book whose cell is kept hidden (null for none).
     */
    public static String hiddenBookSsid;

    private static final int NUM_COLUMNS = 3;

    @Inject
    private BookShelfAdapter adapter;
    @Inject
    private ShelfDao shelfDao;
    @Inject
    private AsynPathRequest pathRequest;
    @Inject
    private HttpClientProvider clientProvider;
    @Inject
    @Named("uniqueId")
    private String uniqueId;

    private GridView grid;
    private BookDownloadManager downloadManager;
    private final Set<Book> selectedBooks = new HashSet<Book>();
    private boolean editing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadManager = new BookDownloadManager();
        downloadManager.init(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        // the path server's lookup of a book to download again goes through the bound HTTP service, as
        // PathRequestActivity's does; the request is shared, so the shelf shown again takes it back, with
        // the user name and phone id that PathRequestActivity gives it
        pathRequest.setClient(clientProvider);
        pathRequest.setUserName(getActivity().getIntent().getStringExtra("userName"));
        pathRequest.setUniqueId(new BigInteger(uniqueId).intValue() + "");
        clientProvider.bind(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        clientProvider.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        String tileName = activity.getIntent().getStringExtra("title"); // the home tile's name (AppLauncher)
        title.setText(activity.getIntent().getBooleanExtra(EXTRA_TRANSFER, false) ? "选择要传的书"
                : TextUtils.isEmpty(tileName) ? "书架" : tileName);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageButton addButton = new ImageButton(activity);
        addButton.setImageResource(android.R.drawable.ic_input_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddBookPopupWindow(getActivity()).showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
        titleBar.addView(addButton);
        root.addView(titleBar);

        grid = new GridView(activity);
        grid.setNumColumns(NUM_COLUMNS);
        adapter.setEventListener(new ShelfEventAdapter());
        adapter.setSelectedBooks(selectedBooks);
        adapter.setDeleteListener(new BookShelfAdapter.BookDeleteListener() {
            @Override
            public void onDelete(Book book) {
                DownloadManager.pause(book.ssid);
                shelfDao.delete(book.ssid);
                loadBooks();
            }
        });
        grid.setAdapter(adapter);
        grid.setOnDragListener(new GridView.DragListener() {
            @Override
            public void onDragStart(int position) {
            }

            @Override
            public void onDragMove(int x, int y) {
            }

            @Override
            public void onDragDrop(int from, int to) {
                if (from != to) {
                    adapter.moveBook(from, to);
                    saveOrder();
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBooks();
    }

    @Override
    public void onDestroy() {
        getActivity().unbindService(downloadManager);
        super.onDestroy();
    }

    /**
     * Reads the shelf (adding the "add book" row the first time) into the grid.
     */
    void loadBooks() {
        if (!shelfDao.isExist(ADD_BOOK_SSID)) {
            Book addBook = new Book();
            addBook.ssid = ADD_BOOK_SSID;
            addBook.title = "";
            addBook.completed = 1;
            // lowest order, so the cell stays last in the newest-first grid
            addBook.orderBy = -1;
            shelfDao.insertShelfAddBook(addBook);
        }
        Cursor cursor = getActivity().getContentResolver().query(ShelfProvider.BOOKS_URI, null, null, null, null);
        adapter.loadBooks(cursor);
        // the "add book" cell, last, is neither dragged nor a place to drop a book on
        grid.setUndragablePositions(new int[]{adapter.getCount() - 1});
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Stores the grid's order: the first cell gets the highest order.
     */
    private void saveOrder() {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Book book = (Book) adapter.getItem(i);
            if (!ADD_BOOK_SSID.equals(book.ssid)) {
                shelfDao.updateOrder(book.ssid, count - i);
            }
        }
    }

    /**
     * Asks the way to send the book and opens its sender screen, which looks for the phones nearby
     * that run the receiving service (AcceptFileService).
     */
    private void sendBook(final Book book) {
        new AlertDialog.Builder(getActivity()).setTitle(book.title)
                .setItems(new String[]{"WLAN传书", "蓝牙传书"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Class<?> sender = which == 0 ? WifiSendActivity2.class : BluetoothSendActivity.class;
                        startActivity(new Intent(getActivity(), sender).putExtra("book", book));
                    }
                }).show();
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        if (!editing) {
            selectedBooks.clear();
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child instanceof BookView && ((BookView) child).getBook() != null) {
                ((BookView) child).setInEditMode(editing);
            }
        }
    }

    private class ShelfEventAdapter extends BookViewCallbacks.BookEventAdapter {

        @Override
        public void onAddBookClick(BookView view) {
            new AddBookPopupWindow(getActivity()).showAtLocation(view, Gravity.BOTTOM, 0, 0);
        }

        @Override
        public void onCompletedBookClick(String ssid, BookView view) {
            Book book = view.getBook();
            if (getActivity().getIntent().getBooleanExtra(EXTRA_TRANSFER, false)) {
                sendBook(book);
                return;
            }
            shelfDao.updateLastestTime(ssid);
            Intent intent = BookFileUtils.createBookIntent(getActivity(), book);
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    BookFileUtils.showNoViewerTip(getActivity(), book.getBookExt());
                }
            }
        }

        @Override
        public void onDownloadingBookClick(String ssid, BookView view) {
            DownloadManager.pause(ssid);
        }

        @Override
        public void onPausedBookClick(String ssid, BookView view) {
            if (BookDownloadTasks.contains(ssid)) {
                return;
            }
            if (DownloadManager.isDownloading(ssid)) {
                DownloadManager.bindView(ssid, view);
                return;
            }
            DownloadManager.resume(ssid);
            if (!DownloadManager.isDownloading(ssid)) {
                // nothing to resume in this run of the app: download the book again
                Book book = shelfDao.get(ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
                if (book != null) {
                    DownloadTask task = new DownloadTask(book);
                    task.attachView(view);
                    task.start();
                }
            } else {
                DownloadManager.bindView(ssid, view);
                if (DownloadManager.isWaiting(ssid)) { // in line behind running downloads, as the shelf's bind shows it
                    view.onWaiting(ssid);
                }
            }
        }

        @Override
        public void onBookLongClick() {
            setEditing(!editing);
        }

        @Override
        public void onBookSelected(Book book, boolean selected) {
            if (selected) {
                selectedBooks.add(book);
            } else {
                selectedBooks.remove(book);
            }
        }

        @Override
        public void onViewAttached(BookView view) {
            Book book = view.getBook();
            if (book != null && DownloadManager.isDownloading(book.ssid)) {
                DownloadManager.bindView(book.ssid, view);
            }
        }

        @Override
        public void onViewDetached(BookView view) {
            Book book = view.getBook();
            if (book != null) {
                DownloadManager.unbindView(book.ssid, view);
            }
        }
    }

    /**
     * Downloads a shelf book again: its download address is asked from the path server with the
     * book's protocol when the book does not carry one. While the address is looked up the task
     * is listed in BookDownloadTasks, so the book's cell can follow it.
     */
    public class DownloadTask extends AsynPathRequestHelper {

        private final Book book;
        private BookView view;

        DownloadTask(Book book) {
            this.book = book;
            setContext(getActivity());
            setRequest(pathRequest);
        }

        public void attachView(BookView view) {
            this.view = view;
            view.onWaiting(book.ssid);
        }

        void start() {
            if (!TextUtils.isEmpty(book.pdzUrl)) {
                download();
            } else {
                BookDownloadTasks.put(book.ssid, this);
                execute(book.bookProtocol);
            }
        }

        @Override
        protected void onSuccess(String bookUrl, PathResponse result) {
            BookDownloadTasks.remove(book.ssid);
            if (result == null || TextUtils.isEmpty(result.getPdzUrl())) {
                onFailure(400, result);
                return;
            }
            book.pdzUrl = result.getPdzUrl();
            download();
        }

        @Override
        protected void onFailure(int status, PathResponse result) {
            BookDownloadTasks.remove(book.ssid);
            if (view != null) {
                view.onError(book.ssid, new IOException("can't reach path server: " + status));
            }
        }

        private void download() {
            downloadManager.downloadBook(book, shelfDao, view);
            DownloadManager.bindView(book.ssid, view);
        }
    }
}
