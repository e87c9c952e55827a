/*
 * Vertical layout holding a header that lists a group's topic folders, one swipeable row per
 * folder. The header is added with height 0 and stays collapsed until bindFolders gets folders and
 * a GroupAuth; it is then rebuilt row by row and expanded to wrap its content. The GroupAuth
 * decides for each row whether the update and delete actions show and whether the row can slide.
 * Open, delete and update taps are forwarded with the folder and its row view to the
 * FolderActionListener.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.resource.FolderHelper;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

public class TopicFolderListLayout extends LinearLayout {

    public interface FolderActionListener {
        void onFolderOpen(Resource folder, TopicFolderListItem folderListItem);

        void onFolderDelete(Resource folder, TopicFolderListItem folderListItem);

        void onFolderUpdate(Resource folder, TopicFolderListItem folderListItem);
    }

    private Context context;
    private static ArrayList<TopicFolderListItem> folderItems = new ArrayList<TopicFolderListItem>();
    private TopicFolderListItem currentItem;
    private RelativeLayout mainLayout;
    private LayoutInflater inflater;
    private LinearLayout headerView;
    private LinearLayout itemsContainer;
    private FolderActionListener listener;
    private View placeholderView;

    public TopicFolderListLayout(Context context) {
        super(context);
        init(context);
    }

    public TopicFolderListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);

        inflater = LayoutInflater.from(this.context);

        headerView = (LinearLayout) inflater.inflate(R.layout.header_group_res_folder, null);
        itemsContainer = (LinearLayout) headerView.findViewById(R.id.ll_items);

        // Height 0 keeps the header collapsed until bindFolders expands it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        addView(headerView, params);
    }

    @SuppressWarnings("deprecation")
    public void bindFolders(List<Resource> folders, GroupAuth groupAuth) {
        // Old rows are removed first, so each call replaces the list instead of appending to it.
        itemsContainer.removeAllViews();
        // Empty or null input collapses the header. A null groupAuth collapses it too, with the
        // items cleared.
        if (folders == null || folders.isEmpty() || groupAuth == null) {
            LayoutParams params = (LayoutParams) headerView.getLayoutParams();
            params.height = 0;
            headerView.setLayoutParams(params);
            return;
        }
        if (groupAuth == null) {
            return;
        }
        for (int i = 0; i < folders.size(); i++) {
            final Resource folder = folders.get(i);

            // Inflated with no parent; the layout's root must be a TopicFolderListItem for the
            // cast below.
            View view = inflater.inflate(R.layout.item_topiclist_folder, null);
            // currentItem is a field overwritten each pass, so click handlers use the local item.
            currentItem = (TopicFolderListItem) view;
            final TopicFolderListItem item = currentItem;
            View vline = view.findViewById(R.id.line);
            // The divider is hidden on the first row so lines appear only between rows.
            if (i == 0) {
                vline.setVisibility(GONE);
            }else {
                vline.setVisibility(VISIBLE);
            }
            TextView fName = (TextView) view.findViewById(R.id.tv_name);
            ImageView folderImg = (ImageView) view.findViewById(R.id.ivFolder);
            folderImg.setImageResource(R.drawable.group_res_collection);
            final TextView fDelete = (TextView) view.findViewById(R.id.tv_topicfolder_delete);
            final TextView fUpdate = (TextView) view.findViewById(R.id.tv_topicfolder_updata);
            // Both actions and the red tag start hidden; only the permission checks below turn
            // actions back on.
            fDelete.setVisibility(GONE);
            fUpdate.setVisibility(GONE);
            ImageView ivRedTag = (ImageView) view.findViewById(R.id.ivRedTag);
            ivRedTag.setVisibility(GONE);
            View v = view.findViewById(R.id.mainview);
            //需要设置当前目录的名称
            fName.setText(FolderHelper.toTopicFolder(folder).getFolderName());
            // Either permission makes the row slidable, and each action shows only for its own
            // flag. Example: modify 1 and delete 0 gives a slidable row with only the update
            // action.
            if (groupAuth.getModifyDataFolder() == 1 || groupAuth.getDelDataFolder() == 1) {
                if(groupAuth.getModifyDataFolder() == 1){
                    fUpdate.setVisibility(VISIBLE);
                }
                if(groupAuth.getDelDataFolder() == 1){
                    fDelete.setVisibility(VISIBLE);
                }
                currentItem.setCanSlide(true);
            } else {
                currentItem.setCanSlide(false);
            }

            //对目录中的控件绑定事件
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so setOnTopicResFolderListener
                    // must be called before any row can be tapped.
                    listener.onFolderOpen(folder, item);
                }
            });
            fDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onFolderDelete(folder, item);
                }
            });
            fUpdate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onFolderUpdate(folder, item);

                }
            });
            // Rows are added in the order of the folders list.
            itemsContainer.addView(view);
        }
        // Expanded only after all rows are in place, undoing the 0 height set by init or an
        // earlier empty bind.
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        headerView.setLayoutParams(params);
    }

    public void setOnTopicResFolderListener(FolderActionListener folderListener) {
        this.listener = folderListener;
    }

}
