/*
 * Posts the title, content, images and source of the current item as a forward to one or more
 * groups, then records the targets in forward history on success. The constructor reads the
 * payload from a Bundle; sendForward builds a multipart body with sourceInfo and destinationInfo
 * JSON, text fields and image files, and starts a loader under one fixed id. ForwardLoaderCallback
 * receives the TData result, destroys the loader, shows a toast, and on success passes the groups
 * to ForwardHistoryManager.forwardGroups. A ForwardListener, if set, hears onStart when a send
 * begins, onFinish when a result arrives, and onSuccess only after success.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.ForwardFrom;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.common.ImagePathUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupForwarder {

    /**
     * Bundle key for the int read into fromType.
     */
    public static final String FROM_KEY = "from";

    /**
     * Every send uses this one id, and a new send destroys any loader under it first, so a later
     * send replaces an earlier one still running.
     */
    private static final int REQUEST_LOADER_ID = 65297;

    private static final float MAX_IMAGE_SIZE = 850;

    protected ForwardListener listener;

    private FragmentActivity activity;

    private LoaderManager loaderManager;

    private String title;

    private ArrayList<ImageItem> imageList;

    private String content;

    private ForwardFrom forwardFrom;

    private final int fromType;

    /**
     * Fields are read once from the Bundle; a missing string key leaves null, which sendForward
     * treats as empty, while a missing forwardFrom makes sendForward's setType call throw inside
     * its try.
     */
    public GroupForwarder(FragmentActivity activity, Bundle bundle) {
        this.activity = activity;
        loaderManager = activity.getSupportLoaderManager();
        title = bundle.getString("title");
        imageList = bundle.getParcelableArrayList("imgList");
        content = bundle.getString("content");
        forwardFrom = bundle.getParcelable("forwardFrom");
        fromType = bundle.getInt(FROM_KEY);
    }

    /**
     * 转发到单个圈子
     */
    public void forward(Group group, String uuid) {
        // Wraps the single group and its uuid into the list and id-keyed map that sendForward
        // expects.
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        Map<String, String> uuidMap = new HashMap<>();
        uuidMap.put(group.getId(), uuid);
        sendForward(groups, uuidMap);
    }

    /**
     * 发送转发
     *
     * @param groupList 转发目标列表
     * @param uuidMap   uuid集合(需要根据id取值)
     */
    public void sendForward(final List<Group> groupList, Map<String, String> uuidMap) {
        // Destroying first makes initLoader build a new loader with this call's entity and
        // callback; otherwise initLoader would reuse the existing loader under the same id.
        loaderManager.destroyLoader(REQUEST_LOADER_ID);

        if (listener != null) {
            listener.onStart();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // This sets type on the caller's ForwardFrom object itself before it is serialized
            // into sourceInfo.
            forwardFrom.setType(1);
            String fromStr = GsonHelper.getInstance().toJson(forwardFrom);
            JSONObject fromJson = new JSONObject(fromStr);

            JSONObject fromToJson = new JSONObject();
            fromToJson.put("type", 1);
            fromToJson.put("source_type", forwardFrom.getSource_type());

            // Each target becomes an object with circleId and uuid, the uuid looked up by group
            // id; a group missing from uuidMap gets null, and org.json drops a key put with null,
            // so that entry has no uuid.
            JSONArray sourceCircles = new JSONArray();
            for (int i = 0; i < groupList.size(); i++) {
                JSONObject circle = new JSONObject();
                circle.put("circleId", groupList.get(i).getId());
                circle.put("uuid", uuidMap.get(groupList.get(i).getId()));
                sourceCircles.put(circle);
            }

            // The array is stored as a JSON string, not a nested array, so destinationInfo carries
            // it escaped, e.g. "source_circles":"[{\"circleId\":\"g1\",\"uuid\":\"u1\"}]".
            fromToJson.put("source_circles", sourceCircles.toString());

            params.add(new BasicNameValuePair("sourceInfo", fromJson.toString()));
            params.add(new BasicNameValuePair("destinationInfo", fromToJson.toString()));
            // sourceInfo and destinationInfo are always sent; title and content only when
            // non-empty.
            if (!StringUtils3.isEmpty(title)) {
                params.add(new BasicNameValuePair("title", title));
            }
            if (!StringUtils3.isEmpty(content)) {
                params.add(new BasicNameValuePair("content", content));
            }
            if (imageList != null && !imageList.isEmpty()) {
                // Image parts go into the entity before the text parts.
                addImageParts(imageList, multipartEntity);
            }
            // 处理表单数据
            for (NameValuePair p : params) {
                // Each text value becomes a UTF-8 StringBody so non-ASCII text keeps its
                // characters in the multipart body.
                multipartEntity.addPart(p.getName(), new StringBody(p.getValue(), Charset.forName("UTF-8")));
            }
        } catch (Exception e) {
            // If any step throws, the error is printed and the request still starts with whatever
            // parts were added before it.
            e.printStackTrace();
        }

        Bundle options = new Bundle();
        // The URL is built from the logged-in user's id and the literal 1, and reaches the loader
        // through the "url" option.
        options.putString("url", ApiUrls.getForwardUrl(LoginSession.getInstance(activity).getUser().getId(), 1));
        loaderManager.initLoader(REQUEST_LOADER_ID, options, new ForwardLoaderCallback(multipartEntity, groupList));
    }

    /**
     * 处理图片文件
     *
     * @param imageList       图片列表
     * @param multipartEntity 表单
     */
    private void addImageParts(ArrayList<ImageItem> imageList, MultipartEntity multipartEntity) {
        for (ImageItem imageItem : imageList) {
            // Items with no local path or no file on disk are skipped; every kept file is sent
            // under the same part name "files".
            String path = ImagePathUtils.getLocalPath(activity, imageItem.getImagePath());
            if (StringUtils3.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (file.exists()) {
                multipartEntity.addPart("files", new FileBody(file));
            }
        }
    }

    /**
     * Holds one send's entity and target list, so the result handler records exactly the groups
     * that were posted.
     */
    private final class ForwardLoaderCallback implements LoaderManager.LoaderCallbacks<TData<JSONObject>> {

        MultipartEntity entity;
        List<Group> groups;

        ForwardLoaderCallback(MultipartEntity entity, List<Group> groups) {
            this.entity = entity;
            this.groups = groups;
        }

        @Override
        public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
            if (id == REQUEST_LOADER_ID) {
                // The loader gets the options Bundle with the URL plus this callback's multipart
                // entity; any other id yields no loader.
                return new DepDataLoader<>(activity, args, entity, JSONObject.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<JSONObject>> loader, TData<JSONObject> result) {
            handleResult(loader, result);
        }

        public void handleResult(Loader<TData<JSONObject>> loader, TData<JSONObject> result) {
            // Destroying on delivery keeps the same result from being handed to this callback
            // again.
            loaderManager.destroyLoader(REQUEST_LOADER_ID);
            if (listener != null) {
                listener.onFinish();
            }
            // Only result code 1 counts as success: the server message or a default is shown and
            // the groups are written to history; otherwise the error message or a default is shown
            // and nothing is recorded.
            if (result.getResult() == 1) {
                String msg = result.getMsg();
                String text = StringUtils3.isEmpty(msg) ? "转发成功" : msg;
                ToastUtils.show(activity, text);
                ForwardHistoryManager manager = new ForwardHistoryManager();
                manager.forwardGroups(activity, groups);
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                String msg = result.getErrorMsg();
                String text = StringUtils3.isEmpty(msg) ? "转发失败" : msg;
                ToastUtils.show(activity, text);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<JSONObject>> loader) {
        }
    }

    public void setListener(ForwardListener listener) {
        this.listener = listener;
    }

    public interface ForwardListener {
        void onStart();

        void onFinish();

        void onSuccess();
    }
}
