/*
 * Converts a Book to and from a flat JSON string holding title, ssid, author, bookType, bookPath
 * and classify; no other Book fields are carried.
 */
package com.elnoren.booktransfer;

import com.elnoren.document.Book;

import org.json.JSONException;
import org.json.JSONObject;

public class BookJson {
	public static String toJson(Book book) throws JSONException {
		JSONObject jsonBook = new JSONObject();
		jsonBook.put("title", book.title);
		jsonBook.put("ssid", book.ssid);
		jsonBook.put("author", book.author);
		jsonBook.put("bookType", book.bookType);
		jsonBook.put("bookPath", book.bookPath);
		// JSONObject.put with a null value leaves the key out, so null fields are absent from the
		// output.
		jsonBook.put("classify", book.classify);
		return jsonBook.toString();
	}

	public static Book fromJson(String json) throws JSONException {
		Book book = new Book();
		JSONObject jsonBook = new JSONObject(json);
		// Absent keys read back as null, and an absent or non-numeric bookType reads back as 0.
		book.title = getStringOrNull(jsonBook, "title");
		book.ssid = getStringOrNull(jsonBook, "ssid");
		book.author = getStringOrNull(jsonBook, "author");
		book.bookType = getIntOrZero(jsonBook, "bookType");
		book.bookPath = getStringOrNull(jsonBook, "bookPath");
		book.classify = getStringOrNull(jsonBook, "classify");
		return book;
	}

	private static String getStringOrNull(JSONObject jsonBook, String key) {
		try {
			return jsonBook.getString(key);
		} catch (JSONException e) {
			return null;
		}
	}

	private static int getIntOrZero(JSONObject jsonBook, String key) {
		try {
			return jsonBook.getInt(key);
		} catch (JSONException e) {
			return 0;
		}
	}

}
