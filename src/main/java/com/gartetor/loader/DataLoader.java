package com.gartetor.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.util.List;

/**
 * A loader of the framework LoaderManager that requests args' "apiUrl" in the background: a
 * POST of the form fields in "parameters" (a serializable list of NameValuePair) or of the given
 * entity, else a GET. The reply is the Result's raw data; an OnCompleteListener parses it, still in the
 * background, before the LoaderManager callbacks get the Result on the main thread.
 */
public class DataLoader extends AsyncTaskLoader<Result> {

	public interface OnCompleteListener {
		/** Runs on the loader's background thread, after the request. */
		void onCompleteInBackground(int id, Result result);
	}

	private final String apiUrl;
	private final List<NameValuePair> parameters;
	private final HttpEntity entity;
	private OnCompleteListener onCompleteListener;
	private Result result;

	public DataLoader(Context context, Bundle args) {
		this(context, args, null);
	}

	@SuppressWarnings("unchecked")
	public DataLoader(Context context, Bundle args, HttpEntity entity) {
		super(context);
		this.apiUrl = args.getString("apiUrl");
		this.parameters = (List<NameValuePair>) args.getSerializable("parameters");
		this.entity = entity;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	@Override
	public Result loadInBackground() {
		Result result = new LoaderHelper().load(getContext(), apiUrl, parameters, entity);
		if (onCompleteListener != null) {
			onCompleteListener.onCompleteInBackground(getId(), result);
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
