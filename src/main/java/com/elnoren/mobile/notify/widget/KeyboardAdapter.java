/*
 * Supplies the twelve keys of a numeric keypad to a grid: the digits 1 to 9, then a dot or a blank
 * key, then 0 and a delete key. The key strings also serve as item values, and getView picks each
 * cell's look from the string. The blank and del values are therefore what KeyboardView and
 * PasswordPopupWindow test for on a tap.
 */
package com.elnoren.mobile.notify.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class KeyboardAdapter extends BaseAdapter {
    private List<String> keys = new ArrayList<>();

    public KeyboardAdapter() {
        // The default keypad has a blank key where the dot would be.
        this(false);
    }
    public Object getItem(int position)
    {
        return getKey(position);
    }
    public KeyboardAdapter(boolean enableDot) {
        // Positions 0 to 8 hold 1 to 9, position 9 holds the dot or blank, 10 holds 0 and 11 holds
        // del.
        for (int i = 1; i < 10; i++) {
            keys.add(i + "");
        }

        if (enableDot) {
            keys.add(".");
        }else {
            keys.add("");
        }

        keys.add("0");
        keys.add("del");
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String getKey(int position) {
        return keys.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyHolder keyHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyboard, null);
            keyHolder = new KeyHolder();
            keyHolder.keyText = (TextView) convertView.findViewById(R.id.tv_num_key);
            keyHolder.blackView = (ViewGroup) convertView.findViewById(R.id.vg_black);
            keyHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(keyHolder);
        } else {
            keyHolder = (KeyHolder) convertView.getTag();
        }

        String key = getKey(position);
        // The blank key shows only the background view, and the delete key adds its icon on top.
        // Digit keys show their text with the background view hidden.
        if ("".equals(key)) {
            keyHolder.keyText.setVisibility(View.GONE);
            keyHolder.blackView.setVisibility(View.VISIBLE);
            keyHolder.deleteIcon.setVisibility(View.GONE);
        } else if ("del".equals(key)) {
            keyHolder.keyText.setVisibility(View.GONE);
            keyHolder.blackView.setVisibility(View.VISIBLE);
            keyHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            keyHolder.keyText.setVisibility(View.VISIBLE);
            keyHolder.keyText.setText(key);
            keyHolder.blackView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class KeyHolder {
        public TextView keyText;
        public ViewGroup blackView;
        public ImageView deleteIcon;
    }
}
