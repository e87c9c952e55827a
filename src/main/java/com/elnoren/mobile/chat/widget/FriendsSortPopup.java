/*
 * Builds a full-screen popup that lists sort options, with labels from a shared array of string
 * resource ids and a check mark on the index given at construction. Picking a different row
 * reports its index to the listener and closes the popup. Tapping the background container or
 * outside the popup also closes it. The listener is read only when a row is clicked, so it may be
 * set before or after createPopupWindow.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactResIds;

public class FriendsSortPopup {
    /**
     * Each entry is passed to setText(int), so every element must be a string resource id; the
     * array length sets the row count.
     */
    protected int[] unitNames = ContactResIds.extendedIconIds;
    private OnUnitSelectedListener listener;

    /**
     * 当前选中项
     */
    private int selectedIndex = 0;


    /**
     * selectedIndex is written only here, so the check mark and the same-row test below stay on
     * this index for the popup's lifetime.
     */
    public FriendsSortPopup(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }


    public PopupWindow createPopupWindow(Context ctx) {
        // Inflated with a null parent, so the root's own layout params are ignored and the popup's
        // MATCH_PARENT size applies.
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.friends_sort_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.findViewById(R.id.rlContainer).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ListView lvUnit = (ListView) contentView.findViewById(R.id.lvUnit);
        lvUnit.setAdapter(new UnitListAdapter());
        lvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int index, long arg3) {
                // Re-selecting the current row returns early: there is no callback and the popup
                // stays open.
                if (selectedIndex == index) {//前后选中为一个的时候，不进行操作
                    return;
                }
                if (listener != null) {
                    listener.onUnitSelected(index);
                }
                popupWindow.dismiss();
            }
        });
        // A background drawable together with outside touch lets taps outside the popup dismiss
        // it, and focusable lets it take key input such as back.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }


    /**
     * 监听选中的回调
     */
    public interface OnUnitSelectedListener {
        /**
         * 选中某一项
         */
        void onUnitSelected(int index);
    }

    public void setOnUnitSelectedListener(OnUnitSelectedListener listener) {
        this.listener = listener;
    }


    protected class UnitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return unitNames.length;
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
            UnitViewHolder holder = null;
            // Rows are recycled through the holder kept as the view's tag; because holders are
            // reused, both branches of the selected-icon check must set the visibility.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_sub_list_item, null);
                holder = new UnitViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tvUnitName);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.ivSelect);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.ivUnitDel);
                holder.itemView = convertView.findViewById(R.id.itemView);
                convertView.setTag(holder);
            } else {
                holder = (UnitViewHolder) convertView.getTag();
            }
            holder.nameText.setText(unitNames[position]);

            if (position == selectedIndex) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    class UnitViewHolder {
        public TextView nameText;
        public ImageView deleteIcon;
        public ImageView selectedIcon;
        public View itemView;
    }
}
