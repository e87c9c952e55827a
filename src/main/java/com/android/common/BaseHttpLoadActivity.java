package com.android.common;

import android.view.View;
import android.view.ViewGroup;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.LogUtils;
import com.android.common.widget.LoadingView;

/**
 * A screen that loads its data in the background. load() calls doInBackground(what) on a worker
 * thread (where the subclass makes its HTTP request) and hands a non-null result to
 * loadSuccess(what, result) on the main thread. A LoadingView in the content, if any, shows the
 * progress and offers a retry when the load fails (an exception or a null result).
 */
public abstract class BaseHttpLoadActivity extends BaseActivity {

    private static final int DEFAULT_WHAT = 0;

    private HttpLoader loader;

    protected abstract Object doInBackground(int what);

    protected abstract void loadSuccess(int what, Object result);

    /** Starts a load; the result of an earlier load still under way is dropped. */
    protected void load() {
        loader = new HttpLoader(DEFAULT_WHAT);
        loader.execute();
    }

    private LoadingView findLoadingView(View view) {
        if (view instanceof LoadingView) {
            return (LoadingView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                LoadingView found = findLoadingView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private LoadingView getLoadingView() {
        return findLoadingView(findViewById(android.R.id.content));
    }

    private class HttpLoader extends AsyncLoader {

        private final int what;

        HttpLoader(int what) {
            this.what = what;
        }

        @Override
        protected boolean onPreExecute() {
            if (isFinishing()) {
                return false;
            }
            LoadingView loadingView = getLoadingView();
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
                return BaseHttpLoadActivity.this.doInBackground(what);
            } catch (Exception e) {
                LogUtils.e(e.toString(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (loader != this || isFinishing()) {
                return;
            }
            loader = null;
            LoadingView loadingView = getLoadingView();
            if (loadingView != null) {
                loadingView.loadEnd(result != null, null);
            }
            if (result != null) {
                loadSuccess(what, result);
            }
        }
    }
}
