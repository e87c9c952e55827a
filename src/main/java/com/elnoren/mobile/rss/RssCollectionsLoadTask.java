/*
 * Loads the current user's RSS collections from the DAO on a background thread, filtered by the
 * resource-type codes passed to execute, and hands each collection to the callback as progress and
 * the whole list at the end. A user named "guest" is queried by unit only, and any other user by
 * unit and user id. After loading, site covers are copied once into the cover directory, and a
 * preference flag records that this was done. setDao must be called before execute. The listener
 * is optional, and onPostExecute clears both context and listener, so the finished task cannot
 * call back again.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.rss.dao.RssPrefs;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.reader.note.NoteFileUtil;
import com.gartetor.cache.CachePaths;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.Logger2;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * load rss sites
 */
public class RssCollectionsLoadTask extends MyAsyncTask<Integer, RssCollectionsInfo, List<RssCollectionsInfo>>{
	
	/**
	 * Used to reach the login session and the cover preference flag; set to null in onPostExecute.
	 */
	protected Context context;
	protected TaskCallback listener;
	/**
	 * Must be set through setDao before execute, because doInBackground and backupAllCovers use it
	 * without a null check.
	 */
	protected RssCollectionsDao dao;
	
	private boolean updateRequired = false;
	/**
	 * Passed unchanged to both DAO queries; what it filters is decided by the DAO.
	 */
	private boolean offlineOnly=false;
	
	@Override
	protected void onPreExecute() {
		if (listener != null){
			listener.onPreExecute();
		}
	}
	
	public RssCollectionsLoadTask(Context context){
		this.context = context;
	}
	
	@Override
	protected List<RssCollectionsInfo> doInBackground(Integer... params){
		// With no resource types there is nothing to query, so the task returns null and
		// onPostExecute passes null to the callback.
		if (params == null || params.length == 0)
			return null;
			
		// Unboxes the Integer varargs into the int[] that the DAO queries take; a null element
		// would throw here.
		int[] resourceTypes = new int[params.length];
		for(int i=0;i<params.length;i++){
			resourceTypes[i] = params[i].intValue();
		}
		
		List<RssCollectionsInfo> collections = null;
		UserInfo userInfo = LoginSession.getInstance(context).getUser();
		// Only an exact match on "guest" takes the unit-wide query; every other account is also
		// scoped by its user id.
		if (userInfo.getName().equals("guest")){
			collections = dao.getUnitCollections(resourceTypes, userInfo.getUnitId(), offlineOnly);
		} else {
			collections = dao.getCollections(resourceTypes, userInfo.getUnitId(), userInfo.getId(), offlineOnly);
		}
	
		if (collections != null){
			if (collections.size() > 0){
				for(RssCollectionsInfo curCollection : collections){
					
					// Cancelling stops further progress, but the loop only breaks, so covers are
					// still backed up and the list is still returned.
					if (isCancelled())
						break;
					
					publishProgress(curCollection);
				}
			} else{
				for(RssCollectionsInfo curCollection : collections){
					saveCollection(curCollection);
					publishProgress(curCollection);
				}
			}
		}
		// Runs on the background thread after publishing, so cover copying never blocks the UI
		// thread.
		backupAllCovers();
		return collections;
	}
	
	/**
	 * Stamps the site with the current time, sets readOffline to 0, assigns the logged-in user's
	 * unit and id as owner, then inserts it through the DAO.
	 */
	protected void saveCollection(RssCollectionsInfo site){
		long ts = System.currentTimeMillis();
		Date now = new Date(ts);
		site.setLastUpdate(ts);
		site.setReadOffline(0);
		UserInfo userInfo = LoginSession.getInstance(context).getUser();
		site.setUnitId(userInfo.getUnitId());
		site.setOwner(userInfo.getId());
		dao.insert(site);
	}

	/**
	 * 将站点头像从SD卡图片目录移动到卡内数据目录
	 * <p/>如果站点头像已存在于卡内数据目录，则不移动
	 */
	protected void backupAllCovers() {
		// The flag is set only after every site has been tried, so a null list returns early with
		// the flag unset and the copy is attempted again on the next load.
		if (!RssPrefs.isMySiteCoverMoved(context)) {
			List<RssCollectionsInfo> collections = dao.getAll();
			Logger2.log(TAG, "backUpAllSiteCover start");
			if (null == collections) {
				Logger2.log(TAG, "backUpAllSiteCover failed, collections is null");
				return;
			}
			for (RssCollectionsInfo site : collections) {
				backupSiteCover(site);
			}
			Logger2.log(TAG, "backUpAllSiteCover finish");
			RssPrefs.setMySiteCoverMoved(context);
		}
	}

	/**
	 * Sites with a null id or an id starting with "fixed_site_id" are skipped. Otherwise the cover
	 * is copied from the image path to the cover path, but only when the destination is missing
	 * and the source exists, so an existing cover is never overwritten.
	 */
	public static void backupSiteCover(RssCollectionsInfo site) {
		String siteId = site.getSiteId();
		if (siteId == null || siteId.startsWith("fixed_site_id")) {
			Logger2.log(TAG, "fixed site or siteid null, do not backup");
			return;
		}
		File destination = new File(CachePaths.getSiteCoverPath(siteId));
		if (!destination.exists()) {
			String from = CachePaths.getImageFilePath(siteId);
			File source = new File(from);
			if (source.exists()) {
				Logger2.log(TAG, "back up site cover success! path from:" + from
						+ ", to" + destination.getAbsolutePath());
				NoteFileUtil.copyFile(source, destination.getParentFile(),
						destination.getName());
			} else {
				Logger2.log(TAG, "back up site cover failed! cover from not exist! path from:"
								+ from);
			}
		} else {
			Logger2.log(TAG, "back up site cover failed! cover to exist! path to:"
							+ destination.getAbsolutePath());
		}
	}
	
	/**
	 * Matches on the first collection whose site id equals newsId. A rename is written through the
	 * DAO only when title is non-null and differs. The method returns true for any match, even
	 * when nothing changed.
	 */
	private boolean updateSiteName(List<RssCollectionsInfo> collections, String newsId, String title){
		for(RssCollectionsInfo curCollection : collections){
			if (newsId.equals(curCollection.getSiteId())){
				//update site name
				if (title != null && !title.equals(curCollection.getSiteName())){
					curCollection.setSiteName(title);
					
					//update the collection stored in the db
					dao.update(curCollection, curCollection);
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected void onProgressUpdate(RssCollectionsInfo... values) {
		// Progress arriving after cancellation is ignored. Each publishProgress call sends one
		// collection, so only values[0] is read.
		if (isCancelled())
			return;

		RssCollectionsInfo curCollection = values[0];
		if (listener != null){
			listener.onUpdateProgress(curCollection);
		}
	}
	
	@Override
	protected void onPostExecute(List<RssCollectionsInfo> result) {
		super.onPostExecute(result);
		
		if (listener != null){
			listener.onPostExecute(result);
		}
		
		// Drops the references once results are delivered, so the task no longer holds the context
		// or the callback.
		context = null;
		listener = null;
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	public void setDao(RssCollectionsDao dao){
		this.dao = dao;
	}

	private static final String TAG = "v";

	public boolean getUpdateRequired() {
		return updateRequired;
	}

	public void setUpdateRequired(boolean updateRequired) {
		this.updateRequired = updateRequired;
	}

	public void setOfflineOnly(boolean offlineOnly){
		this.offlineOnly=offlineOnly;
	}
}
