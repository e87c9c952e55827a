/*
 * Fetches shared resources in pages on an AsyncLoader and appends each page to two parallel lists,
 * resources and sharers, which the inner adapter reads row by row. loadData serves the first load,
 * the next page and a refresh, choosing between them by the inherited refreshing flag and by
 * whether rows already exist. loadTask marks the one task whose result may change the lists; any
 * other task that finishes only stops the list's load-more state. The page and pageCount the
 * server returns decide whether the list shows its end.
 */
package com.elnoren.mobile.attention.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceConverter;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The resources that the people the user follows have shared, 20 a page, newest first; a tap
 * opens the resource.
 */
public class SharedResourceFragment extends AttentionBaseFragment {
    private final static int PAGE_SIZE = 20;

    /**
     * resources and sharers run in step, one entry each per row at the same index; they are added
     * to and cleared together so the adapter can index both.
     */
    private List<Resource> resources;
    private List<String> sharers;
    private ResourceAdapter adapter;
    private ResourceOpener resourceOpener;
    private AsyncLoader loadTask;

    /**
     * The last page applied; pageCount stays 0 until a successful reply sets it.
     */
    private int page = 1;
    private int pageCount = 0;

    public static SharedResourceFragment newInstance(boolean isShowTitle) {
        SharedResourceFragment f = new SharedResourceFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", isShowTitle);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void setupViews(View view) {
        // Without arguments, as when created other than through newInstance, the title bar stays
        // hidden.
        boolean showTitle = false;
        if (getArguments() != null)
            showTitle = getArguments().getBoolean("isShowTitle");

        if (showTitle) {
            titleBarView.setVisibility(View.VISIBLE);
            titleView.setText(getResources().getStringArray(R.array.attention_title)[0]);
        } else {
            titleBarView.setVisibility(View.GONE);
        }
        resourceOpener = new ResourceOpener(activity);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header counts as a row.
                int index = position - listView.getHeaderViewsCount();
                // Taps on rows outside the data, such as any footer, fall outside this range and
                // are ignored.
                if (index >= 0 && index < resources.size()) {
                    resourceOpener.open(resources.get(index));
                }
            }
        });
    }

    @Override
    protected void setupAdapter() {
        resources = new ArrayList<>();
        sharers = new ArrayList<>();
        adapter = new ResourceAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // A refresh replaces a load still in flight; the older result is dropped when it arrives.
        if (loadTask != null && !refreshing) {
            // Without a refresh, a second call while a load is pending does nothing, so the next
            // page cannot be requested twice.
            return;
        }
        // A refresh and the first load ask for page 1; otherwise the page after the last one.
        final int pageIndex = (!resources.isEmpty() && !refreshing) ? page + 1 : 1;
        // With 20 rows loaded after page 1 and no refresh, pageIndex is 2. The full-screen loading
        // view is shown only for the first load; a refresh has the list's own header.
        if (pageIndex == 1 && !refreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        noListTipView.setVisibility(View.GONE);
        // The user id is encoded before it goes into the query string.
        final String url = ApiUrls.getServer() + "/apis/resource/attentionShared?uid="
                + NetworkUtils2.encode(getUserId()) + "&page=" + pageIndex + "&pageSize=" + PAGE_SIZE;
        loadTask = new AsyncLoader() {
            private String errorMessage;
            private List<Resource> pageResources = new ArrayList<>();
            private List<String> pageSharers = new ArrayList<>();
            // Seeded with the current values, so a reply without a data object leaves page and
            // pageCount as they were; a data object without a page falls back to the page that was
            // asked for.
            private int resultPage = page;
            private int resultPageCount = pageCount;

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    JSONObject json = new JSONObject(NetworkUtils2.getContent(url));
                    // Any result other than 1 is a failure; the server's errorMsg is kept for the
                    // toast, and returning null sends onPostExecute down its failure branch.
                    if (json.optInt("result") != 1) {
                        errorMessage = json.optString("errorMsg");
                        return null;
                    }
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        resultPage = data.optInt("page", pageIndex);
                        resultPageCount = data.optInt("pageCount");
                        JSONArray list = data.optJSONArray("list");
                        // A missing list counts as an empty page that still succeeded.
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            pageResources.add(ResourceParser.parse(item));
                            // optString gives an empty string for a missing sharer, and the
                            // adapter then shows the category alone.
                            pageSharers.add(item.optString("sharerName"));
                        }
                    }
                    return Boolean.TRUE;
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // A task replaced by a refresh changes no data, but still ends the list's
                // load-more state while the fragment is attached.
                if (loadTask != this) {
                    if (isAdded()) {
                        listView.onLoadComplete();
                    }
                    return;
                }
                // Cleared before the isAdded check, so a task that ends after the fragment has
                // left still stops blocking the next loadData.
                loadTask = null;
                if (!isAdded()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    page = resultPage;
                    pageCount = resultPageCount;
                    // Old rows go only once the refresh has succeeded.
                    if (refreshing) {
                        resources.clear();
                        sharers.clear();
                    }
                    resources.addAll(pageResources);
                    sharers.addAll(pageSharers);
                    adapter.notifyDataSetChanged();
                    // With page 3 of 3 the list shows its end. A reply whose pageCount was missing
                    // leaves it at 0, which shows the end at once.
                    if (page >= pageCount) {
                        loadMoreView.showEnd(getString(R.string.list_end));
                    } else {
                        loadMoreView.showIdle();
                    }
                    // A successful first load or refresh with no rows shows the empty tip instead
                    // of a blank list.
                    if (resources.isEmpty()) {
                        noListTipView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failure keeps the rows already shown; the reload view appears only when
                    // there is nothing else to show.
                    loadMoreView.showIdle();
                    if (resources.isEmpty()) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showToast(activity, StringUtils3.isEmpty(errorMessage)
                            ? activity.getString(R.string.exception_data_get_error) : errorMessage);
                }
                // Only a next-page load ends the load-more state here; refreshing is reset only in
                // the branch below, when the list's refresh header is showing.
                if (!refreshing) {
                    listView.onLoadComplete();
                }
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                    refreshing = false;
                }
            }
        };
        loadTask.execute();
    }

    private class ResourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resources.size();
        }

        @Override
        public Object getItem(int position) {
            return resources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The platform two-line row: text1 holds the resource name and text2 the sharer
                // and category.
                convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Resource resource = resources.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(ResourceConverter.nameOf(resource));
            // Read at the same index as the resource, which holds because both lists always grow
            // and clear together.
            String sharer = sharers.get(position);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(StringUtils3.isEmpty(sharer)
                    ? resource.getCataName() : sharer + "  " + resource.getCataName());
            return convertView;
        }
    }
}
