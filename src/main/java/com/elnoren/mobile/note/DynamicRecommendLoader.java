/*
 * Loads a generic recommendation payload in the background for a support-library loader and parses
 * the JSON into TDynamicRecommendData of the configured element class. loadInBackground delegates
 * to loadRecommendData, which picks GET, form POST or multipart POST from the constructor inputs,
 * parses the reply with a generic type built at runtime, and caches a qualifying first page
 * through DynamicListLoader. Failures come back as a result object with result 0 and a message
 * rather than as exceptions.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.json.GsonProvider;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.sync.DynamicListLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

@Deprecated
public class DynamicRecommendLoader<T> extends
		AsyncTaskLoader<TDynamicRecommendData<T>> {

	protected Context context;
	protected String url;
	protected List<NameValuePair> nameValuePairs;
	private Class dataClass;
	protected boolean secure;
	protected MultipartEntity multipartEntity;
	private Bundle args;
	protected boolean flag;

	/**
	 * Every constructor reads "url" and "nameValuePairs" from args and keeps args for the cache
	 * keys read after parsing, so args must be non-null.
	 */
	public DynamicRecommendLoader(Context context, Bundle args,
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

	public DynamicRecommendLoader(Context context, Bundle args,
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

	public DynamicRecommendLoader(Context context, Bundle args, Class dataClass,
								  boolean secure, boolean flag) {
		super(context);
		this.context = context;
		this.url = args.getString("url");
		this.nameValuePairs = (List<NameValuePair>) args
				.getSerializable("nameValuePairs");
		this.dataClass = dataClass;
		this.secure = secure;
		this.flag = flag;
		this.args = args;
	}

	@SuppressWarnings("unchecked")
	@Override
	public TDynamicRecommendData<T> loadInBackground() {
		return loadRecommendData();
	}

	public TDynamicRecommendData<T> loadRecommendData() {
		TDynamicRecommendData<T> dynamicList = null;
		try {
			if (StringUtils3.isEmpty(url)) {
				return buildErrorResult(
						context,
						null,
						context.getString(R.string.exception_url_is_empty));
			}

			String res = null;
			// Form POST takes priority: if args holds "nameValuePairs", a multipart entity is
			// ignored, and GET is used only when both are absent. flag reaches only the form POST
			// call.
			if (nameValuePairs != null) {
				res = NetworkUtils2.post(url, nameValuePairs, secure, flag);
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

			// Gson needs the element class at runtime because T is erased; with dataClass Foo this
			// describes TDynamicRecommendData<Foo>.
			Type type = parameterizedType(TDynamicRecommendData.class,
					dataClass);

			dynamicList = GsonProvider.getGson().<TDynamicRecommendData<T>> fromJson(res, type);

			int page = args.getInt("page", -1);
			int type2 = args.getInt("type", -1);
			String rootId = args.getString("groupId", "");
			String orientPuid = args.getString("puids");
			
			// only the first page is cached
			if (dynamicList.getData() != null && page == 1 && type2 != -1
					&& !dynamicList.getData().getList().isEmpty()) {
				if (!StringUtils3.isBlank(rootId)
						&& !StringUtils3.isBlank(orientPuid)) {
					DynamicListLoader.getInstance(context)
							.cacheDynamicList(type2, rootId, page, orientPuid,
									res);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the try, including one from parsing or the cache write, becomes an
			// error result whose message ActivityUtils derives from the exception.
			dynamicList = buildErrorResult(context, e, null);
		}

		return dynamicList;
	}

	protected TDynamicRecommendData<T> buildErrorResult(Context context,
														Exception e, String msg) {
		TDynamicRecommendData<T> result = new TDynamicRecommendData<T>();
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
		// AsyncTaskLoader's default onStartLoading does nothing, so each start forces a fresh
		// network load rather than reusing an earlier result.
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
