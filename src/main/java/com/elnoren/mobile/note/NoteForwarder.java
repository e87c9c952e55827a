/*
 * Forwards one or more notebooks by posting a multipart request through a DepDataLoader run by the
 * activity's LoaderManager. forwardNotes builds the sourceInfo and destinationInfo JSON parts plus
 * optional title and content, then starts the loader. ForwardLoaderCallbacks receives the reply
 * and shows a toast; on success it also records history, notifies the listener and requests a note
 * sync. The listener sees onStart before each attempt and onFinish when it ends, whether building
 * the request failed or the server answered.
 */
package com.elnoren.mobile.note;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ForwardFrom;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.group.ui.GroupForwarder;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class NoteForwarder {

	/**
	 * One fixed id is shared by destroyLoader, initLoader and onCreateLoader, so at most one
	 * forward loader exists per activity at a time.
	 */
	private static final int LOADER_ID = 0xff13;
	private static NoteForwarder instance;

	private FragmentActivity activity;
	protected GroupForwarder.ForwardListener listener;
	private String title;
	private String content;

	private ForwardFrom forwardFrom;

	private int from;

	private LoaderManager loaderManager;

	protected NoteForwarder() {

	}

	/**
	 * Reads title, content, the ForwardFrom parcelable and the integer from out of args. Title and
	 * content become optional parts, and from decides whether the attachment field is added.
	 */
	public NoteForwarder(FragmentActivity activity, Bundle args) {
		this.activity = activity;
		this.loaderManager = activity.getSupportLoaderManager();

		this.title = args.getString("title");
		this.content = args.getString("content");
		this.forwardFrom = (ForwardFrom) args.getParcelable("forwardFrom");

		this.from = args.getInt("from");
	}

	/**
	 * Lazily creates one shared instance with the protected no-argument constructor, which sets
	 * none of the fields.
	 */
	public static NoteForwarder getInstance() {
		if (instance == null) {
			synchronized (NoteForwarder.class) {
				if (instance == null) {
					instance = new NoteForwarder();
				}
			}
		}
		return instance;
	}

	public void forwardNotes(List<NoteBook> noteBooks, Map<String, String> uuid) {
		// Dropping any earlier loader first makes initLoader build a new one with this call's
		// entity and callbacks; with a live loader under the same id, initLoader would reuse the
		// old loader instead.
		loaderManager.destroyLoader(LOADER_ID);

		if (listener != null) {
			listener.onStart();
		}

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			// forwardFrom is changed in place before it is serialised, so its type stays 2 after
			// the call.
			forwardFrom.setType(2);
			String sourceInfoStr = GsonHelper.getInstance().toJson(forwardFrom);
			JSONObject sourceInfo = new JSONObject(sourceInfoStr);

			JSONObject destinationInfo = new JSONObject();
			destinationInfo.put("source_type", forwardFrom.getSource_type());
			destinationInfo.put("type", 2);
			JSONArray circles = new JSONArray();
			for (int i = 0; i < noteBooks.size(); i++) {
				JSONObject circle = new JSONObject();
				circle.put("notebookCid", noteBooks.get(i).getCid());
				// Each circle pairs a notebook cid with its uuid from the map. A cid missing from
				// the map yields null, which org.json's put treats as removing the key, so that
				// circle carries only notebookCid. source_circles holds the array as a JSON
				// string, not as a nested array.
				circle.put("uuid", uuid.get(noteBooks.get(i).getCid()));
				circles.put(circle);
			}
			destinationInfo.put("source_circles", circles.toString());

			// For from == 11, forwardFrom must hold at least one Attachment, or get(0) throws and
			// the forward is abandoned.
			if (from == 11) {
				destinationInfo.put("attachment", forwardFrom.getAttachment().get(0).getAtt_resource());
			}

			entity.addPart("sourceInfo", toStringBody(sourceInfo.toString()));
			entity.addPart("destinationInfo",
					toStringBody(destinationInfo.toString()));

			if (!StringUtils3.isEmpty(title)) {
				entity.addPart("title", toStringBody(title));
			}
			if (!StringUtils3.isEmpty(content)) {
				entity.addPart("content", toStringBody(content));
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFinish();
			}
			ToastUtils.show(activity, "转发失败");
			return;
		}

		Bundle loaderArgs = new Bundle();
		// The user id is passed to the forward url, as the other forwarders do.
		String puid = LoginSession.getInstance(activity).getUser().getId();
		loaderArgs.putString("url", ApiUrls.getForwardUrl(puid, 1));
		loaderManager
				.initLoader(LOADER_ID, loaderArgs, new ForwardLoaderCallbacks(
						entity, noteBooks));
	}

	private ContentBody toStringBody(String str) {
		StringBody body = null;
		try {
			body = new StringBody(str, Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException exception) {
			exception.printStackTrace();
		}
		return body;
	}

	/**
	 * Wraps a single notebook and its uuid into the list and map that forwardNotes expects.
	 */
	public void forwardNote(NoteBook noteBook, String uuid) {
		List<NoteBook> books = new ArrayList<NoteBook>();
		books.add(noteBook);
		Map<String, String> noteId2UUID = new HashMap<String, String>();
		noteId2UUID.put(noteBook.getCid(), uuid);
		forwardNotes(books, noteId2UUID);
	}

	private final class ForwardLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<TData<JSONObject>> {

		MultipartEntity entity;
		List<NoteBook> notes;

		ForwardLoaderCallbacks(MultipartEntity entity, List<NoteBook> notes) {
			this.entity = entity;
			this.notes = notes;
		}

		@Override
		public Loader<TData<JSONObject>> onCreateLoader(int id, Bundle args) {
			if (id == LOADER_ID) {
				DepDataLoader<JSONObject> loader = new DepDataLoader<JSONObject>(
						activity, args, entity, JSONObject.class, false);
				return loader;
			}

			return null;
		}

		@Override
		public void onLoadFinished(Loader<TData<JSONObject>> loader,
				TData<JSONObject> result) {
			handleResult(loader, result);
		}

		@Override
		public void onLoaderReset(Loader<TData<JSONObject>> loader) {
		}

		public void handleResult(Loader<TData<JSONObject>> loader,
				TData<JSONObject> result) {
			// The finished loader is destroyed so that a later initLoader under the same id starts
			// fresh instead of redelivering this result.
			loaderManager.destroyLoader(LOADER_ID);
			if (listener != null) {
				listener.onFinish();
			}

			// Result 1 counts as success, and in both branches an empty server message falls back
			// to a fixed text. Only the first notebook of the list is recorded in the forward
			// history.
			if (result.getResult() == 1) {
				String msg = result.getMsg();
				msg = StringUtils3.isEmpty(msg) ? "转发成功" : msg;
				ToastUtils.show(activity, msg);

				new ForwardHistoryManager()
						.forwardNoteBook(activity, notes.get(0));
				if (listener != null) {
					listener.onSuccess();
				}
				NoteSyncManager.getInstance(activity).requestSyncIfAllowed(true);
			} else {
				String errorMsg = result.getErrorMsg();
				errorMsg = StringUtils3.isEmpty(errorMsg) ? "转发失败" : errorMsg;
				ToastUtils.show(activity, errorMsg);
			}
		}
	}

	public void setListener(GroupForwarder.ForwardListener listener) {
		this.listener = listener;
	}

}
