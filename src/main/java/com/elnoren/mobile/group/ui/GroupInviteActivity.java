/*
 * Lets the user edit an invitation message and send a group invite for the selected contacts and
 * departments. initData takes the group and departments from the "args" bundle and the contacts
 * from SelectedAttentionCache, and initViews pre-fills the message. Pressing send builds form
 * pairs, shows the wait view and starts a DataLoader under LOADER_ID. Its complete listener turns
 * the server reply into a Result status of 1 or 0. handleResult then either closes the screen with
 * RESULT_OK or offers a retry dialog that sends again.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.LegacyActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SelectedAttentionCache;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupParser;
import com.elnoren.mobile.group.Response;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GroupInviteActivity extends LegacyActivity implements View.OnClickListener {
    public static final int LOADER_ID = 65299;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private EditText messageEdit;
    private View waitView;

    private Activity activity;
    private UserInfo userInfo;
    private LoaderManager loaderManager;

    private Group group;
    private ArrayList<ContactPersonInfo> contactList;
    private ArrayList<ContactsDepartmentInfo> departmentList;
    /**
     * Chooses how selected contacts are sent. With 1, each contact's phone and name go into the
     * eps_name JSON array; with any other value, their uids go into a comma list. It is read from
     * "addMemFrom" and defaults to 0.
     */
    private int addMemberFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_invite);

        this.activity = this;
        loaderManager = getLoaderManager();

        initData();
        initViews();
    }

    private void initData() {
        userInfo = LoginSession.getInstance(this).getUser();

        Bundle args = getIntent().getBundleExtra("args");
        contactList = new ArrayList<ContactPersonInfo>();
        departmentList = new ArrayList<ContactsDepartmentInfo>();
        // Contacts come from the shared selection cache, not from the bundle, but they are only
        // loaded when an args bundle is present.
        if (args != null) {
            group = args.getParcelable("groupInfo");

            ArrayList<ContactPersonInfo> list = SelectedAttentionCache.loadSelectedAttentionFlagged(true);
            if (list != null && !list.isEmpty()) {
                contactList.addAll(list);
            }
            ArrayList<ContactsDepartmentInfo> departments = args.getParcelableArrayList("selectedDept");
            if (departments != null && !departments.isEmpty()) {
                departmentList.addAll(departments);
            }
            addMemberFrom = args.getInt("addMemFrom", 0);
        }
    }

    private void initViews() {
        leftButton = (Button)findViewById(R.id.btnLeft);
        titleView = (TextView)findViewById(R.id.tvTitle);
        rightButton = (Button)findViewById(R.id.btnRight);
        messageEdit = (EditText)findViewById(R.id.etMsg);
        waitView = findViewById(R.id.vgWait);

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText("邀请语");
        rightButton.setText("发送");
        // The pre-filled invite text uses the logged-in user's real name, and the next lines place
        // the cursor after it for editing.
        String message = "我是" + userInfo.getRealName() + "，邀请你加入我创建的小组";
        messageEdit.setText(message);
        messageEdit.setSelection(messageEdit.length());

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            activity.finish();
        } else if (v == rightButton) {
            hideKeyboard();
            sendInvite();
        }
    }

    /** 发送邀请 */
    private void sendInvite() {
        // Destroying first makes initLoader below create a new loader with these arguments.
        // Otherwise initLoader would reuse the loader already registered under the same id and
        // ignore the new bundle.
        loaderManager.destroyLoader(LOADER_ID);
        ArrayList<NameValuePair> parameters = buildInviteParams();
        if (parameters == null)
            return;
        ((TextView)waitView.findViewById(R.id.tvLoading)).setText("正在发送请稍候…");
        waitView.setVisibility(View.VISIBLE);
        String apiUrl = ApiUrls.getGroupInviteUrl();
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        // These keys reach DataLoader as its constructor bundle in onCreateLoader.
        args.putSerializable("parameters", parameters);
        loaderManager.initLoader(LOADER_ID, args, new InviteLoaderCallbacks(activity));
    }

    /**
     * Builds the invite form: circleId, uid, eps_name, uids, deptids and joinDesc. With
     * addMemberFrom 1 and two contacts, eps_name becomes
     * [{"data":"p1","name":"n1"},{"data":"p2","name":"n2"}] and uids stays empty. Otherwise uids
     * becomes e.g. "u1,u2" and eps_name is empty. Department ids form a comma list the same way.
     */
    private ArrayList<NameValuePair> buildInviteParams() {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("circleId", group.getId()));
        parameters.add(new BasicNameValuePair("uid", userInfo.getId()));
        StringBuilder sb = new StringBuilder();
        StringBuilder onePhoneSb = new StringBuilder();
        // 邀请人时需要增加Phone字段
        onePhoneSb.append("[");
        if (contactList != null && !contactList.isEmpty()) {
            for (ContactPersonInfo item : contactList) {
                if (addMemberFrom == 1) {
                    onePhoneSb.append("{\"data\":\"" + item.getPhone() + "\",\"name\":\"" + item.getName()
                            + "\"},");
                } else {
                    sb.append(item.getUid() + ",");
                }
            }
        }
        StringBuilder deptblder = new StringBuilder();
        if (departmentList != null && !departmentList.isEmpty()) {
            for (ContactsDepartmentInfo item : departmentList) {
                deptblder.append(item.getId() + ",");
            }
        }
        // Trailing commas are trimmed only when something was appended, so empty lists yield empty
        // strings.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        if (deptblder.length() > 0)
            deptblder.deleteCharAt(deptblder.length() - 1);

        // Removes the last character unconditionally. With phone entries, that is the trailing
        // comma before "]" is added. With none, it is the opening "[" itself, which leaves an
        // empty string, so no "]" is appended.
        onePhoneSb.deleteCharAt(onePhoneSb.length() - 1);
        if (onePhoneSb.length() > 0) {
            onePhoneSb.append("]");
        }

        parameters.add(new BasicNameValuePair("eps_name", onePhoneSb.toString()));
        parameters.add(new BasicNameValuePair("uids", sb.toString()));
        parameters.add(new BasicNameValuePair("deptids", deptblder.toString()));
        String msg = messageEdit.getText().toString();
        parameters.add(new BasicNameValuePair("joinDesc", msg));
        return parameters;
    }

    /** -------------- loader callbacks ------------ */
    private class InviteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private Context context;

        public InviteLoaderCallbacks(Context context) {
            this.context = context;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            // Turns the raw reply into a Result status: 1 when the parsed response reports
            // success, 0 otherwise. handleResult relies on exactly these two values.
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(int loadId, Result result) {
                    String data = result.getRawData();
                    Response response = GroupParser.parseGroupDetail(data);
                    // An unparsable reply gets a message chosen by connectivity: the no-network
                    // text when offline, otherwise the generic add-user error.
                    if (response == null) {
                        result.setStatus(0);
                        if (NetworkUtils2.isNetworkAvailable(context)) {
                            result.setMessage(context.getString(R.string.message_add_user_error));
                        } else {
                            result.setMessage(context.getString(R.string.message_no_network));
                        }
                    } else {
                        if (response.isResult()) {
                            result.setStatus(1);
                            result.setData(response.getData());
                            result.setMessage(response.getMsg());
                        } else {
                            result.setStatus(0);
                            result.setMessage(response.getMsg());
                        }
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Destroying the loader keeps this finished invite from being handed back again by a later
     * initLoader. The wait view is hidden before any message is shown.
     */
    public void handleResult(Loader<Result> loader, Result result) {
        loaderManager.destroyLoader(LOADER_ID);
        waitView.setVisibility(View.GONE);

        // The server message is toasted in both outcomes. On failure it is also shown in a dialog
        // whose retry button runs sendInvite again, which rebuilds the parameters from the current
        // message text.
        if (result != null) {
            ToastUtils.showText(activity, result.getMessage());
            if (result.getStatus() == 1) {
                setResult(RESULT_OK);
                finish();
            } else {
                CustomerDialog dlg = new CustomerDialog(activity);
                dlg.setTitle(R.string.prompt);
                dlg.setMessage(result.getMessage()).setOkButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendInvite();
                    }
                }).setCancelButton(getString(R.string.dialog_btn_add_group_cancel), null);
                dlg.show();
            }
        } else {
            // A null result falls back to the generic add-user error toast and leaves the screen
            // open.
            ToastUtils.showText(activity, R.string.message_add_user_error);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
