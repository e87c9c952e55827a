/*
 * Shows the missions of one cached group in a multiple-choice ListView and keeps the picks in
 * selectedMissions. refresh copies those picks into batchMode and into the list's checked rows.
 * Item taps toggle a pick and ask EditMissionActivity to update its buttons. reset, exitBatch and
 * confirmBatch serve select-all, leaving batch mode and returning the picks. The fragment must be
 * attached to an EditMissionActivity, since it casts getActivity() to that class.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.fanya.AttachmentAdapter;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ObjectCache;
import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch editing in EditMissionActivity: the missions of group "position" of the cached mission
 * groups (ObjectCache "missionListData") with several picked at once; confirmBatch returns the
 * picked missions to the caller.
 */
public class BatchEditFragment extends Fragment {

    /** True while at least one mission is picked; back then clears the picks first. */
    public boolean batchMode;

    /**
     * Index of the group in the cached list; it is read from the "position" argument and returned
     * with the picks.
     */
    private int position;
    /**
     * Stays empty when the cache lacks the group, or the group has no mission list, so the screen
     * shows an empty list.
     */
    private List<Attachment> missions = new ArrayList<Attachment>();
    private final List<Attachment> selectedMissions = new ArrayList<Attachment>();
    private ListView listView;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        position = getArguments().getInt("position");
        List<MissionListData> groups = (List<MissionListData>) ObjectCache.getInstance().get("missionListData");
        // Example: with two cached groups, position 2, or a missing cache, leaves missions empty.
        if (groups != null && position < groups.size() && groups.get(position).getMissionList() != null) {
            missions = groups.get(position).getMissionList();
        }

        listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        AttachmentAdapter adapter = new AttachmentAdapter(getActivity(), missions);
        // Check state is answered from selectedMissions, and checks reported through
        // onAttachmentChecked are ignored, so picks change only through item taps and the public
        // methods.
        adapter.setListener(new AttachmentAdapter.CheckListener() {
            @Override
            public void onAttachmentChecked(boolean isChecked, Attachment attachment) {
            }

            @Override
            public boolean isAttachmentChecked(Attachment attachment) {
                return selectedMissions.contains(attachment);
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Attachment mission = missions.get(pos);
                // remove returns false when the mission was not picked, so one tap toggles: a
                // picked mission is dropped and an unpicked one is added.
                if (!selectedMissions.remove(mission)) {
                    selectedMissions.add(mission);
                }
                refresh();
                ((EditMissionActivity) getActivity()).updateButtons();
            }
        });
        return listView;
    }

    /**
     * batchMode and the checked rows are recomputed from selectedMissions after every change; the
     * null check covers calls made before onCreateView.
     */
    private void refresh() {
        batchMode = !selectedMissions.isEmpty();
        if (listView != null) {
            for (int i = 0; i < missions.size(); i++) {
                listView.setItemChecked(i, selectedMissions.contains(missions.get(i)));
            }
        }
    }

    public boolean isAllSelected() {
        // An empty list never counts as all picked. Example: 3 missions with 3 picked gives true,
        // and 0 missions gives false.
        return !missions.isEmpty() && selectedMissions.size() == missions.size();
    }

    /** The select-all button: picks every mission, or none when all are picked already. */
    public void reset() {
        // Read before clearing, because clearing would always make it false.
        boolean allSelected = isAllSelected();
        selectedMissions.clear();
        if (!allSelected) {
            selectedMissions.addAll(missions);
        }
        refresh();
    }

    /** Leaves batch mode, dropping every pick. */
    public void exitBatch() {
        selectedMissions.clear();
        refresh();
        ((EditMissionActivity) getActivity()).updateButtons();
    }

    /** Returns the picked missions, in list order, and their group position to the caller. */
    public void confirmBatch() {
        // Walking missions rather than selectedMissions returns the picks in list order instead of
        // tap order.
        ArrayList<Attachment> picked = new ArrayList<Attachment>();
        for (Attachment mission : missions) {
            if (selectedMissions.contains(mission)) {
                picked.add(mission);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("missions", picked);
        data.putExtra("position", position);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
