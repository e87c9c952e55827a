/*
 * Reads the course from the static CourseClazzHolder.course, which must be set before launch, as
 * TeacherCourseActivity does. Its classes appear in a multiple-choice list, pre-ticked from the
 * incoming selection. On confirm, every earlier selection whose id matches one of this course's
 * classes is dropped. The classes ticked now are added with their course attached, and the merged
 * list is returned as the result. Selections from other courses pass through unchanged.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.app.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the classes of the chosen course (CourseClazzHolder.course) that receive a notice. The
 * classes already chosen come in as "selectedClazzItems" (matched by id) and go back, with the
 * course's classes picked here in place of the earlier ones of that course, under the same key;
 * "selectedItems" (the persons) is passed back as it came.
 */
public class SelClazzReceiverActivity extends SwipeBackActivity {

    private Course course;
    private ListView listView;
    private ArrayList<Clazz> selectedClazzes;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = CourseClazzHolder.course;
        selectedClazzes = (ArrayList<Clazz>) getIntent().getSerializableExtra("selectedClazzItems");
        // A missing extra starts from an empty selection, so confirm then returns only the ticks
        // made here.
        if (selectedClazzes == null) {
            selectedClazzes = new ArrayList<>();
        }
        // course is dereferenced at once, so a null holder value fails here.
        setTitle(course.name);

        // A course with no class list shows an empty list, and confirm then returns the incoming
        // selection unchanged.
        final List<Clazz> clazzes = course.clazzList != null ? course.clazzList : new ArrayList<Clazz>();
        List<String> names = new ArrayList<>();
        for (Clazz clazz : clazzes) {
            names.add(clazz.name);
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // names is built in the same order as clazzes, so list positions equal indexes into
        // clazzes; confirm relies on this to map checked positions back to classes.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < clazzes.size(); i++) {
            // Pre-ticks by id: with incoming ids [c1, x9] and this course's classes [c1, c2], only
            // row 0 starts ticked.
            listView.setItemChecked(i, isSelected(clazzes.get(i)));
        }
        // Height 0 with weight 1 lets the list fill the space left above the button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(clazzes);
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }

    /**
     * A selected class with a null id never matches, so it is never pre-ticked here.
     */
    private boolean isSelected(Clazz clazz) {
        for (Clazz c : selectedClazzes) {
            if (c.id != null && c.id.equals(clazz.id)) {
                return true;
            }
        }
        return false;
    }

    private void confirm(List<Clazz> clazzes) {
        for (Clazz clazz : clazzes) {
            // Walks backwards so removing index i does not skip the entry after it; every entry
            // with a matching id is removed, duplicates included.
            for (int i = selectedClazzes.size() - 1; i >= 0; i--) {
                if (selectedClazzes.get(i).id != null && selectedClazzes.get(i).id.equals(clazz.id)) {
                    selectedClazzes.remove(i);
                }
            }
        }
        // Rows never ticked are absent from the array, and get(i) returns false for them.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < clazzes.size(); i++) {
            if (checked.get(i)) {
                Clazz clazz = clazzes.get(i);
                // Each returned class carries its course. For example, incoming [a from another
                // course, c1] with only c2 ticked becomes [a] after the removal pass and [a, c2]
                // here.
                clazz.course = course;
                selectedClazzes.add(clazz);
            }
        }
        Intent data = new Intent();
        data.putExtra("selectedClazzItems", selectedClazzes);
        // Passes the persons back as received, so the caller's person selection survives the round
        // trip.
        data.putParcelableArrayListExtra("selectedItems", getIntent().getParcelableArrayListExtra("selectedItems"));
        setResult(RESULT_OK, data);
        finish();
    }
}
