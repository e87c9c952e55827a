/*
 * Fetches a video list from the URL in params[0] and converts each VideoInfo into an
 * RssChannelInfo. When a collections DAO is set, each channel is marked by whether the logged-in
 * user already has it in their collections. Each channel is then published to the TaskCallback as
 * progress. The RssChannelStats returned by the parser is kept in a field and given to the
 * listener at the end, in place of the Boolean result. setListener and setCollectionDao must be
 * called before the task runs.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.Context;

import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.rss.NPDataParser;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelStats;
import com.elnoren.mobile.rss.RssInfoConverter;
import com.elnoren.mobile.rss.dao.RssCollectionsDao;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoChannelTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

    private TaskCallback      listener;
    private RssCollectionsDao collectionDao;
    /**
     * Written by parseChannels in the background and read by deliverResult. It stays null when
     * parsing fails, so the listener then receives null.
     */
    private RssChannelStats   channel;
    private Context           context;

    public VideoChannelTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    protected Boolean parseChannels(String... params) {
        String catalogUrl = params[0];
        List<RssChannelInfo> list = new ArrayList<RssChannelInfo>();
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        channel = NPDataParser.parseVideoList(catalogUrl, videos);
        // A null parse result returns false and publishes nothing.
        if (channel == null) {
            return false;
        }
        // 默认20个
        channel.setTotal(20);
        convertChannels(videos, list);
        if (list.size() > 0) {
            // The user is looked up only when there is at least one channel to mark.
            UserInfo info = LoginSession.getInstance(context).getUser();
            for (RssChannelInfo rssChannelInfo : list) {
                // Without a DAO the add state is left as the converter set it. With a DAO, 2 means
                // the channel was found under the user's unit id and id, and 0 means it was not.
                if (collectionDao != null) {
                    if (collectionDao
                            .findCollection(rssChannelInfo.getUuid(), info.getUnitId(), info.getId()) != null) {
                        rssChannelInfo.setAddState(2);
                    } else {
                        rssChannelInfo.setAddState(0);
                    }
                }
                publishProgress(rssChannelInfo);
            }
        }
        return true;
    }

    /**
     * Keeps the parser's order, so channels are published in the same order as the videos.
     */
    private void convertChannels(List<VideoInfo> videos, List<RssChannelInfo> list) {
        for (VideoInfo video : videos) {
            list.add(RssInfoConverter.videoChannelToChannelInfo(video));
        }
    }

    protected void updateProgress(RssChannelInfo... progress) {
        if (isCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(progress[0]);
        }
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The listener gets the parsed channel stats, not the Boolean from doInBackground.
            listener.onPostExecute(channel);
        }
        listener = null;
        // The context is released here, so running parseChannels again after delivery would have
        // no context for the user lookup.
        context = null;
    }

    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return parseChannels(params);
    }

    @Override
    protected void onProgressUpdate(RssChannelInfo... progress) {
        updateProgress(progress);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        deliverResult(result);
    }

    public void setCollectionDao(RssCollectionsDao collectionDao) {
        this.collectionDao = collectionDao;
    }

}
