/*
 * Builds the rows of a list of users who gave a reward: avatar, display name, time, an amount
 * shown only to the viewer, an add-friend button, an attention marker, and flower statistics when
 * a UserFlower has the same uid. getView first works out an attention state, using the
 * AttentionManager if one is set and otherwise remapping ContactManager's friend status. It then
 * resets the recycled row's views and fills them through the bind helpers. The flower list must be
 * non-null for findFlower. Every tap goes to the RewardUserListener and is dropped while that
 * listener is unset.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RewardUserAdapter extends ArrayAdapter<RewardListUserBean> {
    public interface RewardUserListener {
        void onFriendAdd(RewardListUserBean rewardListUserBean);
        void onFriendRemove(RewardListUserBean rewardListUserBean);
        void onItemClick(RewardListUserBean rewardListUserBean);
    }

    /**
     * Caches the row's child views in its tag so that a recycled row skips the lookups.
     */
    public class RewardUserHolder {
        public TextView addFriendView;
        public TextView attentionView;
        public CircleImageView avatar;
        public TextView nameView;
        public TextView rewardMoneyView;
        public TextView rewardTimeView;
        public LinearLayout timeAndMoneyContainer;
        public TextView unitView;
        public StatisUserDataView userDataView;
    }
    private static int layoutRes = R.layout.item_reward_user;
    private AttentionManager contactsCallback;
    private ContactManager contactsManager;
    private Context context;
    private List<UserFlower> flowers;
    private RewardUserListener listener;
    private List<RewardListUserBean> rewards;
    /**
     * The user id that is allowed to see reward amounts, compared in bindFeeView with the
     * logged-in user's id.
     */
    private String viewerId;

    public RewardUserAdapter(Context context, List<RewardListUserBean> list, List<UserFlower> flowerList, String viewerId) {
        super(context, layoutRes, list);
        this.context = context;
        this.rewards = list;
        this.flowers = flowerList;
        this.viewerId = viewerId;
        this.contactsManager = ContactManager.getInstance(this.context);
    }

    /** Shows the reward amount only to the viewer whose id was passed in. */
    private void bindFeeView(RewardUserHolder rewardUserHolder, RewardListUserBean rewardListUserBean) {
        // This requires a logged-in user, because getUser() is dereferenced without a null check.
        String id = LoginSession.getInstance(this.context).getUser().getId();
        // A null viewerId hides the amount from everyone.
        if (this.viewerId != null) {
            if (id.equals(this.viewerId)) {
                rewardUserHolder.rewardMoneyView.setText(rewardListUserBean.getFee());
                rewardUserHolder.rewardMoneyView.setVisibility(View.VISIBLE);
                return;
            }
        }
        rewardUserHolder.rewardMoneyView.setVisibility(View.GONE);
    }

    /**
     * It prefers a cached local copy of the avatar when that file exists, and otherwise uses the
     * remote address. An empty address shows the default head, not a recycled row's last image.
     */
    private void loadAvatar(CircleImageView circleImageView, String url) {
        // For example, if the cache holds a file for this URL, the loader gets that file's file
        // URI instead of the network address.
        if (!StringUtils3.isEmpty(url)) {
            String imagePath = CachePaths.getImagePath(url);
            // Reads as: the cache path is non-empty and the file exists.
            if (!(StringUtils3.isEmpty(imagePath) || !new File(imagePath).exists())) {
                url = Uri.fromFile(new File(imagePath)).toString();
            }
        }
        ActivityUtils.loadImage(this.context, url, circleImageView, R.drawable.icon_user_head_portrait);
    }

    /**
     * Scans linearly and returns the first flower whose uid equals the string form of the reward's
     * uid, or null when no flower matches.
     */
    private UserFlower findFlower(String uid) {
        for (int i = 0; i < this.flowers.size(); i++) {
            if (uid.equals(this.flowers.get(i).getUid())) {
                return this.flowers.get(i);
            }
        }
        return null;
    }

    private String formatTime(long time) {
        String currentYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String timeYear = new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if (currentYear.equals(timeYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
    }

    /**
     * Only the name and the uid, turned into a string, are copied, and getView sets the puid
     * separately from the matched flower.
     */
    private UserInfo toUserInfo(RewardListUserBean rewardListUserBean) {
        if (rewardListUserBean == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setRealName(rewardListUserBean.getName());
        userInfo.setId(rewardListUserBean.getUid() + "");
        return userInfo;
    }

    private void bindAddFriendButton(final RewardListUserBean rewardListUserBean, boolean following, RewardUserHolder rewardUserHolder, int attentionState, int friendState) {
        // The viewer's own row gets no button, and it stays hidden because getView hid it before
        // calling this method.
        if (!String.valueOf(rewardListUserBean.getUid()).equals(LoginSession.getInstance(this.context).getUid())) {
            final boolean isFollowing = following;
            int backgroundRes;
            int colorRes;
            String label;
            // friendState is ContactManager's raw status. A status of 0 shows a blue add label, 1
            // and 2 each show their own gray label, and any other non-zero value shows gray with
            // an empty label.
            if (friendState != 0) {
                backgroundRes = R.drawable.gray_btn_border_top5_left7;
                colorRes = R.color.account_gray;
                if (friendState == 1) {
                    label = this.context.getString(R.string.pcenter_message_addfirend_Added);
                } else if (friendState == 2) {
                    label = this.context.getString(R.string.persioninfo_added_friend);
                } else {
                    label = "";
                }
            } else {
                label = this.context.getString(R.string.pcenter_message_addfirend_addFriend);
                backgroundRes = R.drawable.blue_btn_border_top5_left7;
                colorRes = R.color.user_change_btn;
            }
            rewardUserHolder.addFriendView.setText(label);
            rewardUserHolder.addFriendView.setTextColor(this.context.getResources().getColor(colorRes));
            rewardUserHolder.addFriendView.setBackgroundResource(backgroundRes);
            // The click chooses remove or add from the following flag captured at bind time, not
            // from friendState.
            rewardUserHolder.addFriendView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (RewardUserAdapter.this.listener != null) {
                        if (isFollowing) {
                            RewardUserAdapter.this.listener.onFriendRemove(rewardListUserBean);
                        } else {
                            RewardUserAdapter.this.listener.onFriendAdd(rewardListUserBean);
                        }
                    }
                }
            });
            rewardUserHolder.addFriendView.setVisibility(View.VISIBLE);
            // The marker shows only for state 1. The ContactManager fallback in getView produces
            // only 0, 2 or 3, so the marker can appear only when an AttentionManager is set.
            if (attentionState == 1) {
                rewardUserHolder.attentionView.setVisibility(View.VISIBLE);
            } else {
                rewardUserHolder.attentionView.setVisibility(View.GONE);
            }
        }
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        int attentionState;
        int followFlag = 0;
        RewardUserHolder rewardUserHolder;
        if (view == null) {
            rewardUserHolder = new RewardUserHolder();
            view = LayoutInflater.from(this.context).inflate(layoutRes, null);
            rewardUserHolder.avatar = (CircleImageView) view.findViewById(R.id.ivAvatar);
            rewardUserHolder.nameView = (TextView) view.findViewById(R.id.tvName);
            rewardUserHolder.unitView = (TextView) view.findViewById(R.id.tvUnit);
            rewardUserHolder.addFriendView = (TextView) view.findViewById(R.id.tvAddFriend);
            rewardUserHolder.userDataView = (StatisUserDataView) view.findViewById(R.id.suView);
            rewardUserHolder.timeAndMoneyContainer = (LinearLayout) view.findViewById(R.id.llShowTimeAndMoeny);
            rewardUserHolder.rewardTimeView = (TextView) view.findViewById(R.id.tvRewardTime);
            rewardUserHolder.rewardMoneyView = (TextView) view.findViewById(R.id.tvRewardMoney);
            rewardUserHolder.attentionView = (TextView) view.findViewById(R.id.tvAttentionMe);
            view.setTag(rewardUserHolder);
        } else {
            rewardUserHolder = (RewardUserHolder) view.getTag();
        }
        RewardListUserBean rewardListUserBean = getItem(i);
        // The AttentionManager looks the user up by puid, while the fallback uses the uid.
        if (this.contactsCallback != null) {
            attentionState = this.contactsCallback.getStateByPuid(rewardListUserBean.getPuid() + "");
        } else {
            attentionState = this.contactsManager.getFriendStatus(rewardListUserBean.getUid() + "");
            // The fallback shifts friend statuses: 1 becomes 2, 2 becomes 3, and anything else
            // becomes 0. For example, a raw status of 1 ends up as 2, which leaves the attention
            // marker hidden.
            if (attentionState == 1) {
                attentionState = 2;
            } else if (attentionState == 2) {
                attentionState = 3;
            } else {
                attentionState = 0;
            }
        }
        // A reused row may still carry the previous row's button, listener and statistics, so they
        // are reset before this row is bound.
        rewardUserHolder.addFriendView.setVisibility(View.GONE);
        rewardUserHolder.addFriendView.setOnClickListener(null);
        rewardUserHolder.attentionView.setVisibility(View.GONE);
        rewardUserHolder.userDataView.setVisibility(View.GONE);
        rewardUserHolder.timeAndMoneyContainer.setVisibility(View.VISIBLE);
        loadAvatar(rewardUserHolder.avatar, rewardListUserBean.getPhoto());
        String name;
        if (this.contactsManager != null) {
            name = this.contactsManager.getDisplayName(rewardListUserBean.getUid() + "", rewardListUserBean.getName());
        } else {
            name = rewardListUserBean.getName();
        }
        rewardUserHolder.nameView.setText(name);
        bindFeeView(rewardUserHolder, rewardListUserBean);
        rewardUserHolder.rewardTimeView.setText(rewardListUserBean.getDstime());
        // The same flag drives both the button's add or remove action and the follow flag passed
        // to the statistics view, where following gives 1 and not following gives 0.
        boolean following = this.contactsManager.isFollowing(rewardListUserBean.getUid() + "");
        bindAddFriendButton(rewardListUserBean, following, rewardUserHolder, attentionState, this.contactsManager.getFriendStatus(rewardListUserBean.getUid() + ""));
        UserFlower flower = findFlower(rewardListUserBean.getUid() + "");
        if (flower != null) {
            UserInfo userInfo = toUserInfo(rewardListUserBean);
            userInfo.setPuid(flower.getPuid());
            StatisUserDataView statisUserDataView = rewardUserHolder.userDataView;
            UserFlowerData count = flower.getCount();
            if (following) {
                followFlag = 1;
            }
            statisUserDataView.bindUserDataAt(count, userInfo, followFlag);
            rewardUserHolder.userDataView.setVisibility(View.VISIBLE);
        }
        // Copied into a final local so the anonymous click listener can capture it.
        final RewardListUserBean clickedBean = rewardListUserBean;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (RewardUserAdapter.this.listener != null) {
                    RewardUserAdapter.this.listener.onItemClick(clickedBean);
                }
            }
        });
        return view;
    }

    /**
     * Once this is set, the attention state comes from this manager's puid lookup instead of from
     * ContactManager.
     */
    public void setContactsCallback(AttentionManager attentionManager) {
        this.contactsCallback = attentionManager;
    }

    public void setListener(RewardUserListener rewardUserListener) {
        this.listener = rewardUserListener;
    }
}
