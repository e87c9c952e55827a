/*
 * Shows the user's invite code and the list of people they invited, and gives each row that
 * person's flower data. onCreate takes the code from the "args" bundle extra. If the code is
 * empty, it fetches the profile and formats the code when the profile arrives. The invite list
 * loads at the same time through a LoaderManager loader. A successful list fills invitePersons and
 * the count header, then asks FlowerDataManager for those users' flowers using one comma-separated
 * uid string. The adapter finds each row's flowers in userFlowers through a provider callback, so
 * rows update once flowers are appended.
 */
package com.elnoren.mobile.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.branch.ShareHelper;
import com.elnoren.mobile.main.branch.UserProfileLoader;
import com.elnoren.mobile.resource.flower.FlowerDataManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class InviteFriend2AppActivity extends SwipeBackActivity implements View.OnClickListener {
    
    /**
     * One id serves the invite-list loader; it is destroyed before each init and after each
     * result, so every load starts a new loader.
     */
    private static final int LOADER_ID = 0xff20;
    
    private TextView titleView;
    private Button leftButton;
    private ListView listView;
    private View headView;
    private TextView inviteCodeView;
    private Button inviteButton;
    private TextView inviteCountView;
    
    private UserProfileLoader inviteCodeLoader;
    private LoaderManager loaderManager;
    private Activity activity;
    
    private FlowerDataManager flowerLoader;
    /**
     * Backing list shared with the adapter; results are appended to it and it is not cleared here.
     */
    private ArrayList<InvitePersonInfo> invitePersons = new ArrayList<InvitePersonInfo>();
    private InvitePersonAdapter adapter;
    
    private ShareHelper shareHelper;
    private String inviteCode;
    /**
     * Flowers fetched for the invited users; the provider scans this list once per row lookup.
     */
    private ArrayList<UserFlower> userFlowers = new ArrayList<UserFlower>();
    
    /**
     * Runs only when the code was missing at start; it stores the profile's code and formats it
     * for display.
     */
    private UserProfileLoader.ProfileLoadListener profileListener = new UserProfileLoader.ProfileLoadListener() {
        
        @Override
        public void onProfileLoaded(UserProfile profile) {
            if (profile != null) {
                inviteCode = profile.getInviteCode();
                refreshInviteCode();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_invite_friend);
        activity = this;
        // Requires the "args" bundle extra; a missing "myInviteCode" gives an empty string, which
        // triggers the profile load below.
        inviteCode = getIntent().getBundleExtra("args").getString("myInviteCode", "");
        loaderManager = getSupportLoaderManager();
        shareHelper = new ShareHelper(this);
        flowerLoader = FlowerDataManager.getInstance();
        inviteCodeLoader = new UserProfileLoader();
        inviteCodeLoader.setCallback(profileListener);
        initViews();
        if (StringUtils3.isEmpty(inviteCode)) {
            inviteCodeLoader.loadProfile(activity, loaderManager);
        } else {
            refreshInviteCode();
        }
        // The list loads whether or not the code is known yet; the two requests do not wait for
        // each other.
        loadInviteList();
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton = (Button) findViewById(R.id.btnLeft);
        listView = (ListView) findViewById(R.id.lvInviteUser);
        
        titleView.setText(R.string.invite_title);
        initHeadView();
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headView);
        adapter = new InvitePersonAdapter(activity, invitePersons);
        adapter.setFlowerDataProvider(new InvitePersonAdapter.FlowerDataProvider() {
            
            @Override
            public UserFlowerData getFlowerData(InvitePersonInfo info) {
                // Returns the first UserFlower whose uid equals the row's uid, or null while no
                // flowers have arrived.
                if (userFlowers != null && !userFlowers.isEmpty()) {
                    for (UserFlower userFlower : userFlowers) {
                        if (StringUtils3.isEqual(userFlower.getUid(), info.getUid())) {
                            return userFlower.getCount();
                        }
                    }
                }
                return null;
            }
        });
        listView.setAdapter(adapter);
        
        leftButton.setOnClickListener(this);
        // inviteButton comes from the header, so this relies on initHeadView having run above.
        inviteButton.setOnClickListener(this);
    }
    
    private void initHeadView() {
        headView = LayoutInflater.from(activity).inflate(R.layout.invite_friend_head, null);
        inviteCodeView = (TextView) headView.findViewById(R.id.tvInviteCode);
        inviteButton = (Button) headView.findViewById(R.id.btninviteFriend);
        inviteCountView = (TextView) headView.findViewById(R.id.tvInvitNum);
    }
    
    private void loadInviteList() {
        // Destroying first makes initLoader create a new loader instead of returning an existing
        // one with its old result.
        loaderManager.destroyLoader(LOADER_ID);
        String url = ApiUrls.getInviteUserListUrl(LoginSession.getInstance(this).getUser().getPuid(), 1, 1000);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.initLoader(LOADER_ID, args, new InviteLoaderCallbacks());
    }
    
    private void loadFlowers(List<InvitePersonInfo> invitePersons) {
        UserInfo user = LoginSession.getInstance(activity).getUser();
        if (user == null) {
            return;
        }
        // An empty uid string means there are no invitees, so no flower request is sent.
        String uids = joinUids(invitePersons);
        if (StringUtils3.isEmpty(uids)) {
            return;
        }
        flowerLoader.loadUserFlowersWithLoader(activity, loaderManager, user.getId(), uids, "",
                new FlowerDataManager.UserFlowerListener() {
                    
                    @Override
                    public void onSuccess(List<UserFlower> userFlowers) {
                        if (userFlowers != null && !userFlowers.isEmpty()) {
                            // Appends to the field, not to the callback's own list;
                            // notifyDataSetChanged then makes visible rows query the provider
                            // again.
                            InviteFriend2AppActivity.this.userFlowers.addAll(userFlowers);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    
                    @Override
                    public void onFailure(String message) {
                        String msg = message;
                        // A failure with no message still shows a generic toast.
                        if (StringUtils3.isEmpty(message)) {
                            msg = "加载失败";
                        }
                        ToastUtils.showText(InviteFriend2AppActivity.this.activity, msg);
                    }
                });
        
    }
    
    /**
     * Builds a comma-joined list with no trailing comma; uids "a", "b", "c" give "a,b,c", and a
     * single person gives just their uid.
     */
    private String joinUids(List<InvitePersonInfo> invitePersons) {
        if (invitePersons == null || invitePersons.isEmpty()) {
            return "";
        }
        String uids = "";
        int count = invitePersons.size();
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                uids += invitePersons.get(i).getUid();
            } else {
                uids += invitePersons.get(i).getUid() + ",";
            }
        }
        return uids;
    }
    
    // 在邀请码开头的字母部分后插入 "#"
    private void refreshInviteCode() {
        // Splits at the first non-letter, so t[0] is the leading letter run. For example, "AB123"
        // gives "AB" and becomes "AB#123". A code that starts with a digit gives "", which becomes
        // "#123". Every call inserts another "#", so calling this twice on the same code produces
        // "AB##123". A user with no code (the profile has none either) is shown none.
        if (StringUtils3.isEmpty(inviteCode)) {
            return;
        }
        String[] t = Pattern.compile("[^a-zA-Z]").split(inviteCode);
        String str = t.length > 0 ? t[0] : ""; // a code of digits only splits into nothing
        inviteCode = str != null ? str + "#" + inviteCode.substring(str.length()) : inviteCode;
        if (!StringUtils3.isEmpty(inviteCode)) {
            inviteCodeView.setText(inviteCode);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == inviteButton) {
            // The stored code is the formatted one, so a shown code is shared with its "#" in
            // place.
            if (StringUtils3.isEmpty(inviteCode)) {
                ToastUtils.showText(activity, "邀请码为空，不能分享噢");
                return;
            }
            shareHelper.showSharePanel(inviteCode);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private class InviteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        
        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }
        
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The args bundle carries the "apiUrl" that loadInviteList built.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                
                @Override
                public void onCompleteInBackground(Context context, int what, Result result) {
                    // Runs on the loader's background thread and parses the result into
                    // InvitePersonInfo items, which handleResult then reads as ListData.
                    DataParser.parseList(context, result, InvitePersonInfo.class);
                }
            });
            return loader;
        }
        
        @SuppressWarnings("unchecked")
        public void handleResult(Loader<Result> loader, Result result) {
            // Destroyed at once, so the loader does not deliver this result a second time.
            loaderManager.destroyLoader(LOADER_ID);
            // Only status 1 is handled as success; any other status shows the response message
            // when it has one.
            if (result.getStatus() == 1) {
                ListData data = (ListData) result.getData();
                List<InvitePersonInfo> invitePersons = data.getList();
                int inviteCount = 0;
                if (invitePersons != null && !invitePersons.isEmpty()) {
                    InviteFriend2AppActivity.this.invitePersons.addAll(invitePersons);
                    adapter.notifyDataSetChanged();
                    // The header shows the response's total from getAllCount rather than the list
                    // size; an empty list leaves the count at 0, shown as "0人".
                    inviteCount = data.getAllCount();
                    // Flowers are requested only for the people this response added.
                    loadFlowers(invitePersons);
                }
                inviteCountView.setText(inviteCount + "人");
            } else {
                String msg = result.getMessage();
                if (!StringUtils3.isEmpty(msg)) {
                    ToastUtils.showText(activity, msg);
                }
            }
        }
        
        @Override
        public void onLoaderReset(Loader<Result> loader) {
            
        }
    }
    
}
