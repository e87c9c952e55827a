package com.elnoren.mobile.bestbeautiful.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.elnoren.mobile.bestbeautiful.BestLibsPageTask;
import com.elnoren.video.document.PageInfo2;
import com.gartetor.task.TaskCallback;

import java.util.Map;

/**
 * The best-library contest ("最美图书馆") home tile: loads the first page of contest entries from
 * the tile's address (extra "url") with BestLibsPageTask and lists the works handed in with their count.
 */
public class BestBeatifulLibActivity extends Activity implements TaskCallback {

    private TextView countView;
    private int loaded;
    private ArrayAdapter<String> worksAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText("最美图书馆");
        root.addView(titleView);
        countView = new TextView(this);
        root.addView(countView);
        ListView worksView = new ListView(this);
        worksAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        worksView.setAdapter(worksAdapter);
        root.addView(worksView);
        setContentView(root);

        String url = getIntent().getStringExtra("url");
        if (url != null) {
            BestLibsPageTask task = new BestLibsPageTask();
            task.setListener(this);
            task.execute(new String[]{url});
        }
    }

    @Override
    public void onPreExecute() {
        loaded = 0;
        countView.setText("正在加载…");
    }

    @Override
    public void onUpdateProgress(Object progress) {
        loaded++;
        BestLibsInfo info = ((Map<String, BestLibsInfo>) progress).get("bestLibsInfo");
        worksAdapter.add(info.getContent() + "\n" + info.getUserName());
    }

    @Override
    public void onPostExecute(Object result) {
        PageInfo2 pageInfo = (PageInfo2) result;
        if (pageInfo == null || pageInfo.getTotalPage() < 1) {
            countView.setText("加载失败");
        } else {
            countView.setText("共 " + pageInfo.getCount() + " 件作品，本页 " + loaded + " 件");
        }
    }
}
