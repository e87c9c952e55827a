/*
 * Builds a popup list from an array of labels and turns a tapped label into one of five
 * MenuActionListener callbacks by comparing it with localized strings from the context. The
 * context given to createPopup is kept in a field so the click handler can load those strings when
 * a row is tapped. A matched tap fires its callback and then dismisses the popup. A label that
 * matches none of the five strings, or any tap with no listener, does nothing and leaves the popup
 * open.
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

/**
 * 自定义popupwindow，用于展示列表，是以String数组为数据源的ListView
 * 通过回调函数（实现listener）来处理界面控件点击事件
 * Use the listener to finish the onClick.
 */
public class MenuPopup {
    private MenuActionListener listener;
    private Context context;

    public PopupWindow createPopup(Context context, final String[] labels) {
        // Kept for the click handler; a later createPopup call replaces it for popups already
        // built from this instance as well.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);

        // Width is fixed at 112 dp converted to pixels, and the height wraps the rows.
        final PopupWindow popup = new PopupWindow(view, DisplayUtils.dp2px(context, 112.0F),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new StringArrayAdapter(labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Matching goes by label text, not position, so the array may hold these
                    // entries in any order or subset; if two of the strings had equal text, the
                    // earlier branch in this chain would win.
                    String label = labels[position];
                    // Example: with labels {sort string, add-friend string}, tapping position 1
                    // fails the create-group test and matches the add-friend test, so onAddFriend
                    // runs.
                    if (label.equals(MenuPopup.this.context.getString(R.string.myfriend_createGroup))) {
                        listener.onCreateGroup();
                        popup.dismiss();
                    } else if (label.equals(MenuPopup.this.context.getString(R.string.myfriend_addfriend))) {
                        listener.onAddFriend();
                        popup.dismiss();
                    } else if (label.equals(MenuPopup.this.context.getString(R.string.myfriend_multipartEdit))) {
                        listener.onMultipartEdit();
                        popup.dismiss();
                    } else if (label.equals(MenuPopup.this.context.getString(R.string.myfriend_sort))) {
                        listener.onSort();
                        popup.dismiss();
                    } else if (label.equals(MenuPopup.this.context.getString(R.string.myfriend_addmember))) {
                        listener.onAddMember();
                        popup.dismiss();
                    }
                }
            }
        });

        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    public void setListener(MenuActionListener listener) {
        this.listener = listener;
    }

    private class StringArrayAdapter extends BaseAdapter {
        private String[] items;

        public StringArrayAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list rather than an exception.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, and their text is reset on each call.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_popupwindow_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
            textView.setText(items[position]);
            return convertView;
        }
    }

    /**
     * Each callback runs before the popup is dismissed.
     */
    public interface MenuActionListener {
        public void onCreateGroup();

        public void onAddFriend();

        public void onMultipartEdit();

        public void onSort();

        public void onAddMember();
    }


}
