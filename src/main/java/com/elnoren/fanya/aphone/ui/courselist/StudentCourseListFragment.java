/*
 * Builds an ExpandableListView with a LoadingView on top, and attaches the adapter once the
 * activity exists. It calls load on every onResume. loadSuccess expects the ArrayList of courses
 * that doInBackground returns, fills the adapter and expands every course. isTeacher and the two
 * click handlers are what TeacherCourseListFragment overrides to reuse this list.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.android.common.BaseHttpLoadFragment;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.aphone.ui.course.CourseListAdapter;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The courses of the logged-in student, each with the classes the student is in; a class opens
 * the student's course screen. Reloads each time it is shown.
 */
public class StudentCourseListFragment extends BaseHttpLoadFragment
        implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    protected CourseListAdapter adapter;
    protected ExpandableListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        listView = new ExpandableListView(getActivity());
        listView.setGroupIndicator(null);
        layout.addView(listView);
        // loadingView is inherited, not declared here; it is added last so it draws over the list.
        loadingView = new LoadingView(getActivity());
        layout.addView(loadingView);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up here, before onResume calls load, so loadSuccess always finds an adapter.
        adapter = new CourseListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a course screen fetches the list again.
        load();
    }

    /**
     * Whether the list is that of the courses the user teaches.
     */
    protected boolean isTeacher() {
        return false;
    }

    @Override
    protected Object doInBackground() {
        return ApiClient.getCourses(getActivity(), isTeacher());
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void loadSuccess(Object result) {
        // The cast relies on ApiClient.getCourses returning an ArrayList of Course.
        adapter.setCourses((ArrayList<Course>) result);
        adapter.notifyDataSetChanged();
        // Groups start collapsed, so each load expands them all; onGroupClick keeps them that way.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The classes stay shown; a course is opened through one of its classes.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Clazz clazz = adapter.getClazz(groupPosition, childPosition);
        // Set before starting so the holders already point at this class when
        // StudentCourseActivity opens.
        CourseClazzHolder.course = clazz.course;
        CourseClazzHolder.clazz = clazz;
        Intent intent = new Intent(getActivity(), StudentCourseActivity.class);
        // The cast picks the Serializable putExtra overload, matching getSerializableExtra in
        // StudentCourseActivity.
        intent.putExtra("clazz", (Serializable) clazz);
        startActivity(intent);
        return true;
    }
}
