/*
 * Builds a full-screen popup with exactly two rows, the notebook at row 0 and the group at row 1,
 * and puts a check mark on the row equal to selectedIndex. Picking the other row records the
 * choice in preferences under "dynamic_new_group" and then reports it through
 * FolderSelectListener. For the group the key holds its JSON; for the notebook the key is removed.
 * Picking the row that is already checked only closes the popup. The click handler reads the
 * listener field at tap time, so setListener may be called before or after createPopup.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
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
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.common.GsonHelper;

import java.util.ArrayList;

/**
 * 选择笔记本或小组的弹出窗口
 */
public class FolderSelectPopup {

    /**
     * Both targets are fixed at construction: the adapter reads noteBook's name for row 0 and
     * group's name, member count and images for row 1.
     */
    private NoteBook noteBook;
    private Group group;
    /**
     * Row, 0 or 1, that is checked and treated as the current choice; nothing here updates it when
     * the user picks the other row.
     */
    private int selectedIndex;

    private FolderSelectListener listener;

    public FolderSelectPopup(NoteBook noteBook, Group group, int selectedIndex) {
        this.noteBook = noteBook;
        this.group = group;
        this.selectedIndex = selectedIndex;
    }

    public PopupWindow createPopup(final Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.unit_sub_listview, null);
        // The window fills its parent in both directions; the viewClick area inside the layout
        // closes it on tap.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) contentView.findViewById(R.id.lvUnit);

        View viewProgress = contentView.findViewById(R.id.pbWait);
        // The two rows come from fields that are already set, so the layout's progress indicator
        // is hidden straight away.
        viewProgress.setVisibility(View.GONE);
        View viewClick = contentView.findViewById(R.id.viewClick);
        viewClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        listView.setAdapter(new FolderAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the checked row writes no preference and calls no listener.
                if (selectedIndex == position) {
                    popupWindow.dismiss();
                    return;
                }



                // The preference is written before the listener runs, so a listener that reads
                // "dynamic_new_group" sees the new choice.
                if (position == 0) {
                    PreferenceUtil.remove(context, "dynamic_new_group");
                    if (listener != null) {
                        listener.onNoteBookSelected(noteBook);
                    }
                } else {
                    PreferenceUtil.putValue(context,"dynamic_new_group", GsonHelper.getInstance().toJson(group));
                    if (listener != null) {
                        listener.onGroupSelected(group);
                    }
                }
                popupWindow.dismiss();
            }
        });

        // 设置背景和其他属性
        // 设置背景是可以点击外面使pop消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击外面可以响应
        popupWindow.setOutsideTouchable(true);
        // 设置焦点
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    private void openCreateNote(Context context, NoteBook item) {
        Intent intent = new Intent(context, CreateNoteActivity.class);
        intent.putExtra("noteBook", item);
        intent.putExtra(Constants.EXTRA_FROM,Constants.CODE_23);
        context.startActivity(intent);
    }

    public void setListener(FolderSelectListener listener) {
        this.listener = listener;
    }


    public interface FolderSelectListener {
        void onGroupSelected(Group group);

        void onNoteBookSelected(NoteBook noteBook);
    }

    private class FolderAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Always two rows: the notebook and the group.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? noteBook : group;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder = null;
            View view = convertView;
            // The holder is created once per inflated row and kept as its tag, then reused
            // whenever the row comes back as convertView.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_select_for_dynamic, null);
                holder = new FolderViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (FolderViewHolder) view.getTag();
            }

            if (position == 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.GONE);
                holder.nameText.setText(noteBook.getName());
                holder.introText.setText("共享给好友");
            } else {
                holder.icon.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.VISIBLE);
                loadAvatar(holder.avatar, group);
                holder.nameText.setText(group.getName());
                // For example, a group whose getMem_count() is 12 shows "共享给12人".
                String introText = String.format("共享给%d人", group.getMem_count());
                holder.introText.setText(introText);
            }

            // The check icon is set on every bind, because a recycled row may still carry the
            // other row's state.
            if (selectedIndex == position) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * A null group gets an empty image list. Otherwise the logo's small image is used, and the
     * group's photo list is used when there is no logo.
     */
    private void loadAvatar(GroupAvatar avatar, Group group) {
        if (group == null) {
            avatar.setImage(new ArrayList<String>());
            return;
        }
        if (group.getLogo_img() != null) {
            avatar.setImage(group.getLogo_img().getLitimg());
        } else {
            avatar.setImage(group.getPhotoList());
        }
    }

    /**
     * Caches the five child views of one row, so getView looks them up only when it inflates a
     * row.
     */
    class FolderViewHolder {
        public FolderViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.ivIcon);
            avatar = (GroupAvatar) view.findViewById(R.id.ga_avatar);
            nameText = (TextView) view.findViewById(R.id.tvName);
            introText = (TextView) view.findViewById(R.id.tvIntroduction);
            selectIcon = (ImageView) view.findViewById(R.id.ivSelect);
        }

        public ImageView icon;
        public GroupAvatar avatar;
        public TextView nameText;
        public TextView introText;
        public ImageView selectIcon;
    }
}
