/*
 * Sends a notebook forward form as a multipart request through a support LoaderManager. submit
 * builds the entity and starts a DataLoader under its own fixed id, the loader reports through
 * onCompleteInBackground, and onLoadFinished passes the Result to handleResult. Unlike
 * GroupFormSubmitter it sends no remind part and shows a toast for both outcomes itself. The
 * listener hears only start, success with the raw data string, and finish, so a failure reaches it
 * only as onSubmitFinish.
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
import com.gartetor.util.ToastUtils;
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

public class NotebookFormSubmitter implements DataLoader.OnCompleteListener {

    private static final int NOTEBOOK_SUBMIT_LOADER_ID = 0xFF12;
    private static final float NOTEBOOK_SUBMIT_SIZE = 851;

    private FragmentActivity activity;
    private LoaderManager loaderManager;

    protected NotebookSubmitListener listener;

    public NotebookFormSubmitter(FragmentActivity activity) {
        this.activity = activity;
        this.loaderManager = activity.getSupportLoaderManager();
    }

    public void submit(FormParams4Notebook params) {
        // Destroying the loader with this id first makes the initLoader call below build a new
        // loader around this entity; an existing loader would otherwise be reused.
        loaderManager.destroyLoader(NOTEBOOK_SUBMIT_LOADER_ID);
        if (listener != null) {
            listener.onSubmitStart();
        }

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        try {

            // A blank title or content is left out of the request rather than sent empty.
            if (!StringUtils3.isBlank(params.getTitle())) {
                multipartEntity.addPart("title", new StringBody(
                        params.getTitle(), Charset.forName("UTF-8")));
            }
            if (!StringUtils3.isBlank(params.getContent())) {
                multipartEntity.addPart("content", new StringBody(
                        params.getContent(), Charset.forName("UTF-8")));
            }
            // Image files are added as "files" parts before the JSON parts.
            addImageParts(multipartEntity, params.getImages());

            Gson gson = GsonHelper.getGson();
            // Source and destination are serialized to JSON text with the shared Gson instance.
            multipartEntity.addPart("sourceInfo", new StringBody(
                    gson.toJson(params.getSourceInfo()), Charset.forName("UTF-8")));
            multipartEntity.addPart("destinationInfo", new StringBody(
                    gson.toJson(params.getDestinationInfo()), Charset.forName("UTF-8")));

        } catch (Exception e) {
            // Failures while building parts are only printed; the request still goes out with
            // whatever parts were added.
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        // The URL is built the same way as in GroupFormSubmitter, so both forms post to the same
        // forward endpoint for the logged-in user.
        args.putString("apiUrl", ApiUrls.getForwardUrl(LoginSession.getInstance(activity).getUser().getId(), 1));
        loaderManager.initLoader(NOTEBOOK_SUBMIT_LOADER_ID, args, new NotebookSubmitCallbacks(multipartEntity));
    }

    public interface NotebookSubmitListener {
        void onSubmitStart();
        void onSubmitFinish();
        void onSubmitSuccess(String response);
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderType, Result result) {
        if (loaderType == NOTEBOOK_SUBMIT_LOADER_ID) {
            // Status parsing is limited to this submitter's loader id.
            DataParser.parseResultStatus(context, result);
        }
    }

    private void addImageParts(MultipartEntity entity, List<ImageItem> images) {
        // A null or empty image list adds nothing.
        if (images == null || images.isEmpty()) {
            return;
        }
        for (ImageItem item : images) {
            String oldPath = ImagePathUtils.resolvePath(activity, item.getImagePath());
            // An image whose path does not resolve is skipped.
            if (StringUtils3.isEmpty(oldPath)) {
                continue;
            }
            File old = new File(oldPath);
            // A resolved path that no longer exists on disk is also skipped, so missing files
            // never reach FileBody.
            if (!old.exists()) {
                continue;
            }
            entity.addPart("files", new FileBody(new File(oldPath)));
        }
    }

    private class NotebookSubmitCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        MultipartEntity entity;

        NotebookSubmitCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any id other than the notebook submit id yields no loader.
            if (id == NOTEBOOK_SUBMIT_LOADER_ID) {
                DataLoader loader = new DataLoader(activity, args, entity);
                // Registering this submitter as completion listener routes the Result through
                // onCompleteInBackground above.
                loader.setOnCompleteListener(NotebookFormSubmitter.this);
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
            // The loader is destroyed before the result is handled so the same Result is not
            // delivered twice.
            loaderManager.destroyLoader(loaderId);
            if (loaderId == NOTEBOOK_SUBMIT_LOADER_ID) {
                if (result.getStatus() == 1) {
                    // The server message is shown when present; an empty or missing message falls
                    // back to the built-in success text.
                    String op = result.getMessage();
                    if (StringUtils3.isEmpty(op)) {
                        op = "发表成功";
                    }
                    ToastUtils.showToast(activity, op);
                    if (listener != null) {
                        // Success hands the listener the raw data string of the Result, not the
                        // Result itself.
                        listener.onSubmitSuccess(result.getRawData());
                    }
                } else {
                    // On failure the message or the built-in failure text is toasted, and no
                    // listener method reports the failure itself.
                    String op = result.getMessage();
                    if (StringUtils3.isEmpty(op)) {
                        op = "发表失败";
                    }
                    ToastUtils.showToast(activity, op);
                }
                // onSubmitFinish follows both outcomes.
                if (listener != null) {
                    listener.onSubmitFinish();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    public void setListener(NotebookSubmitListener listener) {
        this.listener = listener;
    }
}
