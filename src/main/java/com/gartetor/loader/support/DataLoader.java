package com.gartetor.loader.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.util.List;

/**
 * A support-library loader that requests args' "apiUrl" in the background: a POST of the form
 * fields in "parameters" (a serializable list of NameValuePair) or of the given entity, else a
 * GET. The reply is the Result's raw data; an OnCompleteListener parses it, still in the
 * background, before the LoaderManager callbacks get the Result on the main thread. With an
 * OnLoadingListener the loader makes no request and the listener fills the Result instead.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

	public interface OnCompleteListener {
		/** Runs on the loader's background thread, after the request. */
		void onCompleteInBackground(Context context, int id, Result result);
	}

	public interface OnLoadingListener {
		/** Runs on the loader's background thread in place of the request. */
		void onLoadingInBackground(DataLoader loader, Result result);
	}

	private final String apiUrl;
	private final List<NameValuePair> parameters;
	private final HttpEntity entity;
	private OnCompleteListener onCompleteListener;
	private OnLoadingListener onLoadingListener;
	private Result result;

	public DataLoader(Context context, Bundle args) {
		this(context, args, null);
	}

	@SuppressWarnings("unchecked")
	public DataLoader(Context context, Bundle args, HttpEntity entity) {
		super(context);
		// No args (SearchBaseActivity's history loader): the loading listener does the work.
		this.apiUrl = args == null ? null : args.getString("apiUrl");
		this.parameters = args == null ? null : (List<NameValuePair>) args.getSerializable("parameters");
		this.entity = entity;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
		this.onLoadingListener = onLoadingListener;
	}

	@Override
	public Result loadInBackground() {
		Result result;
		if (onLoadingListener != null) {
			result = new Result();
			onLoadingListener.onLoadingInBackground(this, result);
		} else {
			result = new LoaderHelper().load(getContext(), apiUrl, parameters, entity);
		}
		if (onCompleteListener != null) {
			onCompleteListener.onCompleteInBackground(getContext(), getId(), result);
		}
		return result;
	}

	@Override
	public void deliverResult(Result data) {
		result = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	/** Hands back the Result already loaded, or starts the load. */
	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		result = null;
	}
}
