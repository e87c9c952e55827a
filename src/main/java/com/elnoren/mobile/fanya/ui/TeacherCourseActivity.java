/*
 * Shows a ListView whose first three rows are fixed entries and whose other rows are the course's
 * classes in clazzList order. Each tap is routed by row position. On create it stores the course
 * in the static CourseClazzHolder.course, which SelClazzReceiverActivity later reads. A class tap
 * also sets CourseClazzHolder.clazz and CourseContext.clazzId before StudentCourseActivity starts.
 */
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
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A teacher's course screen (extra "course", Parcelable; "clazzId", the class chosen in the list): the chapters, the class activities
 * (CourseMissionActivity), the study statistics (FanYaStatisticsWebAppActivity) and each class of the
 * course, whose discussions a tap opens.
 */
public class TeacherCourseActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

    /**
     * Fixed row positions; they must match the order in which onCreate adds the rows.
     */
    private static final int ROW_CHAPTERS = 0;
    private static final int ROW_MISSIONS = 1;
    private static final int ROW_STATISTICS = 2;
    /**
     * Class rows start here, so a row position minus 3 is the index into clazzList: row 5 is
     * clazzList.get(2).
     */
    private static final int FIRST_CLAZZ_ROW = 3;

    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getIntent().getParcelableExtra("course");
        // Static shared state, overwritten each time this screen is created, so it holds the most
        // recently opened course.
        CourseClazzHolder.course = course;
        // course is dereferenced with no null check, so the "course" extra is required.
        setTitle(course.name);

        List<String> rows = new ArrayList<String>();
        rows.add("章节");
        rows.add("课程活动");
        rows.add("学习情况");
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
            // The cast selects putExtra's Parcelable overload, matching how this activity reads
            // "course" itself.
            intent.putExtra("course", (Parcelable) course);
            intent.putExtra("clazzId", getIntent().getStringExtra("clazzId")); // the class chosen in the list, if any
        } else if (position == ROW_MISSIONS) {
            intent = new Intent(this, CourseMissionActivity.class);
            intent.putExtra("course", (Parcelable) course);
        } else if (position == ROW_STATISTICS) {
            // The study page of the first class opens first, as CourseStatsFragment selects it.
            WebViewerParams params = new WebViewerParams();
            params.setTitle("学习情况");
            // With no classes, the empty string is passed as the class id when the study URL is
            // formatted.
            params.setUrl(String.format(ApiUrls.getStudyUrl(), course.id,
                    course.clazzList != null && !course.clazzList.isEmpty() ? course.clazzList.get(0).id : ""));
            intent = new Intent(this, FanYaStatisticsWebAppActivity.class);
            intent.putExtra("webViewerParams", params);
            intent.putExtra("course", (Parcelable) course);
        } else {
            // Reachable only when clazzList is non-null, because class rows are added only then.
            Clazz clazz = course.clazzList.get(position - FIRST_CLAZZ_ROW);
            clazz.course = course;
            // Set before startActivity, so these statics already hold this class when the next
            // screen is created.
            CourseClazzHolder.clazz = clazz;
            CourseContext.clazzId = clazz.id;
            intent = new Intent(this, StudentCourseActivity.class);
            // The class is passed as Serializable while the course goes as Parcelable; the cast
            // selects that overload.
            intent.putExtra("clazz", (Serializable) clazz);
        }
        startActivity(intent);
    }
}
