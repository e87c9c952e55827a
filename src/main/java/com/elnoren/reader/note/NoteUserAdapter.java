/*
 * List adapter showing one user name per row, with the text colour chosen by the night-mode flag.
 * Each getView call inflates a new row. getItem and getItemId both return the position, not the
 * name.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.ArrayList;

public class NoteUserAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * 1 selects the night text colour, and any other value the normal one. It is read only in
     * getView, so rows already drawn keep their colour until redrawn.
     */
    private int nightMode;
    private ArrayList<String> users;

    private class NoteUserHolder {
        TextView nameView;
    }

    public NoteUserAdapter(Context context, int resourceId, ArrayList<String> users) {
        super(context, resourceId, users);
        nightMode = 0;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public int getCount() {
        // The row count comes from the list passed in.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, so callers must look the name up themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, even when a recycled view is passed in.
        convertView = inflater.inflate(ResourceUtil.getResourceId(context, "layout",
                "note_user_list_item"), null);
        NoteUserHolder holder = new NoteUserHolder();
        holder.nameView = (TextView) convertView
                .findViewById(ResourceUtil.getResourceId(context, "id", "tvNoteUsers"));
        convertView.setTag(holder);
        holder.nameView.setText(users.get(position));
        if (nightMode == 1) {
            int c = context.getResources().getColor(
                    ResourceUtil.getResourceId(context, "color", "night_mode_text_color"));
            holder.nameView.setTextColor(c);
        } else {
            int c = context.getResources().getColor(
                    ResourceUtil.getResourceId(context, "color", "read_set_text_color"));
            holder.nameView.setTextColor(c);
        }
        return convertView;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }
}
