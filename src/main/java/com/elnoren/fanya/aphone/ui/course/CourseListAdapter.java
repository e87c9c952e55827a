/*
 * Feeds an ExpandableListView with courses as groups and each course's classes as children. The
 * course list is held by reference from setCourses. Group rows show a resized cover, the course
 * name and a teacher/school line. Child rows show a class name and, on the last child, a bottom
 * divider line. Rows are recycled through holders stored as view tags, and ids are plain
 * positions.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.view.AsyncImageView;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class CourseListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<Course> courses;

    public CourseListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so the adapter can be attached before setCourses is
        // called.
        return courses == null ? 0 : courses.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A course with a null clazzList has no children, but groupPosition must still be in
        // range.
        ArrayList<Clazz> children = courses.get(groupPosition).clazzList;
        return children == null ? 0 : children.size();
    }

    public Course getCourse(int position) {
        return courses.get(position);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCourse(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getClazz(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids and shift whenever the list changes, which is why hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        CourseHolder courseHolder;
        if (convertView == null) {
            // The holder is bound once on inflation and kept as the view tag. A recycled view must
            // therefore have been inflated by this method so that getTag returns a CourseHolder.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_course, null);
            courseHolder = new CourseHolder();
            courseHolder.bindViews(convertView);
        } else {
            courseHolder = (CourseHolder) convertView.getTag();
        }
        Course course = courses.get(groupPosition);
        // Builds "factor\t\tschool" and leaves out whichever part is empty. With only a school,
        // the text begins with the two tabs.
        StringBuilder teacherInfo = new StringBuilder();
        if (!TextUtils.isEmpty(course.teacherfactor)) {
            teacherInfo.append(course.teacherfactor);
        }

        String coverUrl = course.imageurl;
        if (!TextUtils.isEmpty(coverUrl)) {
            // Asks for a resized cover by swapping the /origin/ path segment, so .../origin/a.jpg
            // becomes .../340_202c/a.jpg. URLs without that segment, and empty ones, are passed
            // through unchanged.
            coverUrl = coverUrl.replace("/origin/", "/340_202c/");
        }
        courseHolder.coverImage.setImageUrl(coverUrl);
        if (!TextUtils.isEmpty(course.provideschool)) {
            teacherInfo.append("\t\t" + course.provideschool);
        }
        courseHolder.teacherNameView.setText(teacherInfo.toString());
        courseHolder.courseNameView.setText(course.name);
        convertView.setClickable(true);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ClassNameHolder classNameHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_name, null);
            classNameHolder = new ClassNameHolder();
            classNameHolder.bindViews(convertView);
        } else {
            classNameHolder = (ClassNameHolder) convertView.getTag();
        }
        Clazz clazz = getClazz(groupPosition, childPosition);
        // The divider visibility is recomputed on every bind because a recycled row may have been
        // the last child of another group.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            classNameHolder.lastLineView.setVisibility(View.VISIBLE);
        } else {
            classNameHolder.lastLineView.setVisibility(View.GONE);
        }
        classNameHolder.classNameLayout.setVisibility(View.VISIBLE);
        classNameHolder.classNameView.setText(clazz.name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ArrayList<Course> getCourses() {
        return courses;
    }

    public void setCourses(ArrayList<Course> courses) {
        this.courses = courses;
    }

    private class CourseHolder {
        private AsyncImageView coverImage;
        private TextView courseNameView, teacherNameView;

        public void bindViews(View view) {
            coverImage = (AsyncImageView) view.findViewById(R.id.iv_course);
            courseNameView = (TextView) view.findViewById(R.id.tv_course_name);
            teacherNameView = (TextView) view
                    .findViewById(R.id.tv_teacher_name);
            view.setTag(this);
        }
    }

    private class ClassNameHolder {
        private LinearLayout classNameLayout;
        private View lastLineView;
        private TextView classNameView;

        public void bindViews(View view) {
            classNameLayout = (LinearLayout) view
                    .findViewById(R.id.ll_class_name);
            classNameView = (TextView) view.findViewById(R.id.tv_class_name);
            lastLineView = view.findViewById(R.id.last_class_line);
            view.setTag(this);
        }
    }

    /**
     * Both arguments are list positions despite their names. The course at that position must have
     * a non-null clazzList.
     */
    public Clazz getClazz(int courseId, int clazzId) {
        return courses.get(courseId).clazzList.get(clazzId);
    }

}
