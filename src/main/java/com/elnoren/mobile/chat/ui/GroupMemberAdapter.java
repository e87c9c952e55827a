/*
 * Binds group or course member rows, where one list mixes category header rows and member rows. A
 * member type of 1 to 4 turns a row into a header with a fixed caption; any other value shows the
 * member's name, school, role tag and check state. When the adapter is not selectable, member rows
 * also get friend and attention controls, with state read from the AttentionManager, plus a flower
 * statistics view; taps on those controls are reported through OnFriendActionListener. Recycled
 * rows are first reset by resetHolder, which hides the header and member parts and clears tags,
 * listeners and the avatar.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.widget.ViewGropChatSwipeListItem;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter<ContactPersonInfo> {

    /**
     * Supplies the friend status per puid; must be set before rows are bound while selectable is
     * false, since those rows call it for every member other than the current user.
     */
    protected AttentionManager contactListener;
    private OnFriendActionListener friendListener;
    private int mode = 0;
    /**
     * Members that are shown checked, matched by uid; null is tolerated and means none.
     */
    private ArrayList<ContactPersonInfo> friendList = new ArrayList<>();

    private Context context;
    /**
     * Static, so every instance inflates the same row layout; its root view must be a
     * ViewGropChatSwipeListItem because getView casts it.
     */
    private static int itemLayoutId = R.layout.item_gropchat_cource_member;
    private LayoutInflater inflater;
    /**
     * True shows the selection checkbox; false hides it and instead enables friend, attention and
     * flower views on member rows.
     */
    private boolean selectable = true;

    public GroupMemberAdapter(Context context, List<ContactPersonInfo> objects) {
        super(context, itemLayoutId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setFriendList(ArrayList<ContactPersonInfo> friendList) {
        this.friendList = friendList;
    }

    public void setContactListener(AttentionManager contactListener) {
        this.contactListener = contactListener;
    }

    public void setFriendListener(OnFriendActionListener friendListener) {
        this.friendListener = friendListener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * isAdd is true when the tapped control offered to add a friend, and false when the member
     * already had friend status 2 or 3.
     */
    public interface OnFriendActionListener {
        void onFriendAction(ContactPersonInfo person, boolean isAdd);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflate looks up the child views; a recycled view reuses the ViewHolder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            holder = new ViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.rlCategory);
            holder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            holder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rlMember);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvMemberName);
            holder.tagText = (TextView) convertView.findViewById(R.id.tvMemberTag);
            holder.unitText = (TextView) convertView.findViewById(R.id.tvUnit);
            holder.addFriendText = (TextView) convertView.findViewById(R.id.tvAddFriend);
            holder.attentionLayout = (LinearLayout) convertView.findViewById(R.id.linearl_attention);
            holder.attentionText = (TextView) convertView.findViewById(R.id.tvAttentionMe);
            holder.operationPanel = (LinearLayout) convertView.findViewById(R.id.rlOperationPanel);
            holder.rightButton = (TextView) convertView.findViewById(R.id.btnRight);
            holder.rightButton2 = (TextView) convertView.findViewById(R.id.btnRight2);
            holder.petalView = (ViewMoocPetal) convertView.findViewById(R.id.statisDataView);
            holder.flowerView = (StatisUserDataView) convertView.findViewById(R.id.userFlower);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // The cast holds only because the layout's root is this swipe item, which also carries the
        // person and the checked state.
        ViewGropChatSwipeListItem swipeListItem = (ViewGropChatSwipeListItem) convertView;
        final ContactPersonInfo person = getItem(position);
        swipeListItem.setPersonInfo(person);
        // Clears what a previous bind of this recycled view left behind before the new person is
        // applied.
        resetHolder(holder);
        swipeListItem.setChecked(false);
        loadAvatar(holder.avatar, person.getPic());
        // Types 1 to 4 are header rows: only the caption is set, the member part stays hidden from
        // resetHolder, and the row stays unchecked.
        if (person.getMemberType() == 1) {
            holder.categoryText.setText("创建者、管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
        } else if (person.getMemberType() == 2) {
            holder.categoryText.setText("管理员");
            holder.categoryLayout.setVisibility(View.VISIBLE);
        }else if(person.getMemberType() == 3){
            holder.categoryText.setText("成员（按最新加入排序）");
            holder.categoryLayout.setVisibility(View.VISIBLE);
        }else if (person.getMemberType() == 4) {
            holder.categoryText.setText(context.getString(R.string.pcenter_wechat_Owner));
            holder.categoryLayout.setVisibility(View.VISIBLE);
        } else {
            //显示成员信息
            holder.nameText.setText(person.getShowName(context));
            holder.unitText.setText(person.getSchoolname());
            // Only manager values 5 and 1 get a tag; with any other value the tag stays empty and
            // hidden from resetHolder.
            if (person.getManager() == 5) {
                holder.tagText.setText(context.getString(R.string.pcenter_wechat_Owner));
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
                holder.tagText.setVisibility(View.VISIBLE);
            } else if (person.getManager() == 1) {
                holder.tagText.setText("管理员");
                holder.tagText.setBackgroundResource(R.drawable.bg_circular_bead_ffecab2e);
                holder.tagText.setVisibility(View.VISIBLE);
            }
            holder.memberLayout.setVisibility(View.VISIBLE);
            boolean isFriend = false;
            // Friend controls and flowers are bound only in non-selectable mode; in selectable
            // mode isFriend stays false and neither is touched.
            if (!selectable) {
                // the current user gets no friend/attention controls for themselves
                if (!StringUtils3.isEqual(ApiUrls.getCurrentPuid(context), person.getPuid())) {
                    int status = contactListener.getStateByPuid(person.getPuid());
                    bindFriendState(holder, person, status);
                    // Statuses 2 and 3 count as friends for the flower view, matching the two
                    // already-added cases in bindFriendState.
                    isFriend = (status == 2 || status == 3);
                } else {
                    holder.attentionLayout.setVisibility(View.GONE);
                }
                bindFlower(holder, person, isFriend);
            }
            // Membership in friendList, not any field of the person, decides the checked state.
            if (isInFriendList(person)) {
                swipeListItem.setChecked(true);
            } else {
                swipeListItem.setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * Styles the add-friend text and wires it and the attention area for the given status.
     * Example: status 2 or 3 shows an added label in gray and taps report isAdd false; status 1 or
     * any other value shows the add label in blue and taps report isAdd true, and status 1 also
     * shows the attention text. The attention area is made visible in every case.
     */
    protected void bindFriendState(ViewHolder holder, final ContactPersonInfo person, int status) {
        if (status == 2 || status == 3) {
            if (status == 2) {
                holder.addFriendText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                holder.addFriendText.setText(R.string.persioninfo_added_friend);
            }
            holder.addFriendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops rapid repeat taps; the add branch below has no such check.
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (friendListener != null) {
                        friendListener.onFriendAction(person, false);
                    }
                }
            });
            holder.attentionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    if (friendListener != null) {
                        friendListener.onFriendAction(person, false);
                    }
                }
            });
            holder.addFriendText.setBackgroundResource(R.drawable.gray_btn_border_5);
            holder.addFriendText.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            holder.addFriendText.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            holder.addFriendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendListener != null) {
                        friendListener.onFriendAction(person, true);
                    }
                }
            });
            holder.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendListener != null) {
                        friendListener.onFriendAction(person, true);
                    }
                }
            });
            holder.addFriendText.setBackgroundResource(R.drawable.blue_btn_border_5);
            holder.addFriendText.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        if (status == 1) {
            holder.attentionText.setVisibility(View.VISIBLE);
        } else {
            holder.attentionText.setVisibility(View.GONE);
        }
        holder.attentionLayout.setVisibility(View.VISIBLE);
    }

    private void bindFlower(ViewHolder holder, ContactPersonInfo person, boolean isFriend) {
        // No flower data hides the view; otherwise the person's user info and a friend flag of 1
        // or 0 are passed along.
        UserFlowerData allFlowerData = person.getUserFlowerData();
        if (allFlowerData != null) {
            UserInfo userInfo = person.toUserInfo();
            holder.flowerView.bindUserDataAt(allFlowerData, userInfo, isFriend ? 1 : 0);
            holder.flowerView.setVisibility(View.VISIBLE);
        } else {
            holder.flowerView.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan comparing uids with TextUtils.equals, so two null uids count as a match.
     */
    private boolean isInFriendList(ContactPersonInfo person) {
        if (friendList != null) {
            for (ContactPersonInfo per : friendList) {
                if (TextUtils.equals(per.getUid(), person.getUid()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Recycled rows may carry state from another person, so visibility, text, avatar and click
     * listeners are put back to defaults here.
     */
    private void resetHolder(ViewHolder holder) {
        holder.categoryLayout.setVisibility(View.GONE);
        holder.memberLayout.setVisibility(View.GONE);
        holder.avatar.setImageResource(R.drawable.icon_user_head_portrait);
        holder.tagText.setText("");
        holder.tagText.setVisibility(View.GONE);
        holder.addFriendText.setOnClickListener(null);
        holder.rightButton.setOnClickListener(null);
        holder.rightButton.setVisibility(View.GONE);
        holder.rightButton2.setOnClickListener(null);
        holder.rightButton2.setVisibility(View.GONE);
        holder.petalView.setVisibility(View.GONE);
    }

    private void loadAvatar(CircleImageView ivAvatar, String pic) {
        // An empty picture leaves the placeholder image set by resetHolder.
        if (StringUtils3.isEmpty(pic)) return;
        ActivityUtils.loadImage(context, pic, ivAvatar, R.drawable.icon_user_head_portrait);
    }

    /**
     * Starts the profile screen for the given uid from the adapter's context.
     */
    protected void openUserProfile(String uid) {
        Intent intent = new Intent();
        intent.setClass(context, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    protected static class ViewHolder {
        public LinearLayout itemContainer;
        public RelativeLayout categoryLayout;
        public TextView categoryText;
        public RelativeLayout memberLayout;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView tagText;
        public TextView unitText;
        public TextView addFriendText;
        public LinearLayout operationPanel;
        public TextView rightButton;
        public TextView rightButton2;
        public ViewMoocPetal petalView;
        public StatisUserDataView flowerView;
        public TextView attentionText;
        public LinearLayout attentionLayout;
        public CheckBox checkBox;
    }
}
