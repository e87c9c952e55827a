/*
 * Saves a channel as a collection record for the logged-in user. doInBackground maps the first
 * RssChannelInfo into an RssCollectionsInfo and inserts it through the DAO given at construction,
 * then onPostExecute tells the listener and releases the context and listener.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class CollectionSaveTask extends MyAsyncTask<RssChannelInfo, Void, Void> {
	private Context context;
	private TaskCallback listener;
	private RssCollectionsDao dao;
	
	public CollectionSaveTask(Context context, RssCollectionsDao dao) {
		super();
		this.context = context;
		this.dao = dao;
	}
	
	/**
	 * A null channel or a null DAO writes nothing, and both paths return null, so the listener
	 * always receives null.
	 */
	protected Void doInBackground(RssChannelInfo... params) {
		RssChannelInfo channelInfo = params[0];
		if (channelInfo == null) {
			return null;
		}
		
		if (this.dao != null) {
			RssCollectionsInfo collectionsInfo = new RssCollectionsInfo();
			collectionsInfo.setSiteId(channelInfo.getUuid());
			collectionsInfo.setSiteName(channelInfo.getChannel());
			collectionsInfo.setLogoUrl(channelInfo.getLogoUrl());
			collectionsInfo.setCover(channelInfo.getImgUrl());
			collectionsInfo.setCateId(channelInfo.getCataId());
			collectionsInfo.setCateName(channelInfo.getCataName());
			// The last-update time is the moment of saving, in epoch milliseconds.
			collectionsInfo.setLastUpdate(System.currentTimeMillis());
			collectionsInfo.setReadOffline(0);
			collectionsInfo.setResourceType(channelInfo.getResourceType());
			
			if(channelInfo.getResourceType() == 2){
				collectionsInfo.setCover(channelInfo.getImgUrl());
				
			} else if(channelInfo.getResourceType() == 3){
				collectionsInfo.setCateName(channelInfo.getCataName());
				collectionsInfo.setCover(channelInfo.getImgUrl());
			}else{
				collectionsInfo.setCover(channelInfo.getImgUrl());
			}
			
			// Only resource type 4 channels carry an episode count into the record;
			// RssInfoConverter.audioChannelToChannelInfo sets that type and fills the episode.
			if(channelInfo.getResourceType() == 4){
				collectionsInfo.setAudioEpisode(channelInfo.getEpisode());
			}
			
			// Requires a logged-in user: getUser() is dereferenced without a null check, and owner
			// and unit come from the current session.
			UserInfo user = LoginSession.getInstance(context).getUser();
			collectionsInfo.setOwner(user.getId());
			collectionsInfo.setUnitId(user.getUnitId());
			
			dao.insert(collectionsInfo);
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		this.context = null;
		this.listener = null;
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
}
