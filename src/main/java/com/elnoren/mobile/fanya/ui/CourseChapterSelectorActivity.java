/*
 * Loads a course's chapters in the background with ApiClient.getKnowledges and flattens them into
 * two parallel lists. rows keeps each Knowledge and the adapter keeps its numbered caption, with
 * each chapter followed directly by its sections. A tap looks up the Knowledge at the same
 * position and returns its id and name with RESULT_OK.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.app.SwipeBackActivity;

import java.util.ArrayList;

/**
 * Picks one chapter or section of a course (extra "course", Parcelable); the result carries
 * "knowledgeId" and "knowledgeName".
 */
public class CourseChapterSelectorActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

    /**
     * Kept in the same order as the adapter's captions, so one list position indexes both.
     */
    private final ArrayList<Knowledge> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "course" extra is required: its name becomes the title, and its id selects the
        // chapters to load.
        final Course course = getIntent().getParcelableExtra("course");
        setTitle(course.name);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setContentView(listView);

        new AsyncTask<Void, Void, ArrayList<Knowledge>>() {
            @Override
            protected ArrayList<Knowledge> doInBackground(Void... params) {
                return ApiClient.getKnowledges(course.id);
            }

            @Override
            protected void onPostExecute(ArrayList<Knowledge> chapters) {
                // A null reply or a finishing screen leaves the list empty, so there is nothing to
                // tap.
                if (isFinishing() || chapters == null) {
                    return;
                }
                for (int i = 0; i < chapters.size(); i++) {
                    Knowledge chapter = chapters.get(i);
                    rows.add(chapter);
                    // Example: the second chapter shows as "2 name" and its third section as "
                    // 2.3 name", indented below it.
                    adapter.add((i + 1) + " " + chapter.name);
                    // Every chapter must carry a childList, empty when the chapter has no
                    // sections.
                    for (int j = 0; j < chapter.childList.size(); j++) {
                        Knowledge section = chapter.childList.get(j);
                        rows.add(section);
                        adapter.add("    " + (i + 1) + "." + (j + 1) + " " + section.name);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Knowledge knowledge = rows.get(position);
        Intent data = new Intent();
        data.putExtra("knowledgeId", knowledge.id);
        data.putExtra("knowledgeName", knowledge.name);
        setResult(RESULT_OK, data);
        finish();
    }
}
