package com.elnoren.fanya.aphone.ui.courselist;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ExpandableListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;

/**
 * The courses the logged-in teacher teaches, with their classes; a course opens the teacher's
 * course screen.
 */
public class TeacherCourseListFragment extends StudentCourseListFragment {

    @Override
    protected boolean isTeacher() {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        openCourse(adapter.getCourse(groupPosition), null);
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        openCourse(adapter.getCourse(groupPosition), adapter.getClazz(groupPosition, childPosition).id);
        return true;
    }

    /** clazzId: the class chosen in the list, whose chapters the course screen opens (null: its first class). */
    private void openCourse(Course course, String clazzId) {
        CourseClazzHolder.course = course;
        Intent intent = new Intent(getActivity(), TeacherCourseActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("clazzId", clazzId);
        startActivity(intent);
    }
}
