/*
 * Runs several list requests in one background task and hands their results, in request order, to
 * an optional TaskCallback. doInBackground casts the parameters to strings and passes them to
 * fetchAll, which reads them as url/class-name pairs and collects one result per pair.
 * onPostExecute then routes the list through deliverResult to the callback. The callback must be
 * set with setCallback before execution for any notification to reach it.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;

import com.elnoren.mobile.contacts.bean.CataPersons;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class ContactListBatchTask extends MyAsyncTask<Object, Void, List<Object>>
{
	private Context  context;
	private TaskCallback callback;
	
	public ContactListBatchTask(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	protected List<Object> doInBackground(Object[] p) {
		// The cast requires the runtime parameter array to be a String[]; any other array type
		// fails here.
		return fetchAll((String[])p);
	}

	@Override
	protected void onPostExecute(List<Object> result) {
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
	
	// the order of params -- url->dataClass->url->dataClass
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected List<Object> fetchAll(String... urlClassArray)
	{
		if (urlClassArray == null || urlClassArray.length <= 0)
		{
			throw new NullPointerException("Task's url should not be null");
		}
		
		List<Object> list = new ArrayList<Object>();
		
		ContactListFetcher fetcher = new ContactListFetcher(context);
		// Integer division drops an unpaired trailing entry: five strings give two requests, and
		// the fifth string is ignored.
		int numTask  = urlClassArray.length / 2;
		try
		{
            for (int i = 0; i < numTask; i ++)
            {
                int offset = i * 2;
                String url = urlClassArray[offset];
                // A class name that cannot be loaded jumps to the catch below, ending the loop and
                // returning only the results gathered so far, with no progress notification.
                Class subClass = Class.forName(urlClassArray[offset+1]);
                
                // CataPersons responses go through CataPersonsFetcher; every other class goes
                // through the shared ContactListFetcher.
                if (subClass == CataPersons.class) {
                	CataPersonsFetcher getter = new CataPersonsFetcher();
                	list.add(getter.fetch(urlClassArray[offset], subClass));
                } else {
                	list.add(fetcher.fetchList(url, subClass));
                }
            }
            if (null != callback) {
                // Called once, on the background thread, after all pairs finish, with the complete
                // list.
                callback.onUpdateProgress(list);
            }
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return list;
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void deliverResult(List<Object> list)
	{
		super.onPostExecute(list);
		if (callback != null) {
            callback.onPostExecute(list);
        }
	}
}
