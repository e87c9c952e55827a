/*
 * Loads a dynamic list of DynamicDataInfo entries through the parent loader. When the load
 * succeeds, it writes every image attached to each entry's note into the NoteImageDao store, then
 * returns the unchanged result. loadInBackground only delegates to loadDynamicList, so background
 * loads and direct calls both fill the image store.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.db.NoteImageDao;
import com.gartetor.to.TDynamicList;

import java.util.List;

public class DynamicNoteListLoader extends NoteDynamicListLoader {
    private NoteImageDao imageCache;
    public DynamicNoteListLoader(Context context, Bundle bundle) {
        super(context, bundle, DynamicDataInfo.class, false);
        imageCache = NoteImageDao.getInstance(context);
    }
    @Override
    public TDataDynamicList<DynamicDataInfo> loadDynamicList() {
        TDataDynamicList<DynamicDataInfo> result = super.loadDynamicList();
        // Result code 1 counts as success. Any other code skips image caching and the result is
        // returned untouched.
        if (result.getResult() == 1) {
            TDynamicList<DynamicDataInfo> data = result.getData();
            if (data.getList() != null) {
                for (DynamicDataInfo info : data.getList()) {
                    NoteInfo note = info.getNote();
                    // Entries without a note, and notes whose image list is null, are skipped so
                    // one bare entry does not stop caching for the rest.
                    if(note != null){
                        List<NoteImage> noteImages = note.getImgs();
                        if (noteImages != null) {
                            for (NoteImage noteImage : noteImages){
                                imageCache.saveNoteImage(noteImage);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    @Override
    public TDataDynamicList<DynamicDataInfo> loadInBackground() {
        return loadDynamicList();
    }
}
