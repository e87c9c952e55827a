/*
 * Lets the user pick audio files from external storage, or one video file when the "Meizu" extra
 * is 3, and returns the choice to the caller. onCreate builds the views, gives the selection list
 * to VoiceFileAdapter and starts a recursive FileScanTask. Its ScanFilesTask callback adds each
 * matching file to allFiles as it is found. Row clicks and the select-all box change selectedFiles
 * and then update the box label and the done button. In video mode the done button returns the
 * chosen path; in audio mode it uploads the files through AttachmentUploader and returns one
 * Attachment per uploaded file.
 */
package com.elnoren.mobile.note.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.AudioItem;
import com.elnoren.bookshelf.imports.FileScanTask;
import com.elnoren.bookshelf.imports.FileSorter;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.AudioFileFilter;
import com.elnoren.mobile.note.MediaFileFilter;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.util.AttachmentUploader;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.task.TaskCallback2;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音频/视频文件选择界面
 */
public class VoiceFileSelectActivity extends BaseActivity2 implements View.OnClickListener,
        ListView.OnItemClickListener {
    /**
     * Set to UploadFileInfo.audioType in onCreate, also in video mode. ScanFilesTask collects
     * files only while it holds that value.
     */
    private int fileType;//选择的文件类型，目前:音频文件
    private CheckBox selectAllBox;
    private Button rightButton, leftButton;
    private Context context;
    private TextView titleText;
    private ListView listView;
    private VoiceFileAdapter fileAdapter;// 录音文件适配器
    /**
     * allFiles grows while the scan runs. selectedFiles is given to the adapter, so it is changed
     * in place with clear, add and remove rather than reassigned.
     */
    private ArrayList<File> allFiles, selectedFiles;
    private FileScanTask scanner;
    private View titleBar;
    private TextView loadingText;
    private View waitView;
    private View emptyView;
    /**
     * Read from the "Meizu" intent extra, with 0 as the default. A value of 3 switches the screen
     * to single video selection; any other value means audio with multiple selection.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = VoiceFileSelectActivity.this;
        this.setContentView(R.layout.activity_voice_file_select);
        // Read before initViews, because initViews uses mode for the title and the select-all box.
        mode = getIntent().getIntExtra("Meizu", 0);
        initViews();

        fileType = UploadFileInfo.audioType;

        allFiles = new ArrayList<File>();
        selectedFiles = new ArrayList<File>();

        fileAdapter = new VoiceFileAdapter(allFiles, this, mode);
        fileAdapter.setSelectedFiles(selectedFiles);
        listView.setAdapter(fileAdapter);

        startScan();
    }

    /**
     * Cancels a scan that is still running so that two tasks don't both add to allFiles. It then
     * scans the external storage root recursively, in ascending path order.
     */
    private void startScan() {

        if (scanner != null && !scanner.isFinished()) {
            scanner.cancel(true);
        }

        scanner = new FileScanTask();
        scanner.setListener(new VoiceFileSelectActivity.ScanFilesTask());

        FileSorter fileSorter = new FileSorter();
        scanner.setComparator(fileSorter.pathAscComparator());
        // Video mode filters with MediaFileFilter and audio mode with AudioFileFilter.
        // ScanFilesTask checks extensions again before adding a file.
        if (mode == 3) {
            scanner.setFileFilter(new MediaFileFilter());
        } else {
            scanner.setFileFilter(new AudioFileFilter());
        }
        scanner.setRecursive(true);

        scanner.execute(new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()});

    }

    private void initViews() {
        titleBar = findViewById(R.id.viewTitleBar);
        listView = (ListView) findViewById(R.id.lv);
        waitView = findViewById(R.id.pbWait);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        emptyView = findViewById(R.id.vg_no_list_tip);
        titleText = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        selectAllBox = (CheckBox) findViewById(R.id.btnAllSel);
        selectAllBox.setOnClickListener(this);
        // The box starts checked with the select-all label. The done button starts gray and not
        // clickable until something is selected.
        updateSelectAllText(true);
        rightButton = (Button) findViewById(R.id.btnRight);
        if (mode == 3) {
            titleText.setText("视频文件");
            selectAllBox.setVisibility(View.GONE);
        } else {
            titleText.setText("音频文件");
            selectAllBox.setVisibility(View.VISIBLE);
        }

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setClickable(false);
        rightButton.setTextColor(getResources().getColor(R.color.normal_gray));

        listView.setOnItemClickListener(this);
    }

    //设置是否全选
    private void updateSelectAllText(boolean isSelectAll) {
        // Passing true shows the box checked with the select-all label. Passing false shows it
        // unchecked with the cancel label, which callers use once every file is selected.
        if (isSelectAll)//false就是全选
        {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.grouplist_SelectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));//取消
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            setResult(RESULT_CANCELED);
            finish();
        }

        if (v == rightButton) {
            // In video mode onItemClick keeps at most one file, so the loop leaves that file's
            // path. With nothing selected, the click does nothing.
            if (mode == 3) {
                if (selectedFiles != null && !selectedFiles.isEmpty()) {
                    String selectUri = "";
                    for (File file : selectedFiles) {
                        selectUri = file.getPath();
                    }
                    Intent data = new Intent();
                    data.putExtra("video_uri", selectUri);
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else {
                // In audio mode the files are uploaded; with nothing selected, upload returns
                // without acting.
                upload();
            }
        }

        if (v == selectAllBox) {
            toggleSelectAll();
        }
    }

    /**
     * Collects the absolute paths, shows the wait view and starts the upload. On success it builds
     * one voice Attachment per returned FileRelation and returns them under "attachMents". On
     * failure it hides the wait view and shows the error, and the screen stays open.
     */
    private void upload() {
        if (selectedFiles != null && !selectedFiles.isEmpty()) {
            waitView.setVisibility(View.VISIBLE);
            loadingText.setText("正在上传,请稍候...");
            List<String> filePaths = new ArrayList<>();
            for (File file : selectedFiles) {
                String path = file.getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    filePaths.add(path);
                }
            }
            AttachmentUploader.uploadFiles(context, filePaths, new AttachmentUploader.UploadCallback() {
                @Override
                public void onSuccess(List<FileRelation> fileRelations) {
                    waitView.setVisibility(View.GONE);
                    List<Attachment> attachments = new ArrayList<Attachment>();
                    if (fileRelations != null && !fileRelations.isEmpty()) {
                        for (int i = 0; i < fileRelations.size(); i++) {
                            FileRelation fileRelation = fileRelations.get(i);
                            // Relation i is paired with selectedFiles entry i, so the uploader's
                            // results must follow the order of filePaths, and the selection must
                            // not change while the upload runs.
                            File file = selectedFiles.get(i);
                            AttVoice attVoice = new AttVoice();
                            attVoice.setCreateTime(System.currentTimeMillis());
                            attVoice.setFileLength(file.length());
                            attVoice.setType(fileRelation.getSuffix());
                            AudioItem musicItem = queryAudioItem(context, file.getAbsolutePath());
                            if (musicItem != null) {
                                // MediaStore durations are in milliseconds, and integer division
                                // gives whole seconds: for example, 183500 becomes 183. Files that
                                // MediaStore doesn't know never get setVoiceLength called.
                                attVoice.setVoiceLength((musicItem.getDuration() / 1000));
                            }
                            attVoice.setUrl(fileRelation.getUrl());
                            attVoice.setObjectId(fileRelation.getCrc());
                            attVoice.setObjectId2(fileRelation.getObjectid());
                            attVoice.setFileTitle(file.getName());

                            Attachment attachment = new Attachment();
                            attachment.setAttachmentType(26);
                            attachment.setAtt_voice(attVoice);
                            attachments.add(attachment);
                        }
                    }
                    Intent intent = new Intent();
                    intent.putExtra("attachMents", (Serializable) attachments);
                    setResult(RESULT_OK, intent);
                    VoiceFileSelectActivity.this.finish();
                }

                @Override
                public void onFailure(String error) {
                    waitView.setVisibility(View.GONE);
                    ToastUtils.show(context, error);
                }
            });

        }
    }

    /**
     * Looks up the MediaStore audio row whose DATA column equals the given path and copies its
     * fields into an AudioItem. It returns null when the query yields no cursor or no row matches.
     * Only the first matching row is read, and the cursor is closed on both the found and
     * not-found paths.
     */
    public static AudioItem queryAudioItem(Context context, String dir) {
        final ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] whereVal = {dir};
        Cursor cur = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                where, whereVal, null);
        if (cur == null) {
            return null;
        }
        AudioItem item;
        if (cur != null && cur.moveToFirst()) {
            item = new AudioItem();
            long id = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media._ID));
            String name = cur.getString(cur
                    .getColumnIndex(MediaStore.Audio.Media.TITLE));
            String arrtist = cur.getString(cur
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // MediaStore's "<unknown>" artist placeholder is replaced with a readable label.
            if ("<unknown>".equals(arrtist)) {
                arrtist = "未知艺术家";
            }
            String album = cur.getString(cur
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM));
            String url = cur
                    .getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));
            long size = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.SIZE));
            String displayName = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            long duration = cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media.DURATION));
            item.setTitle(name);
            item.setArrtist(arrtist);
            item.setAlbum(album);
            item.setSize(size);
            item.setUrl(url);
            item.setDuration(duration);
            item.setName(displayName);
            item.setId(id);
            cur.close();
        } else {
            cur.close();
            return null;
        }
        return item;
    }

    /**
     * For example, three selected files show the done text followed by "(3)", in blue and
     * clickable. Zero selected files restore the gray, unclickable state.
     */
    private void updateDoneButton() {
        int selectedItemCount = selectedFiles.size();
        if (selectedItemCount == 0) {
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            String doneText = getString(R.string.comment_done) + "(" + selectedItemCount + ")";
            rightButton.setText(doneText);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }


    /**
     * A CheckBox toggles itself before its click listener runs, so isChecked here is the state
     * after the click. Unchecked means select every scanned file; checked means clear the
     * selection. The label is then set to show the next action.
     */
    private void toggleSelectAll() {


        if (!selectAllBox.isChecked()) {
            selectedFiles.clear();
            selectedFiles.addAll(allFiles);
            updateSelectAllText(false);
        } else {
            selectedFiles.clear();
            updateSelectAllText(true);
        }

        updateDoneButton();
        fileAdapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Takes the row's File from the list's adapter; a null entry ends the click handling.
        File file = (File) listView.getItemAtPosition(position);
        if (file == null) return;

        // Video mode replaces the selection with the clicked file. Audio mode toggles the file in
        // or out of the selection.
        if (mode == 3) {
            selectedFiles.clear();
            selectedFiles.add(file);
            Log.e("VoiceFileSelectActivity", "视频文件数量：" + selectedFiles.size());
        } else {
            if (isSelected(file)) {
                selectedFiles.remove(file);
            } else {
                selectedFiles.add(file);
            }
        }

        fileAdapter.notifyDataSetChanged();
        // When every scanned file is selected (for example, 4 of 4), the box switches to its
        // cancel state; otherwise it offers select all again.
        if (selectedFiles.size() == allFiles.size()) {
            updateSelectAllText(false);
        } else {
            updateSelectAllText(true);
        }

        updateDoneButton();
    }

    /**
     * Compares absolute paths, so a different File instance for the same path counts as selected.
     */
    protected boolean isSelected(File file) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return false;
        }

        for (File f : selectedFiles) {
            if (f.getAbsolutePath().equals(file.getAbsolutePath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The path is lowercased first, so ".MP3" also matches.
     */
    public static boolean isAudioFile(File file) {
        return file.getAbsolutePath().toLowerCase().endsWith(".mp3") || file.getAbsolutePath().toLowerCase().endsWith(".amr")
                || file.getAbsolutePath().toLowerCase().endsWith(".aac");
    }

    /**
     * The path is lowercased first, so .mp4 and .3gp match in any letter case.
     */
    public static boolean isVideoFile(File file) {
        return file.getAbsolutePath().toLowerCase().endsWith(".mp4") || file.getAbsolutePath().toLowerCase().endsWith(".3gp")
                || file.getAbsolutePath().toLowerCase().endsWith(".MP4");
    }

    // 扫描文件信息task
    class ScanFilesTask extends TaskCallback2 {
        @Override
        public void onPreExecute() {
            waitView.setVisibility(View.VISIBLE);
            loadingText.setText("正在扫描sd卡,请稍候...");
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object result) {
            // When the scan ends, the wait view is hidden. With no files, the empty view shows and
            // select-all is hidden; otherwise select-all shows only outside video mode.
            waitView.setVisibility(View.GONE);
            super.onPostExecute(result);
            if (allFiles.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                selectAllBox.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                if (mode == 3) {
                    selectAllBox.setVisibility(View.GONE);
                } else {
                    selectAllBox.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onUpdateProgress(Object progress) {
            // Each progress value is one scanned File, and a null value is ignored. A file is
            // added only if its extension fits the current mode, and the adapter is notified for
            // each file so the list fills in during the scan.
            super.onUpdateProgress(progress);
            if (progress == null) {
                return;
            }
            File file = (File) progress;
            if (fileType == UploadFileInfo.audioType) {
                if (mode == 3) {
                    if (isVideoFile(file)) {
                        allFiles.add(file);
                    }
                } else {
                    if (isAudioFile(file)) {
                        allFiles.add(file);
                    }
                }
                fileAdapter.notifyDataSetChanged();
            }

        }
    }
}
