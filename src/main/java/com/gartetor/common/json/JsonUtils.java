/*
 * Lenient reading helpers for Gson's streaming JsonReader, used by this package's type adapters.
 * Each read method first peeks at the token and consumes exactly one value whatever its type, so
 * the stream stays aligned even when the value is of the wrong kind. Numbers and numeric strings
 * are parsed through BigDecimal and then narrowed to the wanted type. Nested objects and arrays
 * are rebuilt as org.json values by two mutually recursive methods. isDigits decides whether a
 * number is stored as a long or a double.
 */
package com.gartetor.common.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * A null collection is written as JSON null, not as an empty array.
	 */
	public static void writeStringCollection(JsonWriter writer, Collection<String> collection) throws IOException {
		if (collection == null) {
			writer.nullValue();
			return;
		} else {
			writer.beginArray();
			for (String i : collection) {
				writer.value(i);
			}
			writer.endArray();
		}
	}

	// Reads any JSON value as its string form; objects and arrays become their JSON text.
	public static String readString(JsonReader reader) throws IOException {
		// The number branch keeps integral values free of a decimal point. For 1E3, toPlainString
		// gives "1000", which is all digits, so the result is "1000". For 2.50, the plain form has
		// a point, so the result is the double text "2.5". For -5, the sign fails isDigits, so the
		// result is "-5.0".
		JsonToken peek = reader.peek();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		} else if (peek == JsonToken.STRING) {
			return reader.nextString();
		} else if (peek == JsonToken.NUMBER) {
			BigDecimal num = new BigDecimal(reader.nextString());
			if (isDigits(num.toPlainString())) {
				try {
					return num.longValue() + "";
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			try {
				return num.doubleValue() + "";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} else if (peek == JsonToken.BOOLEAN) {
			return reader.nextBoolean() + "";
		} else if (peek == JsonToken.BEGIN_OBJECT) {
			JSONObject jobj = readJsonObject(reader);
			return jobj != null ? jobj.toString() : null;
		} else if (peek == JsonToken.BEGIN_ARRAY) {
			JSONArray jsons = readJsonArray(reader);
			return jsons != null ? jsons.toString() : null;
		} else {
			reader.skipValue();
			return null;
		}
	}
	/**
	 * Null members are consumed but left out of the object. Any exception is printed and the
	 * partly filled object is returned, so the result is never null.
	 */
	private static JSONObject readJsonObject(JsonReader reader) {
		JSONObject jo = new JSONObject();
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				JsonToken peek = reader.peek();
				if (peek == JsonToken.NULL) {
					reader.nextNull();
				} else if (peek == JsonToken.NUMBER) {
					String n = reader.nextString();
					BigDecimal bd = new BigDecimal(n);
					if(isDigits(bd.toPlainString())){
						try {
							jo.put(name, bd.longValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						try {
							jo.put(name, bd.doubleValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (peek == JsonToken.STRING) {
					jo.put(name, reader.nextString());
				} else if (peek == JsonToken.BOOLEAN) {
					jo.put(name, reader.nextBoolean());
				} else if (peek == JsonToken.BEGIN_OBJECT) {
					JSONObject jobj = readJsonObject(reader);
					if (jobj != null) {
						jo.put(name, jobj);
					}
				} else if (peek == JsonToken.BEGIN_ARRAY) {
					JSONArray jsons = readJsonArray(reader);
					if (jsons != null) {
						jo.put(name, jsons);
					}
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jo;
	}
	/**
	 * Null elements are consumed but not added, so [1,null,2] becomes [1,2] and later elements
	 * move down one index.
	 */
	private static JSONArray readJsonArray(JsonReader reader) {
		JSONArray ja = new JSONArray();
		try {
			reader.beginArray();
			while (reader.hasNext()) {
				JsonToken peek = reader.peek();
				if (peek == JsonToken.BEGIN_OBJECT) {
					JSONObject jobj = readJsonObject(reader);
					if (jobj != null) {
						ja.put(jobj);
					}
				} else if (peek == JsonToken.BEGIN_ARRAY) {
					JSONArray jsons = readJsonArray(reader);
					if (jsons != null) {
						ja.put(jsons);
					}
				} else if (peek == JsonToken.NULL) {
					reader.nextNull();
				} else if (peek == JsonToken.NUMBER) {
					String n = reader.nextString();
					BigDecimal bd = new BigDecimal(n);
					if(isDigits(bd.toPlainString())){
						try {
							ja.put(bd.longValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						try {
							ja.put(bd.doubleValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (peek == JsonToken.STRING) {
					ja.put(reader.nextString());
				} else if (peek == JsonToken.BOOLEAN) {
					ja.put(reader.nextBoolean());
				} else {
					reader.skipValue();
				}
			}
			reader.endArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ja;
	}
	/**
	 * Both numbers and numeric strings are accepted and trimmed first. intValue drops any
	 * fraction, so " 3.9 " gives 3. Blank or unparsable text gives null, and any other token is
	 * skipped and gives null.
	 */
	public static Number readInteger(JsonReader reader) throws IOException {
		JsonToken peek = reader.peek();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		} else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
			try {
				String value = reader.nextString();
				if(value!=null&&!value.trim().equals("")){
					return new BigDecimal(value.trim()).intValue();
				}else{
					return null;
				}
			}catch(Exception e){
				return null;
			}
		} else {
			reader.skipValue();
			return null;
		}
	}
	/**
	 * Follows the same rules as readInteger but narrows with longValue, so "12.7" gives 12.
	 */
	public static Number readLong(JsonReader reader) throws IOException {
		JsonToken peek = reader.peek();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		} else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
			try {
				String value = reader.nextString();
				if(value!=null&&!value.trim().equals("")){
					return new BigDecimal(value.trim()).longValue();
				}else{
					return null;
				}
			}catch(Exception e){
				return null;
			}
		} else {
			reader.skipValue();
			return null;
		}
	}
	// Only "true" or "1" give true; any other value gives null.
	public static Boolean readBoolean(JsonReader reader) throws IOException {
		// A JSON boolean literal is returned as it is, so false stays false. Only the string and
		// number forms can never yield false: "false" and 0 both give null.
		JsonToken peek = reader.peek();
		if (peek == JsonToken.BOOLEAN) {
			return reader.nextBoolean();
		} else if(reader.peek() == JsonToken.NULL){
			reader.nextNull();
			return null;
		} else if(peek == JsonToken.STRING || peek == JsonToken.NUMBER){
			try{
				String value = reader.nextString();
				if(value != null && !value.trim().equals("") ){
					if (value.trim().equalsIgnoreCase("true") || value.trim().equals("1")){
						return true;	
					}
				}
			}catch(Exception e){
				
			}
			return null;
		}else {
			reader.skipValue();
			return null;
		}
	}
	/**
	 * Follows the same rules as readInteger but keeps the fraction, so "1e2" gives 100.0 and " 2.5
	 * " gives 2.5.
	 */
	public static Number readDouble(JsonReader reader) throws IOException {
		JsonToken peek = reader.peek();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		} else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
			try {
				String value = reader.nextString();
				if(value!=null&&!value.trim().equals("")){
					return new BigDecimal(value.trim()).doubleValue();
				}else{
					return null;
				}
			}catch(Exception e){
				return null;
			}
		} else {
			reader.skipValue();
			return null;
		}
	}
	/**
	 * Follows the same rules as readDouble but narrows to float, so digits beyond float precision
	 * are lost.
	 */
	public static Number readFloat(JsonReader reader) throws IOException {
		JsonToken peek = reader.peek();
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		} else if (peek == JsonToken.NUMBER || peek == JsonToken.STRING) {
			try {
				String value = reader.nextString();
				if(value!=null&&!value.trim().equals("")){
					return new BigDecimal(value.trim()).floatValue();
				}else{
					return null;
				}
			}catch(Exception e){
				return null;
			}
		} else {
			reader.skipValue();
			return null;
		}
	}
	/**
	 * A string value holding array JSON is parsed as that array, any other string gives null;
	 * non-string elements of a real array are dropped.
	 */
	public static ArrayList<String> readStringArrayList(JsonReader reader, Gson gson) throws IOException {
		ArrayList<String> array = null;
		// An empty array gives an empty list. A JSON null falls to the skip branch and gives null.
		if (reader.peek() == JsonToken.BEGIN_ARRAY) {
			array = new ArrayList<String>();
			reader.beginArray();
			while (reader.hasNext()) {
				if (reader.peek() == JsonToken.STRING) {
					array.add(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endArray();
		} else if (reader.peek() == JsonToken.STRING) {
			String text = reader.nextString();
			// Only array text is parsed: gson hands any other text back here as a string, without end.
			if (text.trim().startsWith("[")) {
				try {
					array = gson.fromJson(text, new TypeToken<ArrayList<String>>(){}.getType());
				} catch (Exception e) {
					array = null;
				}
			}
		} else {
			reader.skipValue();
		}
		return array;
	}
	/**
	 * Follows the same rules as readStringArrayList but builds a LinkedList. String text is parsed
	 * only when, after trimming, it starts with "[".
	 */
	public static LinkedList<String> readStringLinkedList(JsonReader reader, Gson gson) throws IOException {
		LinkedList<String> array = null;
		if (reader.peek() == JsonToken.BEGIN_ARRAY) {
			array = new LinkedList<String>();
			reader.beginArray();
			while (reader.hasNext()) {
				if (reader.peek() == JsonToken.STRING) {
					array.add(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endArray();
		} else if (reader.peek() == JsonToken.STRING) {
			String text = reader.nextString();
			if (text.trim().startsWith("[")) {
				try {
					array = gson.fromJson(text, new TypeToken<LinkedList<String>>(){}.getType());
				} catch (Exception e) {
					array = null;
				}
			}
		} else {
			reader.skipValue();
		}
		return array;
	}
	/**
	 * Only an unsigned run of ASCII digits matches, so a sign, decimal point or exponent gives
	 * false. Blank or null input also gives false.
	 */
	private static boolean isDigits(String str) {
		if (str != null && !str.trim().equals("")) {
			Pattern p = Pattern.compile("[0-9]+");
			Matcher m = p.matcher(str.trim());
			return m.matches();
		}
		return false;
	}
}
