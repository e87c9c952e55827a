/*
 * Shows each ChatAttachItem in an OperationItemView built in code; the layout resource passed to
 * the constructor goes to the superclass, but this getView never inflates it.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elnoren.mobile.chat.ChatAttachItem;
import com.elnoren.mobile.chat.widget.OperationItemView;

import java.util.List;

public class OperationItemAdapter extends ArrayAdapter<ChatAttachItem> {
    public OperationItemAdapter(Context context, int resource, List<ChatAttachItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are assumed to be OperationItemViews created here.
        if (convertView == null) {
            convertView = new OperationItemView(parent.getContext());
        }
        ((OperationItemView) convertView).setOperationItem(getItem(position));
        return convertView;
    }
}
