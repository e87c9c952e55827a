/*
 * Fills a grid with ImageItem cells, where a null item stands for a camera tile and every other
 * item shows a thumbnail with a select checkbox. Selection is not stored here but read on each
 * getView from the caller's selectedItems list, matched by equality or by image path. Clicks on
 * the camera tile, a cell or its checkbox are passed to an OnImageSelectListener, which is
 * expected to update selectedItems and refresh the grid. Thumbnails load through ImageLoader2,
 * cached in memory only and decoded as RGB_565.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;
import com.gartetor.image.loader.ImageDisplayOptions;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    final String tag = getClass().getSimpleName();
    private Context context;
    private ArrayList<ImageItem> items;
    /**
     * Kept by reference, so changes the caller makes to this list show up on the next getView.
     */
    private List<ImageItem> selectedItems;

    private OnImageSelectListener listener;
    private ImageLoader2 imageLoader;
    /**
     * A square one third of the screen width, e.g. 1080 px wide gives 360 x 360.
     */
    private ImageSize thumbnailLoader;
    private ImageDisplayOptions imageOptions;

    public ImageGridAdapter(Context context, ArrayList<ImageItem> items,
                            List<ImageItem> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;

        initImageOptions();

        imageLoader = ImageLoader2.getInstance();
        int thumbWidth = DisplayUtils.getScreenWidth(this.context) / 3;
        thumbnailLoader = new ImageSize(thumbWidth, thumbWidth);
    }

    /**
     * Does not notify the grid; the caller must call notifyDataSetChanged afterwards.
     */
    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
    }

    private void initImageOptions() {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, halving memory for the thumbnails.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;

        imageOptions = new ImageDisplayOptions.Builder().
                defaultImage(R.drawable.plugin_camera_no_pictures)
                .cacheInMemory(true).cacheOnDisk(false).
                decodingOptions(ops).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        View itemView;

        // A new cell caches its child views in a holder on the tag; a recycled cell reuses that
        // holder.
        if (convertView == null) {
            holder = new GridViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
            holder.thumbnail = (ImageView) itemView.findViewById(R.id.ivshow);
            holder.container = (RelativeLayout) itemView.findViewById(R.id.rlCbSelect);
            holder.checkBox = (CheckBox) itemView.findViewById(R.id.imgselect);
            holder.picContainer = itemView.findViewById(R.id.rlShowPic);
            holder.cameraContainer = itemView.findViewById(R.id.rlTakePic);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (GridViewHolder) itemView.getTag();
        }

        ImageItem item = items.get(position);
        // A null entry marks the camera slot; the thumbnail part is hidden and the click goes to
        // onCameraClick.
        if (item == null) {
            holder.picContainer.setVisibility(View.GONE);
            holder.cameraContainer.setVisibility(View.VISIBLE);
            holder.cameraContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                }
            });
        } else {
            holder.picContainer.setVisibility(View.VISIBLE);
            holder.cameraContainer.setVisibility(View.GONE);

            // Reset to the placeholder first so a recycled cell does not show the previous image
            // while loading.
            holder.thumbnail.setImageResource(R.drawable.plugin_camera_no_pictures);

            // The thumbnail path wins only if it is set and the file exists; e.g. a thumbnail path
            // whose file was deleted falls back to the full image path.
            String imgPath = "camera_default";
            if (items != null && items.size() > position) {
                imgPath = item.getThumbnailPath();
                if (StringUtil.isEmpty(imgPath)) {
                    imgPath = item.getImagePath();
                } else if (!new File(imgPath).exists()) {
                    imgPath = item.getImagePath();
                }
            }
            String uri = "file://" + imgPath;
            if (!StringUtils3.isEmpty(uri)) {
                imageLoader.displayImage(uri, holder.thumbnail, imageOptions);
            }

            // The position is stored on the checkbox so CheckBoxClickListener can read it back.
            holder.checkBox.setTag(position);
            // An item counts as selected if the same object is in the list or any selected item
            // has the same image path, and it is then shown checked and darkened.
            if (selectedItems.contains(item) || findSelectedItem(item.getImagePath()) != null) {
                holder.checkBox.setChecked(true);
                holder.thumbnail.setColorFilter(Color.parseColor("#77000000"));
            } else {
                holder.checkBox.setChecked(false);
                holder.thumbnail.setColorFilter(null);
            }

            // The container and the checkbox share one kind of listener; it tells the two sources
            // apart by the clicked view.
            holder.container.setOnClickListener(new CheckBoxClickListener(holder.thumbnail));
            holder.checkBox.setOnClickListener(new CheckBoxClickListener(holder.thumbnail));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }

        return itemView;
    }

    /**
     * A direct checkbox click is already toggled by the widget, while a container click toggles
     * the checkbox by hand; both then report the new state with the position read from the tag.
     */
    public class CheckBoxClickListener implements View.OnClickListener {

        public ImageView thumbnail;

        public CheckBoxClickListener(ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public void onClick(View v) {
            CheckBox cb;

            if (v instanceof CheckBox) {
                cb = (CheckBox) v;
            } else {
                cb = (CheckBox) v.findViewById(R.id.imgselect);
                cb.setChecked(!cb.isChecked());
            }

            int pos = (Integer) cb.getTag();

            // The position is checked against the current size because items may have been
            // replaced since the cell was bound.
            if (items != null && listener != null && pos < items.size()) {
                listener.onItemCheck(cb, thumbnail, pos, cb.isChecked());
            }
        }
    }

    public interface OnImageSelectListener {

        void onCameraClick();

        void onItemClick(int position);

        void onItemCheck(CheckBox cb, ImageView thumbnail, int position, boolean checked);
    }

    private class GridViewHolder {

        View cameraContainer;
        View picContainer;
        ImageView thumbnail;
        RelativeLayout container;
        CheckBox checkBox;
    }

    /**
     * Linear scan returning the first selected item with the same image path, or null; src must
     * not be null.
     */
    public ImageItem findSelectedItem(String src) {
        for (ImageItem item : selectedItems) {
            if (src.equals(item.getImagePath())) {
                return item;
            }
        }
        return null;
    }

    public void setListener(OnImageSelectListener listener) {
        this.listener = listener;
    }
}
