package com.gartetor.upload.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.download.constant.DownloadAction;
import com.elnoren.download.service.DownloadService;

/**
 * Asks the user, from outside any screen (the download listeners start it with
 * FLAG_ACTIVITY_NEW_TASK), whether a held download may go on. Extras: "id" the download id,
 * "msg" the question. OK tells DownloadService to resume the download (type 4), which then
 * runs without asking again; cancel leaves it paused.
 */
public class AlertDialogActivity extends Activity {

    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        String msg = getIntent().getStringExtra("msg");
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(AlertDialogActivity.this, DownloadService.class);
                        intent.setAction(DownloadAction.ACTION);
                        intent.putExtra("type", 4);
                        intent.putExtra("id", id);
                        startService(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }
}
