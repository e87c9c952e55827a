/*
 * Lists the sites of one city and either returns the tapped school or, for an alliance entry,
 * opens AllianceActivity. The city arrives under the "city" extra. onCreate calls the base class's
 * load(); loadSchools does the background fetch and updateSchools stores the resulting list. Rows
 * come from a recycled single-text layout whose label and arrow depend on allianceName. Any
 * RESULT_OK from AllianceActivity is passed straight to this activity's caller.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SchoolActivity extends BaseHttpLoadActivity implements AdapterView.OnItemClickListener {

	/**
	 * These are the extra keys shared across the picker chain. CITY_KEY and ALLIANCE_KEY match the
	 * literal keys read in onCreate here and in AllianceActivity.
	 */
	public static final String CITY_KEY = "city";
	public static final String SCHOOL_KEY = "school";
	public static final String ALLIANCE_KEY = "alliance";
	private ListView listView;
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return city == null || sites == null ? 0 : sites.size();
		}

		@Override
		public Object getItem(int position) {
			return getSite(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public Site getSite(int position) {
			return sites.get(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			SchoolViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(SchoolActivity.this).inflate(R.layout.city_item, null);
				holder = new SchoolViewHolder();
				holder.title = (TextView) view.findViewById(com.gartetor.core.R.id.title);
				view.setTag(holder);
			} else {
				holder = (SchoolViewHolder) view.getTag();
			}
			// 判断是否是机构还是节点
			if (TextUtils.isEmpty(sites.get(position).allianceName)) {
				// Both branches set the drawable, because a recycled row may still carry the
				// arrow. A site with an empty allianceName shows its own name with no arrow;
				// otherwise the row shows the alliance name with a right arrow.
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.title.setText(sites.get(position).name);
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right_gray, 0);
				holder.title.setText(sites.get(position).allianceName);
			}
			return view;
		}

		class SchoolViewHolder {

			TextView title;

		}
	};

	private Area city;

	/** 获取学校 */
	private ArrayList<Site> sites;

	@Override
	protected Object doInBackground(int what) {
		return loadSchools(what);
	}

	@Override
	protected void loadSuccess(int what, Object result) {
		updateSchools(what, ArrayList.class.cast(result));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_activity);
		city = (Area) getIntent().getSerializableExtra("city");
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		load();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 如果是机构，则进入下一级界面，反之返回所选学校
		if (sites.get(position).id.equals(sites.get(position).pid)) {
			// An entry whose id equals its pid is treated as an alliance. For example, id "12"
			// with pid "12" opens its members, while pid "3" returns the site. The city is passed
			// on because AllianceActivity reads its id for the request.
			Intent intent = new Intent(this, AllianceActivity.class);
			intent.putExtra(ALLIANCE_KEY, sites.get(position));
			intent.putExtra(CITY_KEY, city);
			startActivityForResult(intent, 0);
		} else {
			Intent data = new Intent();
			data.putExtra(SCHOOL_KEY, sites.get(position));
			setResult(RESULT_OK, data);
			finish();
		}
	}

	protected void updateSchools(int what, ArrayList<Site> sites) {
		this.sites = sites;
		adapter.notifyDataSetChanged();
	}

	protected ArrayList<Site> loadSchools(int what) {
		// With no city extra nothing is fetched. The second argument is an empty alliance id,
		// whereas AllianceActivity passes the alliance's own id.
		return city == null ? null : ApiClient.getSites(city.id, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the chosen member site, so it reaches AreaActivity and then LoginActivity
		// without another tap.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
