/*
 * Keeps two lists that outlive the view: the notes on display and the notes ticked. onCreate reads
 * the mode and limit from the arguments and restores ticks saved across a recreation. onCreateView
 * hands both lists to the adapter. After that, the initial listing and later searches only swap
 * the contents of items and notify the adapter. In choice mode, a row tap goes through toggleNote,
 * and the added confirm button hands selectedNotes back to the calling activity. The note
 * callbacks given to the adapter go to noteListener, which opens the note.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.note.widget.NoteItemView;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the user's notes in the note database by title and text. With the "choiceModel"
 * argument the notes are picked instead of opened: all notes are listed at first, at most
 * "limitCount" of them can be checked, and the confirm button ends the activity with RESULT_OK
 * and the picked notes as "listSelectedNote".
 */
public class NoteSearchFragment extends Fragment implements SearchPanel {

    private ListView listView;
    private NoteListAdapter adapter;
    /**
     * The adapter is given this list, so it is changed in place (clear and addAll) and never
     * reassigned; the adapter shows a change only after notifyDataSetChanged.
     */
    private final List<Parcelable> items = new ArrayList<Parcelable>();
    /**
     * Declared as ArrayList because it goes into a Bundle and an Intent through
     * putParcelableArrayList; the adapter is given this same list to draw the checks.
     */
    private final ArrayList<Note> selectedNotes = new ArrayList<Note>();

    private boolean choiceMode;
    /**
     * 0 when the argument is missing, and toggleNote treats 0 or less as no limit.
     */
    private int limitCount;
    private SearchStateListener listener;

    public static NoteSearchFragment newInstance(Bundle args) {
        NoteSearchFragment fragment = new NoteSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            choiceMode = args.getBoolean("choiceModel", false);
            limitCount = args.getInt("limitCount", 0);
        }
        if (savedInstanceState != null) { // the notes ticked before a turn
            // Appended rather than assigned because the field is final and the adapter is later
            // given this very list; the key matches onSaveInstanceState.
            selectedNotes.addAll(savedInstanceState.<Note>getParcelableArrayList("listSelectedNote"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("listSelectedNote", selectedNotes);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xffffffff);

        listView = new ListView(context);
        listView.setId(R.id.listView);
        // Height 0 with weight 1 lets the list take all the height left over, which leaves room
        // below it for the confirm button added only in choice mode.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        adapter = new NoteListAdapter(context);
        adapter.setItems(items);
        adapter.setShowDetails(true);
        adapter.setChoiceMode(choiceMode);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setItemViewListener(noteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only Note entries can be ticked; other Parcelable entries, and any tap outside
                // choice mode, do nothing here.
                Object item = items.get(position);
                if (choiceMode && item instanceof Note) {
                    toggleNote((Note) item);
                }
            }
        });

        if (choiceMode) {
            Button okButton = new Button(context);
            okButton.setId(R.id.btnRight);
            okButton.setText(R.string.ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // Returns the ticked notes in the order they were ticked; an empty selection
                    // still comes back as RESULT_OK.
                    data.putParcelableArrayListExtra("listSelectedNote", selectedNotes);
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            });
            layout.addView(okButton);
        }
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (choiceMode) {
            // Choice mode starts out with the DAO's listPending result instead of an empty list,
            // while search mode shows nothing until search is called; this runs after
            // onCreateView, so adapter is already set.
            showNotes(NoteDao.getInstance(getActivity()).listPending());
        }
    }

    /**
     * Replaces the displayed entries in place; it uses adapter without a null check, so it may
     * only run once the view exists.
     */
    private void showNotes(List<Note> notes) {
        items.clear();
        items.addAll(notes);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setListener(SearchStateListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike showNotes, this tolerates a call before onCreateView while adapter is still null, and
     * it always notifies the listener; ticked notes are kept.
     */
    @Override
    public void reset() {
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * A blank keyword clears the results.
     */
    @Override
    public void search(String keyword) {
        // Example: "  " is not empty but trims to "", so it resets, while " abc " searches for
        // "abc"; the first check also catches null before trim is called.
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            reset();
            return;
        }
        showNotes(NoteDao.getInstance(getActivity()).searchNotes(keyword.trim()));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void openNote(Note note) {
        Intent intent = new Intent(getActivity(), ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("notebookCid", note.getNotebookCid());
        startActivity(intent);
    }

    /**
     * Checks or unchecks the note; past limitCount a note is not checked and a message says why.
     */
    private void toggleNote(Note note) {
        // Notes match by cid through TextUtils.equals, so two Note objects for the same note count
        // as one; the removal inside the for-each is followed at once by return, so the iterator
        // is never advanced again.
        for (Note selected : selectedNotes) {
            if (TextUtils.equals(selected.getCid(), note.getCid())) {
                selectedNotes.remove(selected);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        // Example: with limitCount 3 and 3 notes ticked, a toast naming the limit appears and
        // nothing is added; with limitCount 0 nothing is ever blocked.
        if (limitCount > 0 && selectedNotes.size() >= limitCount) {
            ToastUtils.showText(getActivity(), "最多选择" + limitCount + "条笔记");
            return;
        }
        selectedNotes.add(note);
        adapter.notifyDataSetChanged();
    }

    /**
     * Given to the adapter in onCreateView; a note callback opens the note in ShowNoteActivity in
     * either mode, and a long click returns false, so it is not consumed.
     */
    private final NoteItemView.NoteItemViewListener noteListener = new NoteItemView.NoteItemViewListener() {
        @Override
        public void onNoteClick(Note note) {
            openNote(note);
        }

        @Override
        public boolean onNoteLongClick(Note note) {
            return false;
        }
    };
}
