/*
 * Turns each cloud call into a single HTTP exchange. The request methods go through get or post,
 * which open a connection with open's timeouts and hand it to readResult; readResult maps the JSON
 * reply onto a fresh CloudResult and disconnects. downloadFile instead streams the body straight
 * into a file. I/O and JSON failures of the requests are not thrown to callers: they come back as
 * a CloudResult with msg set, or with its fields left at their defaults. The MD5 helpers give
 * lowercase hex digests of files and text, and getBookmarkData builds the bookmark upload body
 * from the bookMark table.
 */
package com.elnoren.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.document.CloudResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Client of the note cloud (the URLs come from CloudSetsEx). Every request is a GET or a POST of
 * the file or content; the server answers with a JSON object whose names are those of
 * CloudResult (result, msg, resultCode, newRevision, sendBroadcast, broadcastType, share_status,
 * totalCount, content, url, code, list, userid), except a file download, which answers with the
 * file itself (status 200) and the revision in the header X-Revision. isGy tells the library cloud
 * from the notes cloud; both speak this protocol.
 * Bookmarks travel as a JSON array of the book's titled bookmark rows.
 */
public class CloudClient2 {
	/**
	 * Milliseconds, used by open for both the connect timeout and the read timeout, so each step
	 * may wait up to 20 seconds.
	 */
	private static final int TIMEOUT = 20000;

	// ---- MD5 ----

	public String getFileMd5(String path) {
		// Streams the file in 8 KB blocks so a large file is never held in memory at once; a
		// missing or unreadable file gives the empty string instead of a digest, while a missing
		// MD5 algorithm is rethrown as IllegalStateException.
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			return toHex(digest.digest());
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContentMd5(String content) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// A null content is hashed as the empty string, and text is hashed as its UTF-8 bytes.
			return toHex(digest.digest((content == null ? "" : content).getBytes("UTF-8")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns the signed byte into 0 to 255, and %02x pads the result to
			// two digits, e.g. byte -1 gives "ff" and byte 10 gives "0a"; a 16-byte MD5 digest
			// therefore becomes 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---- bookmarks ----

	/** The titled bookmarks of a book in user_data.db as the JSON array that is uploaded. */
	public String getBookmarkData(SQLiteDatabase database, String ssid) {
		JSONArray array = new JSONArray();
		// Without a database the upload body is the empty array "[]".
		if (database == null) {
			return array.toString();
		}
		// Only rows of this ssid whose title is not NULL are sent, oldest insertTime first; the
		// order of the columns listed here fixes the indexes 0 to 6 read below.
		Cursor cursor = database.query("bookMark", new String[] { "title", "pageType", "pageNo",
				"readRecord", "remark", "insertTime", "updateTime" }, "ssid=? AND title NOT NULL",
				new String[] { ssid }, null, null, "insertTime ASC");
		try {
			while (cursor.moveToNext()) {
				JSONObject item = new JSONObject();
				item.put("title", cursor.getString(0));
				item.put("pageType", cursor.getInt(1));
				item.put("pageNo", cursor.getInt(2));
				item.put("readRecord", cursor.getString(3));
				item.put("remark", cursor.getString(4));
				item.put("insertTime", cursor.getLong(5));
				item.put("updateTime", cursor.getLong(6));
				array.put(item);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			// Closed in finally so the cursor is released even when building the JSON fails.
			cursor.close();
		}
		return array.toString();
	}

	// ---- requests ----

	/** 1 when the server does not have the file of this MD5 yet (upload it), else 0; -1 on failure. */
	public int queryUploadStatus(String url, boolean isGy) {
		CloudResult result = get(url);
		// readResult sets -1 when the reply was not valid JSON; any other outcome returns the
		// server's resultCode, or CloudResult's default when no parsable 200 reply arrived.
		if (result.result == -1) {
			return -1;
		}
		return result.resultCode;
	}

	public CloudResult uploadFile(String url, String filePath, boolean isGy) {
		try {
			// Reads the whole file into memory and names the upload after the last path segment,
			// e.g. /a/b/note.xml is sent as note.xml; a read or send failure returns a bare new
			// CloudResult with no msg.
			return post(url, readFile(filePath), new File(filePath).getName());
		} catch (IOException e) {
			return new CloudResult();
		}
	}

	public CloudResult uploadContent(String url, String content, String fileName, boolean isGy) {
		try {
			// The text is sent as its UTF-8 bytes under the given file name.
			return post(url, content.getBytes("UTF-8"), fileName);
		} catch (IOException e) {
			return new CloudResult();
		}
	}

	public CloudResult downloadContent(String url, boolean isGy) {
		return get(url);
	}

	/** Downloads a note file into filePath; resultCode 1 when a file was written. */
	public CloudResult downloadFile(String url, String filePath, boolean isGy) {
		CloudResult result = new CloudResult();
		try {
			HttpURLConnection connection = open(url);
			try {
				int status = connection.getResponseCode();
				if (status == HttpURLConnection.HTTP_OK) {
					File file = new File(filePath);
					// Creates any missing folders of the target path first, so a note can be
					// written into a folder that does not exist yet.
					file.getParentFile().mkdirs();
					writeFile(connection.getInputStream(), file);
					// The success marks are result 0, resultCode 1 and sendBroadcast 1; the
					// revision comes from the X-Revision header, or is 0 when that header is
					// absent.
					result.result = 0;
					result.resultCode = 1;
					result.sendBroadcast = 1;
					String revision = connection.getHeaderField("X-Revision");
					result.newRevision = revision == null ? 0 : Integer.parseInt(revision);
				} else if (status == HttpURLConnection.HTTP_NO_CONTENT) {
					// no newer note on the server
					result.result = 0;
					result.resultCode = 0;
				}
			} finally {
				// The connection is dropped in finally whatever the status; a status other than
				// 200 or 204 leaves the result at its defaults with no msg.
				connection.disconnect();
			}
		} catch (IOException e) {
			// String.valueOf keeps msg non-null even when the exception has no message; in that
			// case msg becomes the text "null".
			result.msg = String.valueOf(e.getMessage());
		}
		return result;
	}

	public CloudResult downloadSharedFile(String url, String filePath, boolean isGy) {
		// Shared notes use the same file download and the same reply handling.
		return downloadFile(url, filePath, isGy);
	}

	public CloudResult queryShareList(String url, boolean isGy) {
		return get(url);
	}

	public CloudResult queryUserShare(String url, boolean isGy) {
		return get(url);
	}

	public CloudResult updateShare(String url, boolean isGy) {
		return get(url);
	}

	// ---- HTTP ----

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private CloudResult get(String url) {
		try {
			HttpURLConnection connection = open(url);
			// readResult disconnects the connection itself; an IOException while connecting or
			// reading is reported in msg instead of being thrown.
			return readResult(connection);
		} catch (IOException e) {
			CloudResult result = new CloudResult();
			result.msg = String.valueOf(e.getMessage());
			return result;
		}
	}

	private CloudResult post(String url, byte[] body, String fileName) throws IOException {
		HttpURLConnection connection = open(url);
		// setDoOutput must come before getOutputStream; the body is written and the stream closed
		// before readResult asks for the response code, which completes the POST.
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		// The body holds only the raw bytes, so the file name travels in the X-File-Name header.
		connection.setRequestProperty("X-File-Name", fileName);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return readResult(connection);
	}

	private CloudResult readResult(HttpURLConnection connection) throws IOException {
		CloudResult result = new CloudResult();
		try {
			// A reply other than 200 is not parsed, and every field stays at CloudResult's
			// default.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return result;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			writeStream(connection.getInputStream(), bytes);
			// The whole body is buffered and decoded as UTF-8 before it is parsed.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			// Each optInt or optString call falls back to the field's current value, so a name
			// missing from the reply keeps CloudResult's default, e.g. the reply {"result":0}
			// changes only result.
			result.result = json.optInt("result", result.result);
			result.msg = json.optString("msg", result.msg);
			result.resultCode = json.optInt("resultCode", result.resultCode);
			result.newRevision = json.optInt("newRevision", result.newRevision);
			result.sendBroadcast = json.optInt("sendBroadcast", result.sendBroadcast);
			result.broadcastType = json.optInt("broadcastType", result.broadcastType);
			result.share_status = json.optInt("share_status", result.share_status);
			result.totalCount = json.optInt("totalCount", result.totalCount);
			result.content = json.optString("content", result.content);
			result.url = json.optString("url", result.url);
			result.code = json.optString("code", result.code);
			result.list = json.optString("list", result.list);
			result.userid = json.optString("userid", result.userid);
		} catch (JSONException e) {
			// A body that is not a JSON object marks the result -1 with the parser's message,
			// which queryUploadStatus reports as failure.
			result.result = -1;
			result.msg = e.getMessage();
		} finally {
			// Disconnecting in finally frees the connection on every path, including IOExceptions
			// that propagate to the caller of get or post.
			connection.disconnect();
		}
		return result;
	}

	private static byte[] readFile(String path) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writeStream(new FileInputStream(path), bytes);
		return bytes.toByteArray();
	}

	private static void writeFile(InputStream in, File file) throws IOException {
		// writeStream takes over the new file stream and closes it.
		writeStream(in, new FileOutputStream(file));
	}

	private static void writeStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed in finally, so callers hand over ownership of the streams
			// they pass and must not use them afterwards.
			in.close();
			out.close();
		}
	}
}
