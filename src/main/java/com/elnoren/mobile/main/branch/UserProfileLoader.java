/*
 * Fetches the signed-in user's profile over the loader framework. loadProfile puts "apiUrl" and
 * "parameters" in the loader arguments and starts a fresh loader under a fixed id. parseProfile
 * runs in the loader's background completion hook and writes status, data or message into the
 * Result. onLoadFinished then reads that status, hands the profile or null to the callback, and
 * destroys the loader so that the next call starts over.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.common.GsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Loads the signed-in user's profile (with the invite code) from the person info API
 * (ApiUrls.getPersonInfoUrl, uid parameter; the reply's "msg" list holds the person) through the
 * given LoaderManager. The listener gets the profile, or null when the request failed.
 */
public class UserProfileLoader {

    /**
     * Gets the profile through onLoadFinished; a request that failed gives null.
     */
    public interface ProfileLoadListener {
        void onProfileLoaded(UserProfile profile);
    }

    // Not 0xff21: FlowerDataManager loads under it in the same LoaderManager (InviteFriend2AppActivity).
    private static final int LOADER_ID = 0xff24;

    /**
     * There is a single listener; it must be set before the load finishes, or the result is
     * dropped.
     */
    private ProfileLoadListener callback;

    public void setCallback(ProfileLoadListener callback) {
        this.callback = callback;
    }

    public void loadProfile(final Activity activity, final LoaderManager loaderManager) {
        // Precondition: LoginSession must hold a user, since getUser() is dereferenced right away.
        String uid = LoginSession.getInstance(activity).getUser().getId();
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getPersonInfoUrl());
        // The cast needs buildParams to return a Serializable map; otherwise it throws here.
        args.putSerializable("parameters", (Serializable) ApiUrls.buildParams(new String[]{"uid"}, new Object[]{uid}));
        // initLoader would reuse a live loader with the same id and ignore the new args, so the
        // old one is destroyed first.
        loaderManager.destroyLoader(LOADER_ID);
        loaderManager.initLoader(LOADER_ID, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle bundle) {
                DataLoader loader = new DataLoader(activity, bundle);
                loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                    @Override
                    public void onCompleteInBackground(Context context, int what, Result result) {
                        // Runs on the loader's worker thread, so the Result is fully parsed before
                        // onLoadFinished sees it.
                        parseProfile(result);
                    }
                });
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroyed once delivered, so the finished result is not handed over again.
                loaderManager.destroyLoader(LOADER_ID);
                if (callback != null) {
                    // Status 1 is set only by the success branch of parseProfile.
                    callback.onProfileLoaded(result.getStatus() == 1 ? (UserProfile) result.getData() : null);
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private static void parseProfile(Result result) {
        // Defaults to failure. For example {"result":1,"msg":[]} keeps status 0 and takes
        // errorMsg, which optString gives as "" when it is absent.
        result.setStatus(0);
        try {
            JSONObject json = new JSONObject(result.getRawData());
            JSONArray persons = json.optJSONArray("msg");
            if (json.optInt("result") == 1 && persons != null && persons.length() > 0) {
                result.setData(GsonHelper.getInstance().fromJson(persons.getJSONObject(0).toString(), UserProfile.class));
                result.setStatus(1);
            } else {
                result.setMessage(json.optString("errorMsg"));
            }
        } catch (Exception e) {
            // A malformed body or any other parse error also leaves status 0, with the exception
            // text as the message.
            result.setMessage(e.getMessage());
        }
    }
}
