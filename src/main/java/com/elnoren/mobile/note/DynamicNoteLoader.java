/*
 * Runs the same image-caching pass as the dynamic list loader, but on the result of
 * DataListLoader's own loadInBackground. On a result code of 1, each image of each entry's note is
 * saved through NoteImageDao, and the result is returned as received.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.db.NoteImageDao;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;

import java.util.List;

public class DynamicNoteLoader extends DataListLoader<DynamicDataInfo> {
    private NoteImageDao imageCache;

    public DynamicNoteLoader(Context context, Bundle bundle) {
        super(context, bundle, DynamicDataInfo.class, false);
        // The image store is fetched once per loader and reused for every entry of every load.
        imageCache = NoteImageDao.getInstance(context);
    }

    @Override
    public TDataList<DynamicDataInfo> loadInBackground() {
        TDataList<DynamicDataInfo> result = super.loadInBackground();
        if (result.getResult() == 1) {
            TList<DynamicDataInfo> data = result.getData();
            if (data.getList() != null) {
                for (DynamicDataInfo info : data.getList()) {
                    NoteInfo note = info.getNote();
                    // A missing note or a null image list only skips that entry; the remaining
                    // entries are still cached.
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
}
