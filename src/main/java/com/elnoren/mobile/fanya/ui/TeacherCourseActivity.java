package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.aphone.ui.course.CourseContext;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.app.SwipeBackActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's course screen (extra "course", Parcelable): the chapters, the class activities
 * (CourseMissionActivity) and each class of the course, whose discussions a tap opens.
 */
public class TeacherCourseActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

    private static final int ROW_CHAPTERS = 0;
    private static final int ROW_MISSIONS = 1;
    private static final int FIRST_CLAZZ_ROW = 2;

    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getIntent().getParcelableExtra("course");
        CourseClazzHolder.course = course;
        setTitle(course.name);

        List<String> rows = new ArrayList<String>();
        rows.add("章节");
        rows.add("课程活动");
        if (course.clazzList != null) {
            for (Clazz clazz : course.clazzList) {
                rows.add(clazz.name);
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        if (position == ROW_CHAPTERS) {
            intent = new Intent(this, TeacherCourseKnowledgeActivity.class);
            intent.putExtra("course", (Parcelable) course);
        } else if (position == ROW_MISSIONS) {
            // Named rather than referenced: CourseMissionActivity is built on the web app screens,
            // which this screen does not otherwise need.
            intent = new Intent().setClassName(this, "com.elnoren.mobile.fanya.ui.CourseMissionActivity");
            intent.putExtra("course", (Parcelable) course);
        } else {
            Clazz clazz = course.clazzList.get(position - FIRST_CLAZZ_ROW);
            clazz.course = course;
            CourseClazzHolder.clazz = clazz;
            CourseContext.clazzId = clazz.id;
            intent = new Intent(this, StudentCourseActivity.class);
            intent.putExtra("clazz", (Serializable) clazz);
        }
        startActivity(intent);
    }
}
