/*
 * Fetches one note's details over HTTP on a loader thread, parses the whole reply with Gson into
 * TData of the given class, and writes the result to the local database. The stored note is
 * replaced only when it belongs to the current user and the server copy is new or newer; otherwise
 * a locally edited note is committed back to the server. Images listed on the note are saved
 * whoever the owner is. Failures become a TData with result 0 and a message, and the raw JSON is
 * attached to whatever is returned.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.note.db.NoteImageDao;
import com.elnoren.mobile.note.sync.NoteCommitManager;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TData;
import com.elnoren.core.util.StringUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 通过http网络请求数据，并持久化到数据库里
 *
 */
public class NoteDetailLoader extends AsyncTaskLoader {

    public static final int ERROR_CODE = -20;

    private Context context;

    private String url;

    private List<NameValuePair> nameValuePairs;

    private Class type;

    private NoteDao noteDbHelper;

    private NoteImageDao noteImageDao;

    private String currentUserId;

    private boolean encrypted;

    private boolean fixedTimeout;

    /**
     * Created on the thread that constructs the loader, so commits posted from loadNote run on
     * that thread's looper and not on the background loader thread.
     */
    private Handler handler = new Handler();

    public NoteDetailLoader(Context context, Bundle bundle, Class type, boolean encrypted, boolean fixedTimeout) {
        super(context);
        this.context = context;
        this.url = bundle.getString("url");
        this.nameValuePairs = (List<NameValuePair>) bundle.getSerializable("nameValuePairs");
        this.type = type;
        this.encrypted = encrypted;
        this.fixedTimeout = fixedTimeout;
        noteDbHelper = NoteDao.getInstance(context);
        noteImageDao = NoteImageDao.getInstance(context);
        // Captured once at construction and compared with the note's creator id after each load.
        currentUserId = ApiUrls.getUserId(context);
    }

    @Override
    public Object loadInBackground() {
        return loadNote();
    }

    /**
     * 解析数据，保存到数据库中
     */
    public TData<NoteInfo> loadNote() {
        TData<NoteInfo> ret;
        String json = null;
        try {
            if (StringUtils3.isEmpty(url)) {
                return buildErrorData(context, null, context.getString(R.string.exception_url_is_empty));
            }

            // With fixedTimeout set, the request uses a fixed timeout value of 5000; otherwise the
            // default GET is used. In both cases nameValuePairs are never sent.
            if (fixedTimeout) {
                json = NetworkUtils2.getContentWithTimeout(url, 5000, encrypted);
            } else {
                json = NetworkUtils2.getContent(url, encrypted);
            }
            if (StringUtil.isEmpty(json)) {
                return buildErrorData(context, null, context.getString(R.string.exception_data_get_error));
            } else {
                ParameterizedType parameterizedType = newParameterizedType(TData.class, type);
                ret = (TData<NoteInfo>) GsonHelper.getInstance().fromJson(json, parameterizedType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = buildErrorData(context, e, null);
        }
        // The parse may yield null, so ret is replaced with an error result before the json is
        // attached.
        if (ret == null) {
            ret = buildErrorData(context, null, context.getString(R.string.exception_data_get_error));
        }
        ret.setJson(json);
        // Only a successful result (1) that carries data touches the database.
        if (ret != null && ret.getResult() == 1 && ret.getData() != null) {
            final NoteInfo noteInfo = ret.getData();
            // Notes created by another user are not stored, although their images still are,
            // below.
            if (TextUtils.equals(currentUserId, noteInfo.getCreaterId())) {
                Note note = noteDbHelper.getByCid(noteInfo.getCid());
                // Saves when there is no local copy or the server version is higher. For example,
                // local version 3 with server version 4 saves, while server version 3 falls
                // through to the edit-status check.
                if (note != null && noteInfo.getVersion() > note.getVersion() || note == null) {
                    noteDbHelper.saveNote(noteInfo);
                } else if (note.getEditStatus() != 0 && note.getEditStatus() != 5) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            NoteCommitManager.getInstance(getContext()).commitNote(noteInfo.getCid(), null);
                        }
                    });
                }
            }
            List<NoteImage> imgs = noteInfo.getImgs();
            if (imgs != null) {
                for (NoteImage image : imgs) {
                    noteImageDao.saveNoteImage(image);
                }
            }
        }
        return ret;
    }

    /**
     * Result 0 marks failure, and an exception's text takes priority over errorMsg.
     */
    protected TData<NoteInfo> buildErrorData(Context context, Exception e, String errorMsg) {
        TData<NoteInfo> tlistdata = new TData<NoteInfo>();
        tlistdata.setResult(0);
        if (e != null) {
            tlistdata.setErrorMsg(ActivityUtils.getErrorText(context, e));
        } else {
            tlistdata.setErrorMsg(errorMsg);
        }
        return tlistdata;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    static ParameterizedType newParameterizedType(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {


            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

        };
    }

}
