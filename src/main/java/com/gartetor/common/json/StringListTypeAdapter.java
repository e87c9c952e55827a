/*
 * Gson adapter for string collections: writes through JsonUtils.writeStringCollection and reads an
 * ArrayList through readStringArrayList, printing any exception and returning null.
 */
package com.gartetor.common.json;

import com.elnoren.mobile.common.json.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

public class StringListTypeAdapter extends TypeAdapter<Collection<String>> {

	/**
	 * Fetched from GsonProvider on the first read and then reused. It is needed only to parse
	 * array text found inside a string value.
	 */
	private Gson gson;

	@Override
	public void write(JsonWriter writer, Collection<String> collection) throws IOException {
		JsonUtils.writeStringCollection(writer, collection);
	}

	@Override
	public Collection<String> read(JsonReader reader) throws IOException {
		if (gson == null) {
			gson = GsonProvider.getGson();
		}
		try {
			return JsonUtils.readStringArrayList(reader, gson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
