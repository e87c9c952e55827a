/*
 * Dialog showing a grid of note groups, plus a final cell that opens the contact picker. The
 * groups list starts with built-in entries chosen by scope and is extended with caller-supplied
 * groups through updateGroups. updateGroups is the only path that fills the list, so it must run
 * before the dialog is shown or findGroup is called. The cell matching the values given to
 * setSelectedId and setSelectedGroupId is highlighted. Tapping a group cell reports it to the
 * OnGroupSelectedListener and closes the dialog.
 */
package com.elnoren.mobile.note.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.contacts.ui.ContactPickerActivity;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.note.NoteGroup;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupDialog extends Dialog {
    private GridView groupGrid;
    private Context context;
    private Handler handler;
    private int scope;

    /**
     * selectedId and selectedGroupId together identify the group to highlight. getView compares
     * against them, so set both before the grid renders.
     */
    private int selectedId;
    private String selectedGroupId;
    private List<NoteGroup> groups;

    private OnGroupSelectedListener listener;

    public NoteGroupDialog(Context context) {
        super(context);
        this.context = context;
    }

    public NoteGroupDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public NoteGroupDialog(Context context, int themeResId, Handler handler) {
        super(context, themeResId);
        this.handler = handler;
        this.context = context;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setSelectedGroupId(String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    /**
     * Returns the first group whose id equals id and whose group id matches under isSameGroupId.
     * If none matches, it falls back to the first entry, and it returns null only when the list is
     * empty. For example, with scope 0 and no match, the built-in group with id 1 is returned.
     */
    public NoteGroup findGroup(int id, String groupId) {
        for (NoteGroup g : groups) {
            if (g.getId() == id && isSameGroupId(g.getGroupId(), groupId)) {
                return g;
            }
        }
        if (!groups.isEmpty()) {
            return groups.get(0);
        }
        return null;
    }

    /**
     * Rebuilds groups from scratch with the built-ins: scope 0 gives ids 1, 12, 21 and 10, and any
     * other scope gives ids 4 and 21.
     */
    private void loadGroups(int scope) {
        this.scope = scope;
        groups = new ArrayList<NoteGroup>();

        Resources resources = context.getResources();

        if (scope == 0) {
            NoteGroup g = new NoteGroup(1, resources.getString(R.string.pcenter_notes_all_all));
            groups.add(g);
            g = new NoteGroup(12, resources.getString(R.string.pcenter_notes_recommend));
            groups.add(g);
            g = new NoteGroup(21, resources.getString(R.string.pcenter_notes_all_me));
            groups.add(g);
            g = new NoteGroup(10, resources.getString(R.string.pcenter_notes_all));
            groups.add(g);
        } else {
            NoteGroup g = new NoteGroup(4, resources.getString(R.string.pcenter_notes_all_all));
            groups.add(g);
            g = new NoteGroup(21, resources.getString(R.string.pcenter_notes_all_me));
            groups.add(g);
        }
    }

    /**
     * Rebuilds the built-ins and then appends the given list, so each call replaces earlier
     * additions instead of accumulating them. The adapter reads the field on every call, so it
     * sees the new list on its next layout.
     */
    public void updateGroups(List<NoteGroup> groups) {
        loadGroups(scope);
        this.groups.addAll(groups);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_note_group);

        // Tapping the root container's background closes the dialog.
        findViewById(R.id.rlcontainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        groupGrid = (GridView) findViewById(R.id.gridView);
        groupGrid.setAdapter(new GroupGridAdapter());

        // applyStyle needs groupGrid, so it runs only after the grid has been found here.
        applyStyle();
    }

    /**
     * Shows groups plus one trailing cell. For example, four built-ins and two added groups give
     * six group cells, with the contacts cell at position 6.
     */
    private class GroupGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            if (position >= groups.size()) {
                return null;
            } else {
                return groups.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_dynamic, null);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            View container = convertView.findViewById(R.id.ll_container);
            tvItem.setTextColor(NightModeManager.getNightColor(context, R.color.CommentTextColor));

            if (position < groups.size()) {
                final NoteGroup g = groups.get(position);
                tvItem.setText(g.getName());

                container.setBackgroundResource(R.drawable.dynamic_title_item_gray_bg);
                // Clicks are handled on the cell container rather than by the grid. With no
                // listener set, a tap neither reports nor dismisses.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onGroupSelected(g);
                            NoteGroupDialog.this.dismiss();
                        }
                    }
                });

                // The cell is blue only when both id and group id match the selection. Otherwise
                // it gets the normal color, which also resets recycled cells.
                if (g.getId() == selectedId && isSameGroupId(g.getGroupId(), selectedGroupId)) {
                    tvItem.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                } else {
                    tvItem.setTextColor(context.getResources().getColor(R.color.color_333333));
                }
            } else {
                // 最后一项：进入联系人分组
                tvItem.setText(context.getString(R.string.pcenter_message_my_Persongroup));
                tvItem.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                container.setBackgroundResource(R.drawable.dynamic_title_item_blue_bg);
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the contact picker, titled with the same label as the cell, then
                        // closes the dialog.
                        Intent intent = new Intent(context, ContactPickerActivity.class);
                        intent.putExtra("title", context.getString(R.string.pcenter_message_my_Persongroup));
                        ActivityLauncher.startActivity(context, intent);
                        NoteGroupDialog.this.dismiss();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Treats null and empty as the same group id, so entries without one match a selection of null
     * or an empty string. Otherwise it uses exact string equality; for example, ("a", null) is
     * false.
     */
    private boolean isSameGroupId(String oldGroupId, String newGroupId) {
        if (TextUtils.isEmpty(oldGroupId) && TextUtils.isEmpty(newGroupId)) {
            return true;
        }
        return TextUtils.equals(oldGroupId, newGroupId);
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    public static interface OnGroupSelectedListener {
        void onGroupSelected(NoteGroup g);
    }

    /**
     * Night-mode-aware grid background; it relies on groupGrid, which onCreate sets.
     */
    public void applyStyle() {
        groupGrid.setBackgroundResource(NightModeManager.getNightResourceId(context, R.color.background));
    }

}
