/*
 * Reads one catalog feed through a BookReader and publishes each kept entry to a TaskCallback as a
 * one-key map from entry kind to item. setReader must come before execute, because doInBackground
 * returns at once without a reader. titleTypeOf picks the kind or drops the entry. onPostExecute
 * always gets null, and then the task clears its context and listener.
 */
package com.gartetor.bookstore.task;

import android.content.Context;

import com.gartetor.bookstore.R;
import com.gartetor.bookstore.util.BookReader;
import com.gartetor.bookstore.util.CatalogItem;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.Logger2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogLoadTask extends MyAsyncTask<String, Map<String, CatalogItem>, Void> {

	public static final String TYPE_DIR = "dir";
	public static final String TYPE_DATA = "data";
	public static final String TYPE_LOGIN = "login";
	public static final String TYPE_LOGOUT = "logout";
	public static final String TYPE_REGISTER = "register";
	/**
	 * Entries whose title exactly equals one of these are dropped from the published list.
	 */
	private String[] skipTitles = {"新功能：在线网页文集汇编","授权书目", "合作伙伴", "注册会员获取更多书籍"};
	private final String tag = CatalogLoadTask.class.getSimpleName();
	
	private Context context;
	private BookReader reader;
	private TaskCallback listener;
	
	public CatalogLoadTask(Context context){
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		String url = params[0];
		List<Map<String, CatalogItem>> list = new ArrayList<Map<String, CatalogItem>>();
		List<CatalogItem> searchResult = new ArrayList<CatalogItem>();
		if(reader == null){
			Logger2.log(tag, "do in background get a null ireader!");
			return null;
		}
		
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
		searchResult = reader.getItems();
		int count = searchResult.size();
		Map<String, CatalogItem> temmap;
		// An empty parse publishes nothing, and the result is null either way.
		if(searchResult.isEmpty())
			return null;
		
		for(int i=0; i < searchResult.size(); ++i){
			String key = titleTypeOf(searchResult.get(i));
			// Each accepted item gets its own one-key map of kind to item, so a feed of three
			// entries with one skip title publishes two maps.
			if(key != null){
				temmap = new HashMap<String, CatalogItem>();
				temmap.put(key, searchResult.get(i));
				list.add(temmap);
			}else{
				--count;
			}
		}
		if(list.size() > 0){
			for(Map<String, CatalogItem> m : list){
				// Cancellation is checked per entry, so a cancelled task skips publishing the
				// remaining maps.
				if(!isCancelled()){
					publishProgress(m);
				}
			}
		}
		
		Logger2.log(tag, " 当前目录有 " + count + " 本书！");
		return null;
	}
	
	/**
	 * Checks run in order. No item or no link gives null. The logout, register and login titles
	 * come before the skip list, and only the register title is trimmed before comparing. Anything
	 * else is a directory when its link type contains the Atom XML media type, and data otherwise.
	 */
	private String titleTypeOf(CatalogItem item){
		if(item == null || item.getLink() == null)
			return null;
		if(item.getTitle().equals("退出我的书库"))
			return TYPE_LOGOUT;
		if(item.getTitle().trim().equals("免费注册"))
			return TYPE_REGISTER;
		if(item.getTitle().equals(context.getString(R.string.opds_login_title)))
			return TYPE_LOGIN;
		String type = item.getLink().getLinktype();
		for(int i=0; i<skipTitles.length; ++i){
			if(item.getTitle().equals(skipTitles[i])){
				return null;
			}
		}
		if(type.contains("application/atom+xml")){
			return TYPE_DIR;
		}else {
			return TYPE_DATA;
		}
	}
	
	@Override
	protected void onProgressUpdate(Map<String, CatalogItem>... values) {
		if (isCancelled())
			return;
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}
	
	@Override
	protected void deliverResult(Void result) {
		super.deliverResult(result);
		if (listener != null) {
			listener.onPostExecute(null);
		}
		// Clearing these after the single delivery releases the Context and callback held by the
		// task.
		context = null;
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
