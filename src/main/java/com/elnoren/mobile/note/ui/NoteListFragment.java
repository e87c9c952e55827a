/*
 * Shows one folder's notebooks and notes under a row of buttons. loadLocal reads them from the
 * note database and orders them with NoteSorter. It runs on every onResume and on each
 * SyncFinishEvent from the EventBus, to which the fragment is subscribed from onCreate to
 * onDestroy. Opening a notebook stacks a new instance of this fragment for it in the parent
 * HubFragment. A note is opened in ShowNoteActivity through the item view listener. setAutoRefresh
 * lets the host turn the sync on or off.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSorter;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.db.NoteBookDao;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.note.holder.SyncFinishEvent;
import com.elnoren.mobile.note.widget.NoteItemView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of the Note tab: the notebooks and notes of one folder (the root unless a
 * "noteBook" argument names one) from the note database, notebooks first. A notebook opens its
 * own list on top, a note opens ShowNoteActivity. The list is read again after each note sync.
 * The bar above it searches the notes (NoteSearchActivity), opens the notes others share
 * (ShareNoteListActivity), and creates a notebook (NoteBookEditActivity) or writes a note
 * (CreateNoteActivity) in the folder shown.
 */
public class NoteListFragment extends Fragment {

    private ListView listView;
    private TextView emptyView;
    private NoteListAdapter adapter;
    /**
     * Shared with the adapter through setItems, so loadLocal refills it in place instead of
     * replacing it.
     */
    private final List<Parcelable> items = new ArrayList<Parcelable>();

    /**
     * Null means the root folder.
     */
    private NoteBook noteBook;

    /**
     * A null notebook gives the root list.
     */
    public static NoteListFragment newInstance(NoteBook noteBook) {
        NoteListFragment fragment = new NoteListFragment();
        Bundle args = new Bundle();
        args.putParcelable("noteBook", noteBook);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            noteBook = getArguments().getParcelable("noteBook");
        }
        // Registered here and removed in onDestroy, so the registration pairs with the fragment's
        // whole life rather than its view's.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The list covers the fragments below it in the hub's container.
        root.setBackgroundColor(0xffffffff);
        root.setClickable(true);
        LinearLayout bar = new LinearLayout(context);
        root.addView(bar);
        addBarButton(bar, "搜索", new Intent(context, NoteSearchActivity.class));
        addBarButton(bar, "共享", new Intent(context, ShareNoteListActivity.class));
        // The intents are built once with the folder shown, so new notebooks and notes land in
        // this folder; the new notebook is private (openedState 0).
        addBarButton(bar, "新建笔记夹", new Intent(context, NoteBookEditActivity.class)
                .putExtra("pNoteBook", noteBook).putExtra("openedState", 0));
        addBarButton(bar, "写笔记", new Intent(context, CreateNoteActivity.class).putExtra("noteBook", noteBook));
        FrameLayout layout = new FrameLayout(context);
        // A height of 0 with weight 1 gives the list all the height left under the bar.
        root.addView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        listView = new ListView(context);
        listView.setId(R.id.listView);
        layout.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        emptyView.setText(R.string.no_data);
        emptyView.setGravity(Gravity.CENTER);
        layout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The empty view shows whenever there are no rows, for example when the user is signed
        // out.
        listView.setEmptyView(emptyView);

        adapter = new NoteListAdapter(context);
        adapter.setItems(items);
        adapter.setShowDetails(true);
        adapter.setItemViewListener(noteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only notebook rows are handled here; note rows report taps through noteListener
                // from their item view.
                Object item = items.get(position);
                if (item instanceof NoteBook) {
                    openNoteBook((NoteBook) item);
                }
            }
        });
        return root;
    }

    /** A button of the bar over a note list that opens the intent's screen (also the shared notes' bar). */
    static void addBarButton(LinearLayout bar, String text, final Intent intent) {
        Button button = new Button(bar.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(intent);
            }
        });
        // A width of 0 with weight 1 gives each button an equal share of the bar.
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading on every resume picks up notes and notebooks created or deleted on other
        // screens.
        loadLocal();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Switches the periodic note sync on or off; switching it on also asks for a sync now and
     * shows the stored notes meanwhile.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        NoteSyncManager syncManager = NoteSyncManager.getInstance(getActivity());
        syncManager.setAutoSync(autoRefresh);
        if (autoRefresh) {
            syncManager.requestSync();
            // loadLocal uses the adapter, which exists only once the view has been created.
            if (getView() != null) {
                loadLocal();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFinish(SyncFinishEvent event) {
        // Events can arrive while the fragment has no view, because the subscription outlives it;
        // the list is then read again on the next resume.
        if (isAdded() && getView() != null) {
            loadLocal();
        }
    }

    private void loadLocal() {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        // A null cid asks the database for the root's notebooks and notes.
        String cid = noteBook != null ? noteBook.getCid() : null;
        List<Parcelable> list = new ArrayList<Parcelable>();
        if (LoginSession.getInstance(context).isLoggedIn()) { // a signed-out user has no notes
            list.addAll(NoteBookDao.getInstance(context).getChildNoteBooksWithCounts(cid));
            list.addAll(NoteDao.getInstance(context).listByNotebook(cid));
        }
        new NoteSorter(context).sort(list);
        // The shown rows are cleared and refilled only after the new list has been built and
        // sorted.
        items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private void openNoteBook(NoteBook book) {
        Fragment parent = getParentFragment();
        // Outside a HubFragment, a notebook tap does nothing.
        if (parent instanceof HubFragment) {
            ((HubFragment) parent).addFragment(newInstance(book));
        }
    }

    private void openNote(Note note) {
        Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("notebookCid", note.getNotebookCid());
        if (noteBook != null) {
            // The notebook name is sent only from inside a notebook; the root list sends none.
            intent.putExtra("notebookName", noteBook.getName());
        }
        startActivity(intent);
    }

    private final NoteItemView.NoteItemViewListener noteListener = new NoteItemView.NoteItemViewListener() {
        @Override
        public void onNoteClick(Note note) {
            openNote(note);
        }

        @Override
        public boolean onNoteLongClick(Note note) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };
}
