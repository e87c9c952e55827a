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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.fanya.AttachmentAdapter;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ObjectCache;
import com.elnoren.mobile.group.Attachment;

import java.util.ArrayList;
import java.util.List;

/**
 * One-item editing in EditMissionActivity. The course's mission groups come from ObjectCache
 * ("missionListData", a List of MissionListData). In MODE_SINGLE it lists the missions of group
 * "position" and saveEdit returns the one picked; in mode 3 it lists the groups as folders and
 * moveToFolder moves the missions of the "missions" extra into the one picked.
 */
public class SingleEditFragment extends Fragment {

    /** True once an item is picked, so the activity can offer its confirm button. */
    public boolean selectable;

    private int editMode;
    private int position;
    private List<MissionListData> groups;
    private List<Attachment> missions = new ArrayList<Attachment>();
    private int selected = -1;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        editMode = args.getInt("editMode");
        position = args.getInt("position");
        groups = (List<MissionListData>) ObjectCache.getInstance().get("missionListData");
        if (groups == null) {
            groups = new ArrayList<MissionListData>();
        }

        final ListView listView = new ListView(getActivity());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (editMode == 3) {
            List<String> folders = new ArrayList<String>();
            for (int i = 0; i < groups.size(); i++) {
                List<Attachment> list = groups.get(i).getMissionList();
                folders.add("分组" + (i + 1) + " (" + (list == null ? 0 : list.size()) + ")");
            }
            listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_single_choice, folders));
        } else {
            if (position < groups.size() && groups.get(position).getMissionList() != null) {
                missions = groups.get(position).getMissionList();
            }
            AttachmentAdapter adapter = new AttachmentAdapter(getActivity(), missions);
            adapter.setListener(new AttachmentAdapter.CheckListener() {
                @Override
                public void onAttachmentChecked(boolean isChecked, Attachment attachment) {
                }

                @Override
                public boolean isAttachmentChecked(Attachment attachment) {
                    return selected >= 0 && missions.get(selected) == attachment;
                }
            });
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                selected = pos;
                selectable = true;
                listView.setItemChecked(pos, true);
                ((EditMissionActivity) getActivity()).updateButtons();
            }
        });
        return listView;
    }

    /** Returns the picked mission and its group position to the caller. */
    public void saveEdit() {
        if (selected < 0) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("mission", missions.get(selected));
        data.putExtra("position", position);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Moves the missions of the "missions" extra out of their groups into the picked group, and
     * returns that group's position to the caller.
     */
    public void moveToFolder() {
        if (selected < 0) {
            return;
        }
        ArrayList<Attachment> moving = getArguments().getParcelableArrayList("missions");
        MissionListData target = groups.get(selected);
        if (moving != null) {
            if (target.getMissionList() == null) {
                target.setMissionList(new ArrayList<Attachment>());
            }
            for (Attachment mission : moving) {
                for (MissionListData group : groups) {
                    if (group != target && group.getMissionList() != null) {
                        group.getMissionList().remove(mission);
                    }
                }
                if (!target.getMissionList().contains(mission)) {
                    target.getMissionList().add(mission);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("position", selected);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
