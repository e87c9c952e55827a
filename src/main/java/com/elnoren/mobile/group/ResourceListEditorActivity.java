package com.elnoren.mobile.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.group.ui.ResourceEditorManager;
import com.elnoren.mobile.resource.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources of a group ("group" extra) as ResourceEditorManager's list provider gives them.
 * With the "operation" "move", the resource tapped is the target: the move source takes its place
 * in the provider's list and is returned as "resource" with RESULT_OK. With "edit", the resource
 * tapped is returned as "resource" with RESULT_OK.
 */
public class ResourceListEditorActivity extends BaseActivity2 {

    private final List<Resource> resources = new ArrayList<Resource>();
    private String operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operation = getIntent().getStringExtra("operation");
        List<Resource> list = ResourceEditorManager.getInstance().getResourceList();
        if (list != null) {
            resources.addAll(list);
        }
        List<String> names = new ArrayList<String>();
        for (Resource resource : resources) {
            names.add(resource.getCataName() + "  " + (resource.getContent() == null ? "" : resource.getContent()));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResourceClick(resources.get(position));
            }
        });
        setContentView(listView);
    }

    private void onResourceClick(Resource target) {
        ResourceEditorManager manager = ResourceEditorManager.getInstance();
        Intent data = new Intent();
        if ("move".equals(operation)) {
            Resource source = manager.getSourceResource();
            if (source == null) {
                return;
            }
            manager.replaceResource(target, source);
            data.putExtra("resource", source);
        } else {
            data.putExtra("resource", target);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
