// Stand-in for ImageSelector (yancy): com.yancy.imageselector.ImageSelectorActivity, the picker screen. It lists
// the device's pictures (MediaStore), lets the user tick up to the configured number (one without mutiSelect),
// and returns the ticked file paths as "select_result".
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    static ImageConfig pendingConfig;

    private final ArrayList<String> paths = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private ImageConfig config;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = pendingConfig;
        if (savedInstanceState != null) { // turned: the ticks as they were
            selected.addAll(savedInstanceState.getStringArrayList("selected"));
        }
        loadImagePaths();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout title = new LinearLayout(this);
        title.setBackgroundColor(config != null ? config.titleBgColor : Color.BLACK);
        TextView titleText = new TextView(this);
        titleText.setText("Images");
        titleText.setTextColor(config != null ? config.titleTextColor : Color.WHITE);
        title.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        submit = new Button(this);
        submit.setTextColor(config != null ? config.titleSubmitTextColor : Color.WHITE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(ImageSelector.EXTRA_RESULT, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        title.addView(submit);
        root.addView(title);

        // A flat list of paths with no folder switch, camera entry or crop step, unlike the
        // library's picture grid.
        final ListView list = new ListView(this);
        list.setId(android.R.id.list); // an id, so that its ticks are shown again after a turn
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                int max = config != null && config.mutiSelect ? config.maxSize : 1;
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() < max) {
                    selected.add(path);
                } else {
                    list.setItemChecked(position, false);
                }
                updateSubmit();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateSubmit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selected", selected);
    }

    private void updateSubmit() {
        int max = config != null && config.mutiSelect ? config.maxSize : 1;
        submit.setText("OK (" + selected.size() + "/" + max + ")");
        submit.setEnabled(!selected.isEmpty());
    }

    private void loadImagePaths() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }
}
