package com.gartetor.common.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter for numbers that writes the Number as it stands and reads through
 * JsonUtils.readLong, printing any exception and yielding null.
 */
public class LongTypeAdapter extends TypeAdapter<Number> {

	@Override
	public void write(JsonWriter writer, Number value) throws IOException {
		writer.value(value);
	}

	@Override
	public Number read(JsonReader reader) throws IOException {
		try {
			return JsonUtils.readLong(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
