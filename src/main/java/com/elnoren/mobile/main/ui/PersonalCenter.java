/*
 * Lists the entries passed in the intent under "pcInfo" and opens the selected entry's URL in
 * BorrowingInformationWebViewer. Each PersonalCenterInfo becomes a map with a display name and a
 * URL. The SimpleAdapter shows only the name, and the click handler reads both values back from
 * the same map by position.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.mobile.PersonalCenterInfo;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalCenter extends LegacyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private List<PersonalCenterInfo> infos;
    private ImageView doneButton;
    private TextView titleView;
    private ListView listView;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> items;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center);
        // The list is created before the SimpleAdapter, because the adapter is built on this same
        // list and buildItems fills it afterwards.
        items = new ArrayList<>();
        initViews();
        infos = this.getIntent().getParcelableArrayListExtra("pcInfo");
        adapter = new SimpleAdapter(this, items, R.layout.list_item_only_text, new String[]{"name"}, new int[]{R.id.tvName});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Filling happens after setAdapter; the adapter reads the shared list when the ListView
        // lays out its rows.
        buildItems(infos);
    }

    private void initViews() {
        titleView = (TextView)findViewById(R.id.tvTitle);
        titleView.setText("借阅信息");
        doneButton = (ImageView)findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.lvContent);
    }
    private void buildItems(List<PersonalCenterInfo> infos){
        // Needs a non-null list from the "pcInfo" extra. An empty list leaves the screen without
        // rows.
        for (int i = 0; i < infos.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            PersonalCenterInfo info = infos.get(i);
            item.put("name", info.getShowName());
            // The url key is not bound to any view; it is stored so onItemClick can pass it to the
            // viewer.
            item.put("url", info.getOpaclendurl());
            items.add(item);
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, which matches the rows because the adapter is built
        // on this list in the same order.
        Map<String, Object> info = items.get(position);
        Intent intent = new Intent(this, BorrowingInformationWebViewer.class);
        intent.putExtra("url", (String) info.get("url"));
        intent.putExtra("title", (String) info.get("name"));
        startActivity(intent);

        // The new screen slides in from the bottom while this one holds, the reverse of the
        // slide_out_bottom used when leaving.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
    }

    @Override
    public void onClick(View v) {
        // The done button goes through onBackPressed so it uses the same exit animation as the
        // back key.
        if (v.equals(doneButton)) {
            onBackPressed();
        }
    }
}
