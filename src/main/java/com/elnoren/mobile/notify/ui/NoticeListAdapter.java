/*
 * Feeds a list of NoticeInfo records into rows of an AdapterView, one row layout per notice.
 * getView recycles row views through a NoticeViewHolder stored in the view tag. bind fills each
 * row with an unread badge, a title with fallbacks, a sender and read-count line (or a reward
 * panel for reward notices), and recall, delete and pin actions. A negative right margin pushes
 * the trailing part of each row past the right edge, and the offset is wider when recall is
 * offered. Action clicks go with the row's notice to an optional OnNoticeActionListener, which is
 * read at click time.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.ViewUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.TimeFormatUtils;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.util.TextHighlighter;
import com.gartetor.image.loader.ImageLoader2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListAdapter extends BaseAdapter {

    private static final int TYPE_NOTICE = 0;

    /**
     * The list is held by reference, not copied, so changes the caller makes appear after
     * notifyDataSetChanged.
     */
    private List<NoticeInfo> notices;

    private Context context;

    /**
     * Resolves a sender's display name; bind falls back to the name carried on the notice if this
     * is null.
     */
    private ContactManager contactManager;

    private static ImageLoader2 imageLoader = ImageLoader2.getInstance();

    private OnNoticeActionListener listener;

    public NoticeListAdapter(Context context, List<NoticeInfo> notices) {
        this.context = context;
        this.notices = notices;
        contactManager = ContactManager.getInstance(context);
    }

    public void setOnNoticeActionListener(OnNoticeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the notice
        // when the list changes.
        return position;
    }

    public NoticeInfo getNotice(int position) {
        return notices.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and given a holder only when no recycled view is offered. A
        // recycled view brings back the holder stored in its tag, which bind then refills.
        NoticeViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice,
                    null);
            holder = new NoticeViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (NoticeViewHolder) convertView.getTag();
        }
        holder.bind(getNotice(position));
        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, so recycled rows skip the lookups.
     */
    public class NoticeViewHolder {
        public View noticeBody;
        public GroupAvatar avatar;
        public LinearLayout itemContainer;
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public TextView deleteText;
        public TextView recallText;
        public TextView topText;
        public TextView stickText;
        public TextView unreadCountText;
        public LinearLayout rewardContainer;
        public TextView rewardUserNameText;
        public TextView subjectNameText;
        public TextView rewardMoneyText;
        public TextView rewardTimeText;

        public NoticeViewHolder(View view) {
            avatar = (GroupAvatar) ViewUtils.findView(view, R.id.iv_icon);
            itemContainer = (LinearLayout) ViewUtils.findView(view, R.id.itemContainer);
            nameText = (TextView) ViewUtils.findView(view, R.id.tvName);
            topText = (TextView) ViewUtils.findView(view, R.id.tv_top);
            timeText = (TextView) ViewUtils.findView(view, R.id.tvTime);
            contentText = (TextView) ViewUtils.findView(view, R.id.tvContent);
            deleteText = (TextView) ViewUtils.findView(view, R.id.tvDelete);
            recallText = (TextView) ViewUtils.findView(view, R.id.tvRecall);
            stickText = (TextView) ViewUtils.findView(view, R.id.tvStick);
            unreadCountText = (TextView) ViewUtils.findView(view, R.id.tv_unread_count);
            noticeBody = ViewUtils.findView(view, R.id.vNoticeBody);

            // The reward fields are looked up inside their own container rather than across the
            // whole row.
            rewardContainer = (LinearLayout) view.findViewById(R.id.vReward);
            rewardUserNameText = (TextView) rewardContainer.findViewById(R.id.tvRewardUserName);
            subjectNameText = (TextView) rewardContainer.findViewById(R.id.tvSubjectName);
            rewardMoneyText = (TextView) rewardContainer.findViewById(R.id.tvRewardMoney);
            rewardTimeText = (TextView) rewardContainer.findViewById(R.id.tvRewardTime);

            avatar.setStyle(1);
        }

        /**
         * Badge, avatar, margin, recall, pin and listener state are all set again on every
         * binding, since the holder may still carry another notice's state.
         */
        public void bind(final NoticeInfo notice) {
            // The badge shows a fixed count of one for each unread received notice; sent notices
            // never show it.
            if (notice.getSend_sign() == 0 && notice.getIsread() == 0) {// 接收方且未读
                unreadCountText.setVisibility(View.VISIBLE);
                unreadCountText.setText("1");
            } else {
                unreadCountText.setVisibility(View.GONE);
            }
            // Reward notices skip the title and read-count text entirely and show the reward panel
            // instead.
            if (notice.getSourceType() == 3) {// 打赏通知
                bindReward(notice);
            } else {
                rewardContainer.setVisibility(View.GONE);
                noticeBody.setVisibility(View.VISIBLE);
                timeText.setText(TimeFormatUtils.formatTime(notice.getInsertTime(), context));
                // An empty title falls back, in order, to the content, an image label, an
                // attachment label and a generic label. For example, an empty title and empty
                // content with one image gives the image label.
                String displayName = notice.getTitle();
                if (TextUtils.isEmpty(displayName)) {
                    if (!TextUtils.isEmpty(notice.getContent())) {
                        displayName = notice.getContent();
                    } else if (notice.getImgs() != null && !notice.getImgs().isEmpty()) {
                        displayName = "【图片】";
                    } else if (!TextUtils.isEmpty(notice.getAttachment())) {
                        displayName = "【附件】";
                    } else {
                        displayName = "通知";
                    }
                }
                TextHighlighter.setHighlightedText(nameText, displayName);
                if (notice.getSend_sign() == 0) {// 接收方
                    String senderName = "";
                    // The creator's puid is passed as a string key, with the notice's own creator
                    // name alongside it.
                    if (contactManager != null) {
                        senderName =
                                contactManager.getDisplayName("" + notice.getCreaterPuid(), notice
                                        .getCreaterName());
                    } else {
                        senderName = notice.getCreaterName();
                    }
                    // A name longer than six code points is cut to five plus an ellipsis, counted
                    // by code point so a surrogate pair is never split. An eight-code-point name
                    // becomes its first five followed by three dots, and a name of exactly six is
                    // kept whole.
                    if (senderName != null && senderName.codePointCount(0, senderName.length()) > 6) { // an emoji one character
                        senderName = senderName.substring(0, senderName.offsetByCodePoints(0, 5)) + "...";
                    }

                    // For received notices, status -1 shows only the read count, while other
                    // statuses show read over total, for example 3/10. Source types 10000 and
                    // 20000 hide the line in both cases.
                    if (notice.getStatus() == -1) {
                        if (notice.getSourceType() != 10000
                                && notice.getSourceType() != 20000) {
                            // With no reads, the line shows only the sender label and name.
                            if (notice.getCount_read() == 0) {
                                contentText.setVisibility(View.VISIBLE);
                                contentText
                                        .setText((context
                                                .getString(R.string.something_xuexitong_sender) + senderName));
                            } else {
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText((context
                                        .getString(R.string.something_xuexitong_sender)
                                        + senderName
                                        + "    "
                                        + context.getString(R.string.pcenter_contents_Read) + notice
                                        .getCount_read()));
                            }
                        } else {
                            contentText.setVisibility(View.GONE);
                        }

                    } else {
                        if (notice.getSourceType() != 10000
                                && notice.getSourceType() != 20000) {
                            if (notice.getCount_read() == 0) {
                                contentText.setVisibility(View.VISIBLE);
                                contentText
                                        .setText((context
                                                .getString(R.string.something_xuexitong_sender) + senderName));
                            } else {
                                contentText.setVisibility(View.VISIBLE);
                                contentText.setText((context
                                        .getString(R.string.something_xuexitong_sender)
                                        + senderName
                                        + "    "
                                        + context.getString(R.string.pcenter_contents_Read) + notice
                                        .getCount_read() + "/" + notice.getCount_all()));
                            }
                        } else {
                            contentText.setVisibility(View.GONE);
                        }
                    }
                } else {// 发送方
                    // Sent notices show no sender. The line appears only once someone has read the
                    // notice, and the total is added unless status is -1.
                    if (notice.getStatus() == -1) {
                        if (notice.getCount_read() == 0) {
                            contentText.setVisibility(View.GONE);
                        } else {
                            contentText.setVisibility(View.VISIBLE);
                            contentText
                                    .setText(context.getString(R.string.pcenter_contents_Read)
                                            + notice.getCount_read());
                        }
                    } else {
                        if (notice.getCount_read() == 0) {
                            contentText.setVisibility(View.GONE);
                        } else {
                            contentText.setVisibility(View.VISIBLE);
                            contentText
                                    .setText(context.getString(R.string.pcenter_contents_Read)
                                            + notice.getCount_read() + "/" + notice.getCount_all());
                        }
                    }
                }
            }
            // The avatar is set for every notice, reward notices included.
            avatar.setImage(notice.getLogo());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
            // A sent notice whose status is not 1 offers recall. Its margin is -241 dp instead of
            // -161 dp, 80 dp further, converted to pixels for the device density.
            if (notice.getSend_sign() == 1 && notice.getStatus() != 1) {
                params.rightMargin =
                        DensityUtil.dpToPx(context, -241.0F);
                itemContainer.setLayoutParams(params);
                recallText.setVisibility(View.VISIBLE);
            }
            else {
                params.rightMargin = DensityUtil.dpToPx(context, -161.0F);
                itemContainer.setLayoutParams(params);
                recallText.setVisibility(View.GONE);
            }

            // Both the pin indicator and the label of the pin toggle follow the notice's top flag.
            if (notice.getTop() == 1) {
                topText.setVisibility(View.VISIBLE);
                stickText.setText(context.getString(R.string.grouplist_Unpin));
            } else {
                topText.setVisibility(View.GONE);
                stickText.setText(context.getString(R.string.grouplist_Top));
            }

            // Listeners are replaced on each bind so they capture the notice now in this row, not
            // one from an earlier binding.
            recallText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRecall(notice);
                    }
                }
            });

            deleteText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(notice);
                    }
                }
            });

            // The top flag is read when the click happens, so the callback matches the flag's
            // value at that moment rather than at binding time.
            stickText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (notice.getTop() == 1) {
                            listener.onCancelTop(notice);
                        } else {
                            listener.onTop(notice);
                        }
                    }
                }
            });

        }

        // 处理打赏通知，点击打赏人姓名跳转其个人资料页面
        public void bindReward(NoticeInfo info) {
            noticeBody.setVisibility(View.GONE);
            rewardContainer.setVisibility(View.VISIBLE);
            try {
                // The content is parsed as a JSON object. Missing keys give empty text through
                // optString, and the key names, including sepcialName, must match the stored
                // content exactly as spelled.
                JSONObject jsonObject = new JSONObject(info.getContent());
                rewardUserNameText.setText(jsonObject.optString("name"));
                subjectNameText.setText(jsonObject.optString("sepcialName"));
                rewardMoneyText.setText(jsonObject.optString("money"));
                rewardTimeText.setText(TimeFormatUtils.formatTime(info.getInsertTime(), context));
                // The uid is captured as a final local, so the click opens the profile of the user
                // from this binding, passed under the uid extra.
                final String uid = jsonObject.optString("uid");
                rewardUserNameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, LoginInfoActivity.class);
                        intent.putExtra("uid", uid);
                        context.startActivity(intent);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call receives the notice of the row whose action was tapped.
     */
    public interface OnNoticeActionListener {
        void onRecall(NoticeInfo notice);

        void onDelete(NoticeInfo notice);

        void onTop(NoticeInfo notice);

        void onCancelTop(NoticeInfo notice);
    }
}
