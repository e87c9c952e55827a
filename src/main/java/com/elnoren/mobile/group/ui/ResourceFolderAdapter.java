/*
 * Adapts a list of folder resources into rows that show the folder's name. When the adapter is
 * editable, each row also gets Edit and Delete buttons that sit off-screen until the row is
 * swiped. getView reuses a holder cached in the row's tag, binds the name, and then binds the
 * options. Binding the options toggles swiping and recomputes a negative right margin equal to the
 * options' width. setEditable only changes rows bound after the call. The ResourceOptionListener
 * must be set before the user taps a button, because the handlers call it without a null check.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderHelper;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.widget.ViewSwipeListItem;

import java.util.List;

public class ResourceFolderAdapter extends ArrayAdapter<Resource> {
    public interface ResourceOptionListener {
        void onDelete(Resource resource);
        void onEdit(Resource resource);
    }

    /**
     * The holder is stored in the row's tag, so findViewById runs once per inflated row rather
     * than once per bind.
     */
    class FolderItemHolder {
        LinearLayout container;
        TextView deleteView;
        TextView editView;
        ImageView iconView;
        LinearLayout optionsContainer;
        TextView nameView;

        FolderItemHolder() {
        }
    }
    private Context context;
    private boolean editable = true;
    private LayoutInflater inflater;
    private ResourceOptionListener listener;
    private List<Resource> resources;

    public ResourceFolderAdapter(Context context, List<Resource> list) {
        super(context, R.layout.item_group_res_folder_item, list);
        this.context = context;
        this.resources = list;
        this.inflater = LayoutInflater.from(context);
    }

    /** Hides the option buttons off the right edge until the item is swiped. */
    private void applySwipeMargin(FolderItemHolder folderItemHolder) {
        // A mode of 0 is MeasureSpec.UNSPECIFIED, so the options container is measured at its
        // natural width with no parent limit.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        folderItemHolder.optionsContainer.measure(widthSpec, heightSpec);
        int measuredWidth = folderItemHolder.optionsContainer.getMeasuredWidth();
        // The cast requires the container to sit in a parent whose layout params carry margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) folderItemHolder.container.getLayoutParams();
        // If the options measure 120px, the margin becomes -120, which pushes the options just
        // past the right edge.
        layoutParams.rightMargin = -measuredWidth;
        folderItemHolder.container.setLayoutParams(layoutParams);
    }

    private void bindFolderName(FolderItemHolder folderItemHolder, Resource resource) {
        folderItemHolder.nameView.setText(FolderHelper.getFolder(resource).getFolderName());
    }

    private void bindOptions(View view, FolderItemHolder folderItemHolder, final Resource resource) {
        // Both branches set visibility explicitly. Otherwise a recycled row that was bound while
        // editable would keep showing its buttons after editing is turned off.
        if (this.editable) {
            folderItemHolder.editView.setVisibility(View.VISIBLE);
            folderItemHolder.editView.setText(this.context.getResources().getString(R.string.grouplist_Edit));
            folderItemHolder.editView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ResourceFolderAdapter.this.listener.onEdit(resource);
                }
            });
            setSwipeable(view, true);
            folderItemHolder.deleteView.setVisibility(View.VISIBLE);
            folderItemHolder.deleteView.setText(this.context.getResources().getString(R.string.grouplist_Delete));
            folderItemHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ResourceFolderAdapter.this.listener.onDelete(resource);
                }
            });
            setSwipeable(view, true);
        } else {
            folderItemHolder.editView.setVisibility(View.GONE);
            folderItemHolder.deleteView.setVisibility(View.GONE);
            setSwipeable(view, false);
        }
        // The margin is recomputed after visibility is set, so the hidden width matches the
        // buttons this row now shows.
        applySwipeMargin(folderItemHolder);
    }

    private void setSwipeable(View view, boolean swipeable) {
        // Only rows whose root is a ViewSwipeListItem are toggled, and any other view is left as
        // it is.
        if (ViewSwipeListItem.class.isInstance(view)) {
            ((ViewSwipeListItem) view).setSlideable(swipeable);
        }
    }

    @NonNull
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderItemHolder folderItemHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_group_res_folder_item, viewGroup, false);
            folderItemHolder = new FolderItemHolder();
            folderItemHolder.container = (LinearLayout) view.findViewById(R.id.itemContainer);
            folderItemHolder.iconView = (ImageView) view.findViewById(R.id.ivIcon);
            folderItemHolder.nameView = (TextView) view.findViewById(R.id.tvFolderName);
            folderItemHolder.optionsContainer = (LinearLayout) view.findViewById(R.id.ll_options);
            folderItemHolder.editView = (TextView) view.findViewById(R.id.tv_option1);
            folderItemHolder.deleteView = (TextView) view.findViewById(R.id.tv_option2);
            view.setTag(folderItemHolder);
        } else {
            folderItemHolder = (FolderItemHolder) view.getTag();
        }
        // Reads the same list the constructor passed to ArrayAdapter, so changes made through
        // either one are seen by the other.
        Resource resource = this.resources.get(i);
        bindFolderName(folderItemHolder, resource);
        bindOptions(view, folderItemHolder, resource);
        return view;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setListener(ResourceOptionListener resourceOptionListener) {
        this.listener = resourceOptionListener;
    }
}
