/*
 * A BaseAdapter that builds each row in code as a LinearLayout holding a check box, a round avatar
 * and a name. Rows are recycled through a RowHolder stored in the row's tag. Both lists belong to
 * the caller and are held by reference. choiceMode and selectedItems only change what the next
 * getView call draws.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the students of a class: avatar and name, with a check box in choice mode that is
 * ticked for the students in the selected list (matched by puid). The lists are read live, so
 * call notifyDataSetChanged after changing them.
 */
public class SearchGroupFragment extends BaseAdapter {

    private final Context context;
    private final List<ContactPersonInfo> students;
    private boolean choiceMode;
    /**
     * Null until setSelectedItems is called; null counts as nothing selected.
     */
    private ArrayList<ContactPersonInfo> selectedItems;

    public SearchGroupFragment(Context context, List<ContactPersonInfo> students) {
        this.context = context;
        this.students = students;
    }

    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setSelectedItems(ArrayList<ContactPersonInfo> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the students list changes.
        return position;
    }

    /**
     * Linear scan for each row, so binding n rows against m selected entries costs about n×m
     * comparisons; a selected entry with a null puid never matches, and neither does a student
     * with a null puid.
     */
    private boolean isSelected(ContactPersonInfo info) {
        if (selectedItems == null) {
            return false;
        }
        for (ContactPersonInfo u : selectedItems) {
            if (u.getPuid() != null && u.getPuid().equals(info.getPuid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            // Sizes are given in dp and converted with the screen density: at density 2.0 the
            // padding is 20 px and the avatar 80×80 px.
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (10 * density);
            row.setPadding(padding, padding, padding, padding);
            holder = new RowHolder();
            holder.checkBox = new CheckBox(context);
            // The check box takes no clicks or focus, so a tap reaches the list's item click and
            // the box only mirrors selection.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            row.addView(holder.checkBox);
            holder.avatar = new CircleAsyncImageView(context);
            int size = (int) (40 * density);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setPadding(padding, 0, 0, 0);
            row.addView(holder.name);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        ContactPersonInfo info = getItem(position);
        // Visibility and the checked state are set on every bind because a recycled row still
        // shows the previous student's values.
        holder.checkBox.setVisibility(choiceMode ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(isSelected(info));
        holder.avatar.loadImage(info.getPic(), R.drawable.default_head);
        holder.name.setText(info.getName());
        return convertView;
    }

    /**
     * Keeps the row's child views so a recycled row is rebound without being rebuilt.
     */
    private static class RowHolder {
        CheckBox checkBox;
        CircleAsyncImageView avatar;
        TextView name;
    }
}
