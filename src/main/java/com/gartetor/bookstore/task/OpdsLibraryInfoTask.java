/*
 * Probes a catalog URL with a BookReader and, if the feed parses to at least one entry, builds an
 * OpdsLibraryInfo describing that library for the listener. setReader must be called before
 * execute. A missing reader, a stream that cannot be opened or an empty parse each yield null for
 * onPostExecute. The listener is cleared after that single delivery.
 */
package com.gartetor.bookstore.task;

import android.content.Context;

import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.util.BookReader;
import com.gartetor.bookstore.util.CatalogItem;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.HashUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OpdsLibraryInfoTask extends MyAsyncTask<String, String, OpdsLibraryInfo> {

	public static final String TYPE_DIR = "dir";
	public static final String TYPE_DATA = "data";
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_LOGOUT = "logout";
	public static final String TYPE_REGISTER = "register";
	
	private BookReader reader;
	private TaskCallback listener;
	
	public OpdsLibraryInfoTask(Context context){
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected OpdsLibraryInfo doInBackground(String... params) {
		String url = params[0];
		List<Map<String, CatalogItem>> list = new ArrayList<Map<String, CatalogItem>>();
		if(reader == null)
			return null;
		
		reader.setBaseUrl(url);
		InputStream inStream = reader.openStream(url);
		if (inStream == null) {
			return null;
		}
		boolean isFirstSearchable;
		if(reader.getSearchUrl() == null){
			isFirstSearchable = true;
		}else{
			isFirstSearchable = false;
		}
		reader.parse(inStream, isFirstSearchable);
		List<CatalogItem> searchResult = reader.getItems();

		// An empty entry list is taken as no usable library, so no info is built.
		if(searchResult.isEmpty())
			return null;
		
		OpdsLibraryInfo info = new OpdsLibraryInfo();
		info.setMainUrl(url);
		// The UUID is derived only from the URL passed in.
		info.setUuid(HashUtils.hash(url));
		// This is read after parse, so a search URL found in this feed is kept, and without one
		// the info's search URL is left unset.
		if(reader.getSearchUrl() != null){
			info.setSearchUrl(reader.getSearchUrl());
		}
		
		return info;
	}

	@Override
	protected void deliverResult(OpdsLibraryInfo result) {
		super.deliverResult(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		listener = null;
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	public BookReader getReader() {
		return reader;
	}

	public void setReader(BookReader reader) {
		this.reader = reader;
	}

}
