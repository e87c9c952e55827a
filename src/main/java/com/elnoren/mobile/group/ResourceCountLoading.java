/*
 * Activity that fetches resource counts for a Group and hands the refreshed Group back to its
 * caller. onCreate takes the Group from the "group" extra and starts a DataLoader with a URL built
 * from the group's id, its bbsid, the logged-in user's id and 256. The loader's complete listener
 * parses the response into a Group. When loading finishes, the callbacks destroy the loader, and
 * finishWithResult returns the Group under "group" and closes the activity.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

public class ResourceCountLoading extends BaseActivity2 {

    /**
     * The only id that onCreateLoader, the complete listener and deliverResult handle; any other
     * id gets no loader, no parsing and no finish.
     */
    private static final int REQUEST_LOADER_ID = 2552;

    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_count_loading);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            group = extras.getParcelable("group");
        }
        loadResourceCount();
    }

    private void loadResourceCount() {
        Group group = this.group;
        Bundle args = new Bundle();
        String url = ApiUrls.getResourceCountUrl(group.getId(), group.getBbsid(), LoginSession.getInstance(this).getUser().getId(), 256);
        args.putString("apiUrl", url);
        // Destroying first makes initLoader build a new loader instead of reusing an existing one
        // with this id and its earlier result, so each call sends a fresh request.
        getSupportLoaderManager().destroyLoader(REQUEST_LOADER_ID);
        getSupportLoaderManager().initLoader(REQUEST_LOADER_ID, args, new ResourceLoaderCallbacks());
    }

    /**
     * The result code is RESULT_OK in every case. The "group" extra is present only when status is
     * 1 and the parsed data is non-null, so callers tell success by the extra.
     */
    private void finishWithResult(Result result) {
        Group group = null;
        if (result.getStatus() == 1) {
            group = (Group) result.getData();
        }
        Intent data = new Intent();
        if (group != null) {
            data.putExtra("group", group);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case REQUEST_LOADER_ID:
                    // Parses the response into the result's data
                    DataParser.parseObject(context, result, Group.class);
            }
        }
    };

    private final class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Loader result = null;
            switch (id) {
                case REQUEST_LOADER_ID:
                    // Attaching the listener is what turns the raw response into a Group before
                    // onLoadFinished runs.
                    result = new DataLoader(ResourceCountLoading.this, args);
                    ((DataLoader) result).setOnCompleteListener(completeListener);
                    break;
            }
            return result;
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            deliverResult(loader, (Result) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        /**
         * Destroys the loader before finishing so the same result is not delivered again.
         */
        public void deliverResult(Loader loader, Result result) {
            int id = loader.getId();
            getSupportLoaderManager().destroyLoader(id);
            switch (id) {
                case REQUEST_LOADER_ID:
                    finishWithResult(result);
                    break;
            }
        }
    }
}
