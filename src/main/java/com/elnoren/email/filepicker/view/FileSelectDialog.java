/*
 * Builds its own layout in code, with a path line, a list of the current directory's entries and
 * two buttons, and browses from the root of external storage. show clears the shared
 * SelectionManager, lists the root and resets the confirm button. Tapping a directory row reloads
 * the list for that directory; ticking rows is done in FileListAdapter, which reports each change
 * back through onRefresh. The confirm button passes the selected paths to the listener and closes
 * the dialog. Because the selection lives in SelectionManager and not in items, ticks survive
 * moves between directories.
 */
package com.elnoren.email.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.email.R;
import com.elnoren.email.filepicker.adapter.FileListAdapter;
import com.elnoren.email.filepicker.listener.PathSelectionListener;
import com.elnoren.email.filepicker.listener.RefreshListener;
import com.elnoren.email.filepicker.model.FileItem;
import com.elnoren.email.filepicker.model.PickerOptions;
import com.elnoren.email.filepicker.model.SelectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 从外部存储中选择文件的对话框：点文件夹进入，勾选文件，确定后回调选中的路径
 */
public class FileSelectDialog extends Dialog {

    private final PickerOptions options;
    /**
     * Browsing starts at this directory, and loadDir offers no parent row here, so the user cannot
     * climb above it.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private File currentDir = root;
    /**
     * This list is shared with the adapter. loadDir refills it in place and then notifies the
     * adapter, so the adapter never needs a new list.
     */
    private final ArrayList<FileItem> items = new ArrayList<FileItem>();
    private FileListAdapter adapter;
    private TextView pathView;
    private Button positiveButton;
    private Button negativeButton;
    private String positiveText;
    private PathSelectionListener listener;

    public FileSelectDialog(Context context, PickerOptions options) {
        super(context);
        this.options = options;
        buildViews(context);
    }

    private void buildViews(Context context) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        content.addView(pathView);
        ListView listView = new ListView(context);
        // A height of 0 with a weight of 1 lets the list take all the space left after the path
        // line and the buttons.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        content.addView(buttons);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        adapter = new FileListAdapter(items, context, options);
        adapter.setListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // A maxCount of 0 means no limit and skips the check. Example: with maxCount 3 and
                // a fourth item ticked, a toast shows the number 3.
                if (options.maxCount > 0 && SelectionManager.getCount() > options.maxCount) {
                    Toast.makeText(getContext(), String.valueOf(options.maxCount), Toast.LENGTH_SHORT).show();
                }
                updatePositiveText();
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto items because this ListView has no header views.
                FileItem item = items.get(position);
                // Only directory rows react to a tap here; files are ticked through the adapter
                // instead.
                if (item.isDirectory()) {
                    loadDir(new File(item.getPath()));
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paths come from the shared selection, so files picked in other directories
                // are included.
                String[] paths = SelectionManager.getSelectedPaths();
                if (listener != null) {
                    listener.onPathsSelected(paths);
                }
                dismiss();
            }
        });
    }

    public void setPositiveText(String text) {
        this.positiveText = text;
        updatePositiveText();
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    public void setOnFilesPickedListener(PathSelectionListener listener) {
        this.listener = listener;
    }

    private void updatePositiveText() {
        int count = SelectionManager.getCount();
        // Example: the text "Send" with 3 items selected becomes "Send(3)" and the button is
        // enabled. With 0 selected the bare text shows and the button is disabled, so an empty
        // selection cannot be confirmed.
        String text = positiveText == null ? "" : positiveText;
        positiveButton.setText(count > 0 ? text + "(" + count + ")" : text);
        positiveButton.setEnabled(count > 0);
    }

    @Override
    public void show() {
        // Clearing first makes each showing start empty, so ticks from an earlier showing do not
        // carry over.
        SelectionManager.clear();
        loadDir(root);
        updatePositiveText();
        super.show();
    }

    private void loadDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        items.clear();
        // The parent row carries the parent's path and is flagged as a directory, so tapping it
        // goes up one level. It is left out at the root and wherever there is no parent.
        if (!dir.equals(root) && dir.getParentFile() != null) {
            File parent = dir.getParentFile();
            items.add(new FileItem(getContext().getString(R.string.label_parent_dir), parent.getAbsolutePath(), true,
                    parent.lastModified()));
        }
        // listFiles returns null when the directory cannot be read; the list then shows only the
        // parent row.
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Directories sort before files, and within each group names compare without
                    // regard to case. For example: apps, Music, a.txt, B.pdf.
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                FileItem item = new FileItem(file.getName(), file.getAbsolutePath(), file.isDirectory(), file.lastModified());
                // Rows whose path is already selected are marked here, so the ticks reappear when
                // the user returns to a directory.
                item.setMarked(SelectionManager.hasItem(item.getPath()));
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
