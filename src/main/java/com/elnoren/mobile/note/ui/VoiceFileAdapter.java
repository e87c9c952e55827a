/*
 * ListView adapter for choosing voice files or, with type 3, video files from a list of File
 * objects. Each row shows an icon, the file name, a size string from formatSize, and a checkbox
 * whose state is recomputed from selectedFiles on every bind. setSelectedFiles stores the caller's
 * list by reference, and this adapter only reads it. Rows are recycled through a VoiceFileHolder
 * kept as the view's tag.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择语音文件adapter
 */
public class VoiceFileAdapter extends BaseAdapter {
    private ArrayList<File> files;
    private Context context;

    /**
     * 3 selects the video icon and checkbox drawable; any other value uses the voice ones.
     */
    private int type = 0; //3：视频

    public VoiceFileAdapter(ArrayList<File> files, Context context) {
        super();
        this.files = files;
        this.context = context;
    }
    public VoiceFileAdapter(ArrayList<File> files, Context context, int type ) {
        super();
        this.files = files;
        this.context = context;
        this.type = type;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    private boolean checkedFlag;

    private ArrayList<File> selectedFiles;

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectedFiles(ArrayList<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return files == null? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files== null? null : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoiceFileHolder holder;
        if (convertView == null) {
            holder = new VoiceFileHolder();
            // The holder is created only for a new row and stored as its tag, so recycled rows
            // skip the findViewById lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_voice_file_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.lengthView = (TextView) convertView.findViewById(R.id.tv_length);
            convertView.setTag(holder);
        } else {
            holder = (VoiceFileHolder) convertView.getTag();
        }
        // The icon is set on every bind, so a recycled row always matches this adapter's type.
        if(type == 3){//视频
            holder.icon.setBackgroundResource(R.drawable.ic_video_file);
        }else{
            holder.icon.setBackgroundResource(R.drawable.ic_voice_note);
        }
        File file = files.get(position);
        if (file != null) {
            String name = file.getName();
            // A file with an empty name shows a fixed placeholder text instead.
            if (name == null || TextUtils.isEmpty(name)) {
                holder.nameView.setText("未知");
            } else {
                holder.nameView.setText(name);
            }
            long size = file.length();
            holder.lengthView.setText(formatSize(size));
        }
        // The two branches differ only in the checkbox background. The check state is set in both,
        // so a recycled row never keeps an old check.
        holder.checkBox.setVisibility(View.VISIBLE);
        if(type == 3){//视频
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_group_one_member));

            if (isSelected(file)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }else{
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_group_member));

            if (isSelected(file)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return convertView;
    }
    /**
     * Files match by absolute path, so a different File object naming the same path counts as
     * selected. A null or empty selection means no file is selected.
     */
    protected boolean isSelected(File vo) {
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return false;
        }
        for (File selectedVo : selectedFiles) {
            if (selectedVo.getAbsolutePath().equals(vo.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    class VoiceFileHolder {
        ImageView icon;
        TextView nameView;
        TextView lengthView;
        CheckBox checkBox;
    }

    /**
     * Uses integer math in steps of 1024, with one truncated decimal digit. For 1,572,864 bytes:
     * 1,572,864 / 1024 = 1536 > 0, a second division by 1024 gives 1, and the remainder 524,288 ×
     * 10 / 1,048,576 = 5, giving 1.5MB. By the same steps, 1536 bytes gives 1.5KB and 500 gives
     * 500B.
     */
    protected String formatSize(long size) {
        String ssize;
        long m = size / 1024;
        if (m > 0) {
            long m1 = size / 1024 / 1024;
            if (m1 > 0) {
                ssize = m1 + "." + (size % (1024 * 1024)) * 10 / (1024 * 1024) + "MB";
            } else {
                ssize = m + "." + (size % 1024) * 10 / 1024 + "KB";
            }
        } else {
            ssize = size + "B";
        }
        return ssize;
    }
}
