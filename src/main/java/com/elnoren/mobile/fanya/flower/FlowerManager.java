/*
 * Serves as the shared entry point for the flower feature. Each public call builds a new task,
 * attaches a TaskCallback2 that reads the task's result, and passes success or failure to a
 * callback interface supplied by the caller. loadFlowerConfig reports a loadResult of 1 or 2 as
 * loaded and anything else as empty. fetchStaticData and addScore treat a result of 1 as success
 * and otherwise pass on the server message. isFlowerEnabled reads local data through
 * PetalStandardDao. A LoaderManager callback for static data items is also defined here and
 * reports only the failure side of its load.
 */
package com.elnoren.mobile.fanya.flower;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.fanya.flower.model.MoocFlowerConfig;
import com.elnoren.mobile.fanya.flower.model.MoocMemberItem;
import com.elnoren.mobile.fanya.flower.model.MoocStaticData;
import com.elnoren.mobile.fanya.flower.model.MoocStaticDataItem;
import com.elnoren.mobile.resource.flower.standard.PetalStandardDao;
import com.gartetor.loader.DataListLoaderNew;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;

import java.util.List;

public class FlowerManager {
	
	/**
	 * The id under which StaticDataLoaderCallback creates its loader and later destroys it.
	 */
	private static final int LOADER_ID = 0xff23;
	
	public static final int RESULT_3 = 0x03;
	
	private static FlowerManager instance;
	
	/**
	 * The instance is created on the first call and returned on every later call.
	 */
	public static FlowerManager getInstance(){
		if(instance == null){
			synchronized (FlowerManager.class) {
				instance = new FlowerManager();
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns true exactly when PetalStandardDao.hasAnyItem does for this context.
	 */
	public boolean isFlowerEnabled(Context context){
		return PetalStandardDao.getInstance(context).hasAnyItem();
	}
	
	/**
	 * The lock is held only while the task is built and started; the result arrives later through
	 * the callback.
	 */
	public synchronized void loadFlowerConfig(final Context context, final FlowerConfigCallback callback){
		FlowerConfigTask flowerTask = new FlowerConfigTask(context);
		flowerTask.setCallback(new TaskCallback2(){
			@Override
			public void onPostExecute(Object rst){
				// A null result fires neither callback.
				if(rst != null){
					MoocFlowerConfig result = (MoocFlowerConfig) rst;
					// For example, loadResult 2 calls onLoaded(2), while 0 calls onEmpty.
					if(result.getLoadResult() == 1 || result.getLoadResult() == 2){
						if(callback != null){
							callback.onLoaded(result.getLoadResult());
						}
					}else{
						if(callback != null){
							callback.onEmpty();
						}
					}
				}
			}
		});
		flowerTask.execute();
	}
	
	public void fetchStaticData(Context context, LoaderManager loaderManager, 
			List<MoocMemberItem> members, final StaticDataCallback callback){
		String url = ApiUrls.getStaticDataUrl();
		// The URL is the task's only param, and the members reach the request body through
		// setMembers.
		StaticDataTask task = new StaticDataTask(context);
		task.setMembers(members);
		task.setCallback(new TaskCallback2() {
			
			@Override
			public void onPostExecute(Object rst) {
				TDataListNew<MoocStaticData> result = (TDataListNew<MoocStaticData>) rst;
				// A null result or any result other than 1 calls onFailure, with the server msg or
				// "" when the result is null.
				if(result != null && result.getResult() == 1){
					List<MoocStaticData> datas = result.getData();
					if(callback != null){
						callback.onSuccess(datas);
					}
				}else{
					String msg = "";
					if(result != null){
						msg = result.getMsg();
					}
					if(callback != null){
						callback.onFailure(msg);
					}
				}
			}
		});
		task.execute(new String[]{url});
	}
	
	public void addScore(Context context, int method, int type, int uid, String classid, 
			String rcode, final AddScoreCallback callback){
		AddScoreTask task = new AddScoreTask(context);
		task.setCallback(new TaskCallback2() {
			
			@Override
			public void onPostExecute(Object rst) {
				TMsg<String> result = (TMsg<String>) rst;
				if(result.getResult() == 1){
					if(callback != null){
						callback.onSuccess();
					}
				}else{
					String msg = "";
					if(result != null){
						msg = result.getMsg();
					}
					if(callback != null){
						callback.onFailure(msg);
					}
				}
			}
		});
		// The ints become strings by concatenation (method 3 becomes "3"), in the order method,
		// type, uid, classId, rcode that AddScoreTask reads them.
		task.execute(new String[]{method+"",type+"",uid+"",classid,rcode});
	}
	
	/**
	 * Creates a DataListLoaderNew only for LOADER_ID and returns null for any other id. When the
	 * load finishes it passes the data to handleLoadResult.
	 */
	private class StaticDataLoaderCallback implements LoaderManager.LoaderCallbacks<TDataListNew<MoocStaticDataItem>>{
		
		private Context context;
		private LoaderManager loaderManager;
		private StaticDataCallback callback;
		
		public StaticDataLoaderCallback(Context context, LoaderManager loaderManager,
				StaticDataCallback callback) {
			this.context = context;
			this.loaderManager = loaderManager;
			this.callback = callback;
		}

		@Override
		public Loader<TDataListNew<MoocStaticDataItem>> onCreateLoader(int id,
				Bundle args) {
			if (id == LOADER_ID) { 
                return new DataListLoaderNew<MoocStaticDataItem>(context, args, MoocStaticDataItem.class, false);
            }
			return null;
		}

		@Override
		public void onLoadFinished(
				Loader<TDataListNew<MoocStaticDataItem>> loader,
				TDataListNew<MoocStaticDataItem> data) {
			handleLoadResult(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<TDataListNew<MoocStaticDataItem>> loader) {
			
		}
		
		public void handleLoadResult(Loader<TDataListNew<MoocStaticDataItem>> loader, TDataListNew<MoocStaticDataItem> data){
			// The loader is destroyed before any other check, so it is removed even when context
			// is null.
			loaderManager.destroyLoader(LOADER_ID);
			if(context == null){
				return;
			}
			int result = data.getResult();
			// Only a result other than 1 calls back; a result of 1 calls nothing.
			if(result != 1){ 
				String errorMsg = data.getMsg();
				if(callback != null){
					callback.onFailure(errorMsg);
				}
			}
		}
	}
	
	public interface FlowerConfigCallback{
		public void onLoaded(int result);
		public void onEmpty();
	}
	
	public interface StaticDataCallback{
		public void onSuccess(List<MoocStaticData> datas);
		public void onFailure(String msg);
	}
	
	public interface AddScoreCallback{
		public void onSuccess();
		public void onFailure(String msg);
	}
}
