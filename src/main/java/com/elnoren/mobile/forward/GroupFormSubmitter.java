/*
 * Sends a group forward form as a multipart request through a support LoaderManager and reports
 * progress to a GroupSubmitListener. submit fills the entity from the params and starts a
 * DataLoader under a fixed id. The loader hands its Result to onCompleteInBackground for status
 * parsing, and onLoadFinished then passes it to handleResult, which tears the loader down and
 * fires success or failure followed by finish. Listener calls come in the order start, then
 * success or failure, then finish.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.common.GsonHelper;
import com.gartetor.common.ImageItem;
import com.gartetor.common.ImagePathUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class GroupFormSubmitter implements DataLoader.OnCompleteListener {

    private static final int GROUP_SUBMIT_LOADER_ID = 0xFF11;
    private static final float GROUP_SUBMIT_SIZE = 850;

    protected GroupSubmitListener listener;
    private FragmentActivity activity;
    private LoaderManager loaderManager;

    public GroupFormSubmitter(FragmentActivity activity) {
        this.activity = activity;
        this.loaderManager = activity.getSupportLoaderManager();
    }

    public void submit(FormParams4Group params) {
        // Destroying the old loader first makes the initLoader call below create a new loader with
        // this entity; on its own, initLoader would reuse an existing loader with the same id.
        loaderManager.destroyLoader(GROUP_SUBMIT_LOADER_ID);
        if (listener != null) {
            listener.onSubmitStart();
        }
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {
            // A blank title or content is left out of the request instead of being sent empty.
            if (!StringUtils3.isBlank(params.getTitle())) {
                multipartEntity.addPart("title", new StringBody(
                        params.getTitle(), Charset.forName("UTF-8")));
            }
            if (!StringUtils3.isBlank(params.getContent())) {
                multipartEntity.addPart("content", new StringBody(
                        params.getContent(), Charset.forName("UTF-8")));
            }
            // Each image that resolves to an existing file becomes its own "files" part.
            addImageParts(multipartEntity, params.getImages());
            Gson gson = GsonHelper.getGson();
            // Source and destination go in as JSON text made by the shared Gson; Gson turns a null
            // value into the text "null".
            multipartEntity.addPart("sourceInfo", new StringBody(
                    gson.toJson(params.getSourceInfo()), Charset.forName("UTF-8")));
            multipartEntity.addPart("destinationInfo", new StringBody(
                    gson.toJson(params.getDestinationInfo()), Charset.forName("UTF-8")));
            // Concatenating with an empty string sends remind as its text form, whatever its type.
            multipartEntity.addPart("remind", new StringBody(
                    params.getRemind() + "", Charset.forName("UTF-8")));

        } catch (Exception e) {
            // An exception while building parts is only printed, and the loader still starts with
            // the parts added up to that point.
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        // The endpoint is built from the logged-in user's id, so a user must be present in the
        // session when submit runs.
        args.putString("apiUrl", ApiUrls.getForwardUrl(LoginSession.getInstance(activity).getUser().getId(), 1));
        loaderManager.initLoader(GROUP_SUBMIT_LOADER_ID, args, new GroupSubmitCallbacks(multipartEntity));
    }

    private class GroupSubmitCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        MultipartEntity entity;

        GroupSubmitCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Only the submit id gets a loader; any other id returns null.
            if (id == GROUP_SUBMIT_LOADER_ID) {
                DataLoader loader = new DataLoader(activity, args, entity);
                // The submitter itself is the loader's completion listener, so
                // onCompleteInBackground below receives the Result.
                loader.setOnCompleteListener(GroupFormSubmitter.this);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleResult(loader, data);
        }

        public void handleResult(Loader<Result> loader, Result result) {
            int loaderId = loader.getId();
            // Destroying the loader at once keeps the LoaderManager from delivering this Result
            // again, for example when the activity is recreated.
            loaderManager.destroyLoader(loaderId);
            if (loaderId == GROUP_SUBMIT_LOADER_ID) {
                // Status 1 counts as success; any other status goes to onSubmitFailure.
                if (result.getStatus() == 1) {
                    if (listener != null) {
                        listener.onSubmitSuccess(result);
                    }
                } else if (listener != null) {
                    listener.onSubmitFailure(result);
                }
                // onSubmitFinish runs after either outcome, so a listener can undo what it set up
                // in onSubmitStart here.
                if (listener != null) {
                    listener.onSubmitFinish();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        if (loaderId == GROUP_SUBMIT_LOADER_ID) {
            // DataParser reads the status of the Result for this submitter's loader id only.
            DataParser.parseResultStatus(context, result);
        }
    }

    private void addImageParts(MultipartEntity entity, List<ImageItem> images) {
        // A null or empty list adds no file parts.
        if (images == null || images.isEmpty()) {
            return;
        }
        for (ImageItem item : images) {
            String oldPath = ImagePathUtils.resolvePath(activity, item.getImagePath());
            // Paths that resolve to nothing or to a missing file are skipped without notice, so
            // the request can carry fewer files than the list holds.
            if (StringUtils3.isEmpty(oldPath) || !new File(oldPath).exists()) {
                continue;
            }
            entity.addPart("files", new FileBody(new File(oldPath)));
        }
    }

    public void setListener(GroupSubmitListener listener) {
        this.listener = listener;
    }

    public interface GroupSubmitListener {
        void onSubmitStart();
        void onSubmitFinish();
        void onSubmitSuccess(Result result);
        void onSubmitFailure(Result result);
    }
}
