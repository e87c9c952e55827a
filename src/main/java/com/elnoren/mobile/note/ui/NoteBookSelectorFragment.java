/*
 * Lets the user pick one destination notebook and returns it to the host as a one-item
 * "selectedNotebooks" list. loadNoteBooks reads the current folder from NoteBookDao, filters,
 * sorts and prepends a root or parent row, refilling in place the noteBooks list the adapter
 * shares. The search bar and the drill-down button open further selectors, whose OK result is
 * passed straight up. If setListener is called before onCreateView, the fragment instead acts as
 * an embedded search panel: no toolbar, no search header, no automatic load, and only search()
 * fills the list.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.group.ui.GroupForwarder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteForwarder;
import com.elnoren.mobile.note.NoteSorter;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;
import com.gartetor.document.SerializedMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NoteBookSelectorFragment extends BaseFragment implements NoteBookSelectorAdapter.OnSubNoteBookClickListener, SearchPanel {
    /**
     * Request codes of the screens this selector opens. Only the search and sub-notebook results
     * (both started from this fragment) are handled in onActivityResult.
     */
    private static final int REQUEST_SEARCH = 0xff18;
    private static final int REQUEST_SUB_NOTEBOOK = 0xff20;
    private static final int REQUEST_CREATE = 0xff22;

    private Handler handler;

    private FragmentActivity hostActivity;

    private ListView listView;
    private Button leftButton;
    private Button rightButton;
    private TextView titleView;

    private SearchStateListener searchController;
    private View searchBar;

    private String title;

    private List<NoteBook> noteBooks;

    private NoteForwarder noteBookHelper;

    private NoteBookSelectorAdapter adapter;

    private String selectedCid;

    private NoteBookDao noteBookRepository;

    private View loadingView;
    private View loadingView2;
    private View reloadView;

    private NoteBook parentNoteBook;

    /**
     * Maps each listed cid to a random UUID. Every load assigns fresh values and adds entries
     * without removing old ones. The map goes to the search screen as "uuidMap".
     */
    private Map<String, String> uuidMap = new HashMap<>();

    private int contextType;
    private int fromType;
    /**
     * Opened-state filter from the arguments. -1 shows everything; otherwise shared states above 0
     * count as 1, so 1 keeps every shared notebook and 0 keeps the private ones.
     */
    private int openedState = -1;

    private Bundle args;

    private NoteSorter listHelper;

    public static NoteBookSelectorFragment newInstance(Bundle args) {
        NoteBookSelectorFragment fm = new NoteBookSelectorFragment();
        fm.setArguments(args);
        return fm;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        handler = new Handler();
        // Created here, before onCreateView hands it to the adapter, so the adapter and this
        // fragment share one list object.
        noteBooks = new ArrayList<NoteBook>();
        noteBookRepository = NoteBookDao.getInstance(hostActivity);
        listHelper = new NoteSorter(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notebook_selector, null);
        args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        fromType = args.getInt("from");
        parentNoteBook = args.getParcelable("pNoteBook");
        openedState = args.getInt("openedState", -1);

        // Cid of the current notebook: its row is grayed and clicks on it are ignored. The default
        // "-2" does not match the root row's "-1".
        selectedCid = args.getString("curNoteBookCid", "-2");
        title = args.getString("title");
        contextType = args.getInt(Constants.EXTRA_FROM);

        // NoteForwarder receives the same arguments and reports its progress through
        // LoadingCallback.
        noteBookHelper = new NoteForwarder(hostActivity, args);
        noteBookHelper.setListener(new LoadingCallback());

        adapter = new NoteBookSelectorAdapter(hostActivity, noteBooks);
        adapter.setOnSubNoteBookClickListener(this);
        adapter.setSelectedCid(selectedCid);
        // bindViews sets a fixed default title, so a title from the arguments has to be applied
        // after it.
        bindViews(rootView);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        listView.setAdapter(adapter);

        // In search-panel mode the list waits for search(). Touching the list only hides the
        // keyboard and returns false, so scrolling and clicks still work. Otherwise the folder
        // loads now and again in onResume.
        if (searchController != null) {
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        } else {
            loadNoteBooks();
        }
        return rootView;
    }

    private void bindViews(View rootView) {

        // searchController must already be set through setListener at this point, since it decides
        // whether the toolbar, the create button and the search header are used.
        if (searchController != null) {
            rootView.findViewById(R.id.viewToolbar).setVisibility(View.GONE);
        }
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hostActivity.onBackPressed();
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText("转发");

        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setBackgroundResource(R.drawable.create_folder);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNoteBook();
            }
        });

        listView = (ListView) rootView.findViewById(R.id.lvNoteBook);
        if (searchController == null) {
            rightButton.setVisibility(View.VISIBLE);
            searchBar = LayoutInflater.from(hostActivity).inflate(R.layout.search_bar_normal, null);
            searchBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(hostActivity, NoteBookSelectorSearchActivity.class);
                    // The bundle is cloned so the added uuidMap does not end up in this fragment's
                    // own arguments; the map is wrapped in SerializedMap to fit into the bundle.
                    Bundle args = (Bundle) NoteBookSelectorFragment.this.args.clone();
                    args.putSerializable("uuidMap", new SerializedMap<>(uuidMap));
                    i.putExtra("args", args);
                    startActivityForResult(i, REQUEST_SEARCH);
                }
            });
            // With CODE_23 as the context type, the search bar is built but never added to the
            // list.
            if (contextType != Constants.CODE_23) {
                listView.addHeaderView(searchBar);
            }
        }

        listView.setOnItemClickListener(new NoteBookItemClickListener());

        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingView2 = rootView.findViewById(R.id.viewLoading2);

        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNoteBooks();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, for example after coming back from the create screen, so a new
        // notebook appears; the first resume repeats the load done in onCreateView.
        if (searchController == null) {
            loadNoteBooks();
        }
    }

    /**
     * The create screen receives the current parent and opened state so the new notebook matches
     * this folder and filter. It is started from the host activity rather than from this fragment.
     */
    private void openCreateNoteBook() {
        Intent i = new Intent(hostActivity, NoteBookEditActivity.class);
        i.putExtra(Constants.EXTRA_FROM, Constants.CODE_6);
        if (parentNoteBook != null) {
            i.putExtra("pNoteBook", parentNoteBook);
        }
        i.putExtra("openedState", openedState);
        getActivity().startActivityForResult(i, REQUEST_CREATE);
    }

    private void loadNoteBooks() {
        noteBooks.clear();
        String parentCid = parentNoteBook != null ? parentNoteBook.getCid() : null;
        List<NoteBook> source = noteBookRepository.getNoteBooksInFolder(parentCid);

        // Walks backwards so that removing by index skips no elements; this changes the list
        // returned by the DAO. Example: openedState 1 with source states [0, 2, 3] keeps the 2 and
        // 3 entries.
        if (openedState != -1 && source != null) {
            for (int i = source.size() - 1; i >= 0; i--) {
                int os = source.get(i).getOpenedState();
                if (os > 0) {
                    os = 1;
                }
                if (os != openedState) {
                    source.remove(i);
                }
            }
        }
        if (source != null) {
            for (NoteBook book : source) {
                // Only notebooks with a version above zero are listed.
                if (book.getVersion() > 0) {
                    noteBooks.add(book);
                    uuidMap.put(book.getCid(), UUID.randomUUID().toString());
                }
            }
        }
        // Sorting happens before the pseudo rows are inserted, so those rows stay on top.
        listHelper.resortIfNeeded(noteBooks);
        // At the top level, unless only shared notebooks are wanted, a root row with cid "-1" and
        // state -1 is added. Because showIcon is false, its icon and summary stay hidden.
        if (openedState <= 0 && parentNoteBook == null) {
            NoteBook noteBook = new NoteBook();
            noteBook.setCid("-1");
            noteBook.setName(getString(R.string.comment_root_folder));
            noteBook.setOpenedState(-1);
            noteBook.setShowIcon(false);
            uuidMap.put(noteBook.getCid(), UUID.randomUUID().toString());
            noteBooks.add(0, noteBook);
        }
        // Inside a folder, the parent itself is offered as the first row so it can be picked. Both
        // pseudo rows never appear together, since the root row requires a null parent.
        if (parentNoteBook != null) {
            NoteBook noteBook = new NoteBook();
            noteBook.setCid(parentNoteBook.getCid());
            noteBook.setName(parentNoteBook.getName());
            noteBook.setShowIcon(false);
            uuidMap.put(noteBook.getCid(), UUID.randomUUID().toString());
            noteBooks.add(0, noteBook);
        }
        adapter.notifyDataSetChanged();
    }

    private final class NoteBookItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition accounts for the header view offset, which indexing noteBooks
            // directly would not.
            NoteBook noteBook = (NoteBook) parent.getItemAtPosition(position);
            // Picking the notebook that is already current does nothing.
            if (noteBook.getCid().equals(selectedCid)) {
                return;
            }
            if (searchController != null) {
                searchController.onReset();
            }
            finishWithNoteBook(noteBook);
        }

    }

    @Override
    public void onSubNoteBookClick(NoteBook noteBook) {
        // Opens a deeper selector with the same arguments except pNoteBook, so the opened-state
        // filter and the current cid carry over.
        Intent i = new Intent(hostActivity, NoteBookSelectorFragment.class);
        Bundle args = new Bundle();
        Bundle arg = getArguments();
        if (arg != null) {
            args.putAll(arg);
        }
        args.putParcelable("pNoteBook", noteBook);
        i.putExtras(args);
        startFragmentForResult(i, REQUEST_SUB_NOTEBOOK);
    }

    @Override
    public void search(String text) {
        searchNoteBooks(text);
    }

    @Override
    public void setListener(SearchStateListener listener) {
        this.searchController = listener;
    }

    @Override
    public void reset() {

    }

    /**
     * The pick is returned as a one-element ArrayList under "selectedNotebooks", and the host
     * closes with RESULT_OK.
     */
    private void finishWithNoteBook(NoteBook noteBook) {
        ArrayList<NoteBook> notebooks = new ArrayList<NoteBook>();
        notebooks.add(noteBook);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedNotebooks", notebooks);
        Intent result = new Intent();
        result.putExtras(bundle);
        hostActivity.setResult(Activity.RESULT_OK, result);
        hostActivity.finish();
    }

    /**
     * An empty keyword leaves the list unchanged. Matches come from a name search that is not
     * limited to parentNoteBook and go through the same version and state filters as
     * loadNoteBooks. Example: openedState 0 drops a found notebook in state 2, since 2 counts as
     * 1. Results get no uuidMap entries and no root or parent row.
     */
    public void searchNoteBooks(String keyword) {
        if (com.gartetor.util.StringUtils3.isEmpty(keyword)) {
            return;
        }
        keyword = keyword.trim();
        List<NoteBook> found = noteBookRepository.searchNoteBooksByName(keyword);
        // This local list shadows the field; showNoteBooks sorts it and copies it into the list
        // the adapter shows.
        List<NoteBook> noteBooks = new ArrayList<NoteBook>();
        if (found != null) {
            for (NoteBook book : found) {
                // The same opened-state and version filters as the normal list apply here.
                int os = book.getOpenedState() > 0 ? 1 : book.getOpenedState();
                if (book.getVersion() > 0 && (openedState == -1 || os == openedState)) {
                    noteBooks.add(book);
                }
            }
        }
        showNoteBooks(noteBooks);
    }

    private void showNoteBooks(List<NoteBook> notebooks) {
        listHelper.resortIfNeeded(notebooks);
        noteBooks.clear();
        noteBooks.addAll(notebooks);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK results from the search screen or a deeper selector are forwarded unchanged, so a
        // pick travels up through every nested level. A canceled result keeps this screen open.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK) {
            hostActivity.setResult(Activity.RESULT_OK, data);
            hostActivity.finish();
        } else if (requestCode == REQUEST_SUB_NOTEBOOK && resultCode == Activity.RESULT_OK) {
            hostActivity.setResult(Activity.RESULT_OK, data);
            hostActivity.finish();
        }
    }

    /**
     * The keyboard is hidden only when some view in the host currently has focus.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = hostActivity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Progress hooks for noteBookHelper. While it works, the create button is disabled and the
     * second loading view is shown. On success the host closes with RESULT_OK and no data.
     */
    private final class LoadingCallback implements GroupForwarder.ForwardListener {

        @Override
        public void onStart() {
            rightButton.setEnabled(false);
            loadingView2.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            rightButton.setEnabled(true);
            loadingView2.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess() {
            hostActivity.setResult(Activity.RESULT_OK);
            hostActivity.finish();
        }

    }
}
