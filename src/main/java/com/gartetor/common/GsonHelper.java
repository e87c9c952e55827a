package com.gartetor.common;

import com.elnoren.mobile.common.json.GsonProvider;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared instance for reading and writing JSON with the app's configured Gson (the lenient
 * number, boolean and string adapters of GsonProvider).
 */
public class GsonHelper {

	private static final GsonHelper instance = new GsonHelper();

	private GsonHelper() {
	}

	public static GsonHelper getInstance() {
		return instance;
	}

	public static Gson getGson() {
		return GsonProvider.getGson();
	}

	public <T> T fromJson(String json, Class<T> classOfT) {
		return getGson().fromJson(json, classOfT);
	}

	public <T> T fromJson(String json, Type typeOfT) {
		return getGson().fromJson(json, typeOfT);
	}

	public String toJson(Object src) {
		return getGson().toJson(src);
	}
}
