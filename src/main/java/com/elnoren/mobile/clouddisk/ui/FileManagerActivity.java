/*
 * Lets the user browse local storage folder by folder, tick files, and hand the ticked files to
 * UploadListActivity. onCreate opens the start folder through navigateTo, which clears the shared
 * files list and starts a FileScanTask; its FileListTask callback collects the entries, copies
 * them into files for the adapter and pushes them on pathStack. Going back pops that stack and
 * reuses the parent's list when one is stored, otherwise it rescans. selectedFiles survives folder
 * changes and is kept in step with the row checkboxes by selectionListener. The upload button
 * forwards that selection, and an OK result from the upload screen is passed back to this
 * activity's caller.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.FileScanTask;
import com.elnoren.bookshelf.imports.FileSorter;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.FileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class FileManagerActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The adapter holds this very list, so it is only ever cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<ImportFileInfo> files;
    /**
     * Selection across all visited folders: navigateTo never clears it, so files ticked in one
     * folder stay selected after moving to another. Duplicates collapse through ImportFileInfo's
     * equality.
     */
    private Set<ImportFileInfo> selectedFiles = new HashSet<>();
    private TextView pathView, prevButton;
    private ImageView backButton;
    private Button importButton;  //导入按钮
    private View emptyFolderView; //没有文件的提示
    private ListView fileListView;
    private View progressWaitView; //等待动画；
    private View blackLayerView; //半透明遮布；
    private View importProgressView; //导入状态条
    private View topView;   //顶部view
    private TextView uploadButton;  //上传按钮
    private FileListAdapter adapter;
    /**
     * Folder currently shown; onBackPressed compares it with the storage root and walks it up with
     * getParentFile.
     */
    private File currentDir;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * The most recent scan; startImport and onBackPressed cancel it while unfinished so only one
     * scan feeds the list at a time.
     */
    private FileScanTask importTask;
    // file lists of the folders entered so far, innermost on top
    private Stack<List<ImportFileInfo>> pathStack;
    private String destination;
    /**
     * Read from the "mode" extra (0 when absent) and only passed on to the upload screen, like
     * destination and folderId.
     */
    private int mode;
    /**
     * Matched in onActivityResult to recognise the upload screen's answer.
     */
    private static final int UPLOAD_REQUEST_CODE = 0x8098;

    private String folderId;

    /**
     * The adapter asks isSelected when drawing a row and reports checkbox changes through
     * onSelectionChanged, so selectedFiles is the single record of what is ticked.
     */
    private FileListAdapter.SelectionListener selectionListener = new FileListAdapter.SelectionListener() {
        @Override
        public boolean isSelected(ImportFileInfo importFileInfo) {
            return selectedFiles.contains(importFileInfo);
        }

        @Override
        public void onSelectionChanged(boolean isSelected, ImportFileInfo importFileInfo) {
            if (isSelected) {
                selectedFiles.add(importFileInfo);
            } else {
                selectedFiles.remove(importFileInfo);
            }

            // Keeps the count in the upload label equal to the set size after every change.
            updateUploadButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before navigateTo, which writes to pathView and importButton.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        bindViews();
        initAnimations();
        files = new ArrayList<ImportFileInfo>();
        pathStack = new Stack<List<ImportFileInfo>>();
        adapter = new FileListAdapter(FileManagerActivity.this, files);
        adapter.setSelectionListener(selectionListener);
        fileListView.setAdapter(adapter);
        Intent intent = getIntent();
        // Browsing starts in the folder of the "path" extra, or at the external storage root
        // when none is given.
        if (intent != null) {
            String rootDir = intent.getStringExtra("path");
            destination = intent.getStringExtra("destination");
            mode = intent.getIntExtra("mode", 0);
            folderId = intent.getStringExtra("folderId");
            if (rootDir == null) {
                rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
            navigateTo(new File(rootDir));
        }
    }

    /**
     * The label shows the count in parentheses, e.g. three selected files give "上传(3)"; an empty
     * set shows the bare label.
     */
    private void updateUploadButton() {
        if (selectedFiles.isEmpty()) {
            uploadButton.setText("上传");
        } else {
            uploadButton.setText("上传(" + selectedFiles.size() + ")");
        }
    }

    /**
     * Looks up every view this activity touches and routes the upload, import, back and
     * previous-folder clicks to onClick and row taps to onItemClick.
     */
    private void bindViews() {
        pathView = (TextView) findViewById(R.id.tvPath);
        backButton = (ImageView) findViewById(R.id.btnBack);
        emptyFolderView = findViewById(R.id.vEmptyFolder);
        fileListView = (ListView) findViewById(R.id.lvFiles);
        progressWaitView = findViewById(R.id.pbWait);
        blackLayerView = findViewById(R.id.vBlackLayer);
        importProgressView = findViewById(R.id.vImportPorgress);
        importButton = (Button) findViewById(R.id.btnImport);
        prevButton = (TextView) findViewById(R.id.tv_pre);
        prevButton.setOnClickListener(this);
        topView = findViewById(R.id.lltopView);
        uploadButton = (TextView) findViewById(R.id.btn_upload);
        uploadButton.setOnClickListener(this);

        importButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fileListView.setOnItemClickListener(this);
    }

    /**
     * Loads the two fade animations by resource name through ResourceUtil; their listeners show
     * topView when the fade-in starts and hide it when the fade-out starts.
     */
    private void initAnimations() {
        int animId = ResourceUtil.getResourceId(this, "anim", "alpha_fade_in");
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                topView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animId = ResourceUtil.getResourceId(this, "anim", "alpha_fade_out");
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), animId);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Starts a scan of one folder, first cancelling an unfinished earlier scan so its results
     * cannot mix into the new folder's list.
     */
    private void startImport(String path) {
        if (importTask != null) {
            if (!importTask.isFinished()) {
                importTask.cancel(true);
            }
        }

        importTask = new FileScanTask();
        // A fresh FileListTask per scan gives each folder its own fileList, which later becomes
        // that folder's entry on pathStack.
        importTask.setListener(new FileListTask());

        FileSorter sorter = new FileSorter();
        // Entries are delivered in ascending path order.
        importTask.setComparator(sorter.pathAscComparator());

        importTask.execute(new String[]{path});
    }


    @Override
    public void onBackPressed() {

        // Back only leaves the activity at the external storage root; anywhere else it moves up
        // one directory. currentDir is set by onCreate's first navigation.
        if (currentDir.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            super.onBackPressed();
        } else {
            // Drops the list of the folder being left; the new top, if any, is the parent's list,
            // which is reused instead of rescanning. A folder still being scanned was never pushed:
            // its scan is cancelled, as startImport does, so its late results stay out.
            if (importTask != null && !importTask.isFinished()) {
                importTask.cancel(true);
                progressWaitView.setVisibility(View.GONE);
            } else if (!pathStack.isEmpty()) {
                pathStack.pop();
            }
            emptyFolderView.setVisibility(View.GONE);
            // At this point currentDir is below the storage root, so it has a parent to move to.
            currentDir = currentDir.getParentFile();
            pathView.setText(currentDir.getAbsolutePath());
            if (!pathStack.isEmpty()) {
                files.clear();
                files.addAll(pathStack.peek());
                adapter.notifyDataSetChanged();
            } else {
                // Nothing cached for the parent, so it is scanned again, which pushes a new entry
                // on pathStack.
                navigateTo(currentDir);
            }
        }


    }

    @Override
    public void onClick(View view) {
        // btnBack closes the screen outright, while tv_pre moves up one folder just like the
        // hardware back key.
        if (view.getId() == R.id.btnBack) {
            finish();
        } else if (view.getId() == R.id.tv_pre) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_upload) {
            // With nothing selected the tap does nothing.
            if (selectedFiles.isEmpty()) return;
            Intent intent = new Intent(FileManagerActivity.this, UploadListActivity.class);


            // The selection is copied into an ArrayList so it travels as a single Serializable
            // extra under "selectFile", together with the settings received in onCreate.
            ArrayList<ImportFileInfo> fileInfos = new ArrayList<ImportFileInfo>();
            fileInfos.addAll(selectedFiles);
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectFile", fileInfos);
            bundle.putInt("mode", mode);
            bundle.putString("destination", destination);
            bundle.putString("folderId" , folderId);
            intent.putExtras(bundle);
            startActivityForResult(intent, UPLOAD_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful upload that returns data ends this screen, handing that same data to
        // the caller; a cancel leaves the user browsing with the selection intact.
        if (requestCode == UPLOAD_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the path up to its last '/', e.g. "/sdcard/Books" gives "/sdcard" and "/sdcard"
     * gives "", and "/" maps to "" explicitly. The path must contain a '/'.
     */
    private String getParentPath(String path) {
        if (path.equals("/")) {
            return "";
        }

        int end = path.lastIndexOf("/");
        return path.substring(0, end);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the shared files list, which matches what the adapter displays.
        ImportFileInfo info = files.get(position);
        if (!info.isFile()) {
            // A folder entry is itself a File, so it is opened directly.
            navigateTo(info);
        } else {
            // A file tap flips the row's checkbox instead of editing selectedFiles here, so the
            // change goes through the same path as tapping the checkbox itself.
            CheckBox selector = (CheckBox) view.findViewById(R.id.cb_selector);
            selector.setChecked(!selector.isChecked());
        }
    }

    /**
     * Empties the list at once so the previous folder's entries do not stay visible during the
     * scan; the new entries appear only when the scan finishes.
     */
    private void navigateTo(File folder) {
        importButton.setVisibility(View.GONE);
        currentDir = folder;

        pathView.setText(currentDir.getAbsolutePath());
        files.clear();
        adapter.notifyDataSetChanged();

        startImport(folder.getAbsolutePath());
    }

    /**
     * position is measured in multiples of the view's own height: with 1, the view slides in from
     * one full height below and slides out to one full height below. The visibility checks stop a
     * second call from restarting an animation that is already in the wanted state.
     */
    private void slideView(final View view, boolean show, int position) {
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                Animation slideIn = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, position, Animation.RELATIVE_TO_SELF, 0.0f);
                slideIn.setDuration(400);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Made visible when the slide starts so the motion can be seen.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(slideIn);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                Animation slideOut = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, position);
                slideOut.setDuration(400);
                slideOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hidden only at the end so the slide-out plays on screen.
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(slideOut);
            }
        }
    }

    /**
     * Same guards as slideView, with a 400 ms alpha change from 0 to 1 or from 1 to 0.
     */
    private void fadeView(final View view, boolean show) {
        if (show) {
            if (view.getVisibility() != View.VISIBLE) {
                Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(400);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(fadeIn);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(400);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                view.startAnimation(fadeOut);
            }
        }
    }


    /**
     * Callback for an import run: dims the screen and slides the progress bar up while it runs,
     * tallies each reported item as imported or failed, and refreshes the list as items change.
     */
    class ImportProgressTask extends com.gartetor.task.TaskCallback2 {
        private int importedCount;
        private int failedCount;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            fadeView(blackLayerView, true);
            slideView(importProgressView, true, 1);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            fadeView(blackLayerView, false);
            slideView(importProgressView, false, 1);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onUpdateProgress(Object progress) {
            super.onUpdateProgress(progress);
            if (progress != null) {
                // Each progress object is taken to be the ImportFileInfo just processed; its
                // isImported flag picks the counter.
                if (((ImportFileInfo) progress).isImported()) {
                    ++importedCount;
                } else {
                    ++failedCount;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Callback for one folder scan. Entries gathered during the scan reach files only in
     * onPostExecute, in one step.
     */
    class FileListTask extends com.gartetor.task.TaskCallback2 {
        private List<ImportFileInfo> fileList = new ArrayList<ImportFileInfo>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressWaitView.setVisibility(View.VISIBLE);
            emptyFolderView.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // An empty folder shows the empty-folder hint instead of the list.
            if (fileList.isEmpty()) {
                emptyFolderView.setVisibility(View.VISIBLE);
            } else {
                emptyFolderView.setVisibility(View.GONE);
                files.addAll(fileList);
                adapter.notifyDataSetChanged();
            }
            // Pushed even when empty, so pathStack gets exactly one entry per finished scan and
            // onBackPressed can pop one per level.
            pathStack.push(fileList);
            progressWaitView.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateProgress(Object progress) {
            super.onUpdateProgress(progress);
            // Null progress reports are ignored so the list holds only real entries.
            if (progress != null) {
                ImportFileInfo info = (ImportFileInfo) progress;
                fileList.add(info);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtil.getResourceId(this, "anim", "scale_in_left"), ResourceUtil.getResourceId(this, "anim", "slide_out_right"));
    }
}
