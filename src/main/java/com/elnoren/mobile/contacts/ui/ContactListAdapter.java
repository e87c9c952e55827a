/*
 * Renders a list of people with a follow button whose look and click depend on a state number from
 * an AttentionManager. getView asks getState for each person, hides the button on the signed-in
 * user's own row, and wires the button and its layout to onFollowAction. onFollowAction passes the
 * person and the intended follow flag to every listener that has been set. The manager and
 * listeners are optional and are set after construction; without a manager every person reads as
 * state 0, unfollowed.
 */
package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.AttentionManager;
import com.elnoren.mobile.contacts.widget.FriendItemView;

import java.util.List;

/**
 * People rows (readers, praisers, members) with a follow button. The follow state comes from the
 * AttentionManager set on the adapter: 2 (followed by me) and 3 (each other) show as followed, 1
 * marks a person who follows me. A tap on the button tells the listeners the person and whether
 * the tap is to follow (true: not followed yet) or to stop following (false); the listeners open
 * ValidateFriendActivity with the negation as its "removeFriend".
 */
public class ContactListAdapter extends BaseAdapter {

    public interface OnPersonActionListener {
        void onPersonAction(ContactPersonInfo person, boolean attention);
    }

    public interface AttentionListener {
        void onAttentionClick(ContactPersonInfo person, boolean attention);
    }

    public interface OnFollowClickListener {
        void onFollowClick(ContactPersonInfo person, boolean follow);
    }

    protected Context context;
    /**
     * The caller's list reference is kept as given. getCount treats null as empty, but getPerson
     * and getItem would fail on a null list.
     */
    protected List<ContactPersonInfo> persons;
    private AttentionManager attentionManager;
    private OnPersonActionListener actionListener;
    private AttentionListener attentionListener;
    private OnFollowClickListener followClickListener;
    /**
     * Read once in the constructor and compared with each row's uid to hide the button on the
     * user's own row.
     */
    private String myUid;

    public ContactListAdapter(Context context, List<ContactPersonInfo> persons) {
        this.context = context;
        this.persons = persons;
        this.myUid = ApiUrls.getUid(context);
    }

    public void setActionListener(OnPersonActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setAttentionListener(AttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }

    public void setOnFollowClickListener(OnFollowClickListener followClickListener) {
        this.followClickListener = followClickListener;
    }

    public void setAttentionManager(AttentionManager attentionManager) {
        this.attentionManager = attentionManager;
    }

    /**
     * Same as setAttentionManager under another name.
     */
    public void setAttentionHelper(AttentionManager attentionManager) {
        setAttentionManager(attentionManager);
    }

    public List<ContactPersonInfo> getPersons() {
        return persons;
    }

    public ContactPersonInfo getPerson(int position) {
        return persons.get(position);
    }

    @Override
    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return getPerson(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Without a manager this returns state 0: unfollowed, with no follows-me marker. A non-empty
     * puid wins over uid, so a person with puid "p1" and uid "u1" is looked up only by "p1".
     */
    private int getState(ContactPersonInfo person) {
        if (attentionManager == null) {
            return 0;
        }
        if (!TextUtils.isEmpty(person.getPuid())) {
            return attentionManager.getStateByPuid(person.getPuid());
        }
        return attentionManager.getStateByUid(person.getUid());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent. The cast below needs the layout's root to be a
            // FriendItemView.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item, null);
        }
        FriendItemView itemView = (FriendItemView) convertView;
        final ContactPersonInfo person = getPerson(position);
        int state = getState(person);
        // Example: state 3 gives followed true and the mutual text. State 1 gives false, the blue
        // follow button and the follows-me marker set below.
        final boolean followed = state == 2 || state == 3;
        itemView.bindPersonInfo(person, followed);
        itemView.selectCheckBox.setVisibility(View.GONE);

        // 本人则不显示按钮
        if (TextUtils.equals(myUid, person.getUid())) {
            itemView.attentionView.setVisibility(View.GONE);
            itemView.attentionLayout.setVisibility(View.GONE);
        } else {
            itemView.attentionView.setVisibility(View.VISIBLE);
            itemView.attentionLayout.setVisibility(View.VISIBLE);
            if (followed) {
                // State 3 takes the persioninfo_added_friend text and state 2 the
                // pcenter_message_addfirend_Added text; both use the gray style.
                itemView.attentionView.setText(state == 3 ? context.getString(R.string.persioninfo_added_friend)
                        : context.getString(R.string.pcenter_message_addfirend_Added));
                itemView.attentionView.setBackgroundResource(R.drawable.gray_btn_attachment);
                itemView.attentionView.setTextColor(context.getResources().getColor(R.color.account_gray));
            } else {
                itemView.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
                itemView.attentionView.setBackgroundResource(R.drawable.blue_btn_attachment);
                itemView.attentionView.setTextColor(context.getResources().getColor(R.color.normal_blue));
            }
            // followed is captured when the row is bound, so a tap sends the opposite of the state
            // shown then, even if the manager has changed since. Rebinding the row refreshes it.
            View.OnClickListener onClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFollowAction(person, !followed);
                }
            };
            // Both views share one listener, so a tap on either sends the same action.
            itemView.attentionView.setOnClickListener(onClick);
            itemView.attentionLayout.setOnClickListener(onClick);
        }
        // This is set outside the own-row branch, so the marker also follows the state on the
        // user's own row.
        itemView.attentionMeView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * Calls every listener that is set, in this order, with the same arguments. With none set, a
     * tap does nothing.
     */
    private void onFollowAction(ContactPersonInfo person, boolean follow) {
        if (actionListener != null) {
            actionListener.onPersonAction(person, follow);
        }
        if (attentionListener != null) {
            attentionListener.onAttentionClick(person, follow);
        }
        if (followClickListener != null) {
            followClickListener.onFollowClick(person, follow);
        }
    }
}
