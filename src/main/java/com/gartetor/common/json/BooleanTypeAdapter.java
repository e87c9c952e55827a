/*
 * Gson adapter for Boolean: it writes the value as it stands and reads through
 * JsonUtils.readBoolean, printing any exception and returning null.
 */
package com.gartetor.common.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Boolean> {

	@Override
	public void write(JsonWriter writer, Boolean value) throws IOException {
		writer.value(value);
	}

	@Override
	public Boolean read(JsonReader reader) {
		try {
			return JsonUtils.readBoolean(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
