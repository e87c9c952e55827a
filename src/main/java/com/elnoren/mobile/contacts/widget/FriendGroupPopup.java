/*
 * Builds a popup list of friend groups with an edit button in a footer, showing the group whose id
 * matches the selected id in blue. createPopup stores the groups and selected id in fields that
 * the inner adapter reads for every row, so they belong to the latest popup created from this
 * instance. Row taps and the edit button report through the FriendGroupListener set by
 * setListener. A handled tap then dismisses the popup, but a row tap with no listener leaves it
 * open.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.FriendGroup;
import com.gartetor.util.DisplayUtils;

import java.util.List;

public class FriendGroupPopup {
    private FriendGroupListener listener;
    private String selectedId;
    private List<FriendGroup> friendGroups;

    public PopupWindow createPopup(Context context, List<FriendGroup> friendGroups, String selectedId) {
        this.selectedId = selectedId;
        // A null id becomes empty so the equals check in getView always has a string; with an
        // empty id, a group whose id is empty is the highlighted one.
        if (this.selectedId == null) {
            this.selectedId = "";
        }

        this.friendGroups = friendGroups;
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_list, null);
        // Width is fixed at 150 dp converted to pixels, and the height wraps the list.
        final PopupWindow popup = new PopupWindow(view, DisplayUtils.dp2px(context, 150.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        View footerView = LayoutInflater.from(context).inflate(R.layout.popupwindow_friend_group_footer, null);
        // The footer is added before setAdapter and marked not selectable, so it raises no item
        // clicks and item positions index friendGroups directly.
        listView.addFooterView(footerView, null, false);
        Button btnEdit = (Button) ViewUtils.findView(footerView, R.id.btn_edit_friend_group);
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes even when no listener is set.
                if (listener != null) {
                    listener.onEditGroup();
                }
                popup.dismiss();
            }
        });

        listView.setAdapter(new FriendGroupAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal sits inside the listener check, so without a listener a row tap keeps
                // the popup open.
                if (listener != null) {
                    listener.onGroupSelected(FriendGroupPopup.this.friendGroups.get(position));
                    popup.dismiss();
                }
            }
        });

        // With a background set, outside touches and the back key dismiss the focusable popup.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        return popup;
    }

    public void setListener(FriendGroupListener listener) {
        this.listener = listener;
    }

    private class FriendGroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return FriendGroupPopup.this.friendGroups.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing here reads rows through getItem or getItemId; the click handler indexes
            // friendGroups itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so every text property below is set again on each call
                // to replace the previous row's values.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_popupwindow_item, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tv_item);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            FriendGroup group = friendGroups.get(position);
            if (TextUtils.isEmpty(group.getId())) {
                // A group with an empty id is shown with a fixed label instead of its name.
                textView.setText("全部");
            } else {
                textView.setText(group.getName());
            }
            // Colors are ARGB: 0xff0099ff is opaque blue for the selected group, and 0xff333333 is
            // opaque dark gray for the rest.
            if (group.getId().equals(selectedId)) {
                textView.setTextColor(0xff0099ff);
            } else {
                textView.setTextColor(0xff333333);
            }
            return convertView;
        }
    }

    /**
     * Each callback fires just before the popup is dismissed.
     */
    public interface FriendGroupListener {
        public void onEditGroup();

        public void onGroupSelected(FriendGroup group);
    }

}
