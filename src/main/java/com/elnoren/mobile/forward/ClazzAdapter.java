package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;

import java.util.List;

/**
 * Rows of the classes of one course, each with a check box (R.id.cb_selector). Whether a class is
 * checked is asked from the listener on every bind, and checking or unchecking a row is reported
 * back to it.
 */
public class ClazzAdapter extends BaseAdapter {

    private Context context;
    private List<Clazz> clazzList;
    private OnClazzSelectListener onClazzSelectListener;

    public ClazzAdapter(Context context, List<Clazz> clazzList) {
        this.context = context;
        this.clazzList = clazzList;
    }

    public void setOnClazzSelectListener(OnClazzSelectListener onClazzSelectListener) {
        this.onClazzSelectListener = onClazzSelectListener;
    }

    @Override
    public int getCount() {
        return clazzList.size();
    }

    @Override
    public Clazz getItem(int position) {
        return clazzList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.checkBox = new CheckBox(context);
            holder.checkBox.setId(R.id.cb_selector);
            // The row takes the taps (the screen toggles the box), so the box itself does not.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setClickable(false);
            row.addView(holder.checkBox);
            holder.nameView = new TextView(context);
            holder.nameView.setPadding(padding, 0, 0, 0);
            row.addView(holder.nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Clazz clazz = getItem(position);
        holder.nameView.setText(clazz.name);
        // The listener is removed while the state is set, so binding a row reports nothing.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(onClazzSelectListener != null && onClazzSelectListener.isClazzSelected(clazz));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onClazzSelectListener != null) {
                    onClazzSelectListener.onClazzChecked(isChecked, clazz);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        CheckBox checkBox;
        TextView nameView;
    }

    public interface OnClazzSelectListener {
        boolean isClazzSelected(Clazz clazz);

        void onClazzChecked(boolean isChecked, Clazz clazz);
    }
}
