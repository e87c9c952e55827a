/*
 * Adapts a list of PersonGroup to rows showing each group's name and count. Only the group whose
 * id matches selectedGroup shows a check box, and that box is checked. Selection is compared by
 * id, so a different object with the same id still counts as selected.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.PersonGroup;
import com.elnoren.mobile.contacts.widget.PersonGroupItemView;

import java.util.List;

/**
 * The groups of the follow list to pick a target group from; the group the persons come from is
 * checked.
 */
public class PersonGroupAdapter extends BaseAdapter {

    private List<PersonGroup> groups;
    private Context context;
    private PersonGroup selectedGroup;

    public PersonGroupAdapter(List<PersonGroup> groups, Context context) {
        this.groups = groups;
        this.context = context;
    }

    /**
     * getView reads this value, so it shows on rows drawn after the call. Null checks no row.
     */
    public void setSelectedGroup(PersonGroup selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    @Override
    public int getCount() {
        // The groups list must not be null.
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonGroupItemView groupView;
        if (convertView instanceof PersonGroupItemView) {
            groupView = (PersonGroupItemView) convertView;
        } else {
            // Inflated without a parent. The layout's root must be a PersonGroupItemView.
            groupView = (PersonGroupItemView) LayoutInflater.from(context).inflate(R.layout.fragment_person_group_item, null);
        }
        PersonGroup group = groups.get(position);
        groupView.setPersonInfo(group);
        groupView.nameView.setText(group.getName());
        // A count of 0 or less leaves the text empty; a count of 12 shows as "12".
        groupView.countView.setText(group.getCnt() > 0 ? group.getCnt() + "" : "");
        groupView.sortView.setVisibility(View.GONE);
        groupView.arrowView.setVisibility(View.GONE);
        boolean selected = selectedGroup != null && selectedGroup.getId() == group.getId();
        // Unselected rows hide the box instead of only unchecking it, so the box appears on the
        // selected group alone.
        groupView.checkBox.setVisibility(selected ? View.VISIBLE : View.GONE);
        groupView.checkBox.setChecked(selected);
        return groupView;
    }
}
