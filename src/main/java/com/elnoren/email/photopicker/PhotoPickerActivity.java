/*
 * Lists image files from the media store by file name, newest first, and lets the ListView's
 * built-in choice mode handle the ticking. The done button returns the ticked paths. A camera
 * button can be added; it launches the system capture activity, and a successful photo ends the
 * screen at once with that single path as the result. List positions line up with photoPaths,
 * which is how finishWithResult maps ticked positions back to paths.
 */
package com.elnoren.email.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

/**
 * 从相册选择图片。
 * 参数：select_mode 0 单选 / 1 多选，max_num 最多可选张数，is_show_camera 另给"拍照"（拍下的照片即为结果）。
 * 结果：picker_result，所选图片路径的 ArrayList&lt;String&gt;。
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SELECT_MODE = "select_mode";
    public static final String EXTRA_MAX_NUM = "max_num";
    public static final String KEY_RESULT = "picker_result";
    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<String> photoPaths = new ArrayList<String>();
    private ListView listView;
    private Button doneButton;
    private int maxNum;
    /** Where the camera writes its photo; kept with the screen's state. */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int selectMode = getIntent().getIntExtra(EXTRA_SELECT_MODE, 0);
        // With no extra given, the limit is 9 photos.
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, 9);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setId(android.R.id.list); // an id, so that the ticks outlive a turn
        // Any select_mode other than 1 gives single choice.
        listView.setChoiceMode(selectMode == 1 ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        doneButton = new Button(this);
        doneButton.setText("完成");
        root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getIntent().getBooleanExtra("is_show_camera", false)) {
            Button cameraButton = new Button(this);
            cameraButton.setText("拍照");
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file goes in the app's own pictures directory, and its name is the
                    // current time in milliseconds, so captures taken one after another normally
                    // get different files.
                    cameraFile = new File(getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture app writes the photo to this file. The returned intent is never
                    // read; onActivityResult only checks that the file exists.
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(cameraFile));
                    startActivityForResult(capture, REQUEST_CAMERA);
                }
            });
            root.addView(cameraButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Restores the pending capture path after the activity is recreated, for example when it
        // was destroyed while the camera was open, so onActivityResult can still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        setContentView(root);

        // photoPaths and names are filled in the same order, so list position i always names
        // photoPaths[i].
        loadPhotos();
        ArrayList<String> names = new ArrayList<String>();
        for (String path : photoPaths) {
            names.add(new File(path).getName());
        }
        int itemLayout = selectMode == 1 ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice;
        listView.setAdapter(new ArrayAdapter<String>(this, itemLayout, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By now the click has already toggled the row, so the count includes it. With
                // maxNum 3, a fourth tick makes the count 4, and that tick is undone with a toast.
                // Unticking only lowers the count, so it is never blocked.
                if (listView.getCheckedItemCount() > maxNum) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this, "最多选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    private void loadPhotos() {
        // Only the DATA column, which holds the file path, is read, sorted by DATE_ADDED with the
        // newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query can return null, for example when the provider is unavailable; the list then stays
        // empty.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with a null path, or whose file no longer exists, are skipped, so every
                // position stands for a real file.
                if (path != null && new File(path).exists()) {
                    photoPaths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            // The path is saved only while a capture is pending, under the same key that onCreate
            // reads back.
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome, such as a cancelled capture or a missing file, leaves the picker open
        // with its list unchanged.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            ArrayList<String> result = new ArrayList<String>();
            result.add(cameraFile.getPath());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_RESULT, result));
            finish();
        }
    }

    private void finishWithResult() {
        ArrayList<String> result = new ArrayList<String>();
        // Walking positions from 0 upward returns the paths in list order, newest first, not in
        // the order they were tapped.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < photoPaths.size(); i++) {
            if (checked != null && checked.get(i)) {
                result.add(photoPaths.get(i));
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_RESULT, result);
        // The result is RESULT_OK even when nothing is ticked; the caller then receives an empty
        // list.
        setResult(RESULT_OK, data);
        finish();
    }
}
