/*
 * Shows the session user's fields in editable rows and, on save, sends them to the server before
 * changing anything on the phone. Only a reply with code 1 copies the typed values into the
 * session user and into that user's stored contact row. Any other reply leaves both as they were
 * and shows the server's message. The avatar flow runs through the picker base class:
 * showOptionsDialog lets the user choose, and onAvatarChosen receives the file path. A successful
 * upload then writes the returned URL into the session and the contact store.
 */
package com.elnoren.mobile.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.group.ui.AvatarPickerFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.LoginStatusInfo;
import com.elnoren.mobile.login.PhotoUploadTask;
import com.elnoren.mobile.login.UpdateUserInfoTask;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsg;

/**
 * The signed-in user's profile: nickname, phone, real name, email, sex (0/1) and department.
 * "保存" sends the changed fields (UpdateUserInfoTask); when the server accepts them the login
 * session keeps the new values. "头像" takes a photo or an album image (AvatarPickerFragment) and
 * uploads it (PhotoUploadTask); the session keeps the avatar URL the server answers with.
 */
public class PersonProfileFragment extends AvatarPickerFragment {

    private EditText nickEdit;
    private EditText phoneEdit;
    private EditText realNameEdit;
    private EditText emailEdit;
    private EditText sexEdit;
    private EditText deptEdit;
    private Button saveButton;
    private TextView messageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        nickEdit = addField(root, "昵称");
        phoneEdit = addField(root, "手机");
        realNameEdit = addField(root, "真实姓名");
        emailEdit = addField(root, "邮箱");
        sexEdit = addField(root, "性别");
        sexEdit.setInputType(InputType.TYPE_CLASS_NUMBER); // kept as a number (UserInfo.setSex)
        deptEdit = addField(root, "院系");
        saveButton = new Button(context);
        saveButton.setText("保存");
        root.addView(saveButton);
        messageView = new TextView(context);
        root.addView(messageView);
        TextView avatarView = new TextView(context);
        avatarView.setText("头像");
        root.addView(avatarView);
        // The picker's options window is shown over the view with this id.
        root.setId(R.id.parentView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current avatar URL for the picker is read from the session at click time, so
                // a just-uploaded one is used.
                showOptionsDialog(LoginSession.getInstance(getActivity()).getUser().getAvatarUrl());
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The form is filled once, when the view is built; later changes in the session do not
        // refresh it.
        showUser(LoginSession.getInstance(context).getUser());
        return root;
    }

    private EditText addField(LinearLayout root, String hint) {
        EditText edit = new EditText(root.getContext());
        edit.setHint(hint);
        edit.setSingleLine();
        root.addView(edit);
        return edit;
    }

    private void showUser(UserInfo user) {
        nickEdit.setText(text(user.getNickName()));
        phoneEdit.setText(text(user.getPhone()));
        realNameEdit.setText(text(user.getRealName()));
        emailEdit.setText(text(user.getEmail()));
        sexEdit.setText(String.valueOf(user.getSex()));
        deptEdit.setText(text(user.getDepartment()));
    }

    private static String text(String value) {
        return value != null ? value : "";
    }

    private void save() {
        // The session's user object is captured now and changed in place only on success, so a
        // failed save leaves the session untouched.
        final UserInfo user = LoginSession.getInstance(getActivity()).getUser();
        final String nick = nickEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        final String realName = realNameEdit.getText().toString().trim();
        final String email = emailEdit.getText().toString().trim();
        // The fields are read into finals before the task starts, so edits typed while it runs do
        // not change what the callback stores.
        final String sex = sexEdit.getText().toString().trim();
        final String dept = deptEdit.getText().toString().trim();
        UpdateUserInfoTask task = new UpdateUserInfoTask();
        task.setUserInfo(user);
        task.setCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                // The button comes back on every outcome, including a null result.
                saveButton.setEnabled(true);
                LoginStatusInfo info = (LoginStatusInfo) result;
                if (info != null && info.getCode() == 1) {
                    user.setNickName(nick);
                    user.setPhone(phone);
                    user.setRealName(realName);
                    user.setEmail(email);
                    // An empty sex field keeps the old value, while "1" sets sex to 1. The contact
                    // row below gets no sex from this save.
                    if (!sex.isEmpty()) user.setSex(Integer.parseInt(sex));
                    user.setDepartment(dept);
                    // The callbacks use messageView's context instead of getActivity(), which
                    // returns null once the fragment is detached from its activity.
                    LoginSession.getInstance(messageView.getContext()).updateUser(user);
                    // my stored person (my card, my chat rows) is read before the server's
                    ContactPersonInfo me = ContactPersonInfoDao.getInstance(messageView.getContext()).getPersonByUid(user.getId());
                    if (me != null) {
                        me.setNick(nick);
                        me.setPhone(phone);
                        me.setName(realName);
                        me.setEmail(email);
                        me.setDept(dept);
                        ContactPersonInfoDao.getInstance(messageView.getContext()).updatePerson(me);
                    }
                    messageView.setText("保存成功");
                } else {
                    messageView.setText(info != null ? info.getMessage() : "修改信息失败");
                }
            }
        });
        // The button is disabled right before execute, so one save runs at a time. The arguments
        // are positional: nickname, phone, real name, email, an empty string, the user id, sex and
        // department.
        saveButton.setEnabled(false);
        task.execute(nick, phone, realName, email, "", text(user.getId()), sex, dept);
    }

    @Override
    protected void onAvatarChosen(String path) {
        // AvatarPickerFragment calls this with the local path of the chosen image. The upload is
        // keyed by the user's puid.
        PhotoUploadTask task = new PhotoUploadTask(getActivity());
        task.setCallback(new TaskCallback2() {
            @Override
            public void onPostExecute(Object result) {
                TMsg<String> msg = (TMsg<String>) result;
                if (msg != null && msg.getResult() == 1) {
                    UserInfo user = LoginSession.getInstance(messageView.getContext()).getUser();
                    // On result 1 the message text is the new avatar URL. Otherwise getErrorMsg is
                    // shown, or "头像上传失败" when no reply came.
                    user.setAvatarUrl(msg.getMsg());
                    LoginSession.getInstance(messageView.getContext()).updateUser(user);
                    // my stored person (my cell in a group chat's details) is read before the server's
                    ContactPersonInfoDao.getInstance(messageView.getContext()).updatePic(user.getId(), msg.getMsg());
                    messageView.setText("头像已更新");
                } else {
                    messageView.setText(msg != null ? msg.getErrorMsg() : "头像上传失败");
                }
            }
        });
        task.execute(LoginSession.getInstance(getActivity()).getUser().getPuid(), path);
    }
}
