/*
 * Fills a list of users who praised something, one row per user, with avatar, display name,
 * school, praise time, a follow button and an optional praise-count view. Each row is built by
 * getView, which resets the recycled row's optional parts before the bind helpers show what
 * applies. Follow status comes from ContactManager, and the "follows me" state comes from an
 * optional AttentionManager. Per-user counts are looked up in a separate UserFlower list by uid.
 * Clicks are handed to an OnPraiseUserActionListener, and no state is changed here.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PraiseUserAdapter extends ArrayAdapter<PraiseUser> {

    private static int itemLayoutId = R.layout.item_praise_user;
    private Context context;
    private List<PraiseUser> praiseUsers;
    /**
     * Matched to rows by uid string; must not be null, since findFlowerByUid iterates it without a
     * check.
     */
    private List<UserFlower> userFlowers;//点赞信息
    private ContactManager contactManager;//好友名字备注管理
    /**
     * Optional. Without it, every row gets attention state 0 and the "follows me" label stays
     * hidden.
     */
    private AttentionManager friendStateProvider;
    private OnPraiseUserActionListener listener;

    public PraiseUserAdapter(Context context, List<PraiseUser> praiseUsers, List<UserFlower> userFlowers){
        super(context, itemLayoutId, praiseUsers);
        this.context = context;
        this.praiseUsers = praiseUsers;
        this.userFlowers = userFlowers;
        contactManager = ContactManager.getInstance(context);
    }

    public void setFriendStateProvider(AttentionManager friendStateProvider) {
        this.friendStateProvider = friendStateProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Rows are recycled: a new row caches its child views in a ViewHolder tag, and a reused
        // row reads them back.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(itemLayoutId, null);
            holder.avatarView = (CircleImageView) view.findViewById(R.id.ivAvatar);
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.unitView = (TextView) view.findViewById(R.id.tvUnit);
            holder.addFriendView = (TextView) view.findViewById(R.id.tvAddFriend);
            holder.statisView = (StatisUserDataView) view.findViewById(R.id.suView);
            holder.schoolView = (TextView) view.findViewById(R.id.tvSchool);
            holder.timeView = (TextView) view.findViewById(R.id.tvTime);
            holder.attentionMeView = (TextView) view.findViewById(R.id.tvAttentionMe);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Resets the optional parts of a possibly recycled row, so state from the user it showed
        // before cannot leak into this one.
        holder.addFriendView.setVisibility(View.GONE);
        holder.addFriendView.setOnClickListener(null);
        holder.attentionMeView.setVisibility(View.GONE);
        holder.statisView.setVisibility(View.GONE);
        final PraiseUser praiseUser = getItem(position);

        // The provider is keyed by the uid as a string; a state of 1 shows the "follows me" label
        // in bindAttentionButton.
        int attentionState = friendStateProvider != null ? friendStateProvider.getStateByUid(praiseUser.getUid() + "") : 0;

        //处理头像
        loadAvatar(holder.avatarView, praiseUser.getUphoto());

        //处理姓名
        String name = praiseUser.getUname();
        if (contactManager != null) {
            // ContactManager picks the name to show for this uid, with the user's own name passed
            // in as the fallback.
            name = contactManager.getDisplayName("" + praiseUser.getUid(), praiseUser.getUname());
        }
        holder.nameView.setText(name);

        //处理关注按钮
        boolean isAttention = contactManager.isFollowing("" + praiseUser.getUid());
        bindAttentionButton(praiseUser, isAttention, holder, attentionState);

        //处理学校，时间
        bindSchoolAndTime(praiseUser, holder);

        //处理点赞数量
        UserFlower userFlower = findFlowerByUid(praiseUser.getUid() + "");
        // The count view is shown only for users who have an entry in userFlowers; for the rest it
        // stays hidden from the reset above.
        if (userFlower != null) {
            UserInfo userInfo = buildUserInfo(praiseUser);
            userInfo.setPuid(userFlower.getPuid());
            holder.statisView.bindUserDataAt(userFlower.getCount(), userInfo, isAttention ? 1 : 0);
            holder.statisView.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so a recycled row always reports its current user.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(praiseUser);
                }
            }
        });
        return view;
    }

    private void bindSchoolAndTime(PraiseUser praiseUser, ViewHolder holder) {
        holder.schoolView.setVisibility(View.VISIBLE);
        holder.timeView.setVisibility(View.VISIBLE);
        // Blank school names and an insert time of 0 hide their views. Both are made visible
        // first, because the row may have been hidden for an earlier user.
        if (!StringUtils3.isBlank(praiseUser.getSchoolName())) {
            holder.schoolView.setText(praiseUser.getSchoolName());
        } else {
            holder.schoolView.setVisibility(View.GONE);
        }
        if (praiseUser.getInsertTime() != 0) {
            holder.timeView.setText(formatTime(praiseUser.getInsertTime()));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the year of now and of the given time in the default time zone. A time in the
     * current year prints as month-day and hour:minute; one from any other year also starts with
     * the four-digit year.
     */
    private String formatTime(long topicTime) {
        String msg = "";
        final String pattern3 = "yyyy";//组件的显示方式
        final String time1 = new SimpleDateFormat(pattern3).format(new Date())
                .toString();
        final String time2 = new SimpleDateFormat(pattern3).format(
                new Date(topicTime)).toString();
        if (time1.equals(time2)) {
            final String pattern5 = "MM-dd HH:mm";//组件的显示方式
            msg = new SimpleDateFormat(pattern5).format(new Date(topicTime))
                    .toString();
        } else {
            final String pattern4 = "yyyy-MM-dd HH:mm";//组件的显示方式
            msg = new SimpleDateFormat(pattern4)
                    .format(new Date(topicTime)).toString();
        }
        return msg;
    }

    /**
     * An empty path leaves the view untouched. A cached local copy, if it exists on disk, is
     * loaded as a file URI in place of the remote path, and the default head icon is the
     * placeholder.
     */
    private void loadAvatar(CircleImageView avatarView, String path) {
        if (StringUtils3.isEmpty(path)) return;
        String localPath = CachePaths.getLocalPath(path);
        if (!StringUtils3.isEmpty(localPath) && new File(localPath).exists()) {
            path = Uri.fromFile(new File(localPath)).toString();
        }
        ActivityUtils.loadImage(context, path, avatarView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Linear scan that returns the first entry whose uid equals the given string, or null when
     * there is none.
     */
    private UserFlower findFlowerByUid(String uid) {
        for (int i = 0; i < userFlowers.size(); i++) {
            if (uid.equals(userFlowers.get(i).getUid())) {
                return userFlowers.get(i);
            }
        }
        return null;
    }

    /**
     * Returns only a name and id; getView adds the puid from the matching UserFlower before
     * binding.
     */
    private UserInfo buildUserInfo(PraiseUser praiseUser) {
        if (praiseUser == null) return null;
        UserInfo userInfo = new UserInfo();
        userInfo.setRealName(praiseUser.getUname());
        userInfo.setId(praiseUser.getUid() + "");
        return userInfo;
    }

    /**
     * Binds the follow/unfollow button. For the logged-in user's own row, nothing is set here, so
     * the button stays hidden from the reset in getView. The "follows me" label also stays hidden
     * from that reset.
     */
    private void bindAttentionButton(final PraiseUser praiseUser, final boolean followed,
                                     ViewHolder holder, int attentionState) {
        if (!String.valueOf(praiseUser.getUid()).equals(LoginSession.getInstance(context).getUid())) {
            int title;
            int bgRes, color;
            if (followed) {
                title = R.string.remove_friend_attention;
                bgRes = R.drawable.gray_btn_border_top5_left7;
                color = R.color.account_gray;
            } else {
                title = R.string.add_friend_attention;
                bgRes = R.drawable.blue_btn_border_top5_left7;
                color = R.color.user_change_btn;
            }
            holder.addFriendView.setText(title);
            holder.addFriendView.setTextColor(context.getResources().getColor(color));
            holder.addFriendView.setBackgroundResource(bgRes);
            holder.addFriendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) return;
                    // followed is fixed when the row is bound, so the click reports the state from
                    // the last getView until the adapter binds the row again.
                    if (followed) {
                        listener.onRemoveAttention(praiseUser);
                    } else {
                        listener.onAddAttention(praiseUser);
                    }
                }
            });
            holder.addFriendView.setVisibility(View.VISIBLE);

            if (attentionState == 1) {
                holder.attentionMeView.setVisibility(View.VISIBLE);
            } else {
                holder.attentionMeView.setVisibility(View.GONE);
            }
        }
    }

    public void setListener(OnPraiseUserActionListener listener) {
        this.listener = listener;
    }

    public interface OnPraiseUserActionListener {
        void onAddAttention(PraiseUser praiseUser);
        void onRemoveAttention(PraiseUser praiseUser);
        void onItemClick(PraiseUser praiseUser);
    }

    /**
     * unitView is looked up with the rest but is never bound here.
     */
    public class ViewHolder {
        public CircleImageView avatarView;
        public TextView nameView;
        public TextView unitView;
        public TextView addFriendView;
        public StatisUserDataView statisView;
        public TextView schoolView;
        public TextView timeView;
        public TextView attentionMeView;
    }
}
