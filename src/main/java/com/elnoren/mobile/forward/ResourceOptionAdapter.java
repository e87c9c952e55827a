/*
 * Binds option labels to grid cells that show an icon and the label text, taking each icon
 * resource id from a map keyed by label. The list passed in is one page's slice of labels, while
 * the map covers every option, so a label finds its icon on whatever page it lands.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;
import java.util.Map;

class ResourceOptionAdapter extends ArrayAdapter<String> {

    List<String> options;
    Map<String, Integer> iconMap;
    LayoutInflater inflater;

    public ResourceOptionAdapter(Context context, List<String> options, Map<String, Integer> iconMap) {
        super(context, R.layout.item_resource_selector_option, options);
        this.options = options;
        this.iconMap = iconMap;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder vh;
        // A new cell is inflated and its views are looked up once; a recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_resource_selector_option, null);
            vh = new ViewHolder();
            vh.icon = (ImageView) view.findViewById(R.id.iv_icon);
            vh.label = (TextView) view.findViewById(R.id.tv_option);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        bindView(vh, getItem(position));
        return view;
    }

    private void bindView(ViewHolder vh, String option) {
        // iconMap.get returns an Integer that is unboxed here, so each label needs an entry;
        // ForwardOptionsPopup meets this by building the labels from the map's own keys.
        vh.icon.setImageResource(iconMap.get(option));
        vh.label.setText(option);
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
    }
}
