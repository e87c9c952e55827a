/*
 * Shows the users who praised a note, loaded one page at a time from a server URL built from the
 * "noteId" intent extra. loadPage works out the next page number from how many users are already
 * held and starts a PraiseUserLoader unless one is already running. The loader parses the JSON
 * into praiseUsers on a background thread. onResult then rebuilds contactUsers from all of
 * praiseUsers, refreshes the adapter and footer, and asks ContactFlowerLoader for flower data for
 * users that have none. The footer's load-more action and the reload view both call loadPage
 * again, and ContactSlot events posted on EventBus between onStart and onStop redraw the list.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.utils.NetworkUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactFlowerLoader;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.model.ContactSlot;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.ui.GroupBaseActivity;
import com.elnoren.mobile.group.ui.GroupInfoFooter;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageScrollListener;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 点赞过该笔记的人
 */
public class NotePraiseUserActivity extends GroupBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Used both as the page size sent to the server and to derive the next page number from the
     * count already loaded.
     */
    private static final int PAGE_SIZE = 40;//默认参数：每页40个

    private Context mContext;
    private Button btnLeft;
    private TextView tvTitle;
    private Button btnRight;
    private ListView lvPraiseUser;
    private GroupInfoFooter vFooter;

    private String noteId;
    /**
     * Only used for the title, and -1 when the intent has no "praiseCount" extra.
     */
    private int praiseCount;
    private int pageNumber;
    private int allCount;
    /**
     * Starts at 1 so the first loadPage is allowed before the server has reported anything; every
     * successful parse overwrites it.
     */
    private int pageCount = 1;

    private ArrayList<PraiseUser> praiseUsers;      // 赞过笔记的人的原始信息
    /**
     * The list the adapter is bound to; it is refilled in place rather than reassigned, so the
     * adapter keeps seeing the same list object.
     */
    private ArrayList<ContactPersonInfo> contactUsers;
    private String errorMessage;

    private View viewLoading;
    private View viewLoading1;
    private View viewReload;

    /**
     * Non-null while a request is in flight; onResult sets it back to null, which is what lets the
     * next loadPage start a request.
     */
    private PraiseUserLoader loader;
    private NoteFriendAdapter adapter;
    private ContactFlowerLoader contactHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_user);
        mContext = this;
        contactHelper = new ContactFlowerLoader(this);

        Intent it = getIntent();
        noteId = it.getStringExtra("noteId");
        // Falls back to -1 when the extra is missing, so the title would then read "-1人觉得这个笔记很赞".
        praiseCount = it.getIntExtra("praiseCount", -1);

        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(praiseCount + "人觉得这个笔记很赞");

        btnRight = (Button)findViewById(R.id.btnRight);

        lvPraiseUser = (ListView)findViewById(R.id.lvPraiseUser);
        lvPraiseUser.setOnScrollListener(new ImageScrollListener(ImageLoader2.getInstance(), false, true));
        lvPraiseUser.setOnItemClickListener(this);

        contactUsers = new ArrayList<ContactPersonInfo>();
        adapter = new NoteFriendAdapter(mContext, contactUsers);

        viewLoading = findViewById(R.id.viewLoading);
        viewLoading1 = findViewById(R.id.viewLoading1);
        viewReload = findViewById(R.id.viewReload);
        vFooter = createFooter();
        // The footer is added before setAdapter, the order that older ListView versions require
        // for footers.
        lvPraiseUser.addFooterView(vFooter);

        lvPraiseUser.setAdapter(adapter);

        viewReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewReload.setVisibility(View.GONE);
                loadPage();
            }
        });

        // Must exist before loadPage, which reads its size to compute the page number.
        praiseUsers = new ArrayList<PraiseUser>();

        loadPage();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events are only received while the activity is
        // visible.
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The event payload is not read; any ContactSlot event just redraws the rows with whatever
     * data the row objects now hold.
     */
    @Subscribe
    public void updateFriendInfo(ContactSlot contactSlot) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private GroupInfoFooter createFooter() {
        GroupInfoFooter vFooter = new GroupInfoFooter(mContext);
        vFooter.setGroupInfoFooterListener(new GroupInfoFooter.FooterActionListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }

            @Override
            public void onQuitGroup() {

            }

            @Override
            public void onMemberClick() {

            }
        });
        return vFooter;
    }

    private void loadPage() {
        // Next page = full pages already held + 1. With 0 users, (0 + 39) / 40 + 1 = 1; with 40,
        // 79 / 40 + 1 = 2; with 45, 84 / 40 + 1 = 3.
        pageNumber = ((praiseUsers.size() + PAGE_SIZE - 1) / PAGE_SIZE) + 1;
        // The full-screen spinner is only shown for the first page; later pages rely on the
        // footer.
        if (pageNumber == 1) {
            viewLoading.setVisibility(View.VISIBLE);
        }
        // Past the last page reported by the server, it hides load-more and sends no request.
        if (pageNumber > pageCount) {
            vFooter.setLoadMoreVisible(false);
            return;
        }
        String url = ApiUrls.getNotePraiseUserUrl(noteId + "", pageNumber, PAGE_SIZE);
        // At most one request runs at a time, so calls from the footer or the reload view made
        // while loading are dropped.
        if (loader != null) {
            return;
        }
        loader = new PraiseUserLoader();
        loader.execute(new String[]{url});
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intentPraiseUserInfo = new Intent(NotePraiseUserActivity.this, LoginInfoActivity.class);
        // A footer added with addFooterView(view) has null item data, so tapping the footer row
        // returns here without opening anything.
        ContactPersonInfo praiseUser = (ContactPersonInfo)parent.getItemAtPosition(position);
        if (praiseUser == null) {
            return;
        }
        intentPraiseUserInfo.putExtra("uid", praiseUser.getUid());
        intentPraiseUserInfo.putExtra("puid", praiseUser.getPuid());
        startActivity(intentPraiseUserInfo);
    }

    /**
     * Converts the whole accumulated praiseUsers list, not just the newest page, then swaps the
     * contents of contactUsers in one step.
     */
    private void convertPraiseUsers() {
        List<ContactPersonInfo> users = new ArrayList<>();
        for (PraiseUser user : praiseUsers) {
            users.add(ContactPersonInfo.fromPraiseUser(user));
        }
        contactUsers.clear();
        contactUsers.addAll(users);
    }

    protected void loadFlowerData() {
        // Only users still lacking flower data are sent, so rows that already have it are not
        // requested again.
        List<ContactPersonInfo> usersWithoutFlower = collectUsersWithoutFlower();
        contactHelper.setUsers(usersWithoutFlower);
        contactHelper.loadFlowers(new TaskCallback2() {
            @Override
            public void onPostExecute(Object o) {
                // The callback can arrive after the activity has finished, in which case the
                // result is dropped.
                if (ActivityUtils.isActivityFinished(NotePraiseUserActivity.this)) {
                    return;
                }
                // Each level of the TDataList → TList → list chain may be null; the adapter is
                // only refreshed when a list actually arrives.
                if (o != null) {
                    TDataList tlist = (TDataList) o;
                    if (tlist.getData() != null) {
                        TList tlistData = tlist.getData();
                        if (tlistData.getList() != null) {
                            applyFlowerData(tlistData.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private List<ContactPersonInfo> collectUsersWithoutFlower() {
        List<ContactPersonInfo> tempUsers = new ArrayList<>();
        // Iterates over a copy of contactUsers rather than the live list.
        List<ContactPersonInfo> friends = new ArrayList<>(contactUsers);
        for (ContactPersonInfo person : friends) {
            if (person.getUserFlowerData() == null) {
                tempUsers.add(person);
            }
        }
        return tempUsers;
    }

    /**
     * For each flower entry, the first person whose uid or puid matches gets that entry's count,
     * and fills in their puid if it was empty. The break means each entry updates at most one
     * person.
     */
    private void applyFlowerData(List<FriendFlowerData> userFlowerData) {
        List<ContactPersonInfo> friends = new ArrayList<>(contactUsers);
        for (FriendFlowerData flower : userFlowerData) {
            for (ContactPersonInfo person : friends) {
                if (StringUtils3.isEqual(person.getUid(), flower.getUid())
                        || StringUtils3.isEqual(person.getPuid(), flower.getPuid())) {
                    if (StringUtils3.isEmpty(person.getPuid())) {
                        person.setPuid(flower.getPuid());
                    }
                    person.setUserFlowerData(flower.getCount());
                    break;
                }
            }
        }
    }

    private class PraiseUserLoader extends AsyncLoader {
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread and returns one of the marker strings that onResult
            // switches on.
            return parsePraiseResult((String[])params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onResult((String)o);
        }

        /**
         * Returns "success" after appending the page to praiseUsers, or "error" with errorMessage
         * set when "result" is not 1. Returns null on any exception, such as a network failure,
         * unparseable JSON, or a missing "data" object or "list" array.
         */
        protected String parsePraiseResult(String... urls) {
            try {
                String result = NetworkUtils2.requestString(urls[0]);
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optInt("result") == 1) {
                    JSONObject dataObject = jsonObject.optJSONObject("data");
                    // These totals drive loadPage's last-page check and onResult's footer state.
                    allCount = dataObject.optInt("allCount");
                    pageCount = dataObject.optInt("pageCount");
                    JSONArray listArray = dataObject.getJSONArray("list");
                    for (int i = 0; i < listArray.length(); i++) {
                        PraiseUser praiseUser = new PraiseUser();
                        JSONObject userObject = listArray.getJSONObject(i);
                        // Maps the server's creator fields onto PraiseUser; optInt and optString
                        // give 0 or "" when a field is absent.
                        praiseUser.setUid(userObject.optInt("createrUserId"));
                        praiseUser.setUname(userObject.optString("createUserName"));
                        praiseUser.setUphoto(userObject.optString("uphoto"));
                        praiseUser.setInsertTime(userObject.optLong("insertTime"));
                        praiseUser.setPuid(userObject.optInt("createrPuid"));
                        praiseUsers.add(praiseUser);
                    }
                    return "success";
                } else {
                    errorMessage = jsonObject.optString("errorMsg");
                    return "error";
                }
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }

        @Override
        protected boolean onPreExecute() {
            if (NotePraiseUserActivity.this.isFinishing()) {
                LogUtils.d("isFinishing()");
                return false;
            }
            // Guards against starting this same loader instance twice.
            if (isRunning()) {
                LogUtils.d("isRunning");
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                LogUtils.d("无网络");
                onResult(null);
                return false;
            }
            return true;
        }

        protected void onResult(String result) {
            // Cleared first, on every outcome, so a later loadPage (for example from the reload
            // view) can start a new request.
            loader = null;
            viewLoading.setVisibility(View.GONE);
            if ("success".equals(result)) {
                convertPraiseUsers();
                adapter.notifyDataSetChanged();
                loadFlowerData();
                // No users at all shows the footer's empty state. Otherwise load-more stays
                // visible until the held count reaches allCount; with allCount 50, it stays
                // visible after 40 users and is hidden after 50.
                if (praiseUsers.isEmpty()) {
                    vFooter.setLoadMoreVisible(false);
                    vFooter.showNoUser();
                } else if (praiseUsers.size() >= allCount) {
                    vFooter.setLoadMoreVisible(false);
                } else {
                    vFooter.setLoadMoreVisible(true);
                }
            } else if ("error".equals(result)) {
                // Shows the server's "errorMsg" text; any other outcome, including no network,
                // shows the generic failure toast.
                ToastUtils.show(mContext, errorMessage);
            } else {
                ToastUtils.show(mContext, "获取信息失败");
            }
        }
    }
}
