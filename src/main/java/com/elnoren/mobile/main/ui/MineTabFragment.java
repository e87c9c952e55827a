/*
 * Builds the Mine tab in code: a name line, a unit line and a list of fixed entries whose position
 * decides which screen opens. showUser() fills the two lines from the LoginSession when someone is
 * signed in, or from the unit table when nobody is. It runs after the view is built, when the
 * login, profile or unit screens return, and on each tab selection. The unit table holds the unit
 * picked through CitiesActivity and is replaced in onActivityResult. downloadCaches() gathers
 * course downloads and shelf book files into a Bundle for the clear-download screen.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ui.MyFollowToFansActivity;
import com.elnoren.mobile.contacts.ui.MyFollowToFollowMeActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.group.GroupTabFragment;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.MyTopicListActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.login.ui.PersonProfileActivity;
import com.elnoren.mobile.login.ui.PersonQRCodeActivity;
import com.elnoren.mobile.main.WalletLauncher;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.main.event.UnreadCountEvent;
import com.elnoren.mobile.scan.ScannedRecordsActivity;
import com.elnoren.mobile.settings.AboutSuperlibActivity;
import com.elnoren.mobile.settings.InviteFriend2AppActivity;
import com.elnoren.mobile.settings.PingActivity;
import com.elnoren.mobile.settings.RssDownloadActivity;
import com.elnoren.mobile.settings.RssFavoriteActivity;
import com.elnoren.mobile.unit.UnitInfo;
import com.elnoren.mobile.unit.database.UnitDao;
import com.elnoren.mobile.unit.ui.CitiesActivity;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.util.BookFileUtils;
import com.gartetor.widget.FragmentTabHost;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The Mine tab: who is signed in (name and unit; a tap signs in when nobody is) and the entries to
 * the personal screens: profile, QR code, privacy settings, clearing downloads, signing out, my topics,
 * my subscriptions, reminders, mail, my follows, my fans, inviting friends to the app, my groups, the
 * replies to me, the offline downloads, the kept articles, searching my own content, the scan history,
 * about the app, the network diagnostics and the wallet.
 */
public class MineTabFragment extends BaseFragment implements FragmentTabHost.TabStateListener {

    /**
     * Request codes that tell onActivityResult which screen returned; all three lead to showUser()
     * redrawing the header.
     */
    private static final int REQUEST_LOGIN = 995;
    private static final int REQUEST_PROFILE = 996;
    private static final int REQUEST_UNIT = 997;

    /**
     * Row order is the contract with openEntry: row i is handled by case i, so inserting or moving
     * a row means renumbering the switch to match; the 21 rows map to cases 0 through 20.
     */
    private static final String[] ENTRIES = {"个人资料", "我的二维码", "隐私设置", "清除缓存", "退出登录",
            "我的话题", "我的订阅", "提醒", "邮箱", "我的关注", "我的粉丝", "邀请好友",
            "我的小组", "回复我的", "离线下载", "文章收藏",
            "搜索我的内容", "扫描历史", "关于", "网络诊断", "钱包"};

    private TextView nameView;
    private TextView unitView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(context);
        unitView = new TextView(context);
        root.addView(nameView);
        root.addView(unitView);
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the name does nothing for a user who is already signed in.
                if (!LoginSession.getInstance(getActivity()).isLoggedIn()) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
                }
            }
        });

        // Nobody signed in: the unit line picks the library (city -> unit), kept in the unit table; a login brings its own.
        unitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginSession.getInstance(getActivity()).isLoggedIn()) {
                    startActivityForResult(new Intent(getActivity(), CitiesActivity.class), REQUEST_UNIT);
                }
            }
        });

        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, ENTRIES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry(position);
            }
        });
        // Height 0 with weight 1 gives the entry list all the height below the two header lines.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Filled once here so the header is already correct the first time it shows.
        showUser();
        return root;
    }

    private void openEntry(int position) {
        switch (position) {
            case 0:
                // Started for a result, so the header picks up any name change when the profile
                // screen closes.
                startActivityForResult(new Intent(getActivity(), PersonProfileActivity.class), REQUEST_PROFILE);
                break;
            case 1:
                startActivity(new Intent(getActivity(), PersonQRCodeActivity.class));
                break;
            case 2:
                startActivity(new Intent(getActivity(), PersonalPrivacySetActivity.class));
                break;
            case 3:
                // downloadCaches() scans the downloads and the shelf files on the main thread
                // before the screen opens.
                startActivity(new Intent(getActivity(), ClearDownloadActivity.class).putExtra("args", downloadCaches()));
                break;
            case 4:
                // Sign-out runs in this order: end the session, post zero unread counts, then
                // redraw the header, which now falls back to the unit table; the event is sticky,
                // so subscribers that register later still receive the zeros.
                LoginSession.getInstance(getActivity()).logout();
                EventBus.getDefault().postSticky(new UnreadCountEvent(0, 0)); // the unread messages left with their user
                showUser();
                break;
            case 5:
                startActivity(new Intent(getActivity(), MyTopicListActivity.class).putExtra("args", new Bundle()));
                break;
            case 6:
                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                break;
            case 7:
                startActivity(new Intent(getActivity(), RemindBoxActivity.class));
                break;
            case 8:
                startActivity(new Intent(getActivity(), EmailPullHomeActivity.class));
                break;
            case 9:
                startActivity(new Intent(getActivity(), MyFollowToFollowMeActivity.class).putExtra("isCurrentUser", true));
                break;
            case 10:
                startActivity(new Intent(getActivity(), MyFollowToFansActivity.class).putExtra("isCurrentUser", true));
                break;
            case 11:
                Bundle invite = new Bundle();
                invite.putString("myInviteCode", LoginSession.getInstance(getActivity()).getUser().getInvitecode());
                startActivity(new Intent(getActivity(), InviteFriend2AppActivity.class).putExtra("args", invite));
                break;
            case 12: // the groups tab, in the group screens' own container
                // The container learns which fragment to host from its class name in the extra
                // "class".
                startActivity(new Intent(getActivity(), ContainerFragmentActivity.class).putExtra("class", GroupTabFragment.class.getName()));
                break;
            case 13:
                startActivity(new Intent(getActivity(), ReplyMeAndMyReplyActivity.class));
                break;
            case 14:
                startActivity(new Intent(getActivity(), RssDownloadActivity.class));
                break;
            case 15:
                startActivity(new Intent(getActivity(), RssFavoriteActivity.class));
                break;
            case 16:
            case 17: // my content and my scan history are the signed-in user's: nobody signed in signs in first
                if (LoginSession.getInstance(getActivity()).isLoggedIn()) {
                    startActivity(new Intent(getActivity(),
                            position == 16 ? MineSearchActivity.class : ScannedRecordsActivity.class));
                } else {
                    // Login returns under REQUEST_LOGIN, which only refreshes the header; the user
                    // then taps the entry again to reach the screen.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
                }
                break;
            case 18:
                startActivity(new Intent(getActivity(), AboutSuperlibActivity.class));
                break;
            case 19:
                startActivity(new Intent(getActivity(), PingActivity.class));
                break;
            case 20:
                WalletLauncher.openWallet(getActivity());
                break;
        }
    }

    /**
     * The download center's downloads, as the course caches, and the shelf books downloaded into the books dir, as the
     * shelf caches, that the clear-download screen lists (args "cacheData").
     */
    private Bundle downloadCaches() {
        // Course group: one child for each download-center task, finished or not.
        ClearCacheItem courses = new ClearCacheItem();
        for (DownloadTask task : DownloadManager.getInstance(getActivity()).getTasks()) {
            ClearCacheItem item = new ClearCacheItem();
            item.setItemType(ClearCacheItem.CACHE_TYPE_COURSE);
            item.setItemId(task.getId());
            item.setItemName(task.getTitle());
            // A download not yet whole keeps its bytes under the partial name (DownloadManager).
            item.setItemPath(new File(task.getFilePath(), task.getFileName()
                    + (task.getDownloadState() == DownloadState.FINISHED ? "" : ".tmp")).getPath());
            // For a file named "a.mp4", the path is filePath/a.mp4 once FINISHED and
            // filePath/a.mp4.tmp before that; a path with no file on disk yet gives a size of 0.
            item.setItemSize(new File(item.getItemPath()).length()); // what it keeps; the task's count lags its last bytes
            courses.getChildItem().add(item);
        }
        ClearCacheItem shelf = new ClearCacheItem();
        // Shelf group: a book qualifies only when its bookPath is empty and its default book file
        // exists as a regular file, so books with their own path, or not yet on disk, are left
        // out.
        for (Book book : new SqliteShelfDao(getActivity()).getAllshelfbooks()) {
            File file = BookFileUtils.getDefaultBookFile(book);
            if (TextUtils.isEmpty(book.bookPath) && file.isFile()) {
                ClearCacheItem item = new ClearCacheItem();
                item.setItemType(ClearCacheItem.CACHE_TYPE_BOOKSHELF);
                item.setItemId(book.ssid);
                item.setItemName(book.title);
                item.setItemPath(file.getPath());
                item.setItemSize(file.length());
                shelf.getChildItem().add(item);
            }
        }
        // Both groups are always set, possibly with no children, and the screen receives them as
        // one Parcelable under "cacheData" inside args.
        ClearCacheData data = new ClearCacheData();
        data.setCourseCache(courses);
        data.setShelfCache(shelf);
        Bundle args = new Bundle();
        args.putParcelable("cacheData", data);
        return args;
    }

    private void showUser() {
        LoginSession session = LoginSession.getInstance(getActivity());
        if (session.isLoggedIn()) {
            UserInfo user = session.getUser();
            // The real name is preferred and the account name is the fallback: an empty real name
            // with the name "reader01" shows "reader01".
            nameView.setText(TextUtils.isEmpty(user.getRealName()) ? user.getName() : user.getRealName());
            // When signed in, the unit line shows the session's unit rather than the unit table.
            unitView.setText(session.getUnit().getName());
        } else {
            nameView.setText("登录");
            // With nobody signed in, the line shows the first row of the unit table, or the
            // choose_unit prompt when the table is empty.
            UnitInfo picked = UnitDao.getInstance(getActivity()).getFirstUnit();
            unitView.setText(picked != null ? picked.getName() : getString(R.string.choose_unit));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNIT && resultCode == Activity.RESULT_OK && data != null) {
            // The table is cleared before the pick is inserted, so it holds only the latest unit
            // and getFirstUnit() returns that unit.
            UnitDao.getInstance(getActivity()).deleteAllUnits();
            UnitDao.getInstance(getActivity()).insertUnit((UnitInfo) data.getSerializableExtra("unit"));
        }
        // Any of the three requests redraws the header whatever the result code, so even a
        // cancelled login or profile screen refreshes it.
        if (requestCode == REQUEST_LOGIN || requestCode == REQUEST_PROFILE || requestCode == REQUEST_UNIT) {
            showUser();
        }
    }

    @Override
    public void onTabSelected() {
        // Skipped when the fragment is not attached, because showUser() needs the activity.
        if (isAdded()) {
            showUser();
        }
    }

    @Override
    public void onTabUnselected() {
    }
}
