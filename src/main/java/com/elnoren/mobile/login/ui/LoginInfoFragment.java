/*
 * Works out which person to show, fills four text rows and two buttons, and tracks whether the
 * friendship changed while the page was open. onActivityCreated reads the stored contact by uid,
 * or by puid and then takes that contact's uid. It records the friendship at the start and fetches
 * from the server whatever is missing locally. onResume checks the friendship again after
 * ValidateFriendActivity returns and keeps the answer in resultData for getResultData. The fields
 * uid and puid are shared by the later steps, the buttons and the server callbacks.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.friend.PersonInfoLoader;
import com.elnoren.mobile.contacts.ui.ValidateFriendActivity;
import com.gartetor.task.TaskCallback2;

/**
 * A person's page, opened with the arguments "uid" and/or "puid" (and "showUnit": 1 shows the
 * unit even when the caller hides it elsewhere; the unit is shown whenever it is known). Shows the
 * person's name, unit, department and contact data, from the stored contacts or else from the
 * server (PersonInfoLoader). Someone else's page offers "发消息" (a chat with the person) and adding
 * or removing the friend (ValidateFriendActivity). When the friendship changed while the page was
 * open, getResultData gives an intent with "uid", "puid" and "isFriend" for the opener.
 */
public class LoginInfoFragment extends BaseFragment {

    private String uid;
    private String puid;
    private ContactPersonInfo person;
    private boolean friendAtStart;
    private Intent resultData;

    private TextView nameView;
    private TextView unitView;
    private TextView deptView;
    private TextView contactView;
    private Button chatButton;
    private Button friendButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both ids stay null, and the page shows the empty-id message with
            // no actions.
            uid = args.getString("uid");
            puid = args.getString("puid");
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        nameView = addText(root);
        unitView = addText(root);
        deptView = addText(root);
        contactView = addText(root);
        chatButton = new Button(context);
        chatButton.setText("发消息");
        root.addView(chatButton);
        friendButton = new Button(context);
        root.addView(friendButton);

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChattingActivity.class);
                // The chat is opened with the person's uid as the chat user name.
                intent.putExtra("imUsername", uid);
                startActivity(intent);
            }
        });
        friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friendship is read when the button is clicked, so the opened screen adds or
                // removes according to the current state.
                boolean isFriend = ContactManager.getInstance(getActivity()).isFriend(uid);
                ValidateFriendActivity.startByIdAndPid(getActivity(), 0, uid, puid, isFriend);
            }
        });
        return root;
    }

    private TextView addText(LinearLayout root) {
        TextView text = new TextView(root.getContext());
        root.addView(text);
        return text;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(getActivity());
        if (!TextUtils.isEmpty(uid)) {
            // uid wins when both ids are given. A puid lookup that finds nobody leaves uid empty,
            // so no server fetch follows.
            person = dao.getPersonByUid(uid);
        } else if (!TextUtils.isEmpty(puid)) {
            person = dao.getPersonByPuid(puid);
            if (person != null) {
                uid = person.getUid();
            }
        }
        friendAtStart = ContactManager.getInstance(getActivity()).isFriend(uid);
        // One's own page skips loading the friend list, since it shows no friend button.
        if (!ContactManager.isFriendsLoaded() && !TextUtils.equals(uid, ApiUrls.getUid(getActivity()))) {
            // the friends of a user just signed in are on the server only
            ContactManager.getInstance(getActivity()).loadFriends(new TaskCallback2() {
                @Override
                public void onPostExecute(Object result) {
                    if (isFinishing()) {
                        return;
                    }
                    // When the list arrives, the start state is reset to the loaded answer, so
                    // onResume compares against it instead of the empty list read earlier.
                    friendAtStart = ContactManager.getInstance(getActivity()).isFriend(uid);
                    showFriendButton(friendAtStart);
                }
            });
        }
        showPerson();
        // Only a uid can be looked up on the server. The puid the loader returns fills puid only
        // when none was given, so the later friend result carries it.
        if (person == null && !TextUtils.isEmpty(uid)) {
            PersonInfoLoader.getInstance(getActivity()).loadPerson(uid, new PersonInfoLoader.PersonInfoCallback() {
                @Override
                public void onPersonLoaded(ContactPersonInfo personInfo) {
                    if (isFinishing()) {
                        return;
                    }
                    person = personInfo;
                    if (TextUtils.isEmpty(puid)) {
                        puid = personInfo.getPuid();
                    }
                    showPerson();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ValidateFriendActivity may have added or removed the friend.
        boolean isFriend = ContactManager.getInstance(getActivity()).isFriend(uid);
        // Example: the page opens for a non-friend, and the friend is added in
        // ValidateFriendActivity. Back here isFriend is true, so resultData carries isFriend=true.
        // Removing the friend again restores the start state, and resultData goes back to null.
        if (isFriend != friendAtStart) {
            resultData = new Intent();
            resultData.putExtra("uid", uid);
            resultData.putExtra("puid", puid);
            resultData.putExtra("isFriend", isFriend);
        } else {
            resultData = null;
        }
        showFriendButton(isFriend);
    }

    private void showPerson() {
        if (person == null) {
            // While the server fetch is pending the name is blank; the warning text appears only
            // when neither id was given.
            nameView.setText(TextUtils.isEmpty(uid) && TextUtils.isEmpty(puid) ? "查看的用户信息不能为空" : "");
            unitView.setText("");
            deptView.setText("");
            contactView.setText("");
        } else {
            nameView.setText(person.getShowName());
            unitView.setText(text(person.getSchoolname()));
            deptView.setText(text(person.getDept()));
            // Phone and email are joined by a line break only when both exist; with just a phone
            // the row is that one line.
            StringBuilder contact = new StringBuilder();
            if (!TextUtils.isEmpty(person.getPhone())) {
                contact.append(person.getPhone());
            }
            if (!TextUtils.isEmpty(person.getEmail())) {
                if (contact.length() > 0) {
                    contact.append('\n');
                }
                contact.append(person.getEmail());
            }
            contactView.setText(contact);
        }
        // One's own page has no chat or friend actions.
        boolean self = TextUtils.isEmpty(uid) || TextUtils.equals(uid, ApiUrls.getUid(getActivity()));
        // An empty uid counts as one's own page. A person given only by a puid that matched no
        // contact therefore gets no chat or friend buttons.
        chatButton.setVisibility(self ? View.GONE : View.VISIBLE);
        friendButton.setVisibility(self ? View.GONE : View.VISIBLE);
    }

    private void showFriendButton(boolean isFriend) {
        friendButton.setText(isFriend ? "删除好友" : "加为好友");
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    /** What the page hands back to its opener; null when nothing changed. */
    public Intent getResultData() {
        return resultData;
    }
}
