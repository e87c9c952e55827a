/*
 * Lists the users who praised one notice, fetched page by page from the praise-users API. onCreate
 * reads noticeId and praiseCount from the intent, builds the list with its footer and reload view,
 * and starts the first load; the footer's load-more action and the reload view start later ones.
 * Each PraiseUserLoader appends one page to praiseUsers and updates allCount and pageCount.
 * showResult then refills the adapter with every user held so far and sets the footer and reload
 * view.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ui.GroupInfoFooter;
import com.elnoren.mobile.group.ui.PraiseUserAdapter;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticePraiseUserActivity extends SwipeBackActivity {
    /**
     * Users requested per page. loadPraiseUsers also uses it to turn the number of users held into
     * the next page number.
     */
    private static final int PAGE_SIZE = 40;

    private Context context;
    private ListView praiseListView;
    private PraiseUserLoader loadTask;
    /**
     * Groups of four users, rebuilt by showResult from praiseUsers on every successful load.
     */
    private List<PraiseUser[]> rows;
    /**
     * Every user loaded so far, in arrival order. Each page is appended here, and the adapter is
     * refilled from this list.
     */
    private ArrayList<PraiseUser> praiseUsers;
    private PraiseUserAdapter adapter;

    private View loadingView;
    private View loadingMoreView;
    private GroupInfoFooter footerView;
    private View reloadView;
    private int pageIndex;
    private int noticeId;
    /**
     * allCount and pageCount come from the last successful response. pageCount starts at 1 so that
     * the first request passes the page check in loadPraiseUsers.
     */
    private int allCount;
    private int praiseCount;
    private int startPage = 0;
    private int pageCount = 1;
    private String errorMessage;
    // 标题
    private TextView titleView;
    // 返回按钮
    private Button backButton;
    private Button rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        context = this;
        Intent intent = getIntent();
        noticeId = intent.getIntExtra("noticeId", -1);
        // Used only for the title text; if the extra is missing, the title shows -1.
        praiseCount = intent.getIntExtra("praiseCount",-1);
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticePraiseUserActivity.this.onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(praiseCount+"人觉得这个通知很赞");
        rightButton = (Button) findViewById(R.id.btnRight);

        praiseListView = (ListView) findViewById(R.id.lvPraiseUser);
        praiseListView.setOnScrollListener(new ImageScrollListener(ImageLoader2.getInstance(), false, true));
        rows = new ArrayList<>();
        adapter = new PraiseUserAdapter(context, new ArrayList<PraiseUser>(), new ArrayList<>());
        loadingView = findViewById(R.id.viewLoading);
        loadingMoreView = findViewById(R.id.viewLoading1);
        reloadView = findViewById(R.id.viewReload);
        footerView = createFooterView();
        praiseListView.addFooterView(footerView);
        praiseListView.setAdapter(adapter);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides itself before loading, so the loading view takes its place when the first
                // page is retried.
                reloadView.setVisibility(View.GONE);
                loadPraiseUsers();

            }
        });
        // Created after the views and before the first load, because loadPraiseUsers computes the
        // page number from its size.
        praiseUsers = new ArrayList<>();
        loadPraiseUsers();
    }

    private GroupInfoFooter createFooterView() {
        GroupInfoFooter footerView = new GroupInfoFooter(context);
        footerView.setGroupInfoFooterListener(new GroupInfoFooter.FooterActionListener() {
            @Override
            public void onLoadMore() {
                loadPraiseUsers();
            }

            @Override
            public void onQuitGroup() {

            }

            @Override
            public void onMemberClick() {

            }
        });
        return footerView;
    }


    private void loadPraiseUsers() {
        // Rounds the held user count up to whole pages and adds one: 0 users gives (0+39)/40+1 =
        // 1, and 40 users gives (40+39)/40+1 = 2.
        pageIndex = (praiseUsers.size()+PAGE_SIZE-1) / PAGE_SIZE + 1;
        if (pageIndex == 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Once the next page passes the server's pageCount, no request is made and the load-more
        // control is hidden.
        if (pageIndex > pageCount) {
            footerView.setLoadMoreVisible(false);
            return;
        }
        String url = ApiUrls.getPraiseUsersUrl(this,"" + noticeId, pageIndex, PAGE_SIZE, startPage);
        loadTask = new PraiseUserLoader();
        loadTask.execute(new String[]{url});
    }

    private class PraiseUserLoader extends AsyncLoader {

        @Override
        protected Object doInBackground(Object[] params) {
            return parseResponse((String[]) params);
        }

        /**
         * Returns "success" after appending the page's users, "error" with errorMessage set when
         * result is not 1, or null when fetching or parsing throws, for example on a missing data
         * object or list. showResult branches on these three values.
         */
        protected String parseResponse(String... params) {

            try {
                String url = params[0];
                String result = NetworkUtils2.getContent(url);
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.optInt("result") == 1) {
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    // These overwrite the counts on every page, so the latest response decides
                    // when loading stops.
                    allCount = dataObj.optInt("allCount");
                    pageCount = dataObj.optInt("pageCount");

                    JSONArray jsonArr = dataObj.getJSONArray("list");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        PraiseUser praiseUser = new PraiseUser();
                        JSONObject jsonObject = jsonArr.getJSONObject(i);
                        // optInt and optString fall back to defaults for absent fields instead of
                        // throwing, so an incomplete entry does not fail the whole page.
                        praiseUser.setPuid(jsonObject.optInt("createrPuid"));
                        praiseUser.setUname(jsonObject.optString("createUserName"));
                        praiseUser.setUphoto(jsonObject.optString("uphoto"));
                        praiseUsers.add(praiseUser);
                    }
                    return "success";
                } else {
                    errorMessage = jsonObj.optString("errorMsg");
                    return "error";
                }
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected boolean onPreExecute() {
            // Returns false when the activity is finishing or isRunning reports true; neither case
            // shows any result.
            if (isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }

            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            // Without a network, it shows the same failure as a null result before refusing: a
            // toast and, if nothing is loaded yet, the reload view.
            if (!NetworkUtils.isNetworkAvailable(NoticePraiseUserActivity.this.context)) {
                LogUtils.d("无网络");
                showResult((String) null);
                return false;
            }
            return true;
        }

        protected void showResult(String result) {
            loadTask = null;

            loadingView.setVisibility(View.GONE);
            if ("success".equals(result)) {
                // 每4个点赞用户分为一行(rows)；列表本身按 praiseUsers 每行显示一个用户
                List<PraiseUser[]> tempRows = new ArrayList<>();
                // Fills each row of four in turn. The last row keeps null slots when the total is
                // not a multiple of four; for example, 9 users give rows of 4, 4 and 1 plus three
                // nulls.
                for (int i = 0; i < praiseUsers.size(); i = i + 4) {
                    PraiseUser[] tempRow= new PraiseUser[4];
                    for (int k = 0, m = i; m < i + 4 && m < praiseUsers.size(); k++, m++) {
                        tempRow[k] = praiseUsers.get(m);
                    }
                    tempRows.add(tempRow);
                }
                rows.clear();
                rows.addAll(tempRows);
                adapter.clear();
                // Refilling with the whole accumulated list keeps earlier pages on screen after
                // the clear.
                adapter.addAll(praiseUsers);
                tempRows.clear();
                // No users at all shows the empty notice, a list that has reached allCount hides
                // load-more, and a shorter list keeps load-more; for example, 40 of 95 keeps it
                // and 95 of 95 hides it.
                if (praiseUsers.isEmpty()) {
                    footerView.setLoadMoreVisible(false);
                    footerView.showNoUser();
                } else if (praiseUsers.size() >= allCount) {
                    footerView.setLoadMoreVisible(false);
                } else {
                    footerView.setLoadMoreVisible(true);
                }
            } else if ("error".equals(result)) {
                ToastUtils.show(context, errorMessage);
            } else {
                ToastUtils.show(context, "获取信息失败");
            }
            if (!"success".equals(result)) { // a failed page offers 加载更多 again: the footer dropped its tap when it began loading
                footerView.setLoadMoreVisible(!praiseUsers.isEmpty());
                reloadView.setVisibility(praiseUsers.isEmpty() ? View.VISIBLE : View.GONE); // a failed first page, its reload
            }
        }
    }

}
