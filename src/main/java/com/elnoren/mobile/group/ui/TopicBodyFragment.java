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
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.TopicController;
import com.elnoren.mobile.util.TimeFormatUtil;
import com.gartetor.common.GsonHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One topic of a group: title, author, time, text, pictures (a tap opens the image viewer) and the
 * reply and praise counts. The "topic" and "groupInfo" arguments are shown at once and the topic
 * is then loaded again from the server (TopicController.loadTopicDetail). "folderlist" holds the
 * group's topic folders; with "from" 14 and "searchContent" the matches in the text are marked.
 * This screen neither moves, copies nor deletes topics, so it reports none of these to its host.
 */
public class TopicBodyFragment extends Fragment implements TopicController.TopicLoadListener {

    private static final int FROM_SEARCH = 14;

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

        int padding = DensityUtil.dpToPx(getActivity(), 12);
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout body = new LinearLayout(getActivity());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        scrollView.addView(body);

        tipView = addText(body, 14);
        titleView = addText(body, 18);
        authorView = addText(body, 12);
        contentView = addText(body, 16);
        imageLayout = new LinearLayout(getActivity());
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        body.addView(imageLayout);
        countView = addText(body, 12);
        return scrollView;
    }

    private TextView addText(LinearLayout parent, int sizeSp) {
        TextView view = new TextView(getActivity());
        view.setTextSize(sizeSp);
        int padding = DensityUtil.dpToPx(getActivity(), 6);
        view.setPadding(0, padding, 0, padding);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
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
                + "   " + topic.getReply_count() + "   " + topic.getPraise_count());
        showImages(topic.getContent_imgs());
        if (!StringUtils3.isEmpty(keyword)) {
            search(keyword);
        }
    }

    private void showImages(final List<TopicImage> images) {
        imageLayout.removeAllViews();
        if (images == null) {
            return;
        }
        int margin = DensityUtil.dpToPx(getActivity(), 6);
        for (int i = 0; i < images.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(getActivity());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            imageLayout.addView(imageView, params);
            TopicImage image = images.get(i);
            String url = StringUtils3.isEmpty(image.getLitimg()) ? image.getImgUrl() : image.getLitimg();
            ActivityUtils.loadImage(getActivity(), url, imageView, R.drawable.bg_img_default);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicImageViewerActivity.startWithItems(getActivity(), images, index, true);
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
