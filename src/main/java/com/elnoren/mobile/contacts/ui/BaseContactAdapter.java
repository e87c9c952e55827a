package com.elnoren.mobile.contacts.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.friend.AttentionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of contacts (friends, followed people) drawn by a subclass in getItemView. Holds what the
 * rows read: the persons, the signed-in uid (whose own row shows no follow button), the friend
 * list (ContactManager), the follow states (an AttentionManager, when one is set), the list type
 * (Constants.CODE_1 and CODE_3 lists show resource counts, CODE_6 lists have no icon click), the
 * layout style (0 and 1 show the time) and whether rows carry a check box.
 */
public abstract class BaseContactAdapter extends BaseAdapter {

    /** What a tap on a row's controls asks for. */
    public interface OnContactActionListener {
        /** attention: true to follow the person, false to stop following. */
        void onAttentionAction(ContactPersonInfo person, boolean attention);

        /** add: true to add the person as a friend, false to remove the friend. */
        void onFriendAction(ContactPersonInfo person, boolean add);

        void onMoveClick(ContactPersonInfo person);

        void onIconClick(ContactPersonInfo person);
    }

    protected Context context;
    protected List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
    protected String currentUid;
    protected ContactManager contactManager;
    protected AttentionManager relationHelper;
    protected OnContactActionListener actionListener;
    protected int listType;
    protected int layoutStyle;
    protected boolean selectable;

    public BaseContactAdapter(Context context) {
        this.context = context;
        this.contactManager = ContactManager.getInstance(context);
        this.currentUid = ApiUrls.getUid(context);
    }

    @Override
    public int getCount() {
        return persons == null ? 0 : persons.size();
    }

    @Override
    public ContactPersonInfo getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(getItem(position), convertView);
    }

    protected abstract View getItemView(ContactPersonInfo person, View convertView);
}
