/*
 * Loads one page of newspaper channels in the background, converts them to RSS channel records and
 * marks each as subscribed or not for the logged-in user. Each channel is streamed to a callback,
 * and the whole list is delivered at the end. loadChannels does the work, and each channel travels
 * through publishProgress, onProgressUpdate and publishChannel to the listener. The final list
 * goes through onPostExecute and deliverResult. An optional Handler gets MSG_LOADING at the start
 * and MSG_COMPLETE with the parsed page statistics at the end. The subscription DAO and the
 * handler only take effect if they are set before the task runs.
 */
package com.elnoren.mobile.contentcenter.newspaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.NPChannelInfo;
import com.elnoren.mobile.rss.NPDataParser;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChannelLoadTask extends MyAsyncTask {
	private final static String TAG = "c";

	/**
	 * Message codes for the optional handler: MSG_RESET after a channel image is saved,
	 * MSG_LOADING when loadChannels starts, MSG_COMPLETE with the page statistics as obj when it
	 * ends.
	 */
	public final static int MSG_RESET = 0;
	public final static int MSG_COMPLETE = 1;
	public final static int MSG_LOADING = 2;
	public final static int MSG_ERROR = 3;

	private Context context;
	private TaskCallback listener;
	private RssCollectionsDao subscriptionManager;
	private Handler handler;
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	private RssChannelStats pageInfo;

	public ChannelLoadTask(Context context, TaskCallback listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadChannels((String[]) params);
	}

    /**
     * Downloads the channel image to the hashed icon cache path when no file is there yet. A
     * channel whose image URL or uuid is null or empty is skipped, and so is an empty cache path.
     * Only a non-null bitmap is saved, and it is followed by MSG_RESET so the handler can redraw.
     * Failure and cancellation do nothing.
     */
    protected void cacheImage(RssChannelInfo channel) {

        if (channel.getImgUrl() == null || channel.getImgUrl().equals("")
                || channel.getUuid() == null || channel.getUuid().equals("")) {
            return;
        }
        final String imagePath = CachePaths.getHashedIconPath(channel.getImgUrl());
        if (StringUtils3.isEmpty(imagePath)) {
            return;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            imageLoader.loadImage(channel.getImgUrl(),
                    new ImageLoadListener() {
                        @Override
                        public void onStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onFailed(String imageUri, View view,
                                LoadingException e) {
                        }

                        @Override
                        public void onComplete(String imageUri, View view,
                                Bitmap bitmap) {
                            if (bitmap != null) {
                                ActivityUtils.saveBitmap(bitmap, imagePath);
                                if (handler != null) {
                                    handler.obtainMessage(MSG_RESET).sendToTarget();
                                }
                            }
                        }

                        @Override
                        public void onCancelled(String imageUri, View view) {

                        }
                    });
        }

    }


	/**
	 * Sets addState to 2 when the DAO finds a collection for this channel uuid, unit and user, and
	 * to 0 otherwise. With no DAO set, the state stays as the converter produced it.
	 */
	protected void markSubscription(String unitId, String userId, RssChannelInfo channel) {
		if (getSubscriptionManager() != null) {
			if (getSubscriptionManager().findCollection(channel.getUuid(), unitId, userId) != null) {
				channel.setAddState(2);
			} else {
				channel.setAddState(0);
			}
		}
	}

	/**
	 * Appends one converted record per parsed entry, keeping the parser's order.
	 */
	private void convertChannels(List<NPChannelInfo> npChannels, List<RssChannelInfo> rssChannels) {
		for (NPChannelInfo npInfo : npChannels) {
			RssChannelInfo rssInfo = RssInfoConverter.npChannelToChannelInfo(npInfo);
			rssChannels.add(rssInfo);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		listener.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((List<RssChannelInfo>) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		publishChannel((RssChannelInfo[]) values);
	}

	protected void deliverResult(List<RssChannelInfo> result) {
		super.onPostExecute(result);
		listener.onPostExecute(result);
	}

	/**
	 * Only the first element is forwarded, since loadChannels publishes one channel per call.
	 */
	protected void publishChannel(RssChannelInfo... values) {
		super.onProgressUpdate(values);
		listener.onUpdateProgress(values[0]);
	}

	public RssCollectionsDao getSubscriptionManager() {
		return subscriptionManager;
	}

	public void setSubscriptionManager(RssCollectionsDao subscriptionManager) {
		this.subscriptionManager = subscriptionManager;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * params[0] is the request URL handed to the parser. When the parser returns no statistics
	 * object, the run ends with null and no MSG_COMPLETE is sent, although MSG_LOADING already
	 * went out. Otherwise the list is returned even when it is empty.
	 */
	protected List<RssChannelInfo> loadChannels(String... params) {
		if (handler != null) {
			handler.obtainMessage(MSG_LOADING).sendToTarget();
		}
		List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
		ArrayList<NPChannelInfo> npChannels = new ArrayList<NPChannelInfo>();
		pageInfo = NPDataParser.parseChannels(params[0], npChannels);
		if (pageInfo == null) {
			Log.i(TAG, "has no data");
			return null;
		}
		convertChannels(npChannels, channels);
		if (channels.size() > 0) {
			// The user is read once for the whole page, and each channel is marked before it is
			// published, so the listener sees its final subscription state.
			UserInfo user = LoginSession.getInstance(context).getUser();
			for (RssChannelInfo channel : channels) {
				markSubscription(user.getUnitId(), user.getId(), channel);
				publishProgress(new RssChannelInfo[] { channel });
			}
		}
		if (handler != null) {
			// The page statistics travel through the handler alongside the returned list, so the
			// receiver can update paging state apart from the listener.
			handler.obtainMessage(MSG_COMPLETE, pageInfo).sendToTarget();
		}
		return channels;
	}

}
