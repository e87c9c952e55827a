/*
 * Background task that fetches one typed list through ContactListFetcher and reports it to an
 * optional TaskCallback. The parameters are a URL followed by the fully qualified class name of
 * the list items. fetchOne loads that class, fetches the list and notifies onUpdateProgress on the
 * worker thread. deliverResult later passes the same object to the callback's onPostExecute.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsgList;

public class ContactListTask<T> extends MyAsyncTask<Object, Void, TMsgList<T>>
{

	private Context context;
	private TaskCallback callback;
	
	public ContactListTask(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	protected TMsgList<T> doInBackground(Object[] p) {
		return fetchOne((String[])p);
	}

	@Override
	protected void onPostExecute(TMsgList<T> result) {
		deliverResult(result);
	}
	
	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onPreExecute();
		}
	}
	
	// the order of params -- url->dataClass
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected TMsgList<T> fetchOne(String... urlClass)
	{
		TMsgList<T> result = null;
		// Requires at least two entries, URL then class name; a null or empty array throws.
		if (urlClass != null && urlClass.length > 0)
		{
			Class subClass;
			try {
				subClass = Class.forName(urlClass[1]);
				ContactListFetcher fetcher = new ContactListFetcher(context);
				result = (TMsgList<T>)fetcher.fetchList(urlClass[0], subClass);
			} catch (ClassNotFoundException e) {
				// An unknown class name leaves result null, and null is what the callback receives
				// in both notifications.
				e.printStackTrace();
			}
		}
		else
		{
			throw new NullPointerException("Task's url should not be null");
		}
		if (null != callback) {
			callback.onUpdateProgress(result);
		}
		
		return result;
	}
	
	protected void deliverResult(TMsgList<T> result)
	{
		super.onPostExecute(result);
		if (callback != null) {
			callback.onPostExecute(result);
		}
	}

}
