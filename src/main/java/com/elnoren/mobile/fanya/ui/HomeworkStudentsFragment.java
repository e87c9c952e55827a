/*
 * Shows a paged list of a class's students for a homework task, either as a pick list or as a
 * browse list where a tap opens LoginInfoActivity for that student. In choice mode, pages come
 * from an AsyncTask that fetches class members by offset. The selection is kept in selectedItems
 * and handed back to the calling activity in an Intent result. Otherwise a Loader fetches finished
 * or unfinished students by page number and updates the host activity's tab counts. Both paths
 * append into the shared students list, which backs a SearchGroupFragment adapter created on the
 * first result. Scrolling to the end and a successful verification both re-enter loadStudents,
 * which picks the path from choiceMode.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.CoreApplication;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.fanya.TListDataLoader;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.util.PreferenceUtil;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeworkStudentsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Id of the one loader this fragment uses. loadStudents destroys it before each initLoader,
     * and onStudentsLoaded destroys it after each result.
     */
    private static final int LOADER_ID = 6;
    /**
     * Page size for both fetch paths. In choice mode, a page shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    private PullToRefreshAndLoadListView listView;
    private TextView emptyTipView;
    private View loadingView;

    private List<ContactPersonInfo> students;
    private SearchGroupFragment studentAdapter;
    private LoaderManager loaderManager;
    /**
     * Total reported by the loader path. It is kept from the last response with a positive count
     * and compared with students.size() to decide whether more pages exist.
     */
    private int allCount;
    /**
     * Class size from the "students" argument. Subtracting allCount from it gives the other tab's
     * count.
     */
    private int totalStudents;
    private boolean finished;
    private String courseId;
    private String clazzId;
    private String knowledgeId;
    private String jobId;
    /**
     * When true, loadStudents asks for page 1 and the next result starts a fresh list and adapter
     * instead of appending. Only the loader path clears it.
     */
    private boolean needReload;

    private boolean choiceMode;
    private TextView titleView;
    private Button leftButton;
    private Button doneButton;
    private Button selectAllButton;
    private View topBar;
    /**
     * Replaced in onActivityCreated by the list passed in the arguments. This list is given to the
     * adapter and returned in the result Intent.
     */
    private ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>();
    private ArrayList<Clazz> selectedClazzItems = new ArrayList<>();
    /**
     * Bound to the Looper of the thread that constructs the fragment. jsonCallback posts through
     * it so the verify screen is not launched from the network thread.
     */
    private Handler handler = new Handler();
    /**
     * Passed to the response checks on both fetch paths. When the server demands verification, it
     * launches the verify-code screen; a successful verify comes back through onActivityResult and
     * reloads.
     */
    private ApiClient.DiscussListener jsonCallback = new ApiClient.DiscussListener() {
        @Override
        public void onNeedVerify(final JSONObject data, final boolean silent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The callback can arrive after the user has left, so a finishing activity
                    // gets no verify screen.
                    if (ActivityUtils.isFinishing(getActivity())) {
                        return;
                    }
                    VerifyCodeHelper.launchVerifyCode(getActivity(), data, silent);
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework_students, null);
        listView = (PullToRefreshAndLoadListView) view.findViewById(R.id.lvStudents);
        topBar = view.findViewById(R.id.top);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        doneButton = (Button) view.findViewById(R.id.btnRight);
        emptyTipView = (TextView) view.findViewById(R.id.tvNoDataTip);
        loadingView = view.findViewById(R.id.viewLoading);
        selectAllButton = (Button) view.findViewById(R.id.btnLeft2);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be present. They choose the mode, the preselected items, finished versus
        // unfinished, and the ids substituted into the request URLs.
        loaderManager = getLoaderManager();
        Bundle bundle = getArguments();
        choiceMode = bundle.getBoolean("choiceMode");
        selectedItems = bundle.getParcelableArrayList("selectedItems");
        selectedClazzItems = bundle.getParcelableArrayList("selectedClazzItems");
        finished = bundle.getBoolean("finished");
        totalStudents = bundle.getInt("students");
        courseId = bundle.getString("courseid");
        clazzId = bundle.getString("clazzid");
        knowledgeId = bundle.getString("knowledgeid");
        jobId = bundle.getString("jobid");

        // Reaching the list end requests the next page through the same path as the first load.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadStudents();
            }
        });
        listView.setOnItemClickListener(this);

        // The loading view stays up until the first result of either path hides it.
        loadingView.setVisibility(View.VISIBLE);
        selectAllButton.setTextColor(Color.parseColor("#0099ff"));
        selectAllButton.setText("全选");
        if (choiceMode) {
            topBar.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            titleView.setText("班级成员");
            doneButton.setText(getString(R.string.comment_done));
            doneButton.setTextColor(Color.parseColor("#999999"));
            // Done starts disabled; refreshButtons enables it once anything is selected.
            doneButton.setEnabled(false);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back returns the current selection under result code 10 and goes back. Done
                    // below returns it with RESULT_OK and finishes, so callers can tell the two
                    // exits apart by the code.
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedItems", selectedItems);
                    intent.putExtra("selectedClazzItems", selectedClazzItems);
                    getActivity().setResult(10, intent);
                    getActivity().onBackPressed();
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("selectedItems", selectedItems);
                    intent.putExtra("selectedClazzItems", selectedClazzItems);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle covers every loaded student. With allSelected set, deselectStudent
                    // removes matches and adds nothing. Otherwise it adds the ones not yet selected.
                    if (students != null) {
                        boolean wasAllSelected = allSelected;
                        for (ContactPersonInfo data : students) {
                            // deselectStudent ends in refreshButtons, which can reset allSelected
                            // from the running count. Restoring the value from the click before
                            // each student keeps the whole pass going in one direction.
                            allSelected = wasAllSelected;
                            deselectStudent(data);
                        }
                    }
                    studentAdapter.notifyDataSetChanged();
                    refreshButtons();
                }
            });
        } else {
            topBar.setVisibility(View.GONE);
        }

        loadStudents();
    }

    /**
     * Choice mode pages by offset: with 40 students loaded, the next request starts at 40 and asks
     * for 20. The loader path pages by number instead: nothing loaded gives page 1, 20 loaded
     * gives 20/20+1 = 2, and 40 loaded gives 3.
     */
    private void loadStudents() {
        if (choiceMode) {
            int offset = students != null ? students.size() : 0;
            String url = String.format(ApiUrls.getClazzStudentsUrl(), clazzId, offset, PAGE_SIZE);
            fetchStudentPage(url);
        } else {
            // Destroying first makes initLoader build a new loader with this bundle, rather than
            // reusing the old loader and its earlier result.
            loaderManager.destroyLoader(LOADER_ID);
            Bundle bundle = new Bundle();
            int page = 1;
            if (students == null || needReload) {
                page = 1;
            } else {
                page = students.size() / PAGE_SIZE + 1;
                if (students.size() % PAGE_SIZE > 0) {
                    page++;
                }
            }

            // The finished flag picks which student set is requested. Both URL formats take the
            // same six values in the same order.
            String url = finished ? String.format(ApiUrls.getFinishedStudentsUrl(), courseId, clazzId, knowledgeId, jobId, page, PAGE_SIZE)
                    : String.format(ApiUrls.getUnfinishedStudentsUrl(), courseId, clazzId, knowledgeId, jobId, page, PAGE_SIZE);
            bundle.putString("url", url);
            emptyTipView.setVisibility(View.GONE);
            loaderManager.initLoader(LOADER_ID, bundle, new StudentsLoaderCallbacks());
        }
    }

    /**
     * Runs on an AsyncTask, so the result can arrive after the view is gone. parsePersons returns
     * null on any failure, and then showPersons ends the page load as failed (the footer offers
     * it again) and shows the empty tip while no student is listed.
     */
    private void fetchStudentPage(final String url) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] o) {
                // parsePersons builds its request from the url captured from fetchStudentPage.
                return parsePersons((String[]) o);
            }

            @Override
            protected void onPostExecute(Object o) {
                showPersons((ArrayList<ContactPersonInfo>) o);
            }

            protected ArrayList<ContactPersonInfo> parsePersons(String... words) {
                try {
                    String result = NetworkUtils2.httpGet(url);
                    JSONObject jsonObject = new JSONObject(result);
                    // checkResponse gets jsonCallback, so a verification demand in this response
                    // triggers the verify screen.
                    ApiClient.checkResponse(jsonObject, getActivity(), true, jsonCallback);
                    JSONArray data = jsonObject.optJSONArray("data");
                    // Members sit under data[0].person. A missing level makes a later call throw,
                    // which the catch below turns into a null page.
                    JSONObject objClass = data.optJSONObject(0);
                    JSONObject objPerson = objClass.optJSONObject("person");
                    String count = objPerson.optString("count");//班级总人数
                    // The class total is stored in preferences under "count". refreshButtons reads
                    // it back to decide whether every member is selected.
                    PreferenceUtil.putValue(getContext(), "count", count);
                    JSONArray personData = objPerson.optJSONArray("data");
                    // This builds the newest page in a local list handed to the main thread.
                    ArrayList<ContactPersonInfo> persons = new ArrayList<>();
                    for (int i = 0; i < personData.length(); i++) {
                        JSONObject objPhoto = personData.optJSONObject(i);
                        ContactPersonInfo info = new ContactPersonInfo();
                        info.setName(objPhoto.optString("username"));//姓名
                        info.setPuid(objPhoto.optString("userid"));//用户id
                        info.setPic(objPhoto.optString("avatarurl"));//头像
                        persons.add(info);
                    }

                    return persons;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void showPersons(ArrayList<ContactPersonInfo> items) {
                super.onPostExecute(items);
                loadingView.setVisibility(View.GONE);
                // The first result creates the list and adapter; later pages append to the same
                // list and adapter.
                if (students == null || needReload) {
                    students = new ArrayList<>();
                    studentAdapter = new SearchGroupFragment(getActivity(), students);
                    listView.setAdapter(studentAdapter);

                    studentAdapter.setChoiceMode(choiceMode);
                    studentAdapter.setSelectedItems(selectedItems);
                }
                if (items != null) {
                    if (items.size() != 0) {
                        for (ContactPersonInfo info : items) {
                            // Each student is tagged with this class id before being listed.
                            info.setClassId(clazzId);
                        }
                        students.addAll(items);
                        studentAdapter.notifyDataSetChanged();
                    }

                    // A page shorter than PAGE_SIZE is taken as the last: a class of 45 gives 20,
                    // 20 and 5, and paging stops after the third. A class of 40 needs a fourth,
                    // empty, request before it stops.
                    if (items.size() < PAGE_SIZE) {
                        listView.setHasMoreData(false);
                        listView.onLoadMoreComplete(false);
                    } else {
                        listView.setHasMoreData(true);
                        listView.onRefreshComplete();
                    }
                } else {
                    listView.onLoadMoreComplete(false);
                }
                emptyTipView.setVisibility(students.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute(new String[]{url});
    }

    /**
     * Rewrites avatar URLs that carry psize=100_100c to carry the pixel value DisplayUtils.dp2px
     * gives for 60dp. If that value is 180, the query becomes psize=180_180c. URLs already
     * rewritten no longer match and are left alone.
     */
    private void applyAvatarSize() {
        if (students == null) {
            return;
        }

        for (int i = 0; i < students.size(); i++) {
            ContactPersonInfo student = students.get(i);
            String url = student.getPic();
            if (url != null && url.contains("psize=100_100c")) {
                url = url.replace("psize=100_100c", "psize=" + DisplayUtils.dp2px(
                        CoreApplication.getAppContext(), 60.0F) + "_" + DisplayUtils.dp2px(
                        CoreApplication.getAppContext(), 60.0F) + "c");
                student.setPic(url);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In choice mode a tap toggles the student's selection; otherwise it opens the student's
        // page with uid and puid extras.
        ContactPersonInfo info = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (choiceMode) {
            toggleSelection(info);
        } else {
            Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
            intent.putExtra("uid", info.getUid());
            intent.putExtra("puid", info.getPuid());
            startActivity(intent);
        }
    }

    /**
     * Set by refreshButtons when the selected count equals the stored class total. deselectStudent
     * reads it to decide whether the select-all pass removes or adds.
     */
    private boolean allSelected;

    /**
     * Matches by puid rather than object identity, so a freshly loaded student matches a
     * preselected copy. Breaking right after the remove keeps the for-each from going on over the
     * changed list.
     */
    private void toggleSelection(ContactPersonInfo info) {
        boolean found = false;
        for (ContactPersonInfo u : selectedItems) {
            if (u.getPuid().equals(info.getPuid())) {
                selectedItems.remove(u);
                found = true;
                break;
            }
        }
        if (!found) {
            selectedItems.add(info);
        }
        studentAdapter.notifyDataSetChanged();
        refreshButtons();
    }

    /**
     * While allSelected is true, a student found by puid is removed. While it is false, a student
     * not found is added. A student already selected stays selected, and nothing is added during
     * removal.
     */
    private void deselectStudent(ContactPersonInfo info) {
        boolean found = false;
        for (ContactPersonInfo u : selectedItems) {
            if (u.getPuid().equals(info.getPuid())) {
                if (allSelected) {
                    selectedItems.remove(u);
                }
                found = true;
                break;
            }
        }
        if (!found && !allSelected) {
            selectedItems.add(info);
        }
        studentAdapter.notifyDataSetChanged();
        refreshButtons();
    }

    /**
     * Done shows the combined count of selected students and classes and stays disabled at zero.
     * For example, 3 students and 1 class give the done text followed by (4).
     */
    private void refreshButtons() {
        if (doneButton != null) {
            if (selectedClazzItems.size() + selectedItems.size() == 0) {
                doneButton.setText(getString(R.string.comment_done));
                doneButton.setTextColor(Color.parseColor("#999999"));
                doneButton.setEnabled(false);
            } else {
                doneButton.setText(getString(R.string.comment_done) + "(" + (selectedClazzItems.size() + selectedItems.size()) + ")");
                doneButton.setTextColor(Color.parseColor("#0099ff"));
                doneButton.setEnabled(true);
            }

            // Select-all switches to its cancel text only when a nonzero selected count equals the
            // stored total. With no stored total the default "0" keeps it on select-all.
            String count = PreferenceUtil.getString3(getContext(), "count", "0");
            if (selectAllButton != null) {
                if (selectedItems.size() != 0 && selectedItems.size() == Integer.parseInt(count)) {
                    selectAllButton.setText(getString(R.string.public_cancel_select_all));
                    allSelected = true;
                } else {
                    selectAllButton.setText(getString(R.string.public_select_all));
                    allSelected = false;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful verification the interrupted page is requested again.
        if (requestCode == ApiClient.REQUEST_CODE_VERIFY && resultCode == Activity.RESULT_OK) {
            loadStudents();
        }
    }

/**
 * Receives loader-path results. onCreateLoader builds a TListDataLoader from the URL bundle for
 * LOADER_ID and returns null for any other id.
 */
private class StudentsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    @Override
    public Loader<TListData<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_ID) {
            return new TListDataLoader<>(getActivity(), args,
                    ContactPersonInfo.class, false, jsonCallback);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        TListData<ContactPersonInfo> t = (TListData<ContactPersonInfo>) data;
        onStudentsLoaded(loader, t);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void onStudentsLoaded(Loader<TListData<ContactPersonInfo>> loader, TListData<ContactPersonInfo> data) {
        // The loader is destroyed after each result, so the next loadStudents starts a new one.
        loaderManager.destroyLoader(LOADER_ID);
        loadingView.setVisibility(View.GONE);
        // A zero count leaves the previous total in place.
        if (data.getAllCount() > 0) {
            allCount = data.getAllCount();
        }
        // Only runs when hosted by HomeworkStudentsActivity. On the finished list, with 30
        // students and 12 finished, the left tab shows 12 and the right 18. The unfinished list
        // sets the two sides the other way round.
        if (getActivity() instanceof HomeworkStudentsActivity) {
            HomeworkStudentsActivity activity = (HomeworkStudentsActivity) getActivity();
            if (finished) {
                activity.setLeftTabCount(allCount);
                activity.setRightTabCount(totalStudents - allCount);
            } else {
                activity.setRightTabCount(allCount);
                activity.setLeftTabCount(totalStudents - allCount);
            }
        }
        if (students == null || needReload) {
            students = new ArrayList<>();
            studentAdapter = new SearchGroupFragment(getActivity(), students);
            listView.setAdapter(studentAdapter);
        }
        List<ContactPersonInfo> newData = data.getList();
        if (newData != null) {
            for (ContactPersonInfo info : newData) {
                info.setClassId(clazzId);
            }
            students.addAll(newData);
            // Runs over the whole list after each page; entries already rewritten are skipped by
            // the URL match.
            applyAvatarSize();
            studentAdapter.notifyDataSetChanged();
        }
        if (students.size() > 0) {
            emptyTipView.setVisibility(View.GONE);
        } else {
            emptyTipView.setVisibility(View.VISIBLE);
        }
        // Paging stops once the loaded students reach the reported total, for example 40 loaded of
        // 40.
        if (students.size() >= allCount) {
            listView.setHasMoreData(false);
            listView.onLoadMoreComplete(false);
        } else {
            listView.setHasMoreData(true);
        }
        listView.onRefreshComplete();
        // Later loads append again until something sets needReload.
        needReload = false;
    }
}
}
