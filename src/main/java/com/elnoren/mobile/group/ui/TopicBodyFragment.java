package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.group.branch.TopicController;
import com.elnoren.mobile.note.ui.TopicReplyAdapter;
import com.elnoren.mobile.util.TimeFormatUtil;
import com.gartetor.common.GsonHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic of a group: title, author, time, text, pictures (a tap opens the image viewer),
 * attachments and the reply and praise counts. The "topic" and "groupInfo" arguments are shown at once and the topic
 * is then loaded again from the server (TopicController.loadTopicDetail). "folderlist" holds the
 * group's topic folders; with "from" 14 and "searchContent" the matches in the text are marked.
 * Below the topic its replies are listed page by page; the bar at the bottom opens the reply
 * editor (TopicReplyEditorActivity) and praises the topic or takes the praise back; a tap on a
 * reply opens the editor to answer that reply under its floor. The praise count opens the users
 * who praised it, and "打赏" the users who rewarded it.
 * This screen neither moves, copies nor deletes topics, so it reports none of these to its host.
 */
public class TopicBodyFragment extends Fragment implements TopicController.TopicLoadListener,
        BaseTopicReplyAdapter.TopicListener {

    private static final int FROM_SEARCH = 14;
    private static final int REQUEST_REPLY = 65320;
    private static final int REPLY_PAGE_SIZE = 20;
    /** The reward list's category of a group topic. */
    private static final String REWARD_CATEGORY_TOPIC = "topic";

    private Topic topic;
    private Group group;
    private ArrayList<TopicFolder> folderList;
    private final ArrayList<Parcelable> moveList = new ArrayList<Parcelable>();
    private String keyword;
    private boolean updated;

    private TextView titleView;
    private TextView authorView;
    private TextView contentView;
    private TextView countView;
    private TextView tipView;
    private LinearLayout imageLayout;
    private LinearLayout attachmentLayout;
    private TextView praiseView;
    private TextView praiseUsersView;
    private TopicReplyListFooter replyFooter;
    private final List<TopicReply> replies = new ArrayList<TopicReply>();
    /** Loads of the first page started; a page asked for before the last of them is set aside when it lands. */
    private int reloads;
    private BaseTopicReplyAdapter replyAdapter;
    private boolean praising;
    private boolean deleting;

    public static TopicBodyFragment newInstance(Bundle args) {
        TopicBodyFragment fragment = new TopicBodyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the topic with the id in the group with the id (e.g. from a reminder).
     */
    public static void start(Context context, int groupId, String groupBbsid, String groupName, int topicId) {
        Group group = new Group();
        group.setId(String.valueOf(groupId));
        group.setBbsid(groupBbsid);
        group.setName(groupName);
        Topic topic = new Topic();
        topic.setId(topicId);
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("groupInfo", group);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", args);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        topic = args.getParcelable("topic");
        group = args.getParcelable("groupInfo");
        if (topic == null && args.containsKey("topicId")) {
            // The attention feed ("from" 2) names the topic and its group by id only.
            topic = new Topic();
            topic.setId(args.getInt("topicId"));
            group = new Group();
            group.setId(args.getString("groupId"));
        }
        folderList = args.getParcelableArrayList("folderlist");
        if (args.getInt("from") == FROM_SEARCH) {
            keyword = args.getString("searchContent");
        }

        View view = inflater.inflate(R.layout.fragment_topic_body, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lvTopicReply);
        View header = inflater.inflate(R.layout.view_topic_body_header, listView, false);
        tipView = (TextView) header.findViewById(R.id.tvTopicTip);
        titleView = (TextView) header.findViewById(R.id.tvTopicTitle);
        authorView = (TextView) header.findViewById(R.id.tvTopicAuthor);
        contentView = (TextView) header.findViewById(R.id.tvTopicContent);
        imageLayout = (LinearLayout) header.findViewById(R.id.llTopicImages);
        attachmentLayout = (LinearLayout) header.findViewById(R.id.llTopicAttachments);
        countView = (TextView) header.findViewById(R.id.tvTopicCount);
        praiseUsersView = (TextView) header.findViewById(R.id.tvTopicPraiseUsers);
        praiseView = (TextView) view.findViewById(R.id.tvTopicPraise);
        listView.addHeaderView(header, null, false);
        replyFooter = new TopicReplyListFooter(getActivity());
        replyFooter.setTopicReplyListFooterListener(new TopicReplyListFooter.TopicReplyFooterListener() {
            @Override
            public void onLoadMore() {
                loadReplies(replies.size() / REPLY_PAGE_SIZE + 1);
            }
        });
        listView.addFooterView(replyFooter, null, false);
        replyAdapter = new TopicReplyAdapter(getActivity(), replies, null, topic == null ? null : topic.getUserAuth());
        replyAdapter.setTopicListener(this);
        listView.setAdapter(replyAdapter);

        view.findViewById(R.id.tvTopicReply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReplyEditor(null, null);
            }
        });
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise();
            }
        });
        praiseUsersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null && topic.getPraise_count() > 0) {
                    Intent intent = new Intent(getActivity(), PraiseUserActivity.class);
                    intent.putExtra("topicId", topic.getId());
                    intent.putExtra("praiseCount", topic.getPraise_count());
                    startActivity(intent);
                }
            }
        });
        header.findViewById(R.id.tvTopicRewardUsers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null) {
                    Intent intent = new Intent(getActivity(), RewardUserListActivity.class);
                    intent.putExtra("category", REWARD_CATEGORY_TOPIC);
                    intent.putExtra("id", String.valueOf(topic.getId()));
                    intent.putExtra("createid", String.valueOf(topic.getCreaterId()));
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (topic == null || group == null) {
            tipView.setText(R.string.no_data);
            return;
        }
        showTopic();
        TopicController.getInstance().loadTopicDetail(getActivity(), group, topic, this);
        loadReplies(1);
    }

    /** Loads a page of the topic's replies, oldest first, and adds it to the list. */
    private void loadReplies(final int page) {
        final int reloadsBefore = page == 1 ? ++reloads : reloads;
        String url = ApiUrls.getTopicReplyListUrl(LoginSession.getInstance(getActivity()).getUid(), topic.getId(),
                page, REPLY_PAGE_SIZE);
        new AsyncLoader() {
            private int allCount;

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    JSONObject json = new JSONObject(NetworkUtils2.getContent((String) params[0]));
                    if (json.optInt("result") == 1) {
                        JSONObject data = json.optJSONObject("data");
                        allCount = data.optInt("allCount");
                        return GsonHelper.getGson().fromJson(data.optJSONArray("list").toString(),
                                new TypeToken<List<TopicReply>>() {
                                }.getType());
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (getActivity() == null || reloadsBefore != reloads) {
                    return;
                }
                replyFooter.reset();
                if (result == null) {
                    replyFooter.setLoadMoreEnable(true);
                    return;
                }
                if (page == 1) {
                    replies.clear();
                }
                replies.addAll((List<TopicReply>) result);
                replyAdapter.notifyDataSetChanged();
                replyFooter.setLoadMoreEnable(replies.size() < allCount);
            }
        }.execute(url);
    }

    /**
     * Opens the reply editor for the topic, or with floorReply for an answer under that floor
     * (replyTo names the second-level reply answered, or is null for the floor itself).
     */
    private void openReplyEditor(TopicReply replyTo, TopicReply floorReply) {
        if (topic == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putParcelable("topic", topic);
        args.putParcelable("replyTo", replyTo);
        args.putParcelable("floorReply", floorReply);
        Intent intent = new Intent(getActivity(), TopicReplyEditorActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_REPLY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLY && resultCode == android.app.Activity.RESULT_OK && data != null) {
            TopicReply reply = data.getParcelableExtra("reply");
            if (reply != null && reply.getParent_id() > 0) {
                // An answer to a reply is listed under its floor.
                for (TopicReply floor : replies) {
                    if (floor.getId() == reply.getParent_id()) {
                        if (floor.getSecond_data() == null) {
                            floor.setSecond_data(new ArrayList<TopicReply>());
                        }
                        floor.getSecond_data().add(reply);
                    }
                }
                replyAdapter.notifyDataSetChanged();
                updated = true;
            } else if (reply != null) {
                // The newest reply comes last: while pages are unloaded it comes with the last of them.
                if (!replyFooter.isLoadMoreEnable()) {
                    replies.add(reply);
                    replyAdapter.notifyDataSetChanged();
                }
                topic.setReply_count(topic.getReply_count() + 1);
                updated = true;
                showTopic();
            }
        }
    }

    @Override
    public void onReply(TopicReply reply, TopicReply floorReply) {
        // A first-level reply is answered under its own floor, a second-level one under its floor
        // and naming the reply answered.
        openReplyEditor(floorReply == null ? null : reply, floorReply == null ? reply : floorReply);
    }

    // ApiUrls names no request that edits or reports a topic reply, so these menu actions send
    // nothing.
    @Override
    public void onEdit(TopicReply reply, int parentId) {
    }

    @Override
    public void onReport(TopicReply reply) {
    }

    /**
     * The server deletes the reply; once it has, the reply leaves the list (or its floor's
     * second-level replies), else the replies are loaded again.
     */
    @Override
    public void onDelete(final TopicReply reply) {
        if (deleting) {
            return; // a delete is on its way: the same reply deleted again is refused (回复不存在)
        }
        deleting = true;
        new ResultLoader() {
            @Override
            protected void onPostExecute(Object result) {
                deleting = false;
                if (getActivity() == null) {
                    return;
                }
                if (Boolean.TRUE.equals(result)) {
                    if (!replies.remove(reply)) {
                        for (TopicReply floor : replies) {
                            if (floor.getSecond_data() != null && floor.getSecond_data().remove(reply)) {
                                break;
                            }
                        }
                    }
                    replyAdapter.notifyDataSetChanged();
                    // Only floors are counted, as a reply added counts only a floor.
                    if (reply.getParent_id() <= 0) {
                        topic.setReply_count(topic.getReply_count() - 1);
                        // The server renumbers its pages without the floor, so the page counted from the list
                        // would repeat replies listed: while pages are unloaded they are loaded again from the first.
                        if (replyFooter.isLoadMoreEnable()) {
                            loadReplies(1);
                        }
                    }
                    updated = true;
                    showTopic();
                } else {
                    ToastUtils.show(getActivity(), result instanceof String && !StringUtils3.isEmpty((String) result)
                            ? (String) result : "操作失败");
                    loadReplies(1);
                }
            }
        }.execute(ApiUrls.getTopicDeleteReplyUrl(LoginSession.getInstance(getActivity()).getUid(), topic.getId(),
                reply.getId()));
    }

    /**
     * Sends the request of its address: Boolean.TRUE for result 1, else the errorMsg (null when the
     * request failed).
     */
    private abstract static class ResultLoader extends AsyncLoader {
        @Override
        protected Object doInBackground(Object... params) {
            try {
                JSONObject json = new JSONObject(NetworkUtils2.getContent((String) params[0]));
                return json.optInt("result") == 1 ? Boolean.TRUE : json.optString("errorMsg");
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
            }
            return null;
        }
    }

    /** Praises the topic, or takes the praise back when the user has praised it already. */
    private void praise() {
        if (topic == null || praising) {
            return;
        }
        praising = true;
        final int praise = topic.getIsPraise() == 1 ? 0 : 1;
        new ResultLoader() {
            @Override
            protected void onPostExecute(Object result) {
                praising = false;
                if (getActivity() == null) {
                    return;
                }
                if (Boolean.TRUE.equals(result)) {
                    topic.setIsPraise(praise);
                    topic.setPraise_count(topic.getPraise_count() + (praise == 1 ? 1 : -1));
                    updated = true;
                    showTopic();
                } else {
                    ToastUtils.show(getActivity(), result instanceof String && !StringUtils3.isEmpty((String) result)
                            ? (String) result : "操作失败");
                }
            }
        }.execute(ApiUrls.getTopicPraiseUrl(LoginSession.getInstance(getActivity()).getUid(), topic.getId(), praise));
    }

    @Override
    public void onTopicRequest(Topic topic) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(R.string.loading);
    }

    @Override
    public void onTopicResult(Topic requested, Result result) {
        if (getActivity() == null) {
            return;
        }
        if (result.getStatus() != 1) {
            tipView.setVisibility(View.VISIBLE);
            String message = result.getMessage();
            tipView.setText(StringUtils3.isEmpty(message) ? getString(R.string.loading_failed) : message);
            return;
        }
        tipView.setVisibility(View.GONE);
        try {
            JSONObject data = new JSONObject(result.getRawData()).optJSONObject("data");
            if (data != null) {
                Topic loaded = GsonHelper.getInstance().fromJson(data.toString(), Topic.class);
                if (loaded != null) {
                    if (topic.getUserAuth() == null && loaded.getUserAuth() != null) {
                        // A topic opened by its id alone learns the user's rights on its replies only now.
                        replyAdapter = new TopicReplyAdapter(getActivity(), replies, null, loaded.getUserAuth());
                        replyAdapter.setTopicListener(this);
                        ((ListView) getView().findViewById(R.id.lvTopicReply)).setAdapter(replyAdapter);
                    }
                    topic = loaded;
                    updated = true;
                    showTopic();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTopic() {
        titleView.setText(topic.getTitle());
        String author = topic.getCreaterName() == null ? "" : topic.getCreaterName();
        if (topic.getCreate_time() > 0) {
            author = author + "  " + TimeFormatUtil.formatRelativeTime(topic.getCreate_time(), getActivity());
        }
        authorView.setText(author);
        contentView.setText(topic.getContent());
        countView.setText(getString(R.string.topiclist_code_Read) + topic.getReadPersonCount()
                + "   回复 " + topic.getReply_count());
        praiseUsersView.setText(topic.getPraise_count() + "人觉得这个话题很赞");
        praiseView.setText(topic.getIsPraise() == 1 ? "取消赞" : "赞");
        showImages(getActivity(), imageLayout, topic.getContent_imgs());
        // Each attachment (e.g. a forwarded reminder or course) in its card, as GroupDynamicItemView shows one.
        attachmentLayout.removeAllViews();
        for (Attachment attachment : topic.getAttachment() == null ? new ArrayList<Attachment>() : topic.getAttachment()) {
            ViewAttachment attachmentView = new ViewAttachment(getActivity());
            attachmentView.setAttachment(attachment, true);
            attachmentLayout.addView(attachmentView);
        }
        if (!StringUtils3.isEmpty(keyword)) {
            search(keyword);
        }
    }

    static void showImages(final Context context, LinearLayout imageLayout, final List<TopicImage> images) {
        imageLayout.removeAllViews();
        if (images == null) {
            return;
        }
        int margin = DensityUtil.dpToPx(context, 6);
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            imageLayout.addView(imageView, params);
            TopicImage image = images.get(i);
            String url = StringUtils3.isEmpty(image.getLitimg()) ? image.getImgUrl() : image.getLitimg();
            ActivityUtils.loadImage(context, url, imageView, R.drawable.bg_img_default);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicImageViewerActivity.startWithItems(context, images, index, true);
                }
            });
        }
    }

    /**
     * Marks the keyword in the topic's title and text.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (topic == null || StringUtils3.isEmpty(keyword)) {
            return;
        }
        mark(titleView, topic.getTitle(), keyword);
        mark(contentView, topic.getContent(), keyword);
    }

    private static void mark(TextView view, String text, String keyword) {
        if (text == null) {
            return;
        }
        android.text.SpannableString spannable = new android.text.SpannableString(text);
        int start = text.indexOf(keyword);
        while (start >= 0) {
            spannable.setSpan(new android.text.style.ForegroundColorSpan(0xFF0099FF), start,
                    start + keyword.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, start + keyword.length());
        }
        view.setText(spannable);
    }

    public Topic getTopic() {
        return topic;
    }

    public ArrayList<TopicFolder> getFolderList() {
        return folderList;
    }

    public ArrayList<Parcelable> getMoveList() {
        return moveList;
    }

    public boolean canGoBack() {
        return true;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing() || isRemoving();
    }

    public boolean hasMoveResult() {
        return false;
    }

    public boolean hasCopyResult() {
        return false;
    }

    public boolean hasDeleteResult() {
        return false;
    }

    public Intent buildMoveResult() {
        return null;
    }

    public Intent buildCopyResult() {
        return null;
    }

    public Intent buildDeleteResult() {
        return null;
    }

    public boolean isDeleted() {
        return false;
    }

    public boolean isDeleteTopicOnSearch() {
        return false;
    }

    /**
     * Whether the topic was loaded again, so the caller's copy may be out of date.
     */
    public boolean isUpdated() {
        return updated;
    }

    public boolean isUpdate() {
        return updated;
    }

    public boolean isStriked() {
        return false;
    }

    public boolean isFlash() {
        return false;
    }
}
