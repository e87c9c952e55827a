/*
 * One load path serves both uses. load builds the list address from noteBookCid and keyword and
 * restarts the loader, and onLoadFinished puts sub-notebooks ahead of notes in items, the list the
 * adapter was given. onCreate works out the notebook cid from the arguments before onCreateView
 * uses it for the search button. Outside ShareNoteSearchActivity the fragment loads at once with a
 * null keyword; inside it, the fragment waits for search, which sets the keyword and reloads. A
 * tap on a notebook row opens another shared note list, while note taps come through the adapter's
 * NoteActionListener and open the note.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.ShareNoteLoader;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.bean.TShareNoteList;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Notes shared with the user: those of one shared notebook (arguments "noteBook", or
 * "noteBookCid" and "noteBookName") or, without one, all notes shared with the user. Sub-notebooks
 * are listed above the notes. As a search panel it loads the notes matching a keyword. Shown as a
 * list, a bar above it opens that search (ShareNoteSearchActivity, in the notebook shown) and, for
 * all shared notes, the search of the dynamics of the user's circle (ShareDynamicSearchActivity).
 */
public class ShareNoteFragment extends Fragment implements SearchPanel, LoaderManager.LoaderCallbacks<Object> {

    /**
     * Used for both restartLoader and destroyLoader in this fragment, so the two must stay the
     * same.
     */
    private static final int LOADER_ID = 0x7a02;
    private static final int PAGE_SIZE = 20;

    private ListView listView;
    private TextView emptyView;
    private ShareNoteListAdapter adapter;
    private final List<Parcelable> items = new ArrayList<Parcelable>();

    /**
     * Null when no notebook was given; that lists all notes shared with the user and adds the
     * dynamic search button.
     */
    private String noteBookCid;
    private String keyword;
    private SearchStateListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            NoteBook noteBook = args.getParcelable("noteBook");
            // A parcelled NoteBook takes precedence over a plain "noteBookCid"; the "noteBookName"
            // argument is not read here.
            noteBookCid = noteBook != null ? noteBook.getCid() : args.getString("noteBookCid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        // The search activity hosts this same fragment, so the bar is left out there and a search
        // screen never offers another search button.
        if (!(getActivity() instanceof ShareNoteSearchActivity)) {
            LinearLayout bar = new LinearLayout(context);
            root.addView(bar);
            // The notebook cid goes to the search screen so that it searches the notebook shown;
            // it is null when all shared notes are listed.
            NoteListFragment.addBarButton(bar, "搜索", new Intent(context, ShareNoteSearchActivity.class).putExtra("noteBookCid", noteBookCid));
            if (noteBookCid == null) {
                NoteListFragment.addBarButton(bar, "搜索动态", new Intent(context, ShareDynamicSearchActivity.class));
            }
        }
        FrameLayout layout = new FrameLayout(context);
        // Height 0 with weight 1 gives the list area all the height below the bar, or the whole
        // screen when there is no bar.
        root.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView = new ListView(context);
        listView.setId(R.id.listView);
        layout.addView(listView);
        emptyView = new TextView(context);
        emptyView.setText(R.string.no_data);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        // Added after the list, so when it is visible it is drawn on top of the list inside the
        // FrameLayout.
        layout.addView(emptyView);

        adapter = new ShareNoteListAdapter(context);
        adapter.setItems(items);
        adapter.setContentItemListener(new NoteActionListener() {
            @Override
            public void onNoteClick(NoteInfo noteInfo) {
                openNote(noteInfo);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only ShareNoteBook rows are opened from here; other rows fall through this
                // check.
                Object item = adapter.getItem(position);
                if (item instanceof ShareNoteBook) {
                    openNoteBook((ShareNoteBook) item);
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // As a search panel nothing is shown until a keyword is given.
        if (!(getActivity() instanceof ShareNoteSearchActivity)) {
            load();
        }
    }

    private void load() {
        Bundle args = new Bundle();
        // Always page 1 of PAGE_SIZE entries; keyword is null for the plain listing and holds the
        // search text in search mode.
        args.putString("url", ApiUrls.getShareNoteListUrl(getActivity(), noteBookCid, keyword, 1, PAGE_SIZE));
        getLoaderManager().restartLoader(LOADER_ID, args, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new ShareNoteLoader(getActivity(), args);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        getLoaderManager().destroyLoader(LOADER_ID);
        // The loader is typed Object, so the result is cast here; this relies on ShareNoteLoader
        // delivering a TShareNoteDataList.
        TShareNoteDataList result = (TShareNoteDataList) data;
        items.clear();
        if (result.getResult() == 1) {
            TShareNoteList list = result.getData();
            // Folders are added first so that sub-notebooks appear above the notes; a null folder
            // list is skipped.
            if (list.getFolderList() != null) {
                items.addAll(list.getFolderList());
            }
            items.addAll(list.getList());
        } else if (!TextUtils.isEmpty(result.getErrorMsg())) {
            ToastUtils.showText(getActivity(), result.getErrorMsg());
        }
        // Example: result 1 with no folders and no notes shows the no-data text, while any other
        // result hides it even though items is empty.
        emptyView.setVisibility(result.getResult() == 1 && items.isEmpty() ? View.VISIBLE : View.GONE); // a failed load is no empty list
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    private void openNote(NoteInfo noteInfo) {
        Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
        intent.putExtra("noteId", noteInfo.getCid());
        intent.putExtra("notebookCid", noteInfo.getNotebookCid());
        // Unlike the dynamic search, this passes the note's notebook cid and name along with its
        // id.
        intent.putExtra("notebookName", noteInfo.getNotebookName());
        startActivity(intent);
    }

    private void openNoteBook(ShareNoteBook noteBook) {
        // The cid and name go under the same keys this fragment reads from its own arguments when
        // no NoteBook is given.
        Intent intent = new Intent(getActivity(), ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", noteBook.getCid());
        intent.putExtra("noteBookName", noteBook.getName());
        startActivity(intent);
    }

    @Override
    public void setListener(SearchStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Unlike onLoadFinished, this leaves emptyView as it was and starts no new load.
        keyword = null;
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Unlike the other search panels, this neither trims nor checks the keyword: whatever is
     * given, including null or blank, goes into the list address and triggers a reload.
     */
    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        load();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
