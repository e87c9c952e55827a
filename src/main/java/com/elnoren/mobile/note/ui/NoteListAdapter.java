/*
 * Binds a mixed list of note books and notes to list rows, picking a NoteBookItemView or a
 * NoteItemView for each item by its runtime class. Callers set it up through setters (choice mode,
 * selection lists, listeners, display flags), and getView reads those fields on every bind. Only
 * setItemViewListener refreshes the list itself, so after any other setter the caller calls
 * notifyDataSetChanged. Row clicks are not handled here; they are passed to the NoteItemListener,
 * and whatever it changes, such as the selection lists, shows on the next bind.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.NoteBookItemView;
import com.elnoren.mobile.note.widget.NoteItemView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends BaseAdapter {
	
    private boolean showDetails = false;
    /**
     * Holds NoteBook and Note entries in display order, and getView binds only those two types. It
     * starts empty, so getCount is 0 before setItems is called.
     */
    private List<Parcelable> items;
    private NoteItemView.NoteItemViewListener contentListener;
    private NoteItemListener itemListener;
    private boolean choiceMode;
    private boolean editable = true;
    private boolean showDeleteMode = false;
    private int sourceType;
    private NoteActionListener contentItemListener;

    /**
     * Selection is matched by cid, not by object identity. Either list can be replaced with null
     * through its setter, and the lookups treat null as nothing selected.
     */
    private List<Note> selectedNotes = new ArrayList<Note>();
    private List<NoteBook> selectedBooks = new ArrayList<NoteBook>();

    private FriendFlowerData flowerData;
    private LayoutInflater inflater;
    private NoteBook noteBook;
    private Context context;
    public NoteListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        items = new ArrayList<Parcelable>();
    }
    public void setShowDetails(boolean showDetails){
    	this.showDetails = showDetails;
    }
    /**
     * Replaces the list reference without notifying, so the rows keep showing old data until
     * notifyDataSetChanged is called.
     */
    public void setItems(List<Parcelable> items) {
        this.items = items;
    }
    
    public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

    /**
     * Notifies so that rows bound earlier are bound again with the new listener.
     */
    public void setItemViewListener(NoteItemView.NoteItemViewListener listener) {
        this.contentListener = listener;
        this.notifyDataSetChanged();
    }

    public void setFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    public void setShowDeleteMode(boolean showDeleteMode) {
        this.showDeleteMode = showDeleteMode;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setContentListener(NoteItemListener listener) {
        this.itemListener = listener;
    }

    public void setContentItemListener(NoteActionListener contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }


    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }
    
    public void setSelectedNotes(List<Note> selectedNotes) {
        this.selectedNotes = selectedNotes;
    }

    public void setSelectedBooks(List<NoteBook> selectedBooks) {
        this.selectedBooks = selectedBooks;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed and can't identify
        // an entry across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof NoteBook) {
            // The adapter declares a single view type, so a recycled row may be a NoteItemView. It
            // is reused only when it is already the book row class.
            if (convertView == null || !(convertView instanceof NoteBookItemView)) {
                convertView = new NoteBookItemView(context);
            }
            final NoteBookItemView view = (NoteBookItemView) convertView;
            final NoteBook book = (NoteBook) item;

            // The checkbox shows only in choice mode and only when sourceType differs from
            // Constants.CODE_32. Its checked state is recomputed from selectedBooks on each bind.
            if (choiceMode && sourceType != Constants.CODE_32) {
                view.checkBox.setVisibility(View.VISIBLE);
                view.checkBox.setChecked(isBookSelected(book));
                // The click only reports the book. Updating selectedBooks and refreshing is left
                // to the listener; otherwise the box goes back to the stored selection the next
                // time the row is bound.
                view.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NoteListAdapter.this.itemListener != null) {
                            NoteListAdapter.this.itemListener.onNoteBookChecked(book);
                        }
                    }
                });
            } else {
                view.checkBox.setVisibility(View.GONE);
            }

            view.setNoteBook(book);
            // Listeners are set on every bind so that a recycled row captures the current book.
            // The mapping is stickView to edit, editView to delete, deleteView to open and
            // moveView to more.
            view.stickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onNoteBookEditClicked(book);
                    }
                }
            });

            view.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onNoteBookDeleteClicked(book);
                    }
                }
            });

            view.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onNoteBookOpenClicked(book);
                    }
                }
            });

            view.moveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.onNoteBookMoreClicked(book);
                    }
                }
            });
            
            // A book with any other name always shows edit and delete. A book with either of these
            // two names shows them only when its pcid is non-empty.
            if (!"共享".equals(book.getName()) && !"公开笔记".equals(book.getName())) {
                view.setShowEditAndDelete(true);
            } else {
                if (TextUtils.isEmpty(book.getPcid())) {
                    view.setShowEditAndDelete(false);
                } else {
                    view.setShowEditAndDelete(true);
                }
            }
            // This runs after setShowEditAndDelete, so a book whose cid is "-2" ends up with its
            // actions hidden whatever the name check chose.
            if(TextUtils.equals(book.getCid(),"-2")){
            	view.hideActions();
            }
            // Count visibility follows editable, and sort visibility follows showDeleteMode.
            view.setCountVisible(editable);
            view.setSortVisible(showDeleteMode);
            return view;
        } else if (item instanceof Note) {
            if (convertView == null || !(convertView instanceof NoteItemView)) {
                convertView = new NoteItemView(context);
            }
            final NoteItemView view = (NoteItemView) convertView;
            final Note note = (Note) item;

            // Set on every bind so that a recycled row carries the adapter's current flower data.
            view.setFriendFlowerData(flowerData);
            bindNote(view, note);
            return view;
        } else {
            // An item of neither type gets the recycled view back unchanged, which is null when
            // nothing was recycled.
            return convertView;
        }
    }

    /**
     * In choice mode the checkbox mirrors selectedNotes and no content listener is attached.
     * Outside choice mode the row gets contentListener for its content clicks.
     */
    private void bindNote(NoteItemView view, final Note note) {
        view.setChoiceModel(choiceMode);
        view.setNote(note,showDetails);
        if (choiceMode) {
            if (isNoteSelected(note)) {
                view.checkBox.setChecked(true);
            } else {
                view.checkBox.setChecked(false);
            }
        } else {
            view.setContentItemListener(contentListener);
        }
    }

    /**
     * A linear scan comparing cids, so its cost grows with the selection size for every bound row.
     * A null list means nothing is selected.
     */
    private boolean isNoteSelected(Note note) {
        if (selectedNotes == null) {
            return false;
        }
        for (Note aNote : selectedNotes) {
            if (note.getCid().equals(aNote.getCid())) {
                return true;
            }
        }
        return false;
    }
    /**
     * The same cid scan as isNoteSelected, run over selectedBooks.
     */
    private boolean isBookSelected(NoteBook book) {
        if (selectedBooks == null) {
            return false;
        }
        for (NoteBook aBook : selectedBooks) {
            if (book.getCid().equals(aBook.getCid())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Every callback does nothing, so a subclass can override only the events it handles.
     */
    public static class EmptyNoteItemListener implements NoteItemListener {
        @Override
        public void onNoteChecked(Note note) {
        }

        @Override
        public void onNoteBookChecked(NoteBook noteBook) {
        }

        @Override
        public void onNoteInfoChecked(NoteInfo noteInfo) {
        }

        @Override
        public void onAddClicked() {
        }

        @Override
        public void onNoteEditClicked(Note noteBook) {

        }

        @Override
        public void onNoteBookEditClicked(NoteBook noteBook) {

        }

        @Override
        public void onNoteMoreClicked(Note noteBook) {

        }

        @Override
        public void onNoteBookMoreClicked(NoteBook noteBook) {

        }

        @Override
        public void onNoteDeleteClicked(Note noteBook) {

        }

        @Override
        public void onNoteBookDeleteClicked(NoteBook noteBook) {

        }

        @Override
        public void onNoteOpenClicked(Note noteBook) {

        }

        @Override
        public void onNoteBookOpenClicked(NoteBook noteBook) {

        }
    }

    /**
     * Reports row checks and action clicks. Of these, getView calls onNoteBookChecked and the four
     * NoteBook click callbacks.
     */
    public interface NoteItemListener {

        public void onNoteChecked(Note note);

        public void onNoteBookChecked(NoteBook noteBook);

        public void onNoteInfoChecked(NoteInfo noteInfo);

        public void onAddClicked();

        public void onNoteEditClicked(Note noteBook);

        public void onNoteBookEditClicked(NoteBook noteBook);

        public void onNoteMoreClicked(Note noteBook);

        public void onNoteBookMoreClicked(NoteBook noteBook);

        public void onNoteDeleteClicked(Note noteBook);

        public void onNoteBookDeleteClicked(NoteBook noteBook);

        public void onNoteOpenClicked(Note noteBook);

        public void onNoteBookOpenClicked(NoteBook noteBook);
    }
}
