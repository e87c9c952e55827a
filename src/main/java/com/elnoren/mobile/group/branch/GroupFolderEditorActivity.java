/*
 * Lets the user name a new folder or rename an existing one, as chosen by the option string in the
 * "args" bundle extra, and sends the name to the server through a loader. onCreate reads the mode
 * and folder, initViews wires the name field and buttons, and submit builds the API URL and starts
 * a loader under one of two request ids. The loader reports back through onCompleteInBackground,
 * which parses the response, and then FolderLoaderCallbacks.deliverResult clears the busy state
 * and hands off to onLoaderResult. On success that returns the folder in a "result" bundle and
 * finishes. Loader state and the saved submittedName let a pending request outlive recreation.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupFolderEditorActivity extends SwipeBackActivity implements View.OnClickListener, DataLoader.OnCompleteListener {

    /**
     * Key in the args bundle and its two accepted values; any other value makes onCreate close the
     * screen at once.
     */
    public static final String OPTION_KEY = "option";
    public static final String CREATE_OPTION = "create";
    public static final String EDIT_OPTION = "edit";
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private EditText nameEdit;
    private ImageView clearButton;
    /**
     * In edit mode, the folder being renamed; in create mode, the parent to create under, or null
     * for a top-level folder.
     */
    private Group folder;
    private String option;
    private View loadingView;
    /**
     * Trimmed name last sent for a rename, kept in the saved state so onLoaderResult can apply it
     * to folder even if the activity was recreated while the request ran.
     */
    private String submittedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a rename that finishes after recreation still knows the
        // name it sent.
        if (savedInstanceState != null) {
            submittedName = savedInstanceState.getString("submittedName");
        }
        setContentView(R.layout.activity_group_folder_editor);

        Bundle args = getIntent().getBundleExtra("args");
        option = args.getString(OPTION_KEY);
        if (isEditMode()) {
            folder = args.getParcelable("folder");
        } else if (isCreateMode()) {
            folder = args.getParcelable("folder");
        } else {
            // An unknown or missing option leaves nothing to edit; hideKeyboard returns early here
            // because initViews has not set nameEdit yet.
            hideKeyboard();
            finish();
            return;
        }

        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("submittedName", submittedName);
    }

    private boolean isCreateMode() {
        return CREATE_OPTION.equals(option);
    }

    private boolean isEditMode() {
        return EDIT_OPTION.equals(option);
    }

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String filterStr = s.toString().trim();
                // The limit is checked on the trimmed text and the cut is made on the trimmed
                // text as well, so leading spaces do not take up any of the 16 characters. setText
                // fires this watcher again, which stops once the length is within 16.
                if (filterStr.codePointCount(0, filterStr.length()) > 16) { // 16个字 as shown, an emoji one
                    String newCntent = filterStr.substring(0, filterStr.offsetByCodePoints(0, 16));
                    nameEdit.setText(newCntent);
                    nameEdit.setSelection(newCntent.length());
                    ToastUtils.showText(GroupFolderEditorActivity.this, "最多输入16个字哦");
                }
                // Runs after every change, including the clear button's setText and the shortened
                // re-set above, so the button color always follows the field.
                updateRightButton();
            }
        });
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);

        loadingView = findViewById(R.id.loading);

        updateTitle();
        updateRightButton();
        // In edit mode, setText here fires the watcher, so the button turns blue as soon as the
        // old name is filled in.
        fillNameForEdit();
        for (int id : new int[]{REQUEST_CREATE_FOLDER, REQUEST_EDIT_FOLDER}) { // a request still running when the screen was turned answers this one
            // getLoader only finds a request that has not yet delivered, since deliverResult
            // destroys each loader after use; initLoader then attaches new callbacks to that
            // loader without restarting it.
            if (getSupportLoaderManager().getLoader(id) != null) {
                loadingView.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
                getSupportLoaderManager().initLoader(id, null, new FolderLoaderCallbacks());
            }
        }
    }

    private void updateTitle() {
        if (isCreateMode()) {
            titleView.setText(getString(R.string.menu_group_list_new_folder));
        } else if (isEditMode()) {
            titleView.setText(getString(R.string.note_Rename));
        }
    }

    /**
     * The button stays visible and its enabled state is untouched either way; only the text color
     * marks whether any text is entered.
     */
    private void updateRightButton() {
        rightButton.setText(R.string.sure);
        if (nameEdit.getText().length() > 0) {
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    private void fillNameForEdit() {
        if (isEditMode()) {
            nameEdit.setText(folder.getName());
            nameEdit.setSelection(nameEdit.length());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLeft) {
            hideKeyboard();
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (id == R.id.btnRight) {
            submit();
        } else if (id == R.id.iv_clear) {
            // The watcher fires on this setText and greys the button.
            nameEdit.setText("");
        }
    }

    /**
     * Builds the URL from the trimmed field by mode: create with a null folder uses
     * createFolderUrl, create with a folder makes a subfolder under folder.getId(), and edit uses
     * renameFolderUrl.
     */
    private void submit() {
        LoginSession mUserSession = LoginSession.getInstance(this);
        UserInfo user = mUserSession.getUser();
        String url = null;
        if (isCreateMode()) {
            url = folder == null ?
                    ApiUrls.createFolderUrl(user.getId(), nameEdit.getText().toString().trim())
                    : ApiUrls.createSubFolderUrl(user.getId(), nameEdit.getText().toString().trim(), folder.getId());
        } else if (isEditMode()) {
            // Stored before sending so onLoaderResult can rename the local copy; create mode needs
            // no such copy because the new folder comes back in the response.
            submittedName = nameEdit.getText().toString().trim();
            url = ApiUrls.renameFolderUrl(user.getId(), folder.getId(), nameEdit.getText().toString().trim());
        } else {
            return;
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        if (isCreateMode()) {
            // initLoader reuses an existing loader with the same id and ignores the new args, so
            // the old one is destroyed first to force a request with the new URL.
            getSupportLoaderManager().destroyLoader(REQUEST_CREATE_FOLDER);
            getSupportLoaderManager().initLoader(REQUEST_CREATE_FOLDER, args, new FolderLoaderCallbacks());
        } else if (isEditMode()) {
            getSupportLoaderManager().destroyLoader(REQUEST_EDIT_FOLDER);
            getSupportLoaderManager().initLoader(REQUEST_EDIT_FOLDER, args, new FolderLoaderCallbacks());
        }
        // Busy state: the spinner shows and the button is disabled until deliverResult undoes
        // both.
        loadingView.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
        hideKeyboard();
    }

    @Override
    public void onCompleteInBackground(Context ctx, int id, Result result) {
        if (id == REQUEST_CREATE_FOLDER) {
            DataParser.parseObject(ctx, result, CreatedGroupFolder.class);
            CreatedGroupFolder folder = (CreatedGroupFolder) result.getData();
            if (folder != null) {
                Group group = toGroup(folder);
                result.setData(group);
            }
        } else if (id == REQUEST_EDIT_FOLDER) {
            DataParser.parseResultStatus(ctx, result);
        }
    }

    private void onLoaderResult(int id, Result result) {
        if (id == REQUEST_EDIT_FOLDER) {
            // Only status 1 counts as success; any other status shows the result message as a
            // toast and leaves the screen open for another try.
            if (result.getStatus() == 1) {
                hideKeyboard();

                // The rename response is parsed for status only, so the local folder takes the
                // name that was sent.
                folder.setName(submittedName);
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("option", option);
                bundle.putParcelable("folder", folder);
                // The group list reloads when "changed" is set (GroupInSupermaketActivity).
                bundle.putBoolean("changed", true);
                data.putExtra("result", bundle);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                ToastUtils.showMessage(this, result.getMessage());
            }
        } else if (id == REQUEST_CREATE_FOLDER) {
            if (result.getStatus() == 1) {
                hideKeyboard();

                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // The data was swapped for a Group in onCompleteInBackground, which is why it can
                // be put as a Parcelable; a create reply carries no option or changed keys.
                bundle.putParcelable("folder", (Parcelable) result.getData());
                data.putExtra("result", bundle);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                ToastUtils.showMessage(this, result.getMessage());
            }
        }
    }

    private void hideKeyboard() {
        if (nameEdit == null) {
            return;
        }
        ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    /**
     * A new instance is made for each initLoader call; it builds a DataLoader from the args bundle
     * holding "apiUrl" and routes the finished result back to the activity.
     */
    private final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            DataLoader dataLoader = new DataLoader(GroupFolderEditorActivity.this, bundle);
            dataLoader.setOnCompleteListener(GroupFolderEditorActivity.this);
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        /**
         * Destroying the loader after delivery stops the same result from being handed over again
         * and keeps initViews from re-attaching to a finished request.
         */
        public void deliverResult(Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(loader.getId());
            rightButton.setEnabled(true);
            onLoaderResult(loader.getId(), result);
        }
    }

    /**
     * Builds only create-mode intents: a null folder leads submit to create a top-level folder,
     * and a non-null one leads it to create a subfolder under it.
     */
    public static Intent newIntent(Context ctx, Group folder) {
        Intent intent = new Intent(ctx, GroupFolderEditorActivity.class);
        Bundle args = new Bundle();
        args.putString(OPTION_KEY, CREATE_OPTION);
        args.putParcelable("folder", folder);
        intent.putExtra("args", args);
        return intent;
    }

    /**
     * Target type for DataParser.parseObject on the create response; of its fields, only id and
     * name are read, by toGroup.
     */
    class CreatedGroupFolder implements Serializable {
        private int count;
        private String createTime;
        private int folder_order;
        private int id;
        private String name;
        private int pid;
        private int uid;
        private String updateTime;
        private String xpath;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getFolder_order() {
            return folder_order;
        }

        public void setFolder_order(int folder_order) {
            this.folder_order = folder_order;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPid() {
            return pid;
        }

        public void setPid(int pid) {
            this.pid = pid;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getXpath() {
            return xpath;
        }

        public void setXpath(String xpath) {
            this.xpath = xpath;
        }
    }

    /**
     * Marks the result as a folder with an empty child list and turns the numeric id into a
     * string, for example 42 into "42".
     */
    private Group toGroup(CreatedGroupFolder folder) {
        Group group = new Group();
        group.setIsFolder(1);
        group.setId("" + folder.getId());
        group.setName(folder.getName());
        group.setList(new ArrayList<Group>());
        return group;
    }

    /**
     * Loader ids; they must differ so create and rename requests are found, restored and destroyed
     * separately.
     */
    private static final int REQUEST_CREATE_FOLDER = 0x8030;
    private static final int REQUEST_EDIT_FOLDER = 0x8031;
}
