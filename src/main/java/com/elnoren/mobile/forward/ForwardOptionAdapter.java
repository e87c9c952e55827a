/*
 * Lists forward options for an AdapterView, one row per option with a label and an icon.
 * Availability drives each row three ways: isEnabled reports it so the list treats unavailable
 * rows as not enabled, the label color follows isEnabled, and the icon switches to the disabled
 * drawable. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.R;

import java.util.List;

public class ForwardOptionAdapter extends ArrayAdapter<ForwardOption> {
    private LayoutInflater inflater;
    private Context context;
    private List<ForwardOption> options;

    public ForwardOptionAdapter(Context context, List<ForwardOption> options) {
        super(context, R.layout.forward_list_item, options);
        this.context = context;
        // isEnabled reads this list by position, so it has to stay in step with the items getItem
        // returns.
        this.options = options;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;
        ForwardOption item = getItem(position);
        // A fresh row is inflated and its child views are looked up once; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.forward_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.container = (RelativeLayout) rowView.findViewById(R.id.container);
            viewHolder.label = (TextView) rowView.findViewById(R.id.tvLabel);
            viewHolder.icon = (ImageView) rowView.findViewById(R.id.btnIcon);
            viewHolder.rightButton = (TextView) rowView.findViewById(R.id.btnRight);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // The right-side text view is hidden on every bind, recycled rows included.
        viewHolder.rightButton.setVisibility(View.GONE);
        viewHolder.label.setText(item.getOption());
        // The label color comes from isEnabled and the icon from isAvailable; both read the same
        // flag, so they always agree.
        if (isEnabled(position)) {
            viewHolder.label.setTextColor(Color.parseColor("#3A3A39"));
        } else {
            viewHolder.label.setTextColor(Color.parseColor("#999999"));
        }
        if (item.isAvailable()) {
            viewHolder.icon.setImageResource(ResourceUtil.getDrawableId(context, item.getIcon()));
        } else {
            viewHolder.icon.setImageResource(ResourceUtil.getDrawableId(context, item.getDisabledIcon()));
        }
        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // An AdapterView does not report item clicks for rows that return false here, so
        // unavailable options cannot be picked.
        return options.get(position).isAvailable();
    }

    class ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView label;
        TextView rightButton;
    }
}
