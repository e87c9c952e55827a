/*
 * Builds the screen in code and runs one paging cycle: onViewCreated calls loadNextPage (and
 * loadFolders for a group's root list), loadNextPage requests page + 1 under one loader ID, and
 * onTopicsLoaded appends the parsed items to topics or replies, advances page and sets hasMore
 * from the server's total. showTopics copies the topics matching keyword into shownTopics, which
 * the adapter and item clicks both read. The loading flag, page and hasMore gate each further
 * request. onActivityResult folds in the results of opened screens, and onBackPressed returns the
 * collected changes.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SelectedAttentionCache;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.group.branch.TopicController;
import com.elnoren.mobile.group.ui.AddGroupMemberActivity;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupInviteActivity;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.SetGroupAdminActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicFolderListItem;
import com.elnoren.mobile.group.ui.TopicFolderListLayout;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.FolderHelper;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.MenuPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The topics of a group, or of one topic folder of it, page by page (more are loaded when the list
 * is scrolled to its end). Arguments: "groupInfo" (the Group), optionally "folder" (a TopicFolder),
 * "isShowTopBar" (default true) and, for search, "from" 1 with "searchContent". Searching filters
 * the loaded topics by title and content. A topic opens in TopicBodyActivity; topics changed or
 * deleted there are collected for the caller. The top bar's 更多 menu leads to the group's
 * information, members and admins, invites people (picked in AddGroupMemberActivity) and creates a
 * topic folder. A group's own list shows its topic folders above the topics (TopicFolderListLayout);
 * a folder opens its topics in TopicListInFolderActivity, and a new folder is listed at once.
 * Without "groupInfo" the list holds the replies to the signed-in user (ReplyMe), which the server
 * matches with "searchContent"; a reply opens its topic, and 搜索 above the list opens their search.
 */
public class TopicListFragment extends Fragment {

    /**
     * LOADER_ID and FOLDER_LOADER_ID must differ: onLoadFinished tells a folder result from a page
     * result only by the loader's id.
     */
    private static final int LOADER_ID = 65310;
    /**
     * REQUEST_TOPIC and REQUEST_INVITE are told apart from
     * TopicCreateFolderActivity.REQUEST_CREATE in onActivityResult, so none of the three may equal
     * another.
     */
    private static final int REQUEST_TOPIC = 65311;
    /**
     * Value of the "from" argument that marks a search: it sets keyword, hides the top bar and
     * leaves out the search row and the folder header.
     */
    private static final int FROM_SEARCH = 1;
    private static final int REQUEST_INVITE = 65312;
    private static final int FOLDER_LOADER_ID = 65313;
    /**
     * openFromMenu maps a label by its index here, 0 to 4, so reordering these labels changes
     * which screen each one opens.
     */
    private static final String[] GROUP_MENU = {"小组信息", "小组成员", "设置管理员", "邀请成员", "新建文件夹"};

    /**
     * Every topic loaded so far, pages appended in server order; showTopics filters this list and
     * onActivityResult edits it.
     */
    private final List<Topic> topics = new ArrayList<Topic>();
    /**
     * The topics of topics that match keyword; the adapter and the item click index into this
     * list, not into topics.
     */
    private final List<Topic> shownTopics = new ArrayList<Topic>();
    /**
     * Both lists outlive reloads and are handed back by onBackPressed; a topic reported changed
     * twice is added twice.
     */
    private final ArrayList<Topic> changedTopicList = new ArrayList<Topic>();
    private final ArrayList<Topic> deletedTopicList = new ArrayList<Topic>();
    /**
     * Filled only in reply mode, where onTopicsLoaded stores the parsed items here instead of in
     * topics.
     */
    private final List<ReplyMe> replies = new ArrayList<ReplyMe>();

    private Group group;
    private TopicFolder folder;
    private String keyword;
    /**
     * Pages loaded so far; the next request asks for page + 1, so 0 means nothing has arrived yet.
     */
    private int page;
    /**
     * Starts true so the first request runs; turns false on an empty page or once the loaded count
     * reaches the server's total.
     */
    private boolean hasMore = true;
    /**
     * Set by loadNextPage and cleared by onTopicsLoaded, so the scroll listener and the tip cannot
     * start a second request for the same page.
     */
    private boolean loading;

    private TopicAdapter adapter;
    private TextView tipView;
    private TextView titleView;
    /** The group's topic folders; null inside a folder, in a search and for the replies. */
    private TopicFolderListLayout folderHeader;
    /** No group: the replies to the signed-in user. */
    private boolean replyMeMode;

    public static TopicListFragment newInstance(Bundle args) {
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments act as an empty Bundle: group is then null and the fragment runs in
        // reply mode.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        group = args.getParcelable("groupInfo");
        folder = args.getParcelable("folder");
        if (args.getInt("from") == FROM_SEARCH) {
            keyword = args.getString("searchContent");
        }
        replyMeMode = group == null;

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // One 12dp padding is shared by the title, the search row and the tip.
        int padding = DensityUtil.dpToPx(getActivity(), 12);

        LinearLayout topBar = new LinearLayout(getActivity());
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(getActivity());
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding);
        if (folder != null) {
            titleView.setText(folder.getName());
        } else if (group != null) {
            titleView.setText(group.getName());
        }
        // Weight 1 with zero width gives the title all the room the 更多 button leaves.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (!replyMeMode) {
            Button moreButton = new Button(getActivity());
            moreButton.setText("更多");
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroupMenu(v);
                }
            });
            topBar.addView(moreButton);
        }
        // The top bar is only hidden, not left out, so titleView still exists when onTopicsLoaded
        // sets a group name.
        if (!args.getBoolean("isShowTopBar", true) || args.getInt("from") == FROM_SEARCH) {
            topBar.setVisibility(View.GONE);
        }
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (replyMeMode && args.getInt("from") != FROM_SEARCH) {
            root.addView(searchRow(this, padding, ReplyMeSearcherActivity.class));
        }

        // folderHeader stays null outside a group's root list; onViewCreated and onActivityResult
        // test it before loading folders.
        if (!replyMeMode && folder == null && args.getInt("from") != FROM_SEARCH) {
            folderHeader = new TopicFolderListLayout(getActivity());
            folderHeader.setOnTopicResFolderListener(new FolderOpener());
            root.addView(folderHeader);
        }

        tipView = new TextView(getActivity());
        tipView.setGravity(Gravity.CENTER);
        tipView.setPadding(padding, padding, padding, padding);
        tipView.setVisibility(View.GONE);
        // After a failed page, loading is false, hasMore is still true and page unchanged, so
        // tapping the error tip asks for the same page again.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading && hasMore) {
                    loadNextPage();
                }
            }
        });
        root.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(getActivity());
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        // position indexes replies or shownTopics, the same lists TopicAdapter counts in each
        // mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (replyMeMode) {
                    openReply(replies.get(position));
                } else {
                    openTopic(shownTopics.get(position));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // also with no row shown: a search that matches none of the loaded topics looks in the next page
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMore && !loading && page > 0) {
                    loadNextPage();
                }
            }
        });
        // Zero height with weight 1 lets the list fill what the bars above leave.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // replyMeMode is tested first so group, null in reply mode, is never dereferenced; a group
        // with an empty id shows the no-data tip and starts no loader.
        if (!replyMeMode && StringUtils3.isEmpty(group.getId())) {
            hasMore = false;
            showTip(getString(R.string.no_data));
            return;
        }
        // Folders load under their own loader id, so this request and the first page run side by
        // side.
        if (folderHeader != null) {
            loadFolders();
        }
        loadNextPage();
    }

    private void loadFolders() {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getTopicFoldersUrl(group.getId()));
        // restartLoader replaces any folder request still running, so a reload after creating a
        // folder is not dropped.
        getLoaderManager().restartLoader(FOLDER_LOADER_ID, args, new TopicLoaderCallbacks());
    }

    private void loadNextPage() {
        loading = true;
        showTip(getString(R.string.loading));
        Bundle args = new Bundle();
        if (replyMeMode) {
            // The page goes in as page + 1; keyword is added only when set, so an empty search
            // asks for all replies.
            Uri.Builder url = Uri.parse(ApiUrls.getServer() + "/apis/group/replyMe").buildUpon()
                    .appendQueryParameter("uid", LoginSession.getInstance(getActivity()).getUid())
                    .appendQueryParameter("page", String.valueOf(page + 1));
            if (!StringUtils3.isEmpty(keyword)) {
                url.appendQueryParameter("keyword", keyword);
            }
            args.putString("apiUrl", url.build().toString());
        } else {
            // Folder id "0" asks for the group's root list.
            String folderId = folder == null ? "0" : String.valueOf(folder.getId());
            args.putString("apiUrl", ApiUrls.getFolderTopicsUrl(getActivity(), group.getId(), folderId, page + 1));
        }
        LoaderManager loaderManager = getLoaderManager();
        // initLoader would reuse a live loader with this id and ignore the new args, so the old
        // one is destroyed first to make the request for the new page.
        loaderManager.destroyLoader(LOADER_ID);
        loaderManager.initLoader(LOADER_ID, args, new TopicLoaderCallbacks());
    }

    private void onTopicsLoaded(Result result) {
        loading = false;
        // Any status other than 1 is a failure: page and hasMore stay as they were so the same
        // page can be asked for again.
        if (result.getStatus() != 1) {
            String message = result.getMessage();
            showTip(StringUtils3.isEmpty(message) ? getString(R.string.loading_failed) : message);
            return;
        }
        // The list holds whatever type onCreateLoader parsed; in reply mode those are ReplyMe
        // items, recast below.
        ListData<Topic> listData = (ListData<Topic>) result.getData();
        List<Topic> list = listData == null ? null : listData.getList();
        // An empty or missing page ends paging without advancing page.
        if (list == null || list.isEmpty()) {
            hasMore = false;
        } else if (replyMeMode) {
            page++;
            replies.addAll((List<ReplyMe>) (List<?>) list);
            // Example, if pages hold 20: a total of 45 gives 20 < 45 and 40 < 45, then 60 > 45 is
            // not reached since 45 > 45 is false after the third page, ending paging.
            hasMore = listData.getAllCount() > replies.size();
        } else {
            page++;
            // A group opened without a name takes it from the first topic's group, only on the
            // root list where the title shows the group.
            if (folder == null && StringUtils3.isEmpty(group.getName()) && list.get(0).getGroup() != null) {
                group.setName(list.get(0).getGroup().getName());
                titleView.setText(group.getName());
            }
            topics.addAll(list);
            hasMore = listData.getAllCount() > topics.size();
        }
        showTopics();
    }

    private void showTopics() {
        // Rebuilt from topics each time, so a new keyword or a new page filters every loaded topic
        // again.
        shownTopics.clear();
        for (Topic topic : topics) {
            // An empty keyword lets every topic through; otherwise a case-sensitive substring of
            // the title or the content is needed.
            if (StringUtils3.isEmpty(keyword) || contains(topic.getTitle(), keyword)
                    || contains(topic.getContent(), keyword)) {
                shownTopics.add(topic);
            }
        }
        adapter.notifyDataSetChanged();
        // The no-data tip shows only when nothing is listed and nothing is left to load; otherwise
        // the tip is hidden.
        if (adapter.getCount() == 0 && !hasMore) {
            showTip(getString(R.string.no_data));
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private static boolean contains(String text, String keyword) {
        // A null title or content never matches.
        return text != null && text.contains(keyword);
    }

    private void showTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    private void openTopic(Topic topic) {
        // REQUEST_TOPIC brings the topic screen's result back to onActivityResult, where changes
        // and deletions are recorded.
        TopicController.getInstance().startTopicActivity(getActivity(), group, topic, null,
                REQUEST_TOPIC, true, null);
    }

    /** A reply to me opens its topic, as a topic of the attention feed opens. */
    private void openReply(ReplyMe reply) {
        Bundle args = new Bundle();
        args.putString("groupId", reply.getCircle().getId());
        args.putInt("topicId", reply.getTopic().getId());
        args.putInt("from", 2);
        // Started without a request code, so nothing done to the topic there reaches
        // changedTopicList or deletedTopicList.
        startActivity(new Intent(getActivity(), TopicBodyActivity.class).putExtra("args", args));
    }

    private void showGroupMenu(View anchor) {
        final MenuPopup menu = new MenuPopup();
        menu.setItems(getActivity(), Arrays.asList(GROUP_MENU));
        menu.setOnItemClickListener(new MenuPopup.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                menu.dismiss();
                // The tapped label is turned back into its index; a label not in GROUP_MENU gives
                // -1, which no case of openFromMenu handles.
                openFromMenu(Arrays.asList(GROUP_MENU).indexOf(item));
            }
        });
        menu.show(anchor, Gravity.RIGHT | Gravity.TOP);
    }

    /** The group's information reads it as "group", the member screens and the invite as "groupInfo". */
    private void openFromMenu(int item) {
        Bundle args = new Bundle();
        args.putParcelable(item == 0 ? "group" : "groupInfo", group);
        switch (item) {
            case 0:
                startActivity(new Intent(getActivity(), GroupInfoActivity.class).putExtra("args", args));
                break;
            case 1:
                startActivity(new Intent(getActivity(), GroupMemberActivity.class).putExtra("args", args));
                break;
            case 2:
                startActivity(new Intent(getActivity(), SetGroupAdminActivity.class).putExtra("args", args));
                break;
            case 3:
                // The people picked come back to onActivityResult under REQUEST_INVITE, which
                // opens GroupInviteActivity with them.
                startActivityForResult(new Intent(getActivity(), AddGroupMemberActivity.class), REQUEST_INVITE);
                break;
            case 4:
                // On RESULT_OK the folder list is reloaded so the new folder shows at once.
                startActivityForResult(new Intent(getActivity(), TopicCreateFolderActivity.class).putExtra("isCreate", true)
                        .putExtra("groupInfo", group), TopicCreateFolderActivity.REQUEST_CREATE);
                break;
        }
    }

    public void search(String keyword) {
        // Filters only topics already loaded, without resetting page or asking the server; in
        // reply mode the adapter lists replies, which this filter does not touch.
        this.keyword = keyword;
        showTopics();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a group's root list shows folders, so elsewhere a created folder needs no reload.
        if (requestCode == TopicCreateFolderActivity.REQUEST_CREATE && resultCode == Activity.RESULT_OK && folderHeader != null) {
            loadFolders();
            return;
        }
        if (requestCode == REQUEST_INVITE && resultCode == Activity.RESULT_OK && data != null) {
            // The invite takes the picked people from SelectedAttentionCache, the departments from its arguments.
            SelectedAttentionCache.saveSelectedAttention(data.<ContactPersonInfo>getParcelableArrayListExtra("selectedItems"));
            Bundle args = new Bundle();
            args.putParcelable("groupInfo", group);
            args.putParcelableArrayList("selectedDept", data.getParcelableArrayListExtra("selectedDeptItems"));
            startActivity(new Intent(getActivity(), GroupInviteActivity.class).putExtra("args", args));
            return;
        }
        // The only case left is the topic screen's result, which must carry an "args" Bundle with
        // the topic.
        if (requestCode != REQUEST_TOPIC || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bundle args = data.getBundleExtra("args");
        if (args == null) {
            return;
        }
        Topic topic = args.getParcelable("topic");
        if (topic == null) {
            return;
        }
        // Looked up by id, since the returned topic is a new object, not one held in topics.
        int index = indexOf(topic);
        // A deletion is recorded even when the topic is not in the loaded list; only a listed one
        // forces the reload.
        if (args.getBoolean("isDeleted")) {
            deletedTopicList.add(topic);
            if (index >= 0) {
                topics.remove(index);
                // Server pages have shifted; load the list again from the first page.
                topics.clear();
                page = 0;
                hasMore = true;
                loadNextPage();
            }
        } else if (args.getBoolean("isUpdate")) {
            changedTopicList.add(topic);
            // An update replaces the topic in place, keeping its position and the current page
            // count.
            if (index >= 0) {
                topics.set(index, topic);
            }
        }
        // Refilters so an updated title or content is matched against keyword again.
        showTopics();
    }

    /**
     * Linear search by id; returns the first match, or -1.
     */
    private int indexOf(Topic topic) {
        for (int i = 0; i < topics.size(); i++) {
            if (topics.get(i).getId() == topic.getId()) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<Topic> getChangedTopicList() {
        // Returns the list itself, so later additions show up in what the caller holds.
        return changedTopicList;
    }

    public ArrayList<Topic> getDeletedTopicList() {
        return deletedTopicList;
    }

    /**
     * Back may always leave the list.
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * True when the list was opened from outside the app (e.g. a shared link) and is the only
     * screen of its task, so Back should lead to the main screen instead of leaving the app.
     */
    public boolean shouldReturnToMain() {
        return getActivity() != null && getActivity().isTaskRoot();
    }

    /**
     * Leaves the list, handing the changed and deleted topics back to the caller.
     */
    public void onBackPressed() {
        // A detached fragment has no activity to return a result to, so Back does nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle result = new Bundle();
        result.putParcelableArrayList("changedTopicList", changedTopicList);
        result.putParcelableArrayList("deletedTopicList", deletedTopicList);
        Intent data = new Intent();
        data.putExtra("args", result);
        // The caller reads both lists from the "args" Bundle of this result.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public boolean isFinishing() {
        // True once the fragment is detached, its activity is finishing or the fragment is being
        // removed.
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    private class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            // The item type follows the loader id and the mode: folders parse as Resource, replies
            // as ReplyMe, topics as Topic; parsing runs in the background before onLoadFinished.
            final Class<?> type = id == FOLDER_LOADER_ID ? Resource.class : replyMeMode ? ReplyMe.class : Topic.class;
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result data) {
                    DataParser.parseList(context, data, type);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed at once so the same result is not delivered a second time and loadNextPage
            // always starts a fresh loader.
            getLoaderManager().destroyLoader(loader.getId());
            // Results that arrive after the fragment is detached are dropped.
            if (getActivity() != null && loader.getId() == FOLDER_LOADER_ID) {
                // A failed folder request leaves the header as it was, with no tip.
                if (data.getStatus() == 1) {
                    folderHeader.bindFolders(((ListData<Resource>) data.getData()).getList(), group.getGroupAuth());
                }
            } else if (getActivity() != null) {
                onTopicsLoaded(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /** A tapped folder opens its topics. */
    private class FolderOpener implements TopicFolderListLayout.FolderActionListener {

        @Override
        public void onFolderOpen(Resource resource, TopicFolderListItem folderListItem) {
            FolderInfo info = FolderHelper.toTopicFolder(resource);
            TopicFolder topicFolder = new TopicFolder();
            // getCfid is narrowed to int to fit TopicFolder's id.
            topicFolder.setId((int) info.getCfid());
            topicFolder.setName(info.getFolderName());
            // Started without a request code, so topics changed inside the folder do not reach
            // this fragment's lists.
            startActivity(new Intent(getActivity(), TopicListInFolderActivity.class).putExtra("groupInfo", group)
                    .putExtra("folder", topicFolder));
        }

        @Override
        public void onFolderDelete(Resource resource, TopicFolderListItem folderListItem) {
        }

        @Override
        public void onFolderUpdate(Resource resource, TopicFolderListItem folderListItem) {
        }
    }

    private class TopicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // In reply mode every loaded reply is listed; otherwise only the topics that pass the
            // keyword filter.
            return replyMeMode ? replies.size() : shownTopics.size();
        }

        @Override
        public Object getItem(int position) {
            return replyMeMode ? replies.get(position) : shownTopics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows have no stable id across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; padding is set only when a new TextView is made.
            TextView view = (TextView) convertView;
            if (view == null) {
                view = new TextView(parent.getContext());
                int padding = DensityUtil.dpToPx(parent.getContext(), 12);
                view.setPadding(padding, padding, padding, padding);
            }
            if (replyMeMode) {
                ReplyMe reply = replies.get(position);
                // First line: the replier, the label and the reply text; second line: the topic's
                // title; null text or title shows as empty.
                view.setText(reply.getCreater_name() + " 回复了你：" + (reply.getContent() == null ? "" : reply.getContent())
                        + "\n" + (reply.getTopic().getTitle() == null ? "" : reply.getTopic().getTitle()));
                return view;
            }
            Topic topic = shownTopics.get(position);
            // A topic without a title shows its content instead.
            String title = StringUtils3.isEmpty(topic.getTitle()) ? topic.getContent() : topic.getTitle();
            if (StringUtils3.isEmpty(title) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
                title = "[图片]"; // a topic of pictures only, named as GroupDynamicItemView names a reply without text
            }
            // Second line: the creator's name and the reply count, with a null name shown as
            // empty.
            view.setText((title == null ? "" : title) + "\n" + (topic.getCreaterName() == null ? "" : topic.getCreaterName())
                    + "  " + topic.getReply_count());
            return view;
        }
    }

    /** A 搜索 row that opens the list's search screen. */
    static TextView searchRow(final Fragment fragment, int padding, final Class<?> screen) {
        TextView searchView = new TextView(fragment.getActivity());
        searchView.setText("搜索");
        searchView.setPadding(padding, padding, padding, padding);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.startActivity(new Intent(fragment.getActivity(), screen));
            }
        });
        return searchView;
    }
}
