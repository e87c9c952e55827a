/*
 * Lists the member sites of one alliance in a city and returns the tapped site to its caller. The
 * alliance Site and the city Area arrive as intent extras under "alliance" and "city". onCreate
 * binds the list and calls the base class's load(). The doInBackground override fetches sites by
 * city id and alliance id, and the loadSuccess override stores them and refreshes the adapter. A
 * tap puts the chosen Site under SchoolActivity.SCHOOL_KEY, sets RESULT_OK and finishes, so
 * SchoolActivity can forward it.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.BaseHttpLoadActivity;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.fanya.common.model.Site;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class AllianceActivity extends BaseHttpLoadActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Reports no rows until both the alliance extra and a loaded list exist, so the
            // adapter never reads sites while it is still null.
            return alliance == null || sites == null ? 0 : sites.size();
        }

        @Override
        public Object getItem(int position) {
            return getSite(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row has id 0, so onItemClick indexes sites by position rather than by id.
            return 0;
        }

        public Site getSite(int position) {
            return sites.get(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AllianceSiteViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(AllianceActivity.this).inflate(R.layout.city_item,
                        null);
                holder = new AllianceSiteViewHolder();
                holder.title = (TextView) view.findViewById(com.gartetor.core.R.id.title);
                // Clears any compound drawable on the shared row layout, so alliance members show
                // no arrow. This is done only when a row is inflated, because every row here looks
                // the same.
                holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                view.setTag(holder);
            } else {
                holder = (AllianceSiteViewHolder) view.getTag();
            }
            holder.title.setText(sites.get(position).name);
            return view;
        }

        class AllianceSiteViewHolder {

            TextView title;

        }
    };

    private Site alliance;

    private Area city;

    /** 获取机构子节点数据列表 */
    private ArrayList<Site> sites;

    @Override
    protected Object doInBackground(int what) {
        return loadSites(what);
    }

    @Override
    protected void loadSuccess(int what, Object result) {
        // The result is cast unchecked to a raw ArrayList. A null result leaves sites null and
        // getCount at 0.
        updateSites(what, ArrayList.class.cast(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_activity);
        alliance = (Site) getIntent().getSerializableExtra("alliance");
        city = (Area) getIntent().getSerializableExtra("city");
        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        load();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra(SchoolActivity.SCHOOL_KEY, sites.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    protected void updateSites(int what, ArrayList<Site> sites) {
        this.sites = sites;
        adapter.notifyDataSetChanged();
    }

    protected ArrayList<Site> loadSites(int what) {
        // Without an alliance there is nothing to fetch and null is returned. Otherwise the city
        // extra must also be present, because its id is read.
        return alliance == null ? null : ApiClient.getSites(city.id, alliance.id);
    }
}
