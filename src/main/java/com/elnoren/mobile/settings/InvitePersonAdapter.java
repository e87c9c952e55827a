/*
 * Builds each row in code rather than from a layout: a horizontal LinearLayout holding a name view
 * and a count view, kept in a ViewHolder tag for reuse. getView asks the FlowerDataProvider, when
 * one is set, for the row's data each time a row is bound. Rows bound after the provider is set
 * therefore show the counts.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.resource.flower.UserFlowerData;

import java.util.ArrayList;

/**
 * Rows of the invited people: the name and, once the flowers are loaded, the person's note and
 * subscription counts (FlowerDataProvider looks them up by the row's person).
 */
public class InvitePersonAdapter extends BaseAdapter {

    public interface FlowerDataProvider {
        UserFlowerData getFlowerData(InvitePersonInfo info);
    }

    private final Activity activity;
    private final ArrayList<InvitePersonInfo> persons;
    private FlowerDataProvider flowerDataProvider;

    public InvitePersonAdapter(Activity activity, ArrayList<InvitePersonInfo> persons) {
        this.activity = activity;
        this.persons = persons;
    }

    public void setFlowerDataProvider(FlowerDataProvider flowerDataProvider) {
        this.flowerDataProvider = flowerDataProvider;
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public InvitePersonInfo getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the person when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(activity);
            // Converts 12 dp to pixels; at density 2.0 this gives 24 px on every side.
            int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.nameView = new TextView(activity);
            // Width 0 with weight 1 gives the name all the width the count text leaves over.
            row.addView(holder.nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.flowerView = new TextView(activity);
            row.addView(holder.flowerView);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InvitePersonInfo info = getItem(position);
        holder.nameView.setText(info.getName());
        // No provider and no data for this person are treated alike: the count view is hidden.
        UserFlowerData flowerData = flowerDataProvider == null ? null : flowerDataProvider.getFlowerData(info);
        if (flowerData != null) {
            holder.flowerView.setText("笔记 " + flowerData.getNoteCount() + "  订阅 " + flowerData.getSubCount());
            holder.flowerView.setVisibility(View.VISIBLE);
        } else {
            // Hidden again for each row without data, because a reused row may still show the
            // previous person's counts.
            holder.flowerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView flowerView;
    }
}
