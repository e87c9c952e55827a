/*
 * Supplies image cells to a TopicGridView, one per ImageItem, and recycles cells through a
 * ViewHolder kept in the tag. Each item is turned into a URL string, and its scheme decides which
 * loader draws the image.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;

import java.util.List;

class TopicImageGridAdapter implements TopicGridView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ImageItem> items;

    public TopicImageGridAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The grid shows exactly as many cells as the list holds, so items must not be null.
        return items.size();
    }

    @Override
    public View getView(View convertView, int index) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            rowView = inflater.inflate(R.layout.item_topicimg_grid, null);
            viewHolder.image = (ImageView) rowView
                    .findViewById(R.id.item_grid_image);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        ImageItem item = items.get(index);
        String csImageUrl = item.isFromServer() ? item.getImgUrl() : "file://"
                + item.getImagePath();
        if (csImageUrl.startsWith("file://")) {
            Glide.with(context).load(csImageUrl)
                    .into(viewHolder.image);
        } else {
            ActivityUtils.loadImage(context, csImageUrl, viewHolder.image,
                    R.drawable.ic_default_image);
        }
        return rowView;
    }

    class ViewHolder {
        ImageView image;
    }
}
