package com.elnoren.mobile.rss;

import com.elnoren.mobile.rss.dao.RssFavoriteDao;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;

/**
 * Adds the given articles to the user's favourites (add = true) or removes them by their news id,
 * off the main thread; the callback gets Boolean.TRUE when every one was stored or removed.
 */
public class RssFavoriteTask extends MyAsyncTask<RssFavoriteInfo, Void, Boolean> {

    private final RssFavoriteDao favoriteDao;
    private final boolean add;

    public RssFavoriteTask(RssFavoriteDao favoriteDao, boolean add) {
        this.favoriteDao = favoriteDao;
        this.add = add;
    }

    @Override
    protected Boolean doInBackground(RssFavoriteInfo... infos) {
        boolean done = infos != null && infos.length > 0;
        if (done) {
            for (RssFavoriteInfo info : infos) {
                done &= add ? favoriteDao.save(info) : favoriteDao.deleteByNewsId(info.getNewsId());
            }
        }
        return done;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
