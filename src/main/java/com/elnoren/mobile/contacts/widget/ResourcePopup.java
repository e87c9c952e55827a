/*
 * Popup list whose rows are the strings for an array of string resource ids, two by default, and
 * which reports the tapped row's resource id through ResourceSelectListener. setResourceIds
 * replaces the array that both the adapter and the click handler read when they run. A tap does
 * not dismiss the popup; that is left to the listener or to an outside touch.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

public class ResourcePopup {
    private ResourceSelectListener listener;

    /**
     * String resource ids of the rows in display order; a row's position indexes this array.
     */
    private int[] resourceIds = new int[] {R.string.myfriend_createGroup, R.string.myfriend_multipartEdit};

    public void setResourceIds(int[] resourceIds) {
        this.resourceIds = resourceIds;
    }

    public PopupWindow createPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow popup = new PopupWindow(view, DisplayUtils.dp2px(context, 112.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ResourceAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Example: with the default array, tapping row 1 passes
                    // R.string.myfriend_multipartEdit.
                    int resourceId = resourceIds[position];
                    listener.onItemSelected(resourceId);
                }
            }
        });

        // With a background set, an outside touch or the back key closes the focusable popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        return popup;
    }

    public void setListener(ResourceSelectListener listener) {
        this.listener = listener;
    }

    private class ResourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resourceIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
            // setText with an int loads a string resource, so every entry must be a string id.
            textView.setText(resourceIds[position]);
            return convertView;
        }
    }

    public interface ResourceSelectListener {
        public void onItemSelected(int resourceId);
    }
}
