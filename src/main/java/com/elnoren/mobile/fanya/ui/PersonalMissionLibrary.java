/*
 * Shows mission cards in a plain ListView through AttachmentAdapter over the activity's own
 * missions list. On create it starts loader 1 once, with a URL carrying the user's puid and, when
 * a course was passed, the course id. TListDataLoader hands the result to onLoadFinished, which
 * swaps the list contents and refreshes the adapter. Taps read the same list by position.
 */
package com.elnoren.mobile.fanya.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.chat.widget.ChatCourseAttachmentView;
import com.elnoren.mobile.fanya.AttachmentAdapter;
import com.elnoren.mobile.fanya.TListDataLoader;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.TListData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own mission library, opened from a course's mission panel (extra "course"): the
 * missions the user has made, as mission cards; a tap opens the mission.
 */
public class PersonalMissionLibrary extends BaseActivity2 implements LoaderManager.LoaderCallbacks<TListData<Attachment>> {

    private static final int LOADER_LIBRARY = 1;

    /**
     * Null when the intent has no "course" extra; the library is then requested without a courseId
     * parameter.
     */
    private Course course;
    /**
     * The same list the adapter draws; it is refilled in place, never reassigned.
     */
    private final List<Attachment> missions = new ArrayList<>();
    private AttachmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getIntent().getParcelableExtra("course");
        setTitle("任务库");
        ListView listView = new ListView(this);
        setContentView(listView);
        adapter = new AttachmentAdapter(this, missions);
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
                ChatCourseAttachmentView.open(PersonalMissionLibrary.this, missions.get(position));
            }
        });

        Bundle args = new Bundle();
        // GET /apis/course/missionLibrary?puid=&courseId=: {"result":1,"data":{"list":[mission attachment...]}}
        Uri.Builder url = Uri.parse(ApiUrls.getServer() + "/apis/course/missionLibrary").buildUpon()
                .appendQueryParameter("puid", LoginSession.getInstance(this).getUser().getPuid());
        if (course != null) {
            url.appendQueryParameter("courseId", course.id);
        }
        args.putString("url", url.build().toString());
        // initLoader reuses an existing loader with this id, so after a configuration change the
        // last result is delivered again with no new request; unlike CourseMissionFragment,
        // nothing reloads on resume.
        getSupportLoaderManager().initLoader(LOADER_LIBRARY, args, this);
    }

    @Override
    public Loader<TListData<Attachment>> onCreateLoader(int id, Bundle args) {
        return new TListDataLoader<>(this, args, Attachment.class, false, null);
    }

    @Override
    public void onLoadFinished(Loader<TListData<Attachment>> loader, TListData<Attachment> data) {
        // Unlike CourseMissionFragment, a result with no list still clears the cards, so a failed
        // load shows an empty library.
        missions.clear();
        if (data.getList() != null) {
            missions.addAll(data.getList());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<TListData<Attachment>> loader) {
    }
}
