/*
 * Background loader that fetches shared notes over HTTP and parses the JSON into a
 * TShareNoteDataList. onStartLoading forces a load every time the loader starts, and
 * loadInBackground delegates to loadShareNotes. An empty URL, a blank response or any thrown
 * exception is turned into a result with code 0 and an error message, so callers get an object
 * instead of null.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.bean.TShareNoteList;
import com.elnoren.mobile.note.db.NoteImageDao;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public class ShareNoteLoader extends AsyncTaskLoader{
    protected Context context;
    protected MultipartEntity formEntity;
    protected String url;
    protected List<NameValuePair> nameValuePairs;
    protected boolean isSecure;
    protected boolean useProxy;
    private NoteImageDao imageCache;
    @Override
    public Object loadInBackground() {
        return loadShareNotes();
    }

    /**
     * The Bundle must carry "url"; "nameValuePairs" is optional and is read as a serialized list.
     * isSecure, useProxy and formEntity are not set here, so they stay false or null unless
     * assigned elsewhere.
     */
    public ShareNoteLoader(final Context context, Bundle args) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        imageCache = NoteImageDao.getInstance(context);
    }

    public TShareNoteDataList loadShareNotes() {
        TShareNoteDataList result;
        try {
            if (StringUtils3.isEmpty(url)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
            }

            String data;
            // Form pairs take priority and are posted. Otherwise a multipart entity is posted, and
            // with neither a plain GET is sent. Only the pairs request uses useProxy.
            if (nameValuePairs != null) {
                data = NetworkUtils2.postParams(url, nameValuePairs, isSecure, useProxy);
            } else if (formEntity != null) {
                data = NetworkUtils2.postEntity(url, formEntity, isSecure);
            } else {
                data = NetworkUtils2.get(url, isSecure);
            }

            if (StringUtils3.isBlank(data)) {
                return buildErrorResult(context, null, context.getString(R.string.exception_data_get_error));
            }
            result = GsonHelper.getInstance().fromJson(data, TShareNoteDataList.class);
            // A missing data object or list is replaced with an empty one, so callers can iterate
            // a successful result without null checks.
            if(result.getData() == null) {
                result.setData(new TShareNoteList());
            }
            if(result.getData().getList() == null){
                result.getData().setList(new ArrayList<>());
            }

        } catch (Exception e) {
            // Parse errors, network errors and errors from the fix-up steps above all end here.
            e.printStackTrace();
            result = buildErrorResult(context, e, null);
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Result 0 marks failure. When an exception is given, its message comes from ActivityUtils and
     * errorMsg is ignored.
     */
    protected TShareNoteDataList buildErrorResult(Context context, Exception e, String errorMsg) {
        TShareNoteDataList result = new TShareNoteDataList();
        result.setResult(0);
        if (e != null) {
            result.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
        } else {
            result.setErrorMsg(errorMsg);
        }
        return result;
    }
}
