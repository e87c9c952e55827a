/*
 * Shows a list of classes as rows: each row gets the course name, the class name, the student
 * count, a tag when the class state is 1, and a cover image whose URL is rewritten to a 100x100
 * size before loading. getView inflates item_my_course only when no row is offered for reuse, and
 * keeps the looked-up child views in a CourseViewHolder stored as the row's tag so reused rows
 * skip findViewById.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Adapter over a list of Clazz, each carrying its Course; the list is kept by reference, not
 * copied.
 */
public class CourseListAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0, so getView and getClazz are not called for it.
     */
    private List<Clazz> courses;

    /**
     * Caches the row's child views once per inflated row; getView reads it back from the view tag
     * when a row is reused.
     */
    public static class CourseViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView nameView;
        public TextView introView;
        public TextView countView;
        public CheckBox checkBox;
        public TextView checkArea;
        public TextView tagView;
        public ImageView nextIcon;

        public CourseViewHolder(View view) {
            this.itemView = view;
            nextIcon = (ImageView) view.findViewById(R.id.icon_next);
            countView = (TextView) view.findViewById(R.id.tv_num_count);
            checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            iconView = (ImageView) view.findViewById(R.id.ivIcon);
            nameView = (TextView) view.findViewById(R.id.tvName);
            introView = (TextView) view.findViewById(R.id.tvIntroduction);
            checkArea = (TextView) view.findViewById(R.id.vCheckArea);
            tagView = (TextView) view.findViewById(R.id.tvTagSelf);
        }
    }

    public CourseListAdapter(List<Clazz> clazzes) {
        this.courses = clazzes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return getClazz(position);
    }

    public Clazz getClazz(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        CourseViewHolder holder;
        // A new row is inflated and tagged with its holder only when there is no recycled view;
        // otherwise the holder saved by setTag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_my_course, null);
            holder = new CourseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }
        Clazz c = getClazz(position);
        Course course = c.course;
        holder.nameView.setText(course.name);
        holder.introView.setText(c.name);
        holder.countView.setText(c.studentcount + "");
        // The tag view is shown or hidden on every bind, so a recycled row never keeps the
        // previous class's tag.
        if (c.state == 1) {
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
        // A URL containing "origin" gets that word replaced by "100_100cQ50"; otherwise one
        // containing "star3" gets its first size segment rewritten, e.g. "240_160cQ50" becomes
        // "100_100c"; any other URL is used unchanged.
        String url = c.course.imageurl;
        if (c.course.imageurl.contains("origin")) {
            url = c.course.imageurl.replace("origin", "100_100cQ50");
        } else if (c.course.imageurl.contains("star3")) {
            Pattern pattern = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
            url = pattern.matcher(c.course.imageurl).replaceFirst("100_100c");
        }
        // Loads into the row icon, with ic_elnoren_default as the fallback drawable.
        ActivityUtils.loadImage(context, url, holder.iconView, R.drawable.ic_elnoren_default);
        return convertView;
    }
}
