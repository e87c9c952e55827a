package com.elnoren.mobile.upload;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.upload.UploadCallbacks.UploadAdapterEvents;
import com.elnoren.mobile.upload.UploadCallbacks.UploadItemEvents;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.database.UploadDao;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads of the extra "type" (book or audio) still in the upload table, one UploadView row each
 * with its progress. A finished upload leaves the list; the result extra "uploadFinished" tells
 * the form screen whether any upload finished here.
 */
public class FileUploadDetailActivity extends LegacyActivity implements UploadAdapterEvents {

    private UploadAdapter adapter;
    private final List<UploadItemEvents> itemViews = new ArrayList<UploadItemEvents>();
    private boolean uploadFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", UploadFileInfo.bookType);
        setTitle(type == UploadFileInfo.audioType ? R.string.audio_upload : R.string.book_upload);
        ListView listView = new ListView(this);
        setContentView(listView);

        adapter = new UploadAdapter(this);
        adapter.setEventListener(this);
        adapter.setUploadList(UploadDao.getInstance(this).findAllByType(type));
        listView.setAdapter(adapter);
    }

    @Override
    public void notifyComplete(UploadFileInfo uploadFile) {
        uploadFinished = true;
        adapter.getUploadList().remove(uploadFile);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rows call this when their upload starts and when it fails: the list is drawn again with the
     * upload's current state; the upload itself is not sent again from here.
     */
    @Override
    public void retryUpload(UploadFileInfo uploadFile) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void cancelUpload(UploadFileInfo uploadFile) {
        UploadManager.cancelTask(uploadFile.getUpid());
        UploadDao.getInstance(this).deleteByUid(uploadFile.getUpid());
        adapter.getUploadList().remove(uploadFile);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void attachItemView(UploadItemEvents item) {
        itemViews.add(item);
    }

    @Override
    public void detachItemView(UploadItemEvents item) {
        itemViews.remove(item);
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("uploadFinished", uploadFinished);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        for (UploadItemEvents item : new ArrayList<UploadItemEvents>(itemViews)) {
            item.unbindUpload();
        }
        super.onDestroy();
    }
}
