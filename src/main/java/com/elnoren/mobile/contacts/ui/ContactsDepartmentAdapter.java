/*
 * Lists department names from the list passed to the constructor, which the adapter keeps and
 * reads on every call, so changes to that list show after notifyDataSetChanged. Rows are recycled
 * through a ViewHolder stored as the view's tag.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;

public class ContactsDepartmentAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ContactsDepartmentInfo> departments;

    public ContactsDepartmentAdapter(Context context, ArrayList<ContactsDepartmentInfo> departments) {
        this.context = context;
        this.departments = departments;
    }

    @Override
    public int getCount() {
        return departments.size();
    }

    @Override
    public Object getItem(int position) {
        return getDepartment(position);
    }

    public ContactsDepartmentInfo getDepartment(int position) {
        return departments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        View view = null;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // A recycled view keeps its holder from the tag, so the name view is looked up only
            // for new rows.
            view = LayoutInflater.from(context).inflate(R.layout.contact_dept_list_item, null);
            mHolder.nameView = (TextView) view.findViewById(R.id.tvName);
            view.setTag(mHolder);
        } else {
            view = convertView;
            mHolder = (ViewHolder) convertView.getTag();
        }

        ContactsDepartmentInfo dept = departments.get(position);

        // A null entry leaves whatever name the recycled row showed last.
        if (dept != null) {
            mHolder.nameView.setText(dept.getName());
        }
        return view;
    }

    class ViewHolder {
        public TextView nameView;
    }
}
