/*
 * Gson adapter for String that reads any JSON value as text through JsonUtils.readString, so 5,
 * true and whole objects all become strings. Errors give null.
 */
package com.gartetor.common.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter<String> {

	@Override
	public void write(JsonWriter writer, String value) throws IOException {
		writer.value(value);
	}

	@Override
	public String read(JsonReader reader) throws IOException {
		try {
			return JsonUtils.readString(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
