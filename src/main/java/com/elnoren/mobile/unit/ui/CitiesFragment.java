/*
 * Shows the list of cities and starts the unit picker when a city is tapped. Cities are loaded off
 * the main thread by CityLoadTask, which fills the shared cities list behind CityAdapter, and
 * pull-to-refresh loads them again. A tapped city opens UnitsActivity for a result. A successful
 * result that carries data is passed on as this activity's own result, and then the activity
 * finishes.
 */
package com.elnoren.mobile.unit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.unit.CityInfo;
import com.elnoren.mobile.unit.CityLoader;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.ui.BaseListAdapter;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CitiesFragment extends LegacyFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener {

    /**
     * Request code for the unit picker started in onItemClick and checked in onActivityResult.
     */
    private static final int REQUEST_CODE_UNIT = 1;

    private CityAdapter adapter;
    /**
     * Backs the adapter. Load results are copied into this list rather than replacing it, so the
     * adapter always keeps the same list.
     */
    private List<CityInfo> cities;

    private PullToRefreshListView listView;
    private TextView titleView;
    private ImageView doneButton;
    private Button backButton;
    private View progressBar;

    private CityLoadTask loadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cities, null);
        initViews(view);

        cities = new ArrayList<CityInfo>();
        adapter = new CityAdapter(getActivity(), cities);
        listView.setAdapter(adapter);

        loadCities(false);
        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) findViewIn(view, R.id.list);
        titleView = (TextView) findViewIn(view, R.id.tvTitle);
        doneButton = (ImageView) findViewIn(view, R.id.btnDone);
        progressBar = findViewIn(view, R.id.pbWait);
        backButton = (Button) findViewIn(view, R.id.btnBack);
        findViewIn(view, R.id.ivSearch).setVisibility(View.GONE);

        doneButton.setVisibility(View.GONE);
        titleView.setText(R.string.country_citys);
        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        listView.setupPullToRefresh();
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        loadCities(true);
    }

    private void loadCities(boolean refreshing) {
        // Only one load runs at a time. While a task is still running, a new request such as a
        // pull-to-refresh starts nothing, and the running task's showCities still ends the refresh
        // state.
        if (loadTask == null || loadTask.isFinished()) {
            loadTask = new CityLoadTask();
            // Must be set before execute, because onPreExecute reads it to decide on the progress
            // bar.
            loadTask.setRefreshing(refreshing);
            loadTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the screen; the done button is hidden in initViews.
        if (v.equals(doneButton)) {
            getActivity().finish();
        } else if (v.equals(backButton)) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include the pull-to-refresh header views. With one header, tapping the
        // first city gives 1, which becomes index 0. Taps on headers give negative values and are
        // ignored.
        position -= listView.getHeaderViewsCount();
        if (position < 0 || position >= cities.size()) {
            return;
        }

        CityInfo city = cities.get(position);
        Intent i = new Intent(getActivity(), UnitsActivity.class);
        // UnitsActivity hands its extras to UnitsFragment as arguments. There "city" sets the
        // title and supplies the city id for the unit request.
        i.putExtra("city", city);
        i.putExtra("animType", 2);
        getActivity().startActivityForResult(i, REQUEST_CODE_UNIT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked unit comes back in data and is returned unchanged to whoever started this
        // activity.
        if (requestCode == REQUEST_CODE_UNIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    private class CityAdapter extends BaseListAdapter<CityInfo> {

        public CityAdapter(Context context, List<CityInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // The TextView itself is kept as the row tag, so recycled rows skip findViewIn.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.city_item, null);
                textView = (TextView) findViewIn(convertView, R.id.text);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            CityInfo city = items.get(position);
            textView.setText(city.getName());
            return convertView;
        }

    }

    private class CityLoadTask extends MyAsyncTask<Void, Void, List<CityInfo>> {

        /**
         * True for pull-to-refresh loads, which leave the progress bar alone. False for the first
         * load, which shows the bar before loading and hides it afterwards.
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
        protected List<CityInfo> doInBackground(Void... params) {
            return fetchCities(params);
        }

        @Override
        protected void onPostExecute(List<CityInfo> result) {
            showCities(result);
        }

        protected List<CityInfo> fetchCities(Void... voids) {
            CityLoader loader = new CityLoader();
            return loader.loadCities();
        }

        protected void showCities(List<CityInfo> cityList) {
            // Skips all view updates if, by the time the result arrives, the fragment is no longer
            // attached or its activity is going away.
            if (getActivity() == null || getActivity().isFinishing() || isDetached()) {
                return;
            }

            cities.clear();
            // Entries are copied into the adapter's list before the result list is cleared, so
            // clearing cityList does not empty the screen.
            cities.addAll(cityList);
            adapter.notifyDataSetChanged();
            cityList.clear();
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
