/*
 * Lists courses so that classes can be picked from one. The arguments bundle supplies the current
 * person and class selections, and the list is filled from ClazzCourseManager. Tapping a course
 * stores it in CourseClazzHolder and starts SelClazzReceiverActivity with those selections. A
 * RESULT_OK from that screen is passed straight to the host activity, which is then finished. The
 * right title button returns the selections as received, and the left one goes back.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.ClazzCourseManager;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.fanya.ui.SelClazzReceiverActivity;
import com.elnoren.mobile.notify.widget.CourseAdapter;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;

public class SelCourseFragment extends BaseFragment implements View.OnClickListener, CourseAdapter.OnCourseClickListener {
    /**
     * Request code that onActivityResult checks for the class selector started in
     * openClazzSelector.
     */
    public static final int        REQUEST_CODE_SELECT_CLAZZ = 11;
    public static final int        REQUEST_CODE_OTHER = 10;
    /**
     * Both lists start empty, so the forwarded bundle and the result intent carry an empty list
     * rather than null when an argument key is missing.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList();
    private ArrayList<Clazz>             selectedClazzes = new ArrayList();
    private Activity             activity;
    private TextView             titleView;
    private PullToRefreshAndLoadListView listView;
    private View                 waitView;
    private ImageView            loadView;
    private Button               leftButton;
    private Button               rightButton;
    private int selectType;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sel_mycourseist, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 获取传递过来的参数 选中的联系人列表
        Bundle bundle = getArguments();
        // Arguments are required here, since the bundle is read without a null check; a missing
        // selection key leaves the matching field at its empty list.
        ArrayList<ContactPersonInfo> list = bundle.getParcelableArrayList("selectedItems");
        // This local shadows the field of the same name, which is why the copy below goes through
        // this.
        ArrayList<Clazz> selectedClazzes = bundle.getParcelableArrayList("selectedClazzItems");

        selectType = bundle.getInt(Constants.EXTRA_FROM);
        if (list != null) {
            this.selectedPersons = list;
        }
        if (selectedClazzes != null) {
        	this.selectedClazzes = selectedClazzes;
        }

        initViews(view);
        // This relies on the activity saved in onAttach, which the lifecycle runs before
        // onViewCreated. A null course list simply shows no rows.
        courseAdapter = new CourseAdapter(ClazzCourseManager.getInstance(activity).getCourses());
        courseAdapter.setListener(this);
        listView.setAdapter(courseAdapter);
        courseAdapter.notifyDataSetChanged();
    }
    
    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText("课程");
        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.listView);
        listView.setLoadEnable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item is fetched through the list view rather than courseAdapter, so the
                // position is resolved by the adapter the list actually uses.
                Course courseMemberList = (Course) adapterView.getItemAtPosition(position);
                openClazzSelector(courseMemberList);
            }
        });

        waitView = view.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        loadView = (ImageView) view.findViewById(R.id.ivLoad);
        loadView.setOnClickListener(this);

        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
    }


    private void openClazzSelector(Course course) {
        // The chosen course is handed over through this static field, not the intent, so it must
        // be set before the activity starts.
        CourseClazzHolder.course = course;

        Intent intent = new Intent(getActivity(), SelClazzReceiverActivity.class);
        // The fragment's own arguments bundle is reused and overwritten with the current
        // selections, so every other argument, such as the EXTRA_FROM value, is forwarded too.
        Bundle bundle = this.getArguments();
        bundle.putParcelableArrayList("selectedItems", selectedPersons);
        // Class selections are stored as a Serializable list, while persons use the
        // parcelable-list form.
        bundle.putSerializable("selectedClazzItems",selectedClazzes);
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_CODE_SELECT_CLAZZ);
    }

    @Override
    public void onCourseClick(Course course) {
        courseAdapter.notifyDataSetChanged();
    }


    public CourseAdapter courseAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful class pick ends this screen; a cancelled selector leaves the course
        // list open.
        if (requestCode == REQUEST_CODE_SELECT_CLAZZ && resultCode == Activity.RESULT_OK) {
            // The host receives the selector's result intent unchanged, carrying its selections
            // rather than this fragment's.
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            getActivity().onBackPressed();
        } else if (v == rightButton) {
            // Confirming here returns the selections exactly as received, under the same two keys
            // used for input.
            Intent data = new Intent();
            data.putExtra("selectedClazzItems", selectedClazzes);
            data.putParcelableArrayListExtra("selectedItems", selectedPersons);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

}
