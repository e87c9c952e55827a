/*
 * Shows the paged notice list and keeps it in sync with the server and with the notice body
 * screen. NoticeListLoader fetches a page; its onPostExecute merges the page into notices, which
 * the adapter shows, and moves the paging cursor (lastGetId, hasMore). The loader field allows one
 * list request at a time, except that a reload replaces it; the replaced request's answer is then
 * dropped. Row actions come back through the adapter's listener and go out as NoticeActionTask,
 * and onActivityResult merges what the body screen returns.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.LoadState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知列表: the pinned notices first, then the others, newest first. The list pages on from the
 * last notice id the server returned; pinning, unpinning and recalling reload it, deleting removes
 * the row. A tap opens the notice body, whose result (the notice as it is now) replaces the row;
 * a notice the body could not open (recalled or deleted since) reloads the list.
 * Argument "showType" is passed on to the server (1 = announcements and notices waiting to be sent).
 */
public class NoticeListFragment extends Fragment implements NoticeListAdapter.OnNoticeActionListener {

    /**
     * Sent to the server as pageSize and also used to decide hasMore: only a full page suggests
     * there is another.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Marks the body-screen request so onActivityResult can pick out its answer.
     */
    private static final int REQUEST_NOTICE_BODY = 1;

    private Activity activity;
    private ListView listView;
    private View loadingView;
    private TextView emptyView;

    /**
     * The adapter is built over this list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<NoticeInfo> notices = new ArrayList<>();
    private NoticeListAdapter adapter;

    private int showType;
    /**
     * Paging cursor taken from the last page the server returned; 0 asks for the first page.
     */
    private int lastGetId;
    /**
     * Stays false until a page arrives, so scrolling cannot trigger paging before the first load
     * finishes.
     */
    private boolean hasMore;
    /**
     * The list request in flight, or null. The scroll listener checks it to avoid parallel page
     * loads, and onPostExecute compares against it to drop replaced requests.
     */
    private NoticeListLoader loader;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notice_list, container, false);
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        view.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, CreateNoticeActivity.class));
            }
        });
        listView = (ListView) view.findViewById(R.id.lvNotice);
        ((LoadState) listView).setMode(LoadState.modeRight); // a row slides left to its hidden buttons
        loadingView = view.findViewById(R.id.viewLoading);
        emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Stays 0 when the argument is missing.
            showType = arguments.getInt("showType");
        }
        adapter = new NoticeListAdapter(activity, notices);
        adapter.setOnNoticeActionListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeInfo notice = adapter.getNotice(position);
                Intent intent = new Intent(activity, NoticeBodyActivity.class);
                intent.putExtra("noticeId", notice.getId());
                // Started for a result so the row can be updated, or the list reloaded, when the
                // body screen closes.
                startActivityForResult(intent, REQUEST_NOTICE_BODY);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows, the first visible at 12 and 8 visible gives 12 + 8 >= 20, so
                // the next page loads. totalItemCount > 0 keeps an empty list from paging.
                if (hasMore && loader == null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNotices(false);
                }
            }
        });
        loadNotices(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTICE_BODY && resultCode == Activity.RESULT_OK && data != null) {
            // The row is matched by id; if no row matches, nothing is replaced, but the list is
            // still redrawn.
            NoticeInfo changed = data.getParcelableExtra("notice");
            if (changed == null) {
                return;
            }
            for (int i = 0; i < notices.size(); i++) {
                if (notices.get(i).getId() == changed.getId()) {
                    notices.set(i, changed);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_NOTICE_BODY) { // not opened: recalled or deleted since it was listed
            loadNotices(true);
        }
    }

    /**
     * @param refresh true: from the first page, replacing the rows; false: the page after lastGetId.
     */
    private void loadNotices(boolean refresh) {
        // A reload goes ahead even while a request is out; the new loader takes the field, so the
        // older request's answer is ignored.
        if (loader != null && !refresh) {
            return;
        }
        // Only a reload shows the loading view; page loads run without it.
        if (refresh) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loader = new NoticeListLoader(refresh);
        loader.execute(getNoticeListUrl(refresh ? 0 : lastGetId)); // the rows' last id stays until a reload replaces them
    }

    /**
     * Example: showType 1 and lastId 0 ask for the first 20 notices of type 1.
     */
    private String getNoticeListUrl(int lastId) {
        return ApiUrls.getServer() + "/apis/notice/list?uid=" + NetworkUtils2.encode(ApiUrls.getUid(activity))
                + "&showType=" + showType + "&lastGetId=" + lastId + "&pageSize=" + PAGE_SIZE;
    }

    /**
     * Builds the URL shared by recall, delete and top; callers append any extra parameters.
     */
    private String getNoticeActionUrl(String action, NoticeInfo notice) {
        return ApiUrls.getServer() + "/apis/notice/" + action + "?uid=" + NetworkUtils2.encode(ApiUrls.getUid(activity))
                + "&noticeId=" + notice.getId();
    }

    private class NoticeListLoader extends AsyncLoader {
        private final boolean refresh;
        private String errorMessage;

        NoticeListLoader(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                String result = NetworkUtils2.getContent((String) params[0]);
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.optInt("result") == 1) {
                    return GsonHelper.getGson().fromJson(jsonObj.optJSONObject("data").toString(), TNoticeData.class);
                }
                // The null fallback lets onPostExecute tell a missing message from a real one.
                errorMessage = jsonObj.optString("errorMsg", null);
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (loader != this) { // a reload started after it: its answer replaces the rows
                return;
            }
            // Cleared before the isAdded check, so paging can start again after any answer.
            loader = null;
            if (!isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (result == null) {
                ToastUtils.show(activity, errorMessage != null ? errorMessage : "获取通知失败");
                return;
            }
            TNoticeData data = (TNoticeData) result;
            // Only a reload clears the rows and puts the pinned notices first; page loads just
            // append, so the pinned notices appear once, at the top.
            if (refresh) {
                notices.clear();
                if (data.getTopNotices() != null) {
                    notices.addAll(data.getTopNotices());
                }
            }
            List<NoticeInfo> page = data.getNotices() != null ? data.getNotices().getList() : null;
            if (page != null) {
                notices.addAll(page);
                // The cursor moves only when a page came back; otherwise the next request repeats
                // the old cursor.
                lastGetId = data.getNotices().getLastGetId();
            }
            // Example: a page of 20 keeps paging on, a page of 7 stops it, and a missing page
            // stops it too.
            hasMore = page != null && page.size() >= PAGE_SIZE;
            adapter.notifyDataSetChanged();
            // The empty text is cleared when rows exist, so the hidden view holds no stale
            // message.
            emptyView.setText(notices.isEmpty() ? "暂无通知" : "");
            emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sends one action on a notice; on success a delete removes the row and the other actions
     * reload the list, which brings the server's new order and states.
     */
    private class NoticeActionTask extends AsyncLoader {
        /**
         * The action name sent to the server; it also decides what happens on success.
         */
        private final String action;
        /**
         * The notice the action was taken on; its id decides which rows a delete removes.
         */
        private final NoticeInfo notice;
        private String errorMessage;

        NoticeActionTask(String action, NoticeInfo notice) {
            this.action = action;
            this.notice = notice;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                JSONObject jsonObj = new JSONObject(NetworkUtils2.getContent((String) params[0]));
                if (jsonObj.optInt("result") == 1) {
                    return Boolean.TRUE;
                }
                errorMessage = jsonObj.optString("errorMsg", null);
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!isAdded()) {
                return;
            }
            ((LoadState) listView).closeMenu(); // the row swiped open for the action slides back
            if (result == null) {
                ToastUtils.show(activity, errorMessage != null ? errorMessage : "操作失败");
                return;
            }
            if ("delete".equals(action)) {
                // Every row with that id is removed, not only the first one found.
                Iterator<NoticeInfo> it = notices.iterator();
                while (it.hasNext()) {
                    if (it.next().getId() == notice.getId()) {
                        it.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                emptyView.setText(notices.isEmpty() ? "暂无通知" : "");
                emptyView.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // A reload replaces any page request still in flight.
                loadNotices(true);
            }
        }
    }

    @Override
    public void onRecall(NoticeInfo notice) {
        new NoticeActionTask("recall", notice).execute(getNoticeActionUrl("recall", notice));
    }

    @Override
    public void onDelete(NoticeInfo notice) {
        // Called from the adapter when a row's delete button is used.
        new NoticeActionTask("delete", notice).execute(getNoticeActionUrl("delete", notice));
    }

    @Override
    public void onTop(NoticeInfo notice) {
        // Pinning and unpinning share the "top" action and differ only in the top flag, 1 or 0;
        // both reload the list on success.
        new NoticeActionTask("top", notice).execute(getNoticeActionUrl("top", notice) + "&top=1");
    }

    @Override
    public void onCancelTop(NoticeInfo notice) {
        new NoticeActionTask("top", notice).execute(getNoticeActionUrl("top", notice) + "&top=0");
    }
}
