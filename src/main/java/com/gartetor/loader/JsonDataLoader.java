package com.gartetor.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.gartetor.core.R;
import com.gartetor.util.StringUtils3;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.util.List;

/**
 * The common part of the loaders that turn a JSON reply into a transfer object (TData,
 * TDataList, ...): args' "url" is requested in the background, as a POST of the form fields in
 * "nameValuePairs" (a serializable list of NameValuePair) or of the given entity, else as a GET.
 * A loader never throws: a failed request, an empty reply or a reply that does not parse give
 * the error object of the subclass, whose message says what went wrong. The callers' secure flag
 * asks for nothing more here: every request goes the same way.
 */
abstract class JsonDataLoader<D> extends AsyncTaskLoader<D> {

	protected final String url;
	protected final List<NameValuePair> nameValuePairs;
	protected final HttpEntity entity;
	protected final Class<?> dataClass;
	private D data;

	@SuppressWarnings("unchecked")
	JsonDataLoader(Context context, Bundle args, HttpEntity entity, Class<?> dataClass, boolean secure) {
		super(context);
		this.url = args.getString("url");
		this.nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
		this.entity = entity;
		this.dataClass = dataClass;
	}

	@Override
	public D loadInBackground() {
		Context context = getContext();
		if (StringUtils3.isEmpty(url)) {
			return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
		}
		try {
			String json = LoaderHelper.request(url, nameValuePairs, entity);
			if (StringUtils3.isEmpty(json)) {
				return buildErrorResult(context, null, context.getString(R.string.exception_data_is_empty));
			}
			return parse(json);
		} catch (Exception e) {
			e.printStackTrace();
			return buildErrorResult(context, e, null);
		}
	}

	/** Turns the reply into the transfer object; runs in the background. */
	protected abstract D parse(String json) throws Exception;

	/** A failed result whose message is that of e, or msg when there is no exception. */
	protected abstract D buildErrorResult(Context context, Exception e, String msg);

	@Override
	public void deliverResult(D data) {
		this.data = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	/** Hands back the result already loaded, or starts the load. */
	@Override
	protected void onStartLoading() {
		if (data != null) {
			deliverResult(data);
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
		data = null;
	}
}
