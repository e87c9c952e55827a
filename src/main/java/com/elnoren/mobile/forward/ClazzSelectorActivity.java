/*
 * Lets the user pick one or more classes of a course and returns them to the caller. onCreate
 * reads the course and its class list from the intent extras and links every class to that course.
 * It then builds the list screen, whose adapter asks selectionCallback whether each class is
 * selected. selectedClazzList is the shared selection state: the per-row callback and the
 * select-all button change it, and refreshButtons shows it in the header. Confirming with at least
 * one class selected finishes with RESULT_OK and sends back the selected copies and the course.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClazzSelectorActivity extends LegacyFragmentActivity implements View.OnClickListener {

    private TextView titleView;
    private Button backButton;
    private Button selectAllButton;
    private Button confirmButton;
    private ListView classListView;

    private ClazzAdapter adapter;

    private Course course;
    private List<Clazz> clazzList;
    /**
     * Selected classes, shared by the adapter callback, the select-all toggle and submitSelection;
     * it starts empty, so the screen opens with nothing selected and a grey confirm button.
     */
    private ArrayList<Clazz> selectedClazzList = new ArrayList<Clazz>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_selector);
        Bundle bundle = getIntent().getExtras();
        // The intent must carry both "course" and "clazzList"; neither the extras nor the list is
        // checked for null before use.
        course = (Course) bundle.get("course");
        clazzList = bundle.getParcelableArrayList("clazzList");

        Iterator<Clazz> iterator = clazzList.iterator();
        while (iterator.hasNext()) {
            Clazz clazz = iterator.next();
            // Each class is linked to the passed course; submitSelection clears this link only on
            // the copies it returns, not on these objects.
            clazz.course = course;
        }
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("选择课程");
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btnRight);
        confirmButton.setOnClickListener(this);
        // Hidden here, but refreshButtons makes it visible again in both of its branches.
        confirmButton.setVisibility(View.GONE);

        classListView = (ListView) findViewById(R.id.lv_class);
        adapter = new ClazzAdapter(this, clazzList);
        adapter.setOnClazzSelectListener(selectionCallback);
        classListView.setOnItemClickListener(itemClickListener);
        classListView.setAdapter(adapter);

        refreshButtons();
    }

    /**
     * Brings both header buttons in line with selectedClazzList and runs after every selection
     * change. Example: with 2 of 5 classes selected, the left button offers select-all and the
     * right button shows the done label followed by (2) in blue; with none selected, it shows the
     * bare label in grey.
     */
    private void refreshButtons() {
        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.public_cancel_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);

        } else {
            selectAllButton.setText(getString(R.string.public_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        }
        if (selectedClazzList.size() > 0) {
            confirmButton.setText(getString(R.string.comment_done) + "(" + selectedClazzList.size() + ")");
            confirmButton.setTextColor(Color.parseColor("#0099FF"));
            confirmButton.setVisibility(View.VISIBLE);

        } else {
            confirmButton.setText(getString(R.string.comment_done));
            confirmButton.setTextColor(Color.parseColor("#999999"));
            confirmButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * True only when something is selected and the counts match; with an empty class list it is
     * false, so the button offers select-all rather than cancel.
     */
    private boolean isAllSelected() {
        return selectedClazzList.size() > 0 && selectedClazzList.size() == clazzList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                onBackPressed();
                break;
            case R.id.btnLeft2:
                // Toggle: a full selection is cleared; otherwise the list is cleared first and
                // refilled with every class, so classes that were already selected are not added
                // twice.
                if (isAllSelected()) {
                    selectedClazzList.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectedClazzList.clear();
                    selectedClazzList.addAll(clazzList);
                    adapter.notifyDataSetChanged();
                }
                refreshButtons();
                break;

            case R.id.btnRight:
                // Taps with nothing selected do nothing, even though the button stays visible.
                if (selectedClazzList.size() > 0) {
                    submitSelection();
                }
                break;
        }
    }

    /**
     * Returns copies of the selected classes with their course link cleared, skipping any null
     * copy, plus the course with a fresh empty class list. The same bundle is attached both under
     * the "data" extra and as top-level extras, so the caller can read either form.
     */
    private void submitSelection() {
        Intent intent = new Intent();

        ArrayList<Clazz> list = new ArrayList<Clazz>();
        Clazz temp;
        for (Clazz c : selectedClazzList) {
            temp = c.copy();
            if (temp != null) {
                temp.course = null;
                list.add(temp);
            }
        }
        course.clazzList = new ArrayList<>();

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("clazzList", list);
        bundle.putParcelable("course", course);

        intent.putExtra("data", bundle);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Only flips the checkbox in the clicked row; this listener does not touch
            // selectedClazzList itself.
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_selector);
            boolean isChecked = cb.isChecked();
            cb.setChecked(!isChecked);
        }
    };

    private ClazzAdapter.OnClazzSelectListener selectionCallback = new ClazzAdapter.OnClazzSelectListener() {
        @Override
        public boolean isClazzSelected(Clazz clazz) {
            // contains relies on Clazz.equals, so a row counts as selected when an equal object is
            // in the list.
            return selectedClazzList.contains(clazz);
        }

        @Override
        public void onClazzChecked(boolean isChecked, Clazz item) {
            // A checked class is appended, and an unchecked one is removed by its first equal
            // match; refreshButtons then updates the count shown on the confirm button.
            if (isChecked) {
                selectedClazzList.add(item);
            } else {
                selectedClazzList.remove(item);
            }
            refreshButtons();
        }
    };
}
