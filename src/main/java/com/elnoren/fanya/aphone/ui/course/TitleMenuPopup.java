/*
 * Puts a white ListView in a PopupWindow that fills the width and wraps its height. setItems
 * copies the items and installs an adapter whose getView colours the row equal to selectedItem
 * blue and the rest black. setSelectedItem then only has to redraw through notifyDataSetChanged.
 * Taps are passed to the listener by position, looked up in the same list the adapter shows.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under a screen title; the selected item is shown highlighted, and a tap reports
 * the item's text to the listener (which dismisses the menu).
 */
public class TitleMenuPopup extends PopupWindow {

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }

    private final ListView listView;
    /**
     * Backs the adapter directly: setItems refills this list instead of replacing it, so click
     * handling and getView always read the same rows.
     */
    private final List<String> items = new ArrayList<>();
    /**
     * Compared with equals; null highlights no row. It can be set before or after setItems.
     */
    private String selectedItem;
    private OnItemSelectedListener listener;

    public TitleMenuPopup(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing and the popup stays open, since it
                // never dismisses itself.
                if (listener != null) {
                    listener.onItemSelected(items.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable together with the background drawable let a touch
        // outside or the back key dismiss the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setItems(Context context, List<String> menuItems) {
        items.clear();
        items.addAll(menuItems);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // Rows are recycled, so the colour is set on every call, blue and black alike.
                view.setTextColor(items.get(position).equals(selectedItem) ? Color.parseColor("#0099ff") : Color.BLACK);
                return view;
            }
        });
    }

    public void setSelectedItem(String item) {
        this.selectedItem = item;
        // Before setItems there is no adapter; the selection then shows once setItems installs
        // one.
        if (listView.getAdapter() != null) {
            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the menu just below anchor; gravity places it horizontally.
     */
    public void show(View anchor, int gravity) {
        showAsDropDown(anchor, 0, 0, gravity);
    }
}
