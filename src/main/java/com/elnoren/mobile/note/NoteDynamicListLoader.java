/*
 * Loads a page of a generic dynamic list in the background for a support-library loader and parses
 * it into TDataDynamicList of the configured element class. loadDynamicList chooses GET, form POST
 * or multipart POST from the constructor inputs and parses the JSON with a generic type built at
 * runtime. It replaces missing data or list with empty ones and caches the raw reply through
 * DynamicListLoader when the list belongs to the logged-in user. Errors come back as a result
 * object with result 0 and a message.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.sync.DynamicListLoader;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.gartetor.to.TDynamicList;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

@Deprecated
public class NoteDynamicListLoader<T> extends AsyncTaskLoader<TDataDynamicList<T>> {

	protected Context context;
	protected String url;
	protected List<NameValuePair> nameValuePairs;
	private Class dataClass;
	protected boolean secure;
	protected MultipartEntity multipartEntity;
	private Bundle args;
	protected boolean dataFlag;

	/**
	 * Each constructor pulls "url" and "nameValuePairs" from args and keeps args for the paging
	 * and cache keys read after parsing.
	 */
	public NoteDynamicListLoader(Context context, Bundle args,
								 Class dataClass, boolean secure) {
		super(context);
		this.context = context;
		this.url = args.getString("url");
		this.nameValuePairs = (List<NameValuePair>) args
				.getSerializable("nameValuePairs");
		this.dataClass = dataClass;
		this.secure = secure;
		this.args = args;
	}

	public NoteDynamicListLoader(Context context, Bundle args,
								 MultipartEntity multipartEntity, Class dataClass, boolean secure) {
		super(context);
		this.context = context;
		this.url = args.getString("url");
		this.nameValuePairs = (List<NameValuePair>) args
				.getSerializable("nameValuePairs");
		this.multipartEntity = multipartEntity;
		this.dataClass = dataClass;
		this.secure = secure;
		this.args = args;
	}

	public NoteDynamicListLoader(Context context, Bundle args, Class dataClass,
								 boolean secure, boolean dataFlag) {
		super(context);
		this.context = context;
		this.url = args.getString("url");
		this.nameValuePairs = (List<NameValuePair>) args
				.getSerializable("nameValuePairs");
		this.dataClass = dataClass;
		this.secure = secure;
		this.dataFlag = dataFlag;
		this.args = args;
	}

	@SuppressWarnings("unchecked")
	@Override
	public TDataDynamicList<T> loadInBackground() {
		return loadDynamicList();
	}

	public TDataDynamicList<T> loadDynamicList() {
		TDataDynamicList<T> dynamicList = null;
		try {
			if (StringUtils3.isEmpty(url)) {
				return buildErrorResult(
						context,
						null,
						context.getString(R.string.exception_url_is_empty));
			}

			String res = null;
			// With "nameValuePairs" present, the form POST wins even if a multipart entity was
			// given. dataFlag is passed only to that call, and GET is the fallback when neither
			// input exists.
			if (nameValuePairs != null) {
				res = NetworkUtils2.post(url, nameValuePairs, secure, dataFlag);
			} else if (multipartEntity != null) {
				res = NetworkUtils2.postMultipart(url, multipartEntity, secure);
			} else {
				res = NetworkUtils2.get(url, secure);
			}
			if (StringUtils3.isNullOrEmpty(res)) {
				return buildErrorResult(
						context,
						null,
						context.getString(R.string.exception_data_get_error));
			}

			// Because T is erased, the element class is supplied at runtime: dataClass Foo yields
			// TDataDynamicList<Foo> for Gson.
			Type type = parameterizedType(TDataDynamicList.class, dataClass);

			dynamicList = GsonHelper.getInstance().<TDataDynamicList<T>> fromJson(res, type);
			// After these two steps, getData() and getList() are non-null on every result that got
			// past parsing, so callers can iterate without checks.
			if (dynamicList.getData() == null) {
				dynamicList.setData(new TDynamicList<T>());
			}

			if (dynamicList.getData().getList() == null) {
				dynamicList.getData().setList(new ArrayList<T>());
			}

			int page = args.getInt("page", -1);
			int type2 = args.getInt("type", -1);
			String rootId = args.getString("groupId");
			String orientPuid = args.getString("puids");
			String puid = LoginSession.getInstance(context)
					.getUser().getPuid();

			// only the current user's own list is cached
			if (page != -1 && type2 != -1
					&& !dynamicList.getData().getList().isEmpty()) {
				if (StringUtils3.isEqual(puid, orientPuid)) {
					DynamicListLoader.getInstance(context)
							.cacheDynamicList(type2, rootId, page, orientPuid,
									res);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every exception in the try, whether from the network, parsing, the session lookup or
			// caching, ends here as an error result with a message from ActivityUtils.
			dynamicList = buildErrorResult(context, e, null);
		}

		return dynamicList;
	}

	protected TDataDynamicList<T> buildErrorResult(Context context, Exception e,
												   String msg) {
		TDataDynamicList<T> result = new TDataDynamicList<T>();
		result.setResult(0);
		if (e != null) {
			result.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
		} else {
			result.setErrorMsg(msg);
		}
		return result;
	}

	@Override
	protected void onStartLoading() {
		// The base loader does not start work on its own, so each start triggers a new load.
		forceLoad();
	}

	public static ParameterizedType parameterizedType(final Class raw,
													  final Type... args) {
		return new ParameterizedType() {
			@Override
			public Type[] getActualTypeArguments() {
				return args;
			}

			@Override
			public Type getRawType() {
				return raw;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
		};
	}

}
