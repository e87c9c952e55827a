/*
 * Lets the user type a name and then either create a folder inside a parent folder or rename an
 * existing item, depending on the "mode" extra. onCreate reads the mode, the items and the token
 * from the launching intent. The save button builds a UTF-8 multipart form and starts a DataLoader
 * through the LoaderManager, using a separate loader id for each mode. LoadCompleteListener turns
 * the JSON reply into the Result's status, message and data. onLoadFinished then destroys the
 * loader, hides the progress view and routes the Result by loader id. On status 1 the handler
 * returns the parsed item as the "editItem" extra with RESULT_OK and finishes; otherwise it shows
 * the server message.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.util.StringUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudEditActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * These ids are also the switch keys in dispatchLoaderResult and LoadCompleteListener, so each
     * mode's reply is parsed and handled by its own pair of methods.
     */
    private static final int CREATE_LOADER_ID = 38801;
    private static final int RENAME_LOADER_ID = 38802;
    /**
     * These are the values of the "mode" extra. initViews, initNameField and saveName treat any
     * value other than MODE_CREATE as rename.
     */
    public static final int MODE_CREATE = 0;
    public static final int MODE_RENAME = 1;
    private InputMethodManager inputMethodManager;//输入法管理
    private EditText fileNameEdit;
    private TextView titleView;
    private Button rightButton;
    private View progressView;

    private UserInfo userInfo; //当前登录用户信息
    private int mode;  // 0 新建文件夹  1 重命名
    /**
     * The token is sent as the "_token" form field in both requests.
     */
    private String token;  // 请求用的token
    /**
     * Read only in rename mode, where initNameField and saveName dereference it, so a rename
     * launch must supply it.
     */
    private CloudDiskFile1 editItem;  // 要重命名的文件(重命名)
    /**
     * Parent folder whose resid is sent as "pntid" when creating, so a create launch must supply
     * it.
     */
    private CloudDiskFile1 folder;  // 文件夹信息(新建)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_create_folder);
        userInfo = LoginSession.getInstance(this).getUser();
        Intent intent = getIntent();
        // With no intent, mode keeps its default of 0 (create) and the item and token fields stay
        // null.
        if (intent != null) {
            mode = intent.getIntExtra("mode", MODE_CREATE);
            editItem = intent.getParcelableExtra("editItem");
            folder = (CloudDiskFile1) intent.getParcelableExtra("folder");
            token = intent.getStringExtra("token");
        }
        initViews();
        // 获得键盘控制
        inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        fileNameEdit = (EditText) findViewById(R.id.editFileName);
        fileNameEdit.addTextChangedListener(textWatcher);
        progressView = findViewById(R.id.pbWait);
        progressView.setVisibility(View.GONE);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        if (mode == MODE_CREATE) {
            titleView.setText(getResources().getString(R.string.create_folder));
        } else {
            titleView.setText(getResources().getString(R.string.topic_rename_folder));
        }
        initNameField();
        refreshSaveButton();
    }

    private void initNameField() {
        if (mode == MODE_CREATE) {
            fileNameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
        } else {
            // Rename starts from the current name and puts the cursor at the end, so the user can
            // edit it in place.
            fileNameEdit.setText(editItem.getName());
            if (editItem.isIsfile()) {
                fileNameEdit.setHint(getResources().getString(R.string.rename_cloud_file));
            } else {
                fileNameEdit.setHint(getResources().getString(R.string.rename_cloud_folder));
            }
            fileNameEdit.setSelection(fileNameEdit.getText().length());
        }
    }

    @Override
    public void onClick(View v) {
        // The save button runs onConfirmClick in either mode.
        if (v.getId() == R.id.btnRight) {
            onConfirmClick();
            // This analytics event is sent on every save click, even when onConfirmClick stops on
            // an empty name.
            MobclickAgent.onEvent(this, "createFolder");
        } else if (v.getId() == R.id.iv_delete) { // 删除内容
            // Clearing the text fires the TextWatcher, which turns the save button grey.
            fileNameEdit.setText("");
        } else if (v.getId() == R.id.btnLeft) { //  返回
            hideKeyboard();
            finish();
        }

    }

    // 确定按钮点击
    private void onConfirmClick() {
        // Trimming makes a name of only spaces count as empty, so it is rejected with a toast. The
        // trimmed value is what gets sent.
        String name = fileNameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtils.showText(this, "请输入内容");
            return;
        }
        saveName(name);
    }

    // 刷新保存按钮
    private void refreshSaveButton() {
        // The button stays visible and clickable in both branches; only its colour shows state. It
        // is blue when the untrimmed text has length above 0 and grey otherwise, while
        // onConfirmClick does the real check.
        rightButton.setText(R.string.save);
        if (fileNameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    // 保存名字
    private void saveName(String name) {
        hideKeyboard();
        // The progress view stays shown until deliverResult hides it when the loader finishes.
        progressView.setVisibility(View.VISIBLE);
        try {
            Bundle bundle = new Bundle();
            MultipartEntity body = new MultipartEntity();
            if (mode == MODE_CREATE) {
                // 新建请求
                getLoaderManager().destroyLoader(CREATE_LOADER_ID);
                // Form fields for create: user puid, new name, parent resid as "pntid", and the
                // token.
                body.addPart("puid", new StringBody(userInfo.getPuid(), Charset.forName("UTF-8")));
                body.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                body.addPart("pntid", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
                body.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                bundle.putString("apiUrl", ApiUrls.getCloudCreateFolderUrl());
                getLoaderManager().initLoader(CREATE_LOADER_ID, bundle, new EditLoaderCallback(body, name));
            } else {
                // 重命名请求
                getLoaderManager().destroyLoader(RENAME_LOADER_ID);
                // Form fields for rename: the same as create, except the target item's resid is
                // sent as "resid" in place of "pntid".
                body.addPart("puid", new StringBody(userInfo.getPuid(), Charset.forName("UTF-8")));
                body.addPart("name", new StringBody(name, Charset.forName("UTF-8")));
                body.addPart("resid", new StringBody(editItem.getResid(), Charset.forName("UTF-8")));
                body.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
                bundle.putString("apiUrl", ApiUrls.getCloudRenameUrl());
                getLoaderManager().initLoader(RENAME_LOADER_ID, bundle, new EditLoaderCallback(body, name));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(fileNameEdit.getWindowToken(), 0);
    }

    // 请求回调
    private class EditLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        private MultipartEntity body;
        private String name;

        public EditLoaderCallback(MultipartEntity body, String name) {
            this.body = body;
            this.name = name;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(CloudEditActivity.this, args, body);
            // The completion listener fills in status, message and data from the raw reply, which
            // the handlers below then read.
            dataLoader.setOnCompleteListener(new LoadCompleteListener());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        public void deliverResult(Loader<Result> loader, Result result) {
            // Destroying the finished loader frees its id, so the next save starts a new request
            // instead of getting this result back.
            CloudEditActivity.this.getLoaderManager().destroyLoader(loader.getId());
            progressView.setVisibility(View.GONE);
            dispatchLoaderResult(loader.getId(), result);
        }
    }

    // 根据请求回调，做出对应的UI处理
    private void dispatchLoaderResult(int id, Result result) {
        // Ids other than the two loader ids are ignored.
        switch (id) {
            case CREATE_LOADER_ID:
                onCreateResult(result);
                break;
            case RENAME_LOADER_ID:
                onRenameResult(result);
                break;
        }
    }

    // 重命名结果
    private void onRenameResult(Result result) {
        // Status 1 is set only by the parse methods when the reply's "result" is true. Empty or
        // malformed replies leave whatever status the DataLoader gave.
        if (result.getStatus() == 1) {
            // The data may be null if the response had no "data" object, so it is only flagged
            // when present.
            CloudDiskFile1 file = (CloudDiskFile1) result.getData();
            if (file != null) {
                file.setIsempty(true);
            }
            Intent data = new Intent();
            // The caller receives the new or renamed item under "editItem" in both modes, and the
            // value can be null.
            data.putExtra("editItem", file);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils.showMessage(CloudEditActivity.this, result.getMessage());
        }
    }

    // 新建文件夹结果
    private void onCreateResult(Result result) {
        if (result.getStatus() == 1) {
            // Same handling as onRenameResult: the item is flagged empty when present and returned
            // under "editItem".
            CloudDiskFile1 file = (CloudDiskFile1) result.getData();
            if (file != null) {
                file.setIsempty(true);
            }
            Intent data = new Intent();
            data.putExtra("editItem", file);
            setResult(RESULT_OK, data);
            finish();
        } else {
            ToastUtils.showMessage(CloudEditActivity.this, result.getMessage());
        }
    }

    private class LoadCompleteListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(int id, Result result) {
            // With empty raw data, parsing is skipped and the Result keeps the status and data it
            // already had.
            if (StringUtils3.isEmpty(result.getRawData())) {
                return;
            }
            switch (id) {
                case CREATE_LOADER_ID:
                    parseCreateResponse(result);
                    break;
                case RENAME_LOADER_ID:
                    parseRenameResponse(result);
                    break;
            }
        }
    }

    // 重命名结果解析
    private void parseRenameResponse(Result result) {
        String rawData = result.getRawData();
        try {
            // Example: {"result":true,"msg":"ok","data":{...}} gives status 1, message "ok" and a
            // CloudDiskFile1 built from the data object. {"result":false,"msg":"x"} gives status 0
            // and message "x". A missing "result" reads as false through optBoolean.
            JSONObject jsonObject = new JSONObject(rawData);
            boolean reuslt = jsonObject.optBoolean("result");
            String msg = jsonObject.optString("msg");
            if (reuslt) {
                result.setStatus(1);
                result.setMessage(msg);
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                if (jsonObjectData != null) {
                    result.setData(GsonHelper.getInstance().fromJson(jsonObjectData.toString(), CloudDiskFile1.class));
                }
            } else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 新建文件夹结果解析
    private void parseCreateResponse(Result result) {
        // Parses exactly as parseRenameResponse does; setting the message after the data makes no
        // difference.
        String rawData = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(rawData);
            boolean reuslt = jsonObject.optBoolean("result");
            String msg = jsonObject.optString("msg");
            if (reuslt) {
                result.setStatus(1);
                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                if (jsonObjectData != null) {
                    result.setData(GsonHelper.getInstance().fromJson(jsonObjectData.toString(), CloudDiskFile1.class));
                }
                result.setMessage(msg);
            } else {
                result.setStatus(0);
                result.setMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 修改文字输入框
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit so the save button colour follows whether the field is empty.
            refreshSaveButton();
        }
    };

}
