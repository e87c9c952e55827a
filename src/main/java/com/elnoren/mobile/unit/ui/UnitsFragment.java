/*
 * Lists the units under a city or under a parent unit and lets the user pick one by tapping, by
 * typing a filter or by voice. The fragment arguments hold either a city, when the screen is
 * opened from the city list, or a parent unit, when it is opened from another unit list. loadUnits
 * turns that into a city id and pid for UnitLoadTask, which fills the units list behind the main
 * adapter. A tapped final unit becomes this activity's result. A tapped group opens another level,
 * and that level's result is passed back up one level at a time until the first list returns it.
 */
package com.elnoren.mobile.unit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.unit.CityInfo;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.unit.UnitLoader;
import com.elnoren.mobile.widget.SearchBar;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class UnitsFragment extends LegacyFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SearchBar.SearchListener, PullToRefreshListView.OnRefreshListener {

    /**
     * Request codes for the nested unit picker and for the speech screen, both checked in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_UNIT = 1;
    private static final int REQUEST_CODE_SPEECH = 2;

    private CityInfo city;
    private UnitInfo unit;

    private UnitAdapter adapter;
    private List<UnitInfo> units;
    private UnitAdapter searchAdapter;
    /**
     * Holds the filtered subset shown through searchAdapter while search text is present. Its size
     * also tells onItemClick which list a tapped position belongs to.
     */
    private List<UnitInfo> searchResults;

    private PullToRefreshListView listView;
    private TextView titleView;
    private Button backButton;
    private View progressBar;
    private SearchBar searchBar;

    private UnitLoadTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only one of the two is expected to be set: CitiesFragment sends "city", and a nested
        // level sends "unit".
        city = (CityInfo) getArguments().getSerializable("city");
        unit = (UnitInfo) getArguments().getSerializable("unit");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.units, null);
        initViews(view);

        units = new ArrayList<UnitInfo>();
        adapter = new UnitAdapter(getActivity(), units);
        listView.setAdapter(adapter);

        searchResults = new ArrayList<UnitInfo>();
        searchAdapter = new UnitAdapter(getActivity(), searchResults);

        loadUnits(false);
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) findViewIn(view, R.id.list);
        titleView = (TextView) findViewIn(view, R.id.tvTitle);
        backButton = (Button) findViewIn(view, R.id.btnBack);
        findViewIn(view, R.id.btnDone).setVisibility(View.GONE);
        progressBar = findViewIn(view, R.id.pbWait);
        searchBar = (SearchBar) findViewIn(view, R.id.searchBar);

        // The title is the city name when present, otherwise the parent unit's alliance name,
        // otherwise empty.
        String title = "";
        if (city != null && !TextUtils.isEmpty(city.getName())) {
            title = city.getName();
        } else if (unit != null && !TextUtils.isEmpty(unit.getAllianceName())) {
            title = unit.getAllianceName();
        }
        titleView.setText(title);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        listView.setupPullToRefresh();
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        searchBar.setSearchListener(this);
    }

    @Override
    public void onRefresh() {
        loadUnits(true);
    }

    private void loadUnits(boolean refreshing) {
        if (loadTask == null || loadTask.isFinished()) {
            loadTask = new UnitLoadTask();
            loadTask.setRefreshing(refreshing);
            // An empty string marks an absent value. Opened from a city, this sends the city id
            // with an empty pid; opened from a parent unit, it sends an empty city id with that
            // unit's pid.
            String cityId = "";
            if (city != null && !TextUtils.isEmpty(city.getId())) {
                cityId = city.getId();
            }
            String pid = "";
            if (unit != null && !TextUtils.isEmpty(unit.getPid())) {
                pid = unit.getPid();
            }
            // The two values arrive in fetchUnits as params[0] and params[1], in this order.
            loadTask.execute(cityId, pid);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the header views first, so subtracting them gives an index into the data
        // list. An index out of range yields null, and the tap is ignored.
        position -= listView.getHeaderViewsCount();
        UnitInfo uiInfo;
        // A non-empty result list means the filtered adapter is on screen, so the index refers to
        // searchResults.
        if (searchResults.size() > 0) {
            uiInfo = getSearchResult(position);
        } else {
            uiInfo = getUnit(position);
        }
        if (uiInfo == null) {
            return;
        }

        // A unit without a pid or without an alliance name is a final choice and is returned as
        // the result. A unit with both is a group and is opened as a new level. UnitAdapter uses
        // the same test to decide whether to show the arrow.
        if (TextUtils.isEmpty(uiInfo.getPid()) || TextUtils.isEmpty(uiInfo.getAllianceName())) {
            Intent i = new Intent();
            i.putExtra("unit", uiInfo);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        } else {
            Intent i = new Intent(getActivity(), UnitsActivity.class);
            i.putExtra("unit", uiInfo);
            i.putExtra("animType", 2);
            getActivity().startActivityForResult(i, REQUEST_CODE_UNIT);
        }
    }

    private UnitInfo getUnit(int index) {
        if (index < 0 || index >= units.size()) {
            return null;
        }
        return units.get(index);
    }

    private UnitInfo getSearchResult(int index) {
        if (index < 0 || index >= searchResults.size()) {
            return null;
        }
        return searchResults.get(index);
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // Clearing the text restores the full list. Any other text rebuilds searchResults and
        // switches to the search adapter only if it is not already set, so typing more letters
        // just refreshes the same adapter.
        if (TextUtils.isEmpty(searchText)) {
            searchResults.clear();
            listView.setAdapter(adapter);
        } else {
            filterUnits(searchText);
            if (!listView.getAdapter().equals(searchAdapter)) {
                listView.setAdapter(searchAdapter);
            }
        }
    }

    private void filterUnits(String searchText) {
        searchResults.clear();
        // Each unit is matched on its alliance name when it has one, otherwise on its name, as a
        // case-sensitive substring. For example, with the alliance name "North Group", the text
        // "Group" matches but "group" does not.
        for (UnitInfo unit : units) {
            String unitName = unit.getName();
            if (!TextUtils.isEmpty(unit.getAllianceName())) {
                unitName = unit.getAllianceName();
            }
            if (unitName.contains(searchText)) {
                searchResults.add(unit);
            }
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVoiceSearch() {
        Intent i = new Intent(getActivity(), SpeechActivity.class);
        // Started from the activity, like the unit picker; the reply is handled in
        // onActivityResult under REQUEST_CODE_SPEECH.
        getActivity().startActivityForResult(i, REQUEST_CODE_SPEECH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SPEECH) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The recognized text is placed in the search bar instead of being filtered
                    // here.
                    String speechResult = data.getStringExtra("result");
                    searchBar.setSearchText(speechResult);
                }
            }
        } else if (requestCode == REQUEST_CODE_UNIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // A unit picked at a deeper level is handed up unchanged, and this level closes as
                // well.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    private class UnitAdapter extends BaseListAdapter<UnitInfo> {

        public UnitAdapter(Context context, List<UnitInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.unit_item, null);
                textView = (TextView) findViewIn(convertView, R.id.text);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            UnitInfo uiInfo = items.get(position);
            // Groups show the alliance name with a right arrow; final units show their name.
            if (!TextUtils.isEmpty(uiInfo.getPid()) && !TextUtils.isEmpty(uiInfo.getAllianceName())) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.right_arrow);
                // setCompoundDrawables draws nothing without bounds, so the bounds are first set
                // to the drawable's minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
                textView.setText(uiInfo.getAllianceName());
            } else {
                textView.setText(uiInfo.getName());
                // The drawable is cleared explicitly because a recycled row may still carry the
                // arrow from a group.
                textView.setCompoundDrawables(null, null, null, null);
            }
            return convertView;
        }

    }

    private class UnitLoadTask extends MyAsyncTask<String, Void, List<UnitInfo>> {

        /**
         * True for pull-to-refresh loads. Only a load that is not a refresh shows and hides the
         * progress bar.
         */
        private boolean refreshing = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!refreshing) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<UnitInfo> doInBackground(String... params) {
            return fetchUnits(params);
        }

        @Override
        protected void onPostExecute(List<UnitInfo> result) {
            showUnits(result);
        }

        protected List<UnitInfo> fetchUnits(String... params) {
            String cityId = params[0];
            String unitId = params[1];
            UnitLoader loader = new UnitLoader();
            return loader.loadUnits(cityId, unitId);
        }

        protected void showUnits(List<UnitInfo> unitList) {
            // Results are copied into the adapter's list before the returned list is cleared, so
            // the data on screen is kept.
            units.clear();
            units.addAll(unitList);
            adapter.notifyDataSetChanged();
            unitList.clear();
            listView.onRefreshComplete();
            if (!refreshing) {
                progressBar.setVisibility(View.GONE);
            }
        }

        public void setRefreshing(boolean refreshing) {
            this.refreshing = refreshing;
        }

    }

}
