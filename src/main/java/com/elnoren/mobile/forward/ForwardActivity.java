package com.elnoren.mobile.forward;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.gartetor.loader.Result;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The forward screen: the SourceData (extra "sourceData") is forwarded to one of the user's groups,
 * picked from the list, with an optional message; GroupFormSubmitter posts it with the group as
 * the destination circle; once it is posted, the group is kept in the forward history.
 */
public class ForwardActivity extends BaseActivity2 {

    public static final String EXTRA_SOURCE_DATA = "sourceData";

    /** Option names that the option list keeps even when they are not available. */
    public static final String PERSISTENT_OPTION = "persistent";
    public static final String PINNED_OPTION = "pinned";
    public static final String FIXED_OPTION = "fixed";

    private SourceData sourceData;
    private EditText messageEdit;
    private ArrayAdapter<String> adapter;
    private final List<Group> groups = new ArrayList<>();
    private GroupFormSubmitter submitter;
    private Group target;
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceData = getIntent().getParcelableExtra(EXTRA_SOURCE_DATA);
        if (sourceData == null) {
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText("转发到小组");
        root.addView(titleView);
        messageEdit = new EditText(this);
        messageEdit.setHint("说点什么");
        root.addView(messageEdit);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!submitting) {
                    forwardTo(groups.get(position));
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        submitter = new GroupFormSubmitter(this);
        submitter.setListener(new GroupFormSubmitter.GroupSubmitListener() {
            @Override
            public void onSubmitStart() {
                submitting = true;
            }

            @Override
            public void onSubmitFinish() {
                submitting = false;
            }

            @Override
            public void onSubmitSuccess(Result result) {
                // As GroupForwarder does: the group becomes a recent forward target.
                new ForwardHistoryManager().forwardGroup(ForwardActivity.this, target);
                ToastUtils.show(ForwardActivity.this, "转发成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onSubmitFailure(Result result) {
                ToastUtils.show(ForwardActivity.this, result.getMessage() != null ? result.getMessage() : "转发失败");
            }
        });

        final GroupManager groupManager = GroupManager.getInstance(this);
        if (groupManager.isLoaded()) { // the groups kept from an earlier look show until the server's come
            showGroups(groupManager.getGroupList());
        }
        groupManager.loadGroups(this, new GroupManager.OnGroupsLoadedListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoaded(boolean success, String message) {
                if (success) {
                    showGroups(groupManager.getGroupList());
                } else {
                    ToastUtils.show(ForwardActivity.this, message);
                }
            }
        });
    }

    private void showGroups(List<Group> list) {
        groups.clear();
        addGroups(list);
        adapter.clear();
        for (Group group : groups) {
            adapter.add(group.getName());
        }
        adapter.notifyDataSetChanged();
    }

    /** Groups inside folders are listed beside the others; the folders themselves are not targets. */
    private void addGroups(List<Group> list) {
        if (list == null) {
            return;
        }
        for (Group group : list) {
            if (group.getIsFolder() == 1) {
                addGroups(group.getList());
            } else {
                groups.add(group);
            }
        }
    }

    private void forwardTo(Group group) {
        target = group;
        SourceCircle circle = new SourceCircle();
        circle.setCircleId(group.getId());
        circle.setUuid(UUID.randomUUID().toString());
        DestinationInfo4Group destination = new DestinationInfo4Group();
        destination.setType(1);
        destination.setSource_type(sourceData.getSourceType());
        destination.setSource_circles(new ArrayList<>(Collections.singletonList(circle)));
        FormParams4Group params = new FormParams4Group();
        params.setContent(messageEdit.getText().toString());
        params.setSourceInfo(sourceData);
        params.setDestinationInfo(destination);
        submitter.submit(params);
    }
}
