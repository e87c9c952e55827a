/*
 * Shows the list of areas fetched from the server, opens the school picker for the tapped area and
 * passes back whatever school that picker returns. onCreate builds the progress dialog and the
 * list, then startLoading runs one AreaLoadTask. That task's pre-execute checks, background fetch
 * and result handler all share the loadTask, areas and progressDialog fields. A tap opens
 * SchoolActivity for result with request code 0. A RESULT_OK reply is forwarded unchanged to this
 * activity's own caller, and then it finishes.
 */
package com.elnoren.fanya.aphone.ui.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.common.config.ApiClient;
import com.elnoren.fanya.common.model.Area;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;

import java.util.List;

public class AreaActivity extends com.elnoren.mobile.app.BaseActivity2 implements AdapterView.OnItemClickListener {

    /** 功能：网络加载任务 */
    private class AreaLoadTask extends AsyncLoader {

        /**
         * The arguments are unused; the empty String array from startLoading only satisfies the
         * cast.
         */
        @Override
        protected List<Area> doInBackground(Object[] args) {
            return loadAreas((String[]) args);
        }

        @Override
        protected void onPostExecute(Object data) {
            handleResult((List<Area>) data);
        }

        protected List<Area> loadAreas(String... args) {
            try {
                // Any exception from the request is logged and turned into null, which
                // handleResult reports as an error toast.
                return ApiClient.getAreas();
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
                return null;
            }
        }

        @Override
        protected boolean onPreExecute() {
            if (isFinishing() == true) {
                LogUtils.d("isFinishing()");
                return false;
            }

            if (isRunning() == true) {
                LogUtils.d("isRunning");
                return false;
            }

            if (NetworkUtils.isNetworkAvailable(AreaActivity.this) == false) {
                LogUtils.d("无网络");
                handleResult(null);
                return false;
            }

            // The dialog is registered with DialogManager after it is shown; handleResult
            // dismisses it.
            progressDialog.show();
            DialogManager.getInstance().onDialogShown(progressDialog);
            return true;
        }

        protected void handleResult(List<Area> areas) {
            if (isFinishing() == true) {
                return;
            }

            // Clearing loadTask lets startLoading create a new task later. This step is skipped
            // when the activity is finishing.
            progressDialog.dismiss();
            loadTask = null;

            if (areas != null) {
                AreaActivity.this.areas = areas;
                adapter.notifyDataSetChanged();
            } else {
                LogUtils.d("失败");
                if (isFinishing() == true) {
                    LogUtils.d("isFinishing()");
                    return;
                }
                // Picks the message by current connectivity. If the network is reachable, the data
                // error is shown; otherwise the network error is shown.
                Toast.makeText(AreaActivity.this,
                        NetworkUtils.isNetworkAvailable(AreaActivity.this) ? getString(R.string.error_data)
                                : getString(R.string.error_network), Toast.LENGTH_LONG).show();
            }
        }
    }

    private AreaLoadTask loadTask;
    private ListView listView;
    private List<Area> areas;
    private ProgressDialog progressDialog;
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return areas == null ? 0 : areas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; onItemClick reads areas directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AreaViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(AreaActivity.this).inflate(R.layout.city_item,
                        null);
                holder = new AreaViewHolder();
                holder.title = (TextView) view.findViewById(com.gartetor.core.R.id.title);
                view.setTag(holder);
            } else {
                holder = (AreaViewHolder) view.getTag();
            }

            Area area = areas.get(position);
            holder.title.setText(area.name);
            return view;
        }

        class AreaViewHolder {

            TextView title;

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_activity);
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        startLoading();
    }

    private void startLoading() {
        // At most one load runs at a time, because a non-null loadTask means a task is in flight.
        if (loadTask != null) {
            return;
        }

        loadTask = new AreaLoadTask();
        loadTask.execute(new String[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, SchoolActivity.class);
        // The area goes under CITY_KEY, the same "city" key SchoolActivity reads in onCreate.
        intent.putExtra(SchoolActivity.CITY_KEY, areas.get(position));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves this list open. A successful one passes the school-bearing
        // intent up and closes, so the caller receives the school in one step.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
