package com.elnoren.fanya.aphone.ui.course;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of a course (extra "course", Parcelable) for its teacher or, with the optional extras
 * "clazzId" and "comeFrom" "student", for a student of that class: each chapter followed by
 * its sections, numbered "1", "1.1", ... The list is kept on the course for later lookups
 * (Course.getKnowledgeById). A tap on a row opens the knowledge cards of that chapter or section
 * for the given class (by default the course's first class) and role (by default "teacher").
 */
public class TeacherCourseKnowledgeActivity extends SwipeBackActivity {

    private Course course;
    private ArrayAdapter<String> adapter;
    private final List<Knowledge> rowKnowledges = new ArrayList<Knowledge>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getIntent().getParcelableExtra("course");
        CourseClazzHolder.course = course;
        setTitle(course.name);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeacherCourseKnowledgeActivity.this, KnowledgePagerActivity.class);
                intent.putExtra("knowledge", rowKnowledges.get(position));
                intent.putExtra("courseId", course.id);
                String clazzId = getIntent().getStringExtra("clazzId");
                String comeFrom = getIntent().getStringExtra("comeFrom");
                intent.putExtra("clazzId", clazzId != null ? clazzId : course.clazzList != null && !course.clazzList.isEmpty() ? course.clazzList.get(0).id : "");
                intent.putExtra("comeFrom", comeFrom != null ? comeFrom : "teacher");
                startActivity(intent);
            }
        });
        setContentView(listView);
        load();
    }

    private void load() {
        new AsyncTask<Void, Void, ArrayList<Knowledge>>() {
            @Override
            protected ArrayList<Knowledge> doInBackground(Void... params) {
                return ApiClient.getKnowledges(course.id);
            }

            @Override
            protected void onPostExecute(ArrayList<Knowledge> chapters) {
                if (isFinishing() || chapters == null) {
                    return;
                }
                course.knowledgeList = chapters;
                List<String> rows = new ArrayList<String>();
                rowKnowledges.clear();
                for (int i = 0; i < chapters.size(); i++) {
                    Knowledge chapter = chapters.get(i);
                    rows.add((i + 1) + " " + chapter.name);
                    rowKnowledges.add(chapter);
                    for (int j = 0; j < chapter.childList.size(); j++) {
                        rows.add("    " + (i + 1) + "." + (j + 1) + " " + chapter.childList.get(j).name);
                        rowKnowledges.add(chapter.childList.get(j));
                    }
                }
                adapter.clear();
                adapter.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }
}
