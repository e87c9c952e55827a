package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.elnoren.mobile.chat.task.MissionStatusTask;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the course missions (argument "type": 1 in progress, 2 finished). Each load reports
 * the counts of both kinds to the status listener; a tap opens the mission's page.
 */
public class MissionListFragment extends BaseFragment {

    public interface MissionStatusListener {
        void updateStatus(MissionStatusBean statusBean);
    }

    private int type;
    private MissionStatusListener statusListener;

    private final List<MissionStatusBean.MissionItem> missions = new ArrayList<>();
    private ArrayAdapter<MissionStatusBean.MissionItem> adapter;
    private MissionStatusTask task;

    public static MissionListFragment newInstance(Bundle args) {
        MissionListFragment fragment = new MissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setStatusListener(MissionStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<MissionStatusBean.MissionItem>(getActivity(),
                android.R.layout.simple_list_item_2, android.R.id.text1, missions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                MissionStatusBean.MissionItem item = getItem(position);
                ((android.widget.TextView) view.findViewById(android.R.id.text1)).setText(item.getNameOne());
                ((android.widget.TextView) view.findViewById(android.R.id.text2)).setText(item.getNameTwo());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openMission(missions.get(position));
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    /**
     * Loads the first page again; a load still running is cancelled.
     */
    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        if (task != null) {
            task.cancel(true);
        }
        task = new MissionStatusTask();
        task.context = getActivity();
        task.setListener(new MissionStatusTask.MissionTaskListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(MissionStatusBean result) {
                if (isFinishing()) {
                    return;
                }
                missions.clear();
                if (result.getData() != null) {
                    missions.addAll(result.getData());
                }
                adapter.notifyDataSetChanged();
                if (statusListener != null) {
                    statusListener.updateStatus(result);
                }
            }
        });
        // The task's first parameter is the mission status type this page lists.
        task.execute(String.valueOf(type), ApiUrls.getUid(getActivity()), "1");
    }

    private void openMission(MissionStatusBean.MissionItem mission) {
        if (TextUtils.isEmpty(mission.getUrl())) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(mission.getUrl());
        params.setTitle(mission.getNameOne());
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
}
