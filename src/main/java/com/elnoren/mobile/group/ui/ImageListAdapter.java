/*
 * Shows ImageItems in a RecyclerView as square-height cells of one third the screen width, where a
 * null item becomes a camera cell. Selection is not stored here: each bind asks the listener's
 * isItemSelected, and a tap on the select area flips the checkbox and mask and reports it through
 * onItemCheck. Thumbnails load with Glide at the cell size, preferring an existing thumbnail file
 * over the full image.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;
import com.gartetor.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CAMERA_TYPE = 0;
    private static final int IMAGE_TYPE = 1;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared with the caller and may be null, in which case the count is zero.
     */
    private ArrayList<ImageItem> items;
    private OnImageListListener listener;
    /**
     * One third of the screen width, used as cell height and as the Glide target size, e.g. 1080
     * px gives 360.
     */
    private int itemSize;
    private boolean showCheckBox = true;

    public ImageListAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
        itemSize = DisplayUtils.getScreenWidth(this.context) / 3;
        inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        // A null list is replaced with an empty one so getItem does not throw; an empty list is
        // kept so the caller's reference stays shared.
        if (items == null) {
            items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout: camera cell or image cell.
        if (viewType == CAMERA_TYPE) {
            return new CameraViewHolder(inflater.inflate(R.layout.adapter_camera_item, parent, false));
        }
        return new ImageViewHolder(inflater.inflate(R.layout.adapter_image_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).bind();
        } else if (holder instanceof ImageViewHolder) {
            ((ImageViewHolder) holder).bind(position);
        }
    }

    /**
     * A null entry is the camera slot; every other entry is an image.
     */
    @Override
    public int getItemViewType(int position) {
        ImageItem imageItem = getItem(position);
        if (imageItem == null) {
            return CAMERA_TYPE;
        }

        return IMAGE_TYPE;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Throws for a position outside the list.
     */
    public ImageItem getItem(int position) {
        return items.get(position);
    }

    public void setListener(OnImageListListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect on the next bind; it does not refresh the list itself.
     */
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class CameraViewHolder extends RecyclerView.ViewHolder {
        View view;

        CameraViewHolder(View view) {
            super(view);
            this.view = view;
        }

        /**
         * Also installs the camera click handler, which does nothing while no listener is set.
         */
        void bind() {
            // The height is the same itemSize used for image cells.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
            view.setTag(null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView thumb;
        View mask;
        View selectContainer;
        CheckBox checkBox;

        ImageViewHolder(View view) {
            super(view);
            root = view;
            thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            mask = view.findViewById(R.id.mask);
            selectContainer = view.findViewById(R.id.rlCbSelect);
            checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
            // Set once here, since every image cell has the same height.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
        }

        void bind(final int position) {
            // Hidden first so a recycled holder that showed it before stays hidden when
            // showCheckBox is false.
            selectContainer.setVisibility(View.GONE);
            final ImageItem imageItem = getItem(position);
            // The position is captured at bind time, so the click reports the position this holder
            // was last bound to.
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            // The select UI is wired and shown only when showCheckBox is true.
            if (showCheckBox) {
                selectContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The container takes the click, so the checkbox is flipped by hand and
                        // the mask follows its new state.
                        checkBox.setChecked(!checkBox.isChecked());
                        if (checkBox.isChecked()) {
                            mask.setVisibility(View.VISIBLE);
                        } else {
                            mask.setVisibility(View.GONE);
                        }

                        if (listener != null) {
                            listener.onItemCheck(checkBox, mask, position, checkBox.isChecked());
                        }
                    }
                });

                // With no listener set, every item is shown unselected.
                boolean selected = false;
                if (listener != null) {//是否选中
                    selected = listener.isItemSelected(imageItem);
                }
                if (selected) {
                    mask.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                } else {
                    mask.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }
                selectContainer.setVisibility(View.VISIBLE);
            }

            // The thumbnail path is used only if it is set and the file exists; otherwise the full
            // image path is loaded.
            String imgPath = "camera_default";
            if (items != null && items.size() > position) {
                imgPath = imageItem.getThumbnailPath();
                if (StringUtil.isEmpty(imgPath)) {
                    imgPath = imageItem.getImagePath();
                } else if (!new File(imgPath).exists()) {
                    imgPath = imageItem.getImagePath();
                }
            }
            String uri = "file://" + imgPath;
            // The placeholder shows until the load ends, and override decodes at itemSize square,
            // e.g. 360 x 360.
            Glide.with(context).
                    applyDefaultRequestOptions(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_image).override(itemSize, itemSize)).
                    load(uri).
                    into(thumb);
        }
    }

    public interface OnImageListListener {
        void onCameraClick();

        void onItemClick(int position);

        void onItemCheck(CheckBox cb, View mask, int position, boolean checked);

        boolean isItemSelected(ImageItem item);
    }
}
