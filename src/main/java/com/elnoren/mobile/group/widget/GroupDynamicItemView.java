/*
 * A list row that renders one DynamicDataInfo entry. init inflates the layout, caches its child
 * views and wires click listeners once; setDynamicDataInfo then rebinds the views for the current
 * item so the row can be reused. Most taps are forwarded to a NoteActionListener, and the handlers
 * set up in init read the dynamicData field at click time, so they report the latest bound item.
 * Only type 1 entries are bound, through bindTopic, which fills text, images, attachment, last
 * reply, praise and read counts and the group avatar. fromNoteBook must be set before binding,
 * because setDynamicDataInfo reads it when deciding whether to attach the notebook click handler.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.ui.TopicMemberFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteAttachmentMenu;
import com.elnoren.mobile.note.widget.ShareNoteItemImageLayout;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.util.TextHighlighter;
import com.elnoren.mobile.util.TimeFormatUtil;
import com.elnoren.util.BookFileUtils;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

// 小组动态页表项
public class GroupDynamicItemView extends LinearLayout {
    private Context context;
    // 数据对象
    private DynamicDataInfo dynamicData;
    /**
     * When true, setDynamicDataInfo leaves notebookView's click handler as it is instead of
     * installing one that calls onDynamicDelete.
     */
    private boolean fromNoteBook = false;

    // 事件回调
    private NoteActionListener listener;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    private GroupAvatar avatarView;
    private ImageView attentionIcon;
    private TextView iconView;
    private TextView creatorView;
    private TextView timeView;
    private TextView noteTitleView;
    private TextView contentView;
    private ContactManager contactManager;
    public  TextView   deleteView;
    private ImageView deleteIcon;
    public TextView  addFriendView;

    // 转发消息
    public ViewAttachment forwardInfoView;

    // 图片布局
    private ShareNoteItemImageLayout imageLayout;
    // 主题阅读数
    public TextView readCountView;

    private TextView praiseCountView;
    private TextView replyView;
    private TextView notebookView;
    private ImageView praiseIcon;
    private ViewGroup praiseLayout;
    private ViewGroup replyLayout;
    public View commentLayout;
    public TextView commentNameView;
    public TextView commentContentView;
    public TextView commentTimeView;
    private Handler handler = new Handler();

    private StatisUserDataView flowerView;
    public View gapView;

    public GroupDynamicItemView(Context context) {
        super(context);
        init(context);
    }

    public GroupDynamicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Fetched once per view and used on each bind to decide whether the item's creator is a
        // friend.
        contactManager = ContactManager.getInstance(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.item_group_dynamic, this);
        avatarView = (GroupAvatar) findViewById(R.id.ga_avatar);
        attentionIcon = (ImageView) findViewById(R.id.ivAttention);
        iconView = (TextView) findViewById(R.id.iv_icon);
        deleteIcon = (ImageView) findViewById(R.id.ivDel);
        addFriendView = (TextView) findViewById(R.id.tvAddFriend);
        creatorView = (TextView) findViewById(R.id.tv_creator);
        timeView = (TextView) findViewById(R.id.tv_time);
        noteTitleView = (TextView) findViewById(R.id.tv_note_title);
        contentView = (TextView) findViewById(R.id.tv_note_content);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        praiseIcon = (ImageView) findViewById(R.id.ivPraise);
        praiseCountView = (TextView) findViewById(R.id.tvPraise);
        replyView = (TextView) findViewById(R.id.tvReply);
        notebookView = (TextView) findViewById(R.id.tv_notebook);
        imageLayout = (ShareNoteItemImageLayout) findViewById(R.id.vg_images);
        forwardInfoView = (ViewAttachment) BookFileUtils.findView(this, R.id.view_forward_info);
        readCountView = (TextView) findViewById(R.id.tv_read_count);
        praiseLayout = (ViewGroup) findViewById(R.id.rlPraise);
        replyLayout = (ViewGroup) findViewById(R.id.rlReply);
        commentLayout = findViewById(R.id.llComment);
        commentNameView = (TextView) findViewById(R.id.tvCommentName);
        commentContentView = (TextView) findViewById(R.id.tvComment);
        commentTimeView = (TextView) findViewById(R.id.tvCommentTime);
        flowerView = (StatisUserDataView) findViewById(R.id.userFlower);
        gapView = findViewById(R.id.vGap);
        // Listeners are attached only once; because they read the listener and dynamicData fields
        // when tapped, rebinding a recycled row needs no new listeners.
        bindClickListeners();
    }

    /**
     * Each handler is a no-op until setContentItemListener has been called. The praise area calls
     * onDynamicClick, the reply area onDynamicReport, the last-reply area onDynamicFavorite, the
     * add-friend label onDynamicShare, deleteView onDynamicPraise, and the delete icon
     * onDynamicHide.
     */
    private void bindClickListeners() {

        // 点赞
        praiseLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onDynamicClick(dynamicData);
                }
            }
        });

        // 回复
        replyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onDynamicReport(dynamicData);
                }

            }
        });

        // 评论
        commentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onDynamicFavorite(dynamicData);
                }
            }
        });

        // 加为好友
        addFriendView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onDynamicShare(dynamicData);
                }

            }
        });

        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onDynamicPraise(dynamicData);
                }
            }
        });

        deleteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDynamicHide(dynamicData);
                }
            }
        });
    }

    /**
     * dynamicData must not be null, since getType is called on it directly; it is stored first so
     * the handlers wired in init report this item.
     */
    public void setDynamicDataInfo(final DynamicDataInfo dynamicData) {
        this.dynamicData = dynamicData;
        int type = dynamicData.getType();
        int isRecom = dynamicData.getIsRecom();
        // attentionIcon is hidden for every item, and nothing in this class shows it again.
        attentionIcon.setVisibility(View.GONE);
        boolean isFriend = false;
        // Only non-recommended items hide the icon, show the notebook label and check friendship.
        // For recommended items isFriend stays false and addFriendView keeps whatever visibility it had
        // before.
        if(isRecom != 1){//不是推荐
            iconView.setVisibility(GONE);
            notebookView.setVisibility(View.VISIBLE);
            isFriend = contactManager.isFriend(dynamicData.getCreateId());
            // A non-friend has addFriendView set back to VISIBLE here, so a recycled row that was
            // a friend shows it again.
            if (isFriend) {
                addFriendView.setVisibility(View.GONE);
            } else {
                addFriendView.setVisibility(View.VISIBLE);
            }
        }
        // Only type 1 is bound; for any other type the topic views keep whatever the row showed
        // for its previous item.
        switch (type) {
            case 1:// 话题
                Topic4Newest topic = dynamicData.getTopic();
                Group4Newest group = dynamicData.getCircle();
                bindTopic(topic,group,isFriend);
                break;
        }
        if (!fromNoteBook) {
            // A new handler replaces the previous one on each bind, so notebook taps report the
            // item from the latest call.
            notebookView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (listener != null) {
                        listener.onDynamicDelete(dynamicData);
                    }
                }
            });
        }

    }

    /**
     * isFriend is the creator-is-friend flag; it is passed to the flower view as 1 or 0. group may be
     * null; getName() is only read when it is non-null.
     */
    private void bindTopic(final Topic4Newest topic, Group4Newest group, boolean isFriend) {
        // The image grid is shown only when content images exist. The title is always capped at 3
        // lines; the content is capped at 3 when there are images or an attachment and at 5 when
        // there are neither. For example, a topic with no images and one attachment hides the grid
        // and limits the content to 3 lines.
        List<TopicImage> topicImages = topic.getContent_imgs();
        List<Attachment> attachments= topic.getAttachment();
        if(topicImages!=null && !topicImages.isEmpty()) {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setTopicImageList(topicImages);
            noteTitleView.setMaxLines(3);
            contentView.setMaxLines(3);
        } else {
            if(attachments != null && !attachments.isEmpty()) {
                imageLayout.setVisibility(View.GONE);
                noteTitleView.setMaxLines(3);
                contentView.setMaxLines(3);
            } else {
                imageLayout.setVisibility(View.GONE);
                noteTitleView.setMaxLines(3);
                contentView.setMaxLines(5);
            }

        }

        // The numeric creator id is concatenated with an empty string so it can be compared as
        // text with the logged-in uid.
        if((topic.getCreaterId()+"").equals(LoginSession.getInstance(getContext()).getUid())){
            deleteView.setVisibility(View.GONE);
        } else {
                deleteView.setVisibility(View.GONE);

        }
        creatorView.setText(topic.getCreaterName());
        notebookView.setText(group != null ? group.getName() : null);
        creatorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the creator's profile screen, passing the creator id as the string extra
                // uid.
                Intent intent = new Intent(getContext(), LoginInfoActivity.class);
                intent.putExtra("uid", topic.getCreaterId() + "");
                getContext().startActivity(intent);
            }
        });
        timeView.setText(TimeFormatUtil.formatDateTime(topic.getUpdate_time()));

        // The avatar reports onDynamicDelete, the same callback that notebookView uses, and reads
        // the dynamicData field at click time.
        avatarView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onDynamicDelete(dynamicData);
                }
            }
        });

        // A UserInfo is built from the topic's creator id and name plus the flower data's puid,
        // and is handed to flowerView together with the flower count; without flower data the view
        // is hidden.
        if (topic.getFlowerData() != null) {
            UserInfo creator = new UserInfo();
            creator.setId(topic.getCreaterId() + "");
            creator.setPuid(topic.getFlowerData().getPuid());
            creator.setRealName(topic.getCreaterName());
            flowerView.bindUserDataAt(topic.getFlowerData().getCount(), creator, isFriend ? 1 : 0);
            flowerView.setVisibility(View.VISIBLE);
        } else {
            flowerView.setVisibility(View.GONE);
        }
        bindAvatar(group);

        String htmlString = topic.getContent();
        String title = topic.getTitle();
        // An empty title or empty content hides its view, so a recycled row doesn't keep old text;
        // otherwise the text goes through TextHighlighter.
        if (StringUtils3.isEmpty(title)) {
            noteTitleView.setVisibility(View.GONE);
        } else {
            noteTitleView.setVisibility(View.VISIBLE);
            TextHighlighter.setHighlightedText(noteTitleView, title);
        }

        if (TextUtils.isEmpty(htmlString)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            TextHighlighter.setHighlightedText(contentView, htmlString);
        }


        // Only the first attachment is shown, and any others are ignored here; a null list and an
        // empty list both hide forwardInfoView.
        final Attachment attachment;
        if (topic.getAttachment() == null || topic.getAttachment().isEmpty()) {
            attachment = null;
        } else {
            attachment = topic.getAttachment().get(0);
        }

        if (attachment != null) {
            forwardInfoView.setVisibility(View.VISIBLE);
            forwardInfoView.setAttachment(attachment, true);
            NoteAttachmentMenu.bindLongClick(forwardInfoView, attachment);
        } else {
            forwardInfoView.setVisibility(View.GONE);
        }

        LastReply lastReply = topic.getLastReply();
        setLastReplyView(lastReply);

        // 是否已经点赞
        if (topic.getIsPraise() == 0) {
            praiseIcon.setImageResource(R.drawable.ic_do_praise);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_do_praised);
        }
        // The counts are concatenated with an empty string so setText gets a CharSequence; an int
        // would be taken as a string resource id.
        praiseCountView.setText("" + topic.getPraise_count());
        replyView.setText("" + topic.getReply_count());
        notebookView.setCompoundDrawables(null, null, null, null);
        notebookView.setText(topic.getCircleName());
        // 设置主题查看数
        final int readCount = topic.getReadPersonCount();
        // The label is the localized prefix followed by the raw count, for example the prefix
        // followed by 12.
        readCountView.setText(context.getString(R.string.topiclist_code_Read) + readCount);
        // A positive count gets the highlight colour and zero gets the muted one.
        if (readCount > 0) {
            readCountView.setTextColor(0xff0099ff);
        } else {
            readCountView.setTextColor(0xff999999);
        }
        // This resets a recycled row; setOnClickListener below makes the view clickable again only
        // when readCount is positive.
        readCountView.setClickable(false);

        // The reader list opens only when the context is a LegacyFragmentActivity, through its
        // startFragment, with the topic id as a string and the read count as extras.
        if (getContext() instanceof LegacyFragmentActivity) {
            final LegacyFragmentActivity activity = (LegacyFragmentActivity) getContext();
            if (readCount > 0) {
                readCountView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TopicMemberFragment.class);
                        intent.putExtra("topicId", "" + topic.getId());
                        intent.putExtra("readCount", readCount);
                        activity.startFragment(intent);
                    }
                });
            }
        }
    }

    /**
     * A null reply hides the comment area. A reply whose content is blank is shown with the image
     * placeholder text, and the name is followed by a colon.
     */
    private void setLastReplyView(LastReply lastReply) {
        if (lastReply != null) {
            commentLayout.setVisibility(View.VISIBLE);
            commentNameView.setText(lastReply.getName() + ":");
            if (StringUtils3.isBlank(lastReply.getContent())) {
                commentContentView.setText("[图片]");
            } else {
                commentContentView.setText(lastReply.getContent());
            }
            commentTimeView.setText(TimeFormatUtil.formatRelativeTime(lastReply.getTime(), getContext()));
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With no group, an empty list is passed so a recycled avatar is cleared; otherwise the logo's
     * thumbnail is used in preference to the group's photo list.
     */
    private void bindAvatar(Group4Newest group) {
        // 显示照片
        if (group == null) {
            avatarView.setImage(new ArrayList<>());
            return;
        }
        if (group.getLogo_img() != null) {
            avatarView.setImage(group.getLogo_img().getLitimg());
        } else {
            avatarView.setImage(group.getPhotoList());
        }
    }

    public void setContentItemListener(NoteActionListener listener) {
        this.listener = listener;
    }

    /**
     * Takes effect from the next setDynamicDataInfo call; a row that is already bound keeps its
     * current notebook handler.
     */
    public void setFromNoteBook(boolean fromNoteBook) {
        this.fromNoteBook = fromNoteBook;
    }
}
