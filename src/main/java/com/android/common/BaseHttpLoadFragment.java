package com.android.common;

import android.support.v4.app.Fragment;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.widget.LoadingView;

/**
 * A fragment that loads its data in the background. load() calls doInBackground() on a worker
 * thread (where the subclass makes its HTTP request) and hands a non-null result to
 * loadSuccess(result) on the main thread while the fragment is still added. The subclass sets
 * loadingView from its layout; it shows the progress and offers a retry when the load fails (an
 * exception or a null result).
 */
public abstract class BaseHttpLoadFragment extends Fragment {

    protected LoadingView loadingView;

    private HttpLoader loader;

    protected abstract Object doInBackground();

    protected abstract void loadSuccess(Object result);

    /** Starts a load; the result of an earlier load still under way is dropped. */
    protected void load() {
        loader = new HttpLoader();
        loader.execute();
    }

    private class HttpLoader extends AsyncLoader {

        @Override
        protected boolean onPreExecute() {
            if (!isAdded()) {
                return false;
            }
            if (loadingView != null) {
                loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
                    @Override
                    public void retry() {
                        load();
                    }
                });
                loadingView.loadBegin();
            }
            return true;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                return BaseHttpLoadFragment.this.doInBackground();
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (loader != this || !isAdded()) {
                return;
            }
            loader = null;
            if (loadingView != null) {
                loadingView.loadEnd(result != null, null);
            }
            if (result != null) {
                loadSuccess(result);
            }
        }
    }
}
