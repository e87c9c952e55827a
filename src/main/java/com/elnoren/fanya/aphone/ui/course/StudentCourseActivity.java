/*
 * Reads the class from the intent and stores it and its course in the static holders before
 * building anything. It then builds the title, two buttons and a container in code, and fills the
 * container with the discussion list. The statistics button writes the same holders again before
 * starting its page. The chapter button instead passes the course, the class id and the role
 * "student" as extras.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.discuss.DiscussListFragment;
import com.elnoren.fanya.aphone.ui.webapp.StatisticsWebAppActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * A student's course screen for one class (extra "clazz", Serializable, with its course): the
 * course name, the score and visit statistics of the class (StatisticsWebAppActivity), the
 * chapters of the course (TeacherCourseKnowledgeActivity) and the discussions of the class.
 * The class becomes the current one (CourseClazzHolder, CourseContext) for the screens opened from here.
 */
public class StudentCourseActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "clazz" extra must be present, because it is dereferenced on the next line.
        final Clazz clazz = (Clazz) getIntent().getSerializableExtra("clazz");
        CourseClazzHolder.clazz = clazz;
        CourseClazzHolder.course = clazz.course;
        CourseContext.clazzId = clazz.id;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        // 12dp in pixels; at density 3.0 this gives 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setTextSize(18);
        // Shows the course name, falling back to the class name when the class carries no course.
        titleView.setText(clazz.course != null ? clazz.course.name : clazz.name);
        layout.addView(titleView);
        Button statisticsButton = new Button(this);
        statisticsButton.setText("统计");
        statisticsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written again at tap time, so the statistics page gets this class even if
                // another screen has replaced the shared values since onCreate.
                CourseClazzHolder.clazz = clazz;
                CourseClazzHolder.course = clazz.course;
                CourseContext.clazzId = clazz.id;
                startActivity(new Intent(StudentCourseActivity.this, StatisticsWebAppActivity.class));
            }
        });
        layout.addView(statisticsButton);
        Button chapterButton = new Button(this);
        chapterButton.setText("章节");
        chapterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course goes in as Parcelable, read with getParcelableExtra on the other
                // side; "student" replaces the default role "teacher" there.
                startActivity(new Intent(StudentCourseActivity.this, TeacherCourseKnowledgeActivity.class)
                        .putExtra("course", (Parcelable) clazz.course).putExtra("clazzId", clazz.id).putExtra("comeFrom", "student"));
            }
        });
        layout.addView(chapterButton);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        // Height 0 with weight 1 gives the container all space left below the title and buttons.
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        // Only on a first create; after a restore the fragment manager brings the old fragment
        // back, and replacing it would build a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), new DiscussListFragment()).commit();
        }
    }
}
