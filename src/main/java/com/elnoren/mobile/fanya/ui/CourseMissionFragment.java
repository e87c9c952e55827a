/*
 * Lists a course's missions in a ListView whose AttachmentAdapter renders the fragment's own
 * missions list. The course is read from the arguments in onCreateView. Each onResume restarts
 * loader 1 with a URL carrying the course id, and TListDataLoader delivers its result to
 * onLoadFinished on the main thread. onLoadFinished refills that same list in place. Taps read the
 * list by position, so the list and the adapter must stay in step.
 */
package com.elnoren.mobile.fanya.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.fanya.AttachmentAdapter;
import com.elnoren.mobile.fanya.TListDataLoader;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.note.TListData;

import java.util.ArrayList;
import java.util.List;

/**
 * The missions of a course (arguments: "course"), newest first, as mission cards; a tap opens the
 * mission.
 */
public class CourseMissionFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<TListData<Attachment>> {

    /**
     * Loader id, unique only within this fragment's LoaderManager; restarting under the same id
     * replaces any load still running.
     */
    private static final int LOADER_MISSIONS = 1;

    private Course course;
    /**
     * Handed to the adapter by reference, so it is cleared and refilled in place and never
     * reassigned; otherwise the adapter would keep drawing the old list.
     */
    private final List<Attachment> missions = new ArrayList<>();
    private AttachmentAdapter adapter;

    public static CourseMissionFragment newInstance(Bundle args) {
        CourseMissionFragment fragment = new CourseMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments or no "course" parcel, course stays null, onResume never starts a
        // load, and the list stays empty.
        course = getArguments() != null ? (Course) getArguments().getParcelable("course") : null;
        ListView listView = new ListView(getActivity());
        adapter = new AttachmentAdapter(getActivity(), missions);
        // The cards are shown without their check boxes.
        adapter.setListener(new AttachmentAdapter.CheckListener() {
            @Override
            public void onAttachmentChecked(boolean isChecked, Attachment attachment) {
            }

            @Override
            public boolean isAttachmentChecked(Attachment attachment) {
                return false;
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A course activity carries no mission; it opens as its chat card does.
                ChatCourseAttachmentView.open(getActivity(), missions.get(position));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time it is shown, so an activity started on its page is listed on the way back.
        if (course == null) {
            return;
        }
        Bundle args = new Bundle();
        // GET /apis/course/missions?courseId=: {"result":1,"data":{"list":[mission attachment...]}}
        args.putString("url", Uri.parse(ApiUrls.getServer() + "/apis/course/missions").buildUpon()
                .appendQueryParameter("courseId", course.id).build().toString());
        // restartLoader, unlike initLoader, drops any earlier result and fetches again on every
        // resume; the args bundle is read only by onCreateLoader.
        getLoaderManager().restartLoader(LOADER_MISSIONS, args, this);
    }

    @Override
    public Loader<TListData<Attachment>> onCreateLoader(int id, Bundle args) {
        return new TListDataLoader<>(getActivity(), args, Attachment.class, false, null);
    }

    @Override
    public void onLoadFinished(Loader<TListData<Attachment>> loader, TListData<Attachment> data) {
        // data is used without a null check, so the loader must always deliver a TListData object,
        // even when the request fails.
        if (data.getList() == null) {
            return; // a failed load (no list) keeps the activities already listed
        }
        // Clearing before adding replaces the whole list, so a mission removed on the server
        // disappears after the next resume.
        missions.clear();
        missions.addAll(data.getList());
        adapter.notifyDataSetChanged();
    }

    /**
     * Nothing to release: the adapter draws the fragment's own list, which holds the elements
     * copied by addAll rather than the loader's list object.
     */
    @Override
    public void onLoaderReset(Loader<TListData<Attachment>> loader) {
    }
}
