/*
 * Shows one level of cloud-disk folders so the user can pick a destination. It then copies or
 * moves the files from the "moveList" extra into that folder, or hands the chosen folder back to
 * the caller. The token comes from the intent or is fetched on a worker thread and passed to
 * TokenHandler, which starts loadFileList. Each request goes through LoaderCallback:
 * LoaderCompleteListener fills the Result from the raw reply, then onLoadFinished destroys the
 * loader and routes the result by loader id. Opening a subfolder starts another instance of this
 * activity with the same state, and a success result is passed back up through every instance.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.clouddisk.CloudDiskFile;
import com.elnoren.mobile.clouddisk.FolderAdapter;
import com.elnoren.mobile.note.holder.NameHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFolderListActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request code for CloudCreateAndEditActivity; an OK result from it reloads the current list.
     */
    public static final int REQUEST_CREATE_FOLDER = 0x7401;

    /**
     * Request code for a nested instance of this activity opened on a subfolder; an OK result from
     * it is forwarded to this activity's own caller.
     */
    public static final int REQUEST_MOVE_FOLDER = 0x7402;

    /**
     * Modes come from the "mode" extra, defaulting to MODE_COPY; a row click copies, moves or
     * returns the folder depending on the mode.
     */
    public static final int MODE_COPY = 0x00;

    public static final int MODE_MOVE = 0x01;

    public static final int MODE_SELECT = 0x02;

    /**
     * Name of the synthetic root entry that parseFileList puts first at the top level. The entry
     * is recognised by this name alone, and copy and move send "/" as the destination for it.
     */
    public static final String ROOT_FOLDER_NAME = "根目录";

    private static final int LOADER_FOLDER_LIST = 0x8401;

    private static final int LOADER_COPY = 0x8402;

    private static final int LOADER_MOVE = 0x8403;

    /**
     * Same value as Activity.RESULT_OK, so callers can compare against either.
     */
    private static final int RESULT_OK_CODE = -1;

    /**
     * Folder passed down in the "parentItem" extra; whether it is null selects the branch taken in
     * isNameConflict and isTargetAllowed.
     */
    private CloudDiskFile parentItem;

    private String token;

    /**
     * Path of the folder being listed, null at the top level; child paths are built as parentPath
     * + "/" + name.
     */
    private String parentPath;

    private int mode;

    /**
     * Backing list shared with FolderAdapter; handleListResult refills it in place, so the adapter
     * keeps the same reference.
     */
    private List<CloudDiskFile> fileList = new ArrayList<>();

    /**
     * Files being copied or moved, passed unchanged to nested instances; with an empty list no row
     * ever conflicts.
     */
    private List<CloudDiskFile> moveList = new ArrayList<>();

    /**
     * Compared with listing paths to tell whether the current folder is the one the files come
     * from.
     */
    private String srcPath;

    private FolderAdapter adapter;

    private ListView listView;

    private Button btnRight;

    private Button btnLeft;

    private TextView titleView;

    private View loadingView;

    /**
     * Created along with the activity on the main thread, so messages sent from the token-fetch
     * thread are handled there.
     */
    private Handler handler = new TokenHandler();

    private FolderAdapter.FolderActionListener folderActionListener = new FolderAdapter.FolderActionListener() {

        @Override
        public void onOpenFolder(CloudDiskFile item) {
            openSubFolder(item);
        }

        @Override
        public boolean isSelectable(CloudDiskFile item) {
            return !isNameConflict(item);
        }

        @Override
        public boolean isOpenable(CloudDiskFile item) {
            return isTargetAllowed(item);
        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // A conflicting target is refused with a toast before any request is built; otherwise
            // the mode picks copy, move or returning the folder.
            CloudDiskFile targetItem = (CloudDiskFile) adapterView.getItemAtPosition(pos);

            if (isNameConflict(targetItem)) {
                ToastUtils.showToast(CloudFolderListActivity.this, "文件已存在该文件夹中");
                return;
            }

            if (mode == MODE_COPY) {
                copyFileTo(targetItem);
            } else if (mode == MODE_MOVE) {
                moveFileTo(targetItem);
            } else {
                returnSelectedFolder(targetItem);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_folder);

        // Extras are read before initViews because initViews uses mode to choose the title.
        Intent intent = getIntent();
        if (intent != null) {
            token = intent.getStringExtra("token");
            parentPath = intent.getStringExtra("parentPath");
            parentItem = intent.getParcelableExtra("parentItem");
            srcPath = intent.getStringExtra("srcPath");
            mode = intent.getIntExtra("mode", MODE_COPY);
            moveList = intent.getParcelableArrayListExtra("moveList");
        }

        initViews();
        // A token is needed before any request, since every list URL and form body includes it.
        fetchTokenAndLoad();
    }

    private void fetchTokenAndLoad() {
        // With no token from the intent, the reply body from the token URL is taken as the token.
        if (StringUtils3.isEmpty(token)) {
            final String puid = ApiUrls.getCloudTokenUrl(LoginSession.getInstance(this).getUser().getPuid());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        token = NetworkUtils2.getContent(puid);
                        // what = -1 is the only code TokenHandler acts on.
                        Message msg = handler.obtainMessage();
                        msg.what = -1;
                        msg.obj = token;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        // If the fetch fails, the list never loads, so an error is shown on the
                        // main thread instead.
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CloudFolderListActivity.this, "加载失败，请重试");
                            }
                        });
                    }
                }
            }).start();
        } else {
            loadFileList();
        }
    }

    private void loadFileList() {
        // Destroying first forces initLoader to build a new loader with the new URL. initLoader on
        // a live id reuses the old loader and ignores new args, so a reload after creating a
        // folder would show stale data.
        getSupportLoaderManager().destroyLoader(LOADER_FOLDER_LIST);

        String url = "";
        // A null parentPath marks the top level. getFolderListUrl encodes the path itself.
        if (parentPath == null) {
            url = ApiUrls.getFolderListUrl("", token);
        } else {
            url = ApiUrls.getFolderListUrl(parentPath, token);
        }

        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // A list request has no form body, and no target row is needed for its result.
        getSupportLoaderManager().initLoader(LOADER_FOLDER_LIST, args, new LoaderCallback(null));
        loadingView.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);

        btnRight = (Button) findViewById(R.id.btnRight);
        btnRight.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);

        if (mode == MODE_SELECT) {
            titleView.setText("选择目录");
        } else {
            titleView.setText(getString(R.string.sub_moveToFolder));
        }

        btnRight.setVisibility(View.VISIBLE);
        // The right button opens folder creation in the current folder.
        btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);

        adapter = new FolderAdapter(this, fileList);
        listView.setAdapter(adapter);
        adapter.setFolderActionListener(folderActionListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A row that cannot be opened has the same name as a moved file and is seen in the source
     * folder. Without parentItem the row's parent path is compared with srcPath; with it, this
     * instance's parentPath is compared instead. MODE_SELECT allows every row.
     */
    private boolean isTargetAllowed(CloudDiskFile item) {
        if (mode == MODE_SELECT) {
            return true;
        }

        for (CloudDiskFile tItem : moveList) {
            if (parentItem == null) {

                if (StringUtils3.isEqual(srcPath, item.getParentPath()) && StringUtils3.isEqual(tItem.getName(), item.getName())) {
                    return false;
                }

            } else {
                if (StringUtils3.isEqual(srcPath, parentPath) && StringUtils3.isEqual(tItem.getName(), item.getName())) {
                    return false;
                }
            }
        }

        return true;
    }

    private void returnSelectedFolder(CloudDiskFile item) {
        Intent intent = new Intent();
        intent.putExtra("folder", item);
        setResult(RESULT_OK_CODE, intent);
        finish();
    }

    /**
     * Checks each moved file against the row. Without parentItem, a row whose parent path equals
     * srcPath conflicts when its name matches a moved file. For example, moving "pics" from
     * "/docs" marks the row "pics" in the "/docs" listing.
     */
    private boolean isNameConflict(CloudDiskFile item) {
        if (mode == MODE_SELECT) {
            return false;
        }

        for (CloudDiskFile tItem : moveList) {
            if (parentItem == null) {

                if (StringUtils3.isEqual(srcPath, item.getParentPath())) {

                    // When srcPath is empty, the root entry counts as a conflict too.
                    if (StringUtils3.isEmpty(srcPath)) {
                        if (StringUtils3.isEqual(ROOT_FOLDER_NAME, item.getName())) {
                            return true;
                        }
                        if (StringUtils3.isEqual(tItem.getName(), item.getName())) {
                            return true;
                        }

                    } else {
                        if (StringUtils3.isEqual(tItem.getName(), item.getName())) {
                            return true;
                        }
                    }
                }

            } else {

                // With parentItem set, a name match counts only if this listing is the source
                // folder. Otherwise any row named like parentItem conflicts whenever moveList is
                // non-empty, since that test ignores tItem.
                if (StringUtils3.isEqual(srcPath, parentPath)) {
                    if (StringUtils3.isEqual(tItem.getName(), item.getName())) {
                        return true;
                    }
                } else {
                    if (StringUtils3.isEqual(parentItem.getName(), item.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Copy sends only the first moved file's parent path as "s", so moveList must be non-empty.
     */
    private void copyFileTo(CloudDiskFile file) {
        try {
            getSupportLoaderManager().destroyLoader(LOADER_COPY);

            MultipartEntity body = new MultipartEntity();
            body.addPart("type", new StringBody("2", Charset.forName("UTF-8")));
            body.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
            body.addPart("s", new StringBody(moveList.get(0).getParentPath(), Charset.forName("UTF-8")));
            // The "d" value is "/" for the root entry and "/" + name at the top level. Deeper down
            // it is the row's parent path, set to parentPath by parseFileList, plus "/" + name:
            // "/docs" and "pics" give "/docs/pics".
            if (StringUtils3.isEqual(ROOT_FOLDER_NAME, file.getName())) {
                body.addPart("d", new StringBody("/", Charset.forName("UTF-8")));
            } else {
                if (parentPath == null) {
                    body.addPart("d", new StringBody("/" + file.getName(), Charset.forName("UTF-8")));
                } else {
                    body.addPart("d", new StringBody(file.getParentPath() + "/" + file.getName(), Charset.forName("UTF-8")));
                }
            }

            body.addPart("client", new StringBody("true", Charset.forName("UTF-8")));

            String url = ApiUrls.getCopyFileUrl();

            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            // The target row travels in the callback so handleFileResult can report where the
            // files went.
            getSupportLoaderManager().initLoader(LOADER_COPY, args, new LoaderCallback(body, file));

            loadingView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike copy, move sends the parent paths of all moved files through buildSourcePaths and
     * adds no "client" part.
     */
    private void moveFileTo(CloudDiskFile file) {
        try {
            getSupportLoaderManager().destroyLoader(LOADER_MOVE);

            MultipartEntity body = new MultipartEntity();
            body.addPart("type", new StringBody("2", Charset.forName("UTF-8")));
            body.addPart("token", new StringBody(token, Charset.forName("UTF-8")));
            body.addPart("s", new StringBody(buildSourcePaths(), Charset.forName("UTF-8")));
            if (StringUtils3.isEqual(ROOT_FOLDER_NAME, file.getName())) {
                body.addPart("d", new StringBody("/", Charset.forName("UTF-8")));
            } else {
                if (parentPath == null) {
                    body.addPart("d", new StringBody("/" + file.getName(), Charset.forName("UTF-8")));
                } else {
                    body.addPart("d", new StringBody(file.getParentPath() + "/" + file.getName(), Charset.forName("UTF-8")));
                }
            }

            String url = ApiUrls.getMoveFileUrl();

            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            getSupportLoaderManager().initLoader(LOADER_MOVE, args, new LoaderCallback(body, file));

            loadingView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // Comma-separated parent paths of all files being moved
    private String buildSourcePaths() {
        // Joins in moveList order and keeps duplicates: parent paths "/a", "/b" and "/a" give
        // "/a,/b,/a", and an empty list gives "".
        String paths = "";
        for (int j = 0; j < moveList.size(); j++) {
            if (j == moveList.size() - 1) {
                paths += moveList.get(j).getParentPath();
            } else {
                paths += moveList.get(j).getParentPath() + ",";
            }
        }

        return paths;
    }

    /**
     * The nested instance gets the same token, files, srcPath and mode. Its path extends this one:
     * at the top level "docs" gives "/docs", and under "/docs" the row "x" gives "/docs/x".
     */
    private void openSubFolder(CloudDiskFile item) {
        Intent intent = new Intent(this, CloudFolderListActivity.class);

        intent.putExtra("parentItem", parentItem);
        intent.putExtra("token", token);
        intent.putParcelableArrayListExtra("moveList", (ArrayList<CloudDiskFile>) moveList);
        intent.putExtra("srcPath", srcPath);
        intent.putExtra("mode", mode);

        if (parentPath == null) {
            intent.putExtra("parentPath", "/" + item.getName());
        } else {
            intent.putExtra("parentPath", parentPath + "/" + item.getName());
        }

        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btnLeft) {
            finish();
        } else if (viewId == R.id.btnRight) {
            openCreateFolder();
        }
    }

    /**
     * At the top level an empty path is passed rather than null.
     */
    private void openCreateFolder() {
        Intent intent = new Intent(this, CloudCreateAndEditActivity.class);
        if (parentPath == null) {
            intent.putExtra("path", "");
        } else {
            intent.putExtra("path", parentPath);
        }
        intent.putExtra("mode", 0);
        intent.putExtra("token", token);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == RESULT_OK_CODE) {
                loadFileList();
            }

        } else if (requestCode == REQUEST_MOVE_FOLDER) {
            if (resultCode == RESULT_OK_CODE) {
                // Passing the child's result up makes each instance in the chain finish in turn.
                setResult(RESULT_OK_CODE, data);
                finish();
            }

        }
    }

    /**
     * Runs on the main thread after the Result has been filled in; copy and move share one
     * handler.
     */
    private void dispatchResult(int id, Result result, CloudDiskFile item) {
        switch (id) {
            case LOADER_FOLDER_LIST:
                handleListResult(result);
                break;
            case LOADER_COPY:
                handleFileResult(result, item);
                break;
            case LOADER_MOVE:
                handleFileResult(result, item);
                break;
        }
    }

    /**
     * Status 1 is treated as success. A NameHolder is posted on the default EventBus, and the
     * activity finishes with an OK result. The posted path is the row's empty parent path for the
     * root entry and "/" + name for a top-level row. Deeper down it is the row's parent path,
     * without the row's own name.
     */
    private void handleFileResult(Result result, CloudDiskFile item) {
        if (result.getStatus() == 1) {
            if (StringUtils3.isEmpty(item.getParentPath())) {
                if (StringUtils3.isEqual(ROOT_FOLDER_NAME, item.getName())) {
                    EventBus.getDefault().post(new NameHolder(item.getParentPath()));
                } else {
                    EventBus.getDefault().post(new NameHolder("/" + item.getName()));
                }
            } else {
                EventBus.getDefault().post(new NameHolder(item.getParentPath()));
            }
            setResult(RESULT_OK_CODE);
            finish();
        } else {
            ToastUtils.showToast(CloudFolderListActivity.this, result.getMessage());
        }
    }

    /**
     * The data is the list built by parseFileList, root entry included at the top level.
     */
    private void handleListResult(Result result) {
        if (result.getStatus() == 1) {
            fileList.clear();

            List<CloudDiskFile> files = (List<CloudDiskFile>) result.getData();

            fileList.addAll(files);

            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToast(CloudFolderListActivity.this, result.getMessage());
        }
    }

    private void handleOperationResult(Result result) {
        DataParser.parseResultStatus(this, result);
    }

    /**
     * Fills in each Result before dispatchResult reads it: listings are parsed by parseFileList,
     * copy and move replies by DataParser.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_FOLDER_LIST:
                    parseFileList(result);
                    break;
                case LOADER_COPY:
                    handleOperationResult(result);
                    break;
                case LOADER_MOVE:
                    handleOperationResult(result);
                    break;
            }
        }

    }

    /**
     * Carries the form body, which is null for listings, and the clicked row, which is null for
     * listings.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks {

        private MultipartEntity body;

        private CloudDiskFile file;

        public LoaderCallback(MultipartEntity body) {
            this.body = body;
        }

        public LoaderCallback(MultipartEntity body, CloudDiskFile file) {
            this.body = body;
            this.file = file;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(CloudFolderListActivity.this, args, body);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult((Loader<Result>) loader, (Result) data);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying after delivery lets the same id start a fresh loader for the next
            // request.
            loadingView.setVisibility(View.GONE);
            getSupportLoaderManager().destroyLoader(id);

            dispatchResult(id, result, file);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Turns the raw reply's "result" and "files" fields into the Result's status and file list.
     * Each file's parent path is set to this listing's path ("" at the top level), which the
     * destination paths and conflict checks rely on. An empty reply or a JSON error leaves the
     * Result as it came.
     */
    private void parseFileList(Result result) {
        String json = result.getRawData();
        if (StringUtils3.isEmpty(json)) {
            return;
        }

        try {
            JSONObject dataObj = new JSONObject(json);
            int status = dataObj.optInt("result");
            if (status == 1) {
                JSONArray jsonArray = dataObj.optJSONArray("files");
                List<CloudDiskFile> files = GsonHelper.getGson().fromJson(jsonArray.toString(), new TypeToken<List<CloudDiskFile>>() {
                }.getType());
                for (CloudDiskFile file : files) {
                    if (parentPath == null) {
                        file.setParentPath("");
                    } else {
                        file.setParentPath(parentPath);
                    }
                }

                // At the top level a root entry is offered as a target
                if (parentPath == null) {
                    CloudDiskFile rootFolder = createRootFolder();
                    files.add(0, rootFolder);
                }

                result.setStatus(1);
                result.setData(files);
            } else {
                // On a failed status an empty list is still stored, with "errorMsg" as the message
                // for the toast.
                List<CloudDiskFile> files = new ArrayList<>();
                String msg = dataObj.optString("errorMsg");
                result.setStatus(0);
                result.setMessage(msg);
                result.setData(files);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private CloudDiskFile createRootFolder() {
        CloudDiskFile rootFolder = new CloudDiskFile();
        rootFolder.setName(ROOT_FOLDER_NAME);
        rootFolder.setParentPath("");
        rootFolder.setIsempty(true);
        return rootFolder;
    }

    /**
     * Starts the listing once the fetched token is non-empty; an empty reply shows the same toast
     * as a failed fetch.
     */
    private class TokenHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                String token = (String) msg.obj;
                if (!StringUtils3.isEmpty(token)) {
                    loadFileList();
                } else {
                    ToastUtils.showToast(CloudFolderListActivity.this, "加载失败，请重试");
                }
            }
        }

    }

}
