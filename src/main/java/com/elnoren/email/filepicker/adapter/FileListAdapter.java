/*
 * Binds a list of FileItem entries to file-picker rows that show an icon, the name, a
 * last-modified line and a checkbox. Which checkboxes appear follows PickerOptions.selectionType,
 * and their ticks follow the static SelectionManager, which holds the selection shared by all
 * rows. A checkbox click flips the item's mark, adds or removes it in SelectionManager according
 * to selectionMode, then calls the RefreshListener, so setListener must be called before any row
 * can be clicked.
 */
package com.elnoren.email.filepicker.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.filepicker.model.FileItem;
import com.elnoren.email.filepicker.model.PickerOptions;
import com.elnoren.email.filepicker.model.SelectionManager;
import com.elnoren.email.filepicker.listener.RefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Used as passed to the constructor; counts and rows read it live, so a caller that changes it
     * must call notifyDataSetChanged.
     */
    private ArrayList<FileItem> files;
    private Context context;
    private PickerOptions options;
    private RefreshListener listener;

    public FileListAdapter(ArrayList<FileItem> files, Context context, PickerOptions options) {

        this.files = files;
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return getFile(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder as its tag; only a fresh inflation does
        // the four view lookups.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_file_list_item, viewGroup, false);
            viewHolder = new FileListAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (FileListAdapter.ViewHolder) convertView.getTag();
        }

        final FileItem currentItem = files.get(i);

        // Every bind sets one of the two animations, replacing whatever a recycled row had from
        // its previous item.
        if (SelectionManager.hasItem(currentItem.getPath())) {
            //有选中的文件
            convertView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.marked_item_animation));
        } else {

            convertView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.unmarked_item_animation));
        }

        //如果是文件夹,那么图标就是文件夹图标
        if (currentItem.isDirectory()) {

            viewHolder.iconView.setImageResource(R.mipmap.ic_type_folder);
            if (Build.VERSION.SDK_INT < 1) {
                viewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            }

            // 是文件夹
            if (options.selectionType == 0) {

                // selectionType 0 hides folder checkboxes, so only files can be marked; any other
                // value shows them.
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
            } else {

                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        } else {

            // 是文件
            viewHolder.iconView.setImageResource(R.mipmap.ic_type_file);
            if (Build.VERSION.SDK_INT < 1) {
                viewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.colorAccent));
            }

            if (options.selectionType == 1) {

                // selectionType 1 hides file checkboxes, so only folders can be marked; values
                // other than 0 and 1 show checkboxes on both kinds.
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
            } else {

                viewHolder.checkBox.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.iconView.setContentDescription(currentItem.getName());
        viewHolder.nameView.setText(currentItem.getName());

        // Gives day/month/year and a 12-hour time with an AM/PM marker in the device locale; both
        // formatters are created on each bind.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        SimpleDateFormat tf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

        Date lastModDate = new Date(currentItem.getLastModified());
        // Row 0 whose name starts with the parent-directory label is the link upward, so it gets a
        // fixed label instead of a modification time.
        if (i == 0 && currentItem.getName().startsWith(context.getString(R.string.label_parent_dir))) {

            viewHolder.typeView.setText(R.string.label_parent_directory);
        } else {

            viewHolder.typeView.setText(context.getString(R.string.last_edit) + df.format(lastModDate) + ", "
                    + tf.format(lastModDate));
        }

        // Checked state is only set while the checkbox is visible; a hidden checkbox keeps
        // whatever state the recycled row had.
        if (viewHolder.checkBox.getVisibility() == View.VISIBLE) {

            // The parent-directory row can never be marked, even when selectionType would show its
            // checkbox.
            if (i == 0 && currentItem.getName().startsWith(context.getString(R.string.label_parent_dir))) {

                viewHolder.checkBox.setVisibility(View.INVISIBLE);
            }
            // The tick comes from SelectionManager by path, not from the item's own marked flag,
            // so the row matches the shared selection.
            if (SelectionManager.hasItem(currentItem.getPath())) {

                viewHolder.checkBox.setChecked(true);
            } else {

                viewHolder.checkBox.setChecked(false);
            }
        }
        // A new listener is set on every bind, so a recycled checkbox acts on the item now shown,
        // captured as currentItem.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // An unmarked item becomes marked and is added; a second click unmarks it and
                // removes its path.
                currentItem.setMarked(!currentItem.isMarked());
                if (currentItem.isMarked()) {

                    // selectionMode 1 adds to the existing selection; any other mode goes through
                    // addSingleItem instead.
                    if (options.selectionMode == 1) {

                        SelectionManager.addItem(currentItem);
                    } else {
                        SelectionManager.addSingleItem(currentItem);
                    }

                } else {
                    SelectionManager.removeItem(currentItem.getPath());
                }

                // Runs only after SelectionManager has been updated, so the refresh sees the new
                // selection.
                listener.onRefresh();
            }
        });
        return convertView;

    }

    public FileItem getFile(int position) {
        return files.get(position);
    }

    public void setListener(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Caches a row's four child views by id, so binding a recycled row skips findViewById.
     */
    private class ViewHolder {

        TextView nameView;
        TextView typeView;
        ImageView iconView;
        CheckBox checkBox;

        ViewHolder(View itemView) {

            nameView = (TextView) itemView.findViewById(R.id.fname);
            typeView = (TextView) itemView.findViewById(R.id.ftype);
            iconView = (ImageView) itemView.findViewById(R.id.image_type);
            checkBox = (CheckBox) itemView.findViewById(R.id.file_mark);
        }
    }
}
