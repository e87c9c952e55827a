/*
 * Builds small fixed-width popup menus for the notes screen. Each list row is a string resource
 * id, and a tap is routed to an ActionListener by that id. Each create method fills the shared
 * menuLabels array and wraps an inflated list layout in a 112dp-wide PopupWindow. It attaches an
 * ActionAdapter that reads menuLabels, plus a click handler that calls the matching listener
 * method and then closes the window. The listener is read at tap time, so calling setListener
 * after a window is created still takes effect.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.res.Resources;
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

public class NoteActionPopup {

    /**
     * Read when a row is tapped, not when the menu is built; while it is null, taps do nothing and
     * the window stays open.
     */
    private ActionListener listener;

    /**
     * String resource ids of the rows to show. The adapters of every window made by this instance
     * read this one field, so each create call replaces what all of them render next.
     */
    private int[] menuLabels;

    /**
     * Default menu with two rows: create folder, then reorder.
     */
    public PopupWindow createDefaultMenu(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow window;
        Resources resources = context.getResources();
        menuLabels = new int[]{R.string.pcenter_notes_my_createfolder, R.string.pcenter_notes_my_reorder};
        // Width is fixed at 112dp converted to pixels; height wraps the rows.
        window = new PopupWindow(view, DisplayUtils.dp2px(context, 112), LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        // The adapter's getItemId returns each row's string resource id, which is the value the
        // click handler below compares against.
        listView.setAdapter(new ActionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // id 为菜单项的字符串资源 id
                    if (id == R.string.pcenter_notes_my_createfolder) {
                        listener.onCreateFolder();
                    } else if (id == R.string.pcenter_notes_my_reorder) {
                        listener.onReorder();
                    } else if (id == 2131691512L) {
                        listener.onCreateSubject();
                    } else if (id == 2131691513L) {
                        listener.onDeleteGroup();
                    }
                    // Dismissal happens only inside the listener check, after the matching
                    // callback has run.
                    window.dismiss();
                }
            }
        });
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // the window, or the back key, dismiss it.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        return window;
    }

    /**
     * Chooses rows from three flags, and isPrivate matters only when isExtended is true: it adds
     * share range first for a creator and last for anyone else. For example, isCreator true with
     * isExtended false gives create folder, reorder, create subject and transfer, the same as an
     * extended creator's non-private menu. A non-creator never gets create folder.
     */
    public PopupWindow createMenu(final Context context, boolean isCreator, boolean isExtended, boolean isPrivate) {
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow window;
        Resources resources = context.getResources();
        if (isExtended) {
            if (isCreator) {
                if (isPrivate) {
                    menuLabels = new int[]{R.string.pcenter_notes_share_range, R.string.pcenter_notes_my_createfolder,
                            R.string.pcenter_notes_my_reorder, R.string.create_folder_subject, R.string.menu_group_list_transfer};
                } else {
                    menuLabels = new int[]{R.string.pcenter_notes_my_createfolder, R.string.pcenter_notes_my_reorder,
                            R.string.create_folder_subject, R.string.menu_group_list_transfer};
                }
            } else {
                if (isPrivate) {
                    menuLabels = new int[]{R.string.pcenter_notes_my_reorder, R.string.menu_group_list_transfer, R.string.create_folder_subject, R.string.pcenter_notes_share_range};
                } else {
                    menuLabels = new int[]{R.string.pcenter_notes_my_reorder, R.string.menu_group_list_transfer, R.string.create_folder_subject};
                }
            }
        } else {
            if (isCreator) {
                menuLabels = new int[]{R.string.pcenter_notes_my_createfolder, R.string.pcenter_notes_my_reorder,
                        R.string.create_folder_subject, R.string.menu_group_list_transfer};
            } else {
                menuLabels = new int[]{R.string.pcenter_notes_my_reorder, R.string.menu_group_list_transfer, R.string.create_folder_subject};
            }
        }
        window = new PopupWindow(view, DisplayUtils.dp2px(context, 112), LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);

        listView.setAdapter(new ActionAdapter());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Branches test the tapped row's resource id rather than its position. For
                // example, tapping position 2 in the non-extended creator menu yields
                // R.string.create_folder_subject and calls onCreateSubject.
                if (listener != null) {
                    // id 为菜单项的字符串资源 id
                    if (R.string.pcenter_notes_my_createfolder == id) {
                        listener.onCreateFolder();
                    } else if (R.string.pcenter_notes_my_reorder == id) {
                        listener.onReorder();
                    } else if (R.string.create_folder_subject == id) {
                        listener.onCreateSubject();
                    } else if (2131690925L == id) {
                        listener.onRename();
                    } else if (R.string.menu_group_list_transfer == id) {
                        listener.onTransfer();
                    } else if (2131691513L == id) {
                        listener.onDeleteGroup();
                    } else if (id == R.string.pcenter_notes_share_range) {
                        listener.onShareRange();
                    }
                    window.dismiss();
                }
            }
        });
        // Same dismissal setup as the default menu: an outside tap or the back key closes the
        // window.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        return window;
    }

    /**
     * Single-row menu holding only create folder.
     */
    public PopupWindow createFolderMenu(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.note_popupwindow, null);
        final PopupWindow window;
        menuLabels = new int[]{R.string.pcenter_notes_my_createfolder};
        window = new PopupWindow(view, DisplayUtils.dp2px(context, 112), LinearLayout.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new ActionAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    if (id == R.string.pcenter_notes_my_createfolder) {
                        listener.onCreateFolder();
                    }
                    window.dismiss();
                }
            }
        });
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        return window;
    }

    /**
     * Backs each list with menuLabels. Count, item and item id all come from the array, so the id
     * passed to click handlers is the resource id, not the row position.
     */
    private class ActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return menuLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return menuLabels[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused by the list; only the text is rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_list_popupwindow_item, null);
            }
            TextView tvItem = (TextView) convertView.findViewById(R.id.tv_item);
            tvItem.setText(menuLabels[position]);
            return convertView;
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the menu actions. Each one is called from a row tap, just before the popup
     * that showed the row is dismissed.
     */
    public interface ActionListener {
        void onCreateFolder();

        void onCreateSubject();

        void onReorder();

        void onRename();

        void onTransfer();

        void onDeleteGroup();

        void onShareRange();
    }
}
