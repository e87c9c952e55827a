/*
 * Lists storage devices in a plain ListView and, on a tap, opens a ScanResultPopup that scans the
 * chosen device's path. StorageDevices fills devices once in onCreate, and that list backs a
 * SimpleAdapter that shows each entry's "dev" and "discript" values. scanPopup holds at most one
 * popup, and a new scan or onDestroy cancels one that is still showing.
 */
package com.elnoren.bookshelf.imports;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elnoren.core.LegacyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本地导入: lists the readable storage devices; choosing one scans it for book files
 * (ScanResultPopup), which then opens ScanBookResultActivity to pick the books to import.
 */
public class ImportLocalBooksActivity extends LegacyActivity {

    private ListView deviceList;
    private final List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();
    private ScanResultPopup scanPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceList = new ListView(this);
        setContentView(deviceList);

        // Filled before the adapter is built, so the adapter sees the entries without a notify.
        new StorageDevices(this).loadDevices(devices);
        deviceList.setAdapter(new SimpleAdapter(this, devices, android.R.layout.simple_list_item_2,
                new String[]{"dev", "discript"}, new int[]{android.R.id.text1, android.R.id.text2}));
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same devices list that backs the adapter, so the tapped
                // row's "path" entry is the scan root.
                startScan((String) devices.get(position).get("path"));
            }
        });
    }

    private void startScan(String rootPath) {
        // Cancel the running scan before scanPopup is overwritten; otherwise the old popup is no
        // longer referenced here and would go on scanning.
        if (scanPopup != null && scanPopup.isShowing()) {
            scanPopup.cancelScan();
        }
        scanPopup = new ScanResultPopup(this, rootPath, ScanResultPopup.SCAN_ALL);
        scanPopup.showAtLocation(deviceList, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        if (scanPopup != null && scanPopup.isShowing()) {
            scanPopup.cancelScan();
        }
        super.onDestroy();
    }
}
