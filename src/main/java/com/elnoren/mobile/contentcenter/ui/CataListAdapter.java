/*
 * Backs a list of catalogue names with one selectable row. The list passed in is used and changed
 * in place. addCata stamps each new catalogue with the type last set through setCataType, and
 * getView compares every row's position against the selected position.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCataInfo;

import java.util.List;

/**
 * The catalogues of a content center, one row each from the given layout (R.id.tv_name holds the
 * name); the selected row is shown selected. Catalogues added get the adapter's catalogue type.
 */
public class CataListAdapter extends BaseAdapter {

    private Context context;
    private List<RssCataInfo> catas;
    private int layoutId;
    private int cataType;
    /**
     * -1 matches no position, so no row shows selected until setSelectedIndex is called.
     * clearCatas resets it to -1 because an old position could point past the emptied list or at a
     * catalogue added later.
     */
    private int selectedIndex = -1;

    public CataListAdapter(Context context, List<RssCataInfo> catas, int layoutId) {
        this.context = context;
        this.catas = catas;
        this.layoutId = layoutId;
    }

    public void setCataType(int cataType) {
        this.cataType = cataType;
    }

    public void addCata(RssCataInfo cata) {
        // Uses cataType as it is at the moment of adding, so catalogues added before setCataType
        // keep that earlier type (0 if it was never set).
        cata.setResourceType(cataType);
        catas.add(cata);
        notifyDataSetChanged();
    }

    public void clearCatas() {
        catas.clear();
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return catas.size();
    }

    @Override
    public Object getItem(int position) {
        return catas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(catas.get(position).getCataName());
        convertView.setSelected(position == selectedIndex);
        return convertView;
    }
}
