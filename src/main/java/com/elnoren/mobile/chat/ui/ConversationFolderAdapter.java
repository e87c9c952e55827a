/*
 * Binds a list of ConversationFolder entries to recycled rows, using an inherited inflater and
 * items list. Each row shows the folder name, grey when its id matches selectedId and dark
 * otherwise, plus a silence icon when the folder's ignored flag is 1. adjustLayout then shifts the
 * name padding and the icon margin to fit that icon. Taps on a row's next button go to the
 * registered OnFolderClickListener with that row's folder. Callers set selectedId and the listener
 * before the list is drawn, because getView reads both on every bind.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.util.DisplayUtils;

import java.util.List;

public class ConversationFolderAdapter extends BaseListAdapter<ConversationFolder> {

    private Context context;
    /**
     * A null selectedId is treated the same as an empty id by isSameId, so folders with a null or
     * empty id count as selected until an id is set.
     */
    private String selectedId = null;

    private OnFolderClickListener folderClickListener;

    private int selectedIndex;

    public ConversationFolderAdapter(Context context, List<ConversationFolder> folderList) {
        super(context, folderList);
        this.context = context;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public void setFolderClickListener(OnFolderClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        FolderViewHolder holder;
        if (view == null) {
            // The view holder caches the four child lookups so that recycled rows skip
            // findViewById; the next button starts out GONE.
            view = inflater.inflate(R.layout.move_conversation_folder_item_layout, null);
            holder = new FolderViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.nextButton = (Button) view.findViewById(R.id.btnNext);
            holder.silenceIcon = (ImageView) view.findViewById(R.id.ivSilence);
            holder.nextButton.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }

        // The first row always hides its icon and every other row shows it, and this is set on
        // each bind because a recycled row may come from either position.
        if (position == 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
        }
        final ConversationFolder folder = items.get(position);
        holder.nameView.setText(folder.getName());
        if (isSameId(selectedId, folder.getId())) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_999999));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        if (folder.getIgnored() == 1) {
            holder.silenceIcon.setVisibility(View.VISIBLE);
        } else {
            holder.silenceIcon.setVisibility(View.GONE);
        }

        adjustLayout(holder);

        // A new listener is attached on each bind so a recycled button always reports the folder
        // currently in its row, not the one it was first created for.
        holder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (folderClickListener != null) {
                    folderClickListener.onFolderClick(folder);
                }
            }
        });
        return view;
    }

    /**
     * Two empty-or-null ids count as equal; for example isSameId(null, "") is true, isSameId("5",
     * "5") is true, and isSameId("5", null) is false.
     */
    private boolean isSameId(String a, String b) {
        if (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) {
            return true;
        } else if (TextUtils.equals(a, b)) {
            return true;
        }
        return false;
    }

    /**
     * When the silence icon is visible, the name gets a 17dp right padding and the icon gets a
     * matching -17dp left margin, which pulls the icon back over that padding; when the icon is
     * hidden, both values reset to 0 so a recycled row keeps no offset.
     */
    private void adjustLayout(FolderViewHolder holder) {
        int padding = 0;
        if (holder.silenceIcon.getVisibility() == View.VISIBLE) {
            padding = 17;
        }

        holder.nameView.setPadding(0, 0, DisplayUtils.dpToPx(context, padding), 0);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.silenceIcon.getLayoutParams();
        lp.leftMargin = - DisplayUtils.dpToPx(context, padding);

    }

    /**
     * getView does not read selectedIndex; the value is only stored here for callers to get back.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public class FolderViewHolder {
        public ImageView icon;
        public ImageView silenceIcon;
        public TextView nameView;
        public Button nextButton;
    }

    public interface OnFolderClickListener {
        void onFolderClick(ConversationFolder folder);
    }
}
