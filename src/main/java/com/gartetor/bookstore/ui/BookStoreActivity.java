/*
 * The screen runs in two states decided by pages: while it is empty the list shows the saved
 * libraries, otherwise it shows the entries of the last URL in pages. Taps, back presses and
 * finished library checks all branch on that state. Each page load replaces the one before it and
 * fills entries and the adapter together, row by row as progress arrives. That keeps list position
 * i pointing at entries.get(i).
 */
package com.gartetor.bookstore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartetor.bookstore.database.LibraryDao;
import com.gartetor.bookstore.document.BookInfo;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.task.CatalogLoadTask;
import com.gartetor.bookstore.task.OpdsLibraryInfoTask;
import com.gartetor.bookstore.util.BookReader;
import com.gartetor.bookstore.util.CatalogItem;
import com.gartetor.task.TaskCallback2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * OPDS book store: the libraries the user added (LibraryDao; a catalog address typed above the list
 * is checked by OpdsLibraryInfoTask and added under that address); choosing one loads its catalog
 * (CatalogLoadTask), a sub-catalog opens in place, and a book opens OpdsBookDetailActivity. Back
 * returns to the previous catalog page, then to the libraries.
 */
public class BookStoreActivity extends Activity {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Reloaded by showLibraries; its positions match the list rows only while pages is empty.
     */
    private List<OpdsLibraryInfo> libraries = new ArrayList<OpdsLibraryInfo>();
    /**
     * Parallel to the list rows while a catalog page is shown; openEntry reads only the first key
     * of each map as the entry's type.
     */
    private final List<Map<String, CatalogItem>> entries = new ArrayList<Map<String, CatalogItem>>();
    /**
     * Stack of catalog page URLs opened, the last being the page on screen; empty means the
     * libraries are on screen.
     */
    private final List<String> pages = new ArrayList<String>();
    /**
     * Shared by every catalog load; addLibrary checks with its own reader instead.
     */
    private final BookReader reader = new BookReader();
    /**
     * The page load in progress, if any; every path that changes the list or leaves the screen
     * cancels it first.
     */
    private CatalogLoadTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same position indexes libraries or entries depending on which list is
                // showing.
                if (pages.isEmpty()) {
                    openPage(libraries.get(position).getMainUrl());
                } else {
                    openEntry(entries.get(position));
                }
            }
        });
        final EditText addressEdit = new EditText(this);
        Button addButton = new Button(this);
        addButton.setText("添加书库");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLibrary(addressEdit.getText().toString().trim());
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(addressEdit);
        root.addView(addButton);
        root.addView(listView);
        setContentView(root);
        showLibraries();
    }

    private void addLibrary(final String url) {
        // A blank address, including one of only spaces since the caller trims, starts no check.
        if (url.length() == 0) {
            return;
        }
        OpdsLibraryInfoTask check = new OpdsLibraryInfoTask(this);
        check.setReader(new BookReader());
        check.setListener(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // A null result means the check failed; nothing is saved and no message is shown.
                if (result != null) {
                    OpdsLibraryInfo library = (OpdsLibraryInfo) result;
                    // The list shows the library under the address the user typed.
                    library.setTitle(url);
                    LibraryDao dao = new LibraryDao(BookStoreActivity.this);
                    dao.saveLibrary(library);
                    dao.close();
                    // If a catalog is open, the list is left alone; the new library appears once
                    // back returns to the libraries.
                    if (pages.isEmpty()) {
                        showLibraries();
                    }
                }
            }
        });
        check.execute(url);
    }

    private void showLibraries() {
        // A page load still running is cancelled before the list is refilled with libraries.
        if (task != null) {
            task.cancel(true);
        }
        LibraryDao dao = new LibraryDao(this);
        libraries = dao.getAllLibraries();
        dao.close();
        adapter.clear();
        for (OpdsLibraryInfo library : libraries) {
            adapter.add(library.getTitle());
        }
    }

    private void openEntry(Map<String, CatalogItem> entry) {
        // Only TYPE_DIR and TYPE_DATA are acted on; a tap on an entry of any other type does
        // nothing.
        String type = entry.keySet().iterator().next();
        CatalogItem item = entry.get(type);
        if (CatalogLoadTask.TYPE_DIR.equals(type)) {
            openPage(item.getLink().getHref());
        } else if (CatalogLoadTask.TYPE_DATA.equals(type)) {
            // The BookInfo carries only title, address and link media type, so the detail screen
            // shows the other fields blank.
            BookInfo book = new BookInfo();
            book.setTitle(item.getTitle());
            book.setBookPath(item.getLink().getHref());
            book.setFileType(item.getLink().getLinktype());
            Intent intent = new Intent(this, OpdsBookDetailActivity.class);
            intent.putExtra("bookInfo", book);
            startActivity(intent);
        }
    }

    private void openPage(String url) {
        // Pushed before loading so back can return to the page that was showing.
        pages.add(url);
        loadPage(url);
    }

    private void loadPage(String url) {
        if (task != null) {
            task.cancel(true);
        }
        // Both are cleared together so rows and entries stay aligned for the new page.
        entries.clear();
        adapter.clear();
        task = new CatalogLoadTask(this);
        task.setReader(reader);
        task.setListener(new TaskCallback2() {
            @Override
            @SuppressWarnings("unchecked")
            public void onUpdateProgress(Object progress) {
                Map<String, CatalogItem> entry = (Map<String, CatalogItem>) progress;
                entries.add(entry);
                // The row text is the title of the map's first value.
                adapter.add(entry.values().iterator().next().getTitle());
            }
        });
        task.execute(url);
    }

    @Override
    public void onBackPressed() {
        if (pages.isEmpty()) {
            super.onBackPressed();
            return;
        }
        // Pops the current page, then shows the one below it without pushing again. Example: pages
        // [A, B]: back loads A and leaves [A]; back again shows the libraries; a third back leaves
        // the screen.
        pages.remove(pages.size() - 1);
        if (pages.isEmpty()) {
            showLibraries();
        } else {
            loadPage(pages.get(pages.size() - 1));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the page load so its callback does not outlive the screen.
        if (task != null) {
            task.cancel(true);
        }
        super.onDestroy();
    }
}
