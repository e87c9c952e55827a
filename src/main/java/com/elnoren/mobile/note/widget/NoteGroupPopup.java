/*
 * Dropdown popup for choosing a note group: built-in entries by scope, followed by groups added
 * through updateGroups, with a check mark on the selected one. createPopupWindow records the
 * selection and the context used for night-mode styling, and builds a 136dp-wide list. For scope 0
 * it also adds a non-selectable footer that opens a group editor hosted by
 * FragmentContainerActivity. A tapped row goes to the OnGroupSelectedListener and the window
 * closes. applyStyle depends on views created in createPopupWindow, so it must come after it.
 */
package com.elnoren.mobile.note.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ui.ContactPickerActivity;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.note.NoteGroup;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteGroupPopup {

    private Context context;
    /**
     * Context passed to createPopupWindow and used for night-mode lookups. The constructor's
     * context supplies the built-in group names.
     */
    private Context popupContext;
    /**
     * listView and container are set by createPopupWindow and restyled by applyStyle; they are
     * null until the first window is built.
     */
    private ListView listView;
    private View container;

    private int scope;
    private List<NoteGroup> groups;

    private int selectedId;
    private String selectedGroupId;

    private OnGroupSelectedListener listener;

    /**
     * Built-ins are loaded here, so the list is usable before any updateGroups call.
     */
    public NoteGroupPopup(Context context, int scope) {
        this.context = context;
        loadGroups(scope);
    }

    /**
     * Scope 0 gives ids 1 and 21, and any other scope gives ids 4 and 21; each call replaces the
     * whole list.
     */
    private void loadGroups(int scope) {
        this.scope = scope;
        groups = new ArrayList<NoteGroup>();

        Resources resources = context.getResources();

        if (scope == 0) {
            NoteGroup g = new NoteGroup(1, resources.getString(R.string.pcenter_notes_all_all));
            groups.add(g);

            g = new NoteGroup(21, resources.getString(R.string.pcenter_notes_all_me));
            groups.add(g);
        } else {
            NoteGroup g = new NoteGroup(4, resources.getString(R.string.pcenter_notes_all_all));
            groups.add(g);

            g = new NoteGroup(21, resources.getString(R.string.pcenter_notes_all_me));
            groups.add(g);
        }
    }

    /**
     * Rebuilds the built-ins under the stored scope and appends groupList, so repeated calls
     * replace earlier additions.
     */
    public void updateGroups(List<NoteGroup> groupList) {
        loadGroups(scope);
        groups.addAll(groupList);
    }

    /**
     * Unlike the dialog's version, this returns null when nothing matches and has no fallback to
     * the first entry.
     */
    public NoteGroup findGroup(int id, String groupId) {
        for (NoteGroup g : groups) {
            if (g.getId() == id && isSameGroupId(g.getGroupId(), groupId)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Null and empty count as equal; otherwise the match is exact. For example, ("", null) is true
     * and ("g1", "") is false.
     */
    private boolean isSameGroupId(String oldGroupId, String newGroupId) {
        if (TextUtils.isEmpty(oldGroupId) && TextUtils.isEmpty(newGroupId)) {
            return true;
        }
        return TextUtils.equals(oldGroupId, newGroupId);
    }

    /**
     * Each call builds a fresh window and overwrites listView and container, so applyStyle always
     * targets the latest window.
     */
    public PopupWindow createPopupWindow(final Context context, int selectedId, String selectedGroupId) {
        this.selectedId = selectedId;
        this.selectedGroupId = selectedGroupId;
        popupContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_note_group, null);
        container = view.findViewById(R.id.container);
        final PopupWindow window = new PopupWindow(view, DisplayUtils.dp2px(context, 136), LinearLayout.LayoutParams.WRAP_CONTENT);

        listView = (ListView) view.findViewById(R.id.listView);
        // No header is added, so list positions map straight to indices in groups. The footer is
        // not selectable, so it never reaches this handler.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    NoteGroup g = groups.get(position);
                    listener.onGroupSelected(g);
                    window.dismiss();
                }
            }
        });
        if (scope == 0) {
            // Only scope 0 gets the editing footer, and it is added before setAdapter below.
            View footerView = LayoutInflater.from(context).inflate(R.layout.popupwindow_friend_group_footer, null);
            TextView editFriendGroupBtn = (TextView) footerView.findViewById(R.id.btn_edit_friend_group);
            editFriendGroupBtn.setText(popupContext.getString(R.string.pcenter_notes_all_myeditgroup));
            editFriendGroupBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent is first aimed at ContactPickerActivity only to capture its class
                    // name. It is then retargeted to FragmentContainerActivity in the same
                    // package, with that name in the "fragment" extra, so the container hosts it.
                    Intent intent = new Intent(context, ContactPickerActivity.class);
                    ComponentName componentName = intent.getComponent();
                    if (componentName == null) {
                        throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
                    }
                    intent.setClassName(componentName.getPackageName(), FragmentContainerActivity.class.getName());
                    intent.putExtra("fragment", componentName.getClassName());
                    context.startActivity(intent);
                    window.dismiss();
                }
            });
            listView.addFooterView(footerView, null, false);
        }
        listView.setAdapter(new GroupAdapter());

        // A background drawable with outside-touchable and focusable lets outside taps and the
        // back key close the window.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        applyStyle();
        return window;
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popupwindow_item_note_group, null);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            ImageView ivSelected = (ImageView) convertView.findViewById(R.id.ivSelected);
            TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);

            View container = convertView.findViewById(R.id.container);
            // Night-mode resources are reapplied on every bind so that recycled rows follow the
            // current mode.
            container.setBackgroundResource(NightModeManager.getNightResourceId(popupContext, R.drawable.selector_list_item));
            tvItem.setTextColor(NightModeManager.getNightColor(popupContext, R.color.CommentTextColor));
            tvGroup.setBackgroundResource(NightModeManager.getNightResourceId(popupContext, R.color.share_dynamiclist_top_pupwindow_item_background));
            tvGroup.setTextColor(NightModeManager.getNightColor(popupContext, R.color.share_dynamiclist_top_pupwindow_item_textcolor));

            // 单行显示，超出显示省略号
            tvItem.setSingleLine(true);
            // Caps the name at 91dp, measured with the constructor context, so long names end in
            // an ellipsis inside the 136dp window.
            tvItem.setMaxWidth(DisplayUtils.dp2px(context, 91));
            tvItem.setEllipsize(TextUtils.TruncateAt.END);

            NoteGroup g = groups.get(position);
            tvItem.setText(g.getName());

            // The check mark shows only when both ids match. It is set to GONE otherwise, so a
            // recycled row loses any earlier mark.
            if (g.getId() == selectedId && isSameGroupId(g.getGroupId(), selectedGroupId)) {
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                ivSelected.setVisibility(View.GONE);
            }

            // The group tag is always hidden in this list.
            tvGroup.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Uses the views built by createPopupWindow; dividers are one pixel high in the night-mode
     * divider color.
     */
    public void applyStyle() {
        container.setBackgroundResource(NightModeManager.getNightResourceId(popupContext, R.drawable.bg_popup_mid));
        listView.setBackgroundResource(NightModeManager.getNightResourceId(popupContext, R.color.background));
        listView.setDivider(new ColorDrawable(NightModeManager.getNightColor(popupContext, R.color.DividerColor)));
        listView.setDividerHeight(1);
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setSelectedGroupId(String selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    public void setOnGroupSelectedListener(OnGroupSelectedListener listener) {
        this.listener = listener;
    }

    public static interface OnGroupSelectedListener {
        void onGroupSelected(NoteGroup g);
    }
}
