/*
 * Returns the public notebook, looking it up by either of two names and making sure it is stored
 * with opened state 3. A missing notebook is created, and a created or changed one is committed to
 * the server through NoteSyncManager.
 */
package com.elnoren.mobile.note;

import android.content.Context;

import com.elnoren.mobile.note.db.NoteBookDao;

import java.util.UUID;

public class PublicNoteBookProvider {

    private Context context;

    public PublicNoteBookProvider(Context context) {
        this.context = context;
    }

    public NoteBook getPublicNoteBook() {
        NoteBookDao dao = NoteBookDao.getInstance(context);
        NoteBook publicNoteBook = dao.getNoteBookByName(null, "公开笔记");
        if (publicNoteBook == null) {
            // Falls back to the second name when the first is absent.
            publicNoteBook = dao.getNoteBookByName(null, "共享");
        }
        if (publicNoteBook == null) {
            publicNoteBook = new NoteBook();
            publicNoteBook.setName("公开笔记");
            publicNoteBook.setOpenedState(3);
            dao.insertNoteBook(publicNoteBook);
            String taskId = UUID.randomUUID().toString();
            NoteSyncManager.getInstance(context).dispatchCommit(taskId, "type_commit_notebook", publicNoteBook.getCid());
        } else if (publicNoteBook.getOpenedState() != 3) {
            publicNoteBook.setOpenedState(3);
            dao.updateNoteBook(publicNoteBook);
            String taskId = UUID.randomUUID().toString();
            NoteSyncManager.getInstance(context).dispatchCommit(taskId, "type_commit_notebook", publicNoteBook.getCid());
        }

        return publicNoteBook;
    }
}
