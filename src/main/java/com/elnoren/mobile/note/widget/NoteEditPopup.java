/*
 * Shows a three-row edit menu (edit, delete, new) with icons in a 112dp-wide popup and forwards
 * the tapped row to an EditActionListener. The adapter and the click handler both identify rows
 * only by position, so their order 0, 1, 2 must stay in step. getItem and getItemId carry no data.
 * With no listener set, taps are ignored and the popup stays open.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DisplayUtils;

public class NoteEditPopup {

    /**
     * Read at tap time, so it may be set before or after createPopup.
     */
    private EditActionListener listener;

    public PopupWindow createPopup(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(view, DisplayUtils.dp2px(context, 112), LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new EditMenuAdapter());
        // Position 0 calls onEdit, 1 calls onDelete and 2 calls onNew; each closes the popup after
        // its callback.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != listener) {
                    if (position == 0) {
                        listener.onEdit();
                        popupWindow.dismiss();
                    } else if (position == 1) {
                        listener.onDelete();
                        popupWindow.dismiss();
                    } else if (position == 2) {
                        listener.onNew();
                        popupWindow.dismiss();
                    }
                }
            }
        });

        // A background drawable with outside-touchable and focusable lets outside taps and the
        // back key close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    private class EditMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed at three rows, matching the three branches in getView and in the click
            // handler.
            return 3;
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
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            // Every row sets both its text and its left icon, so a recycled view never keeps the
            // previous row's content.
            if (position == 0) {
                tvItem.setText("编辑");
                tvItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_edit, 0, 0, 0);
            } else if (position == 1) {
                tvItem.setText("删除");
                tvItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_delete, 0, 0, 0);
            } else if (position == 2) {
                tvItem.setText("新建");
                tvItem.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_new, 0, 0, 0);
            }
            return convertView;
        }
    }

    public void setListener(EditActionListener listener) {
        this.listener = listener;
    }

    public interface EditActionListener {
        void onEdit();

        void onDelete();

        void onNew();
    }
}
