/*
 * Lists the storage devices and, on a tap, opens a scan popup rooted at that device's path for the
 * upload type read once in onCreate. Only one popup is tracked in scanPopup. A new tap cancels a
 * scan that is still showing before replacing it, and destroying the activity cancels it too.
 */
package com.elnoren.mobile.upload;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elnoren.bookshelf.imports.StorageDevices;
import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Upload entry: lists the readable storage devices; choosing one scans it for files of the
 * extra "uploadType" (book by default, or audio) with UploadScanLauncher, whose result list
 * leads to the upload form.
 */
public class FileUploadActivity extends LegacyActivity {

    private ListView deviceList;
    /**
     * StorageDevices.loadDevices fills these rows. The keys "dev" and "discript" feed the two text
     * lines and "path" is the scan root, so a clicked position indexes straight into this list.
     */
    private final List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
    private UploadScanLauncher scanPopup;
    private int uploadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, this falls back to book uploads. Any value other than audioType gets
        // the book title.
        uploadType = getIntent().getIntExtra("uploadType", UploadFileInfo.bookType);
        setTitle(uploadType == UploadFileInfo.audioType ? R.string.audio_upload : R.string.book_upload);
        deviceList = new ListView(this);
        setContentView(deviceList);

        new StorageDevices(this).loadDevices(devices);
        deviceList.setAdapter(new SimpleAdapter(this, devices, android.R.layout.simple_list_item_2,
                new String[]{"dev", "discript"}, new int[]{android.R.id.text1, android.R.id.text2}));
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startScan((String) devices.get(position).get("path"));
            }
        });
    }

    private void startScan(String rootPath) {
        // Cancelling a popup that is still showing keeps two scans from running at once. A popup
        // already dismissed is simply replaced.
        if (scanPopup != null && scanPopup.isShowing()) {
            scanPopup.cancelScan();
        }
        scanPopup = new UploadScanLauncher(this, rootPath, uploadType);
        scanPopup.showAtLocation(deviceList, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // The scan is cancelled so it does not keep running after the activity is gone.
        if (scanPopup != null && scanPopup.isShowing()) {
            scanPopup.cancelScan();
        }
        super.onDestroy();
    }
}
