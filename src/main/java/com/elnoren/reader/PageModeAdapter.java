/*
 * Backs a list of page-mode choices taken once from PageModeProvider, drawing each row from a
 * ReaderSpacingConfig. Each row shows a title and an icon read from that config, plus a check mark
 * on the row at selectedPosition. setNightMode picks the text colour and check-mark image for
 * every row, so call it before rows are bound. After setSelectedPosition, notify the adapter so
 * that visible rows redraw.
 */
package com.elnoren.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.reader.notexml.PageModeProvider;

import java.util.List;

public class PageModeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ReaderSpacingConfig> items;
    private Context context;
    /**
     * -1 means no row is marked.
     */
    private int selectedPosition = -1;// 记录哪个位置被选中.这里的selectd的值是一个position.listview的内部item的定位才用
    // position.
    private int nightMode = 0;
    /**
     * This and selectIconRes stay 0 until setNightMode resolves them from resources.
     */
    private int textColor = 0;
    private int selectIconRes = 0;

    public PageModeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = PageModeProvider.getPageModes();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached through getItemAt instead; this always returns null, and getItemId
        // always returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public ReaderSpacingConfig getItemAt(int position) {
        // Returns null for a position at or past the end, e.g. 5 in a list of 5. A negative
        // position still reaches List.get and throws.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is given. Recycled views carry their
        // ViewHolder in the tag, which saves the three findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "page_mode_list_item"), null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "text"));
            holder.iconView = (ImageView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "iv_icon"));
            holder.selectView = (ImageView) convertView.findViewById(ResourceUtil.getResourceId(context, "id", "iv_select"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ReaderSpacingConfig item = items.get(position);
        // The int from getPaddingTop goes to setText(int), so it is used as a string resource id;
        // getPaddingLeft below is used as a drawable id.
        holder.titleView.setText(item.getPaddingTop());
        holder.titleView.setTextColor(textColor);

        holder.selectView.setImageResource(ResourceUtil.getResourceId(context, "drawable", "pm_sel"));
        // A recycled view may still show the mark from another row, so visibility is reset on
        // every bind before the selected row is marked again.
        holder.selectView.setVisibility(View.INVISIBLE);
        if (position == selectedPosition) {
            holder.selectView.setVisibility(View.VISIBLE);
            holder.selectView.setImageResource(selectIconRes);
        } else {
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        holder.iconView.setImageResource(item.getPaddingLeft());
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    static class ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView selectView;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
        // 1 selects the night colour and icon; any other value selects the day ones.
        if (this.nightMode == 1) {
            textColor = context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "night_mode_text_color"));
            selectIconRes = ResourceUtil.getResourceId(context, "drawable", "pm_sel_night");
        } else {
            textColor = context.getResources().getColor(ResourceUtil.getResourceId(context, "color", "read_set_text_color"));
            selectIconRes = ResourceUtil.getResourceId(context, "drawable", "pm_sel");
        }
    }
}
