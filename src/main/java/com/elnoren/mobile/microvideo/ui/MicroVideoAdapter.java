/*
 * Binds a list of micro videos to grid cells and starts the player when a cover is tapped. getView
 * fills a cached ViewHolder for each cell and tags both the cell and its cover with it, so the
 * touch and click listeners can find the row's current video. Covers come only from the local
 * image cache; MicroVideoGridFragment downloads missing ones and then notifies the adapter.
 * clearVideos and addVideo change the list on the UI thread, and playVideo is static so banner
 * pages can start playback the same way.
 */
package com.elnoren.mobile.microvideo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.microvideo.MicroVideoInfo;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;

import java.util.List;

class MicroVideoAdapter extends BaseAdapter implements View.OnClickListener, View.OnTouchListener {
    /**
     * The list reference passed in is kept as is, so changes made by the caller show up after
     * notifyDataSetChanged.
     */
    private List<MicroVideoInfo> videos;
    private FragmentActivity activity;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public MicroVideoAdapter(FragmentActivity activity, List<MicroVideoInfo> videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * One holder is cached per cell view. info is rebound on every getView, so a recycled cell's
     * click plays the video it now shows, not the one it first held.
     */
    class ViewHolder {
        public View coverContainer;
        public ImageView coverView;
        public TextView titleView;
        public TextView playTimesView;
        public TextView durationView;
        public ImageView coverTopView;
        public MicroVideoInfo info;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.tittlevideo_gv_item, parent, false);
            viewHolder.coverView = (ImageView) view.findViewById(R.id.ivCover);
            viewHolder.coverContainer = view.findViewById(R.id.rlCover);
            viewHolder.coverTopView = (ImageView) view.findViewById(R.id.ivCoverTop);
            viewHolder.titleView = (TextView) view.findViewById(R.id.tvTitle);
            viewHolder.playTimesView = (TextView) view.findViewById(R.id.tvPlayTime);
            viewHolder.durationView = (TextView) view.findViewById(R.id.tvPlayLength);

            // The touch listener is attached only when the view is created, since it just reads
            // the holder from the tag; the click listener below is set again on every bind.
            viewHolder.coverView.setOnTouchListener(this);
            viewHolder.coverView.setTag(viewHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.coverView.setOnClickListener(this);
        viewHolder.coverView.setTag(viewHolder);

        MicroVideoInfo info = videos.get(position);
        viewHolder.info = info;

        Bitmap bitmap = null;
        // A null cover skips the cache lookup, and a cover not yet on disk also leaves bitmap
        // null.
        if (info.getCover() != null) {
            String fileName = CachePaths.getImagePath(info.getCover());
            bitmap = imageLoader.loadLocalBitmap(fileName);
        }

        // With no bitmap, the stroke frame is removed and setImageBitmap(null) clears any cover
        // left from the cell's previous row.
        if (bitmap == null) {
            viewHolder.coverContainer.setBackgroundResource(0);
        } else {
            viewHolder.coverContainer.setBackgroundResource(R.drawable.storke_one_pix);
        }
        viewHolder.coverView.setImageBitmap(bitmap);
        viewHolder.titleView.setText(info.getVideoName());
        viewHolder.playTimesView.setText(formatPlayTimes(info));
        viewHolder.durationView.setText(info.getLonger());

        return view;
    }

    // Formats the play count with a comma every three digits
    private String formatPlayTimes(MicroVideoInfo info) {
        int playTimes = info.getPlaytimes();
        StringBuffer times = new StringBuffer();
        int mod = playTimes;
        int mode = 0;
        // Digits are prepended from the lowest, with a comma after each third digit while more
        // remain: 1234567 becomes 567, then ,567, then 234,567, then ,234,567, and finally
        // 1,234,567. A count of zero or less never enters the loop and yields an empty string.
        while (mod > 0) {
            times.insert(0, mod % 10);
            mod = mod / 10;
            mode++;
            if (mode % 3 == 0 && mod > 0) {
                times.insert(0, ",");
            }
        }
        return times.toString();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        ViewHolder holder = (ViewHolder) view.getTag();
        if (action == MotionEvent.ACTION_DOWN) {
            holder.coverTopView.setVisibility(View.VISIBLE);
        } else if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            holder.coverTopView.setVisibility(View.GONE);
        }
        return false;
    }

    public void clearVideos() {
        // Posting to the UI thread lets loader threads call this, and keeps the list change and
        // the notify together on the thread that the view reads from.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                videos.clear();
                notifyDataSetChanged();
            }
        });
    }

    public void addVideo(final MicroVideoInfo video) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                videos.add(video);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The cover's tag is the holder set in getView, and its info was updated on the latest
        // bind.
        ViewHolder holder = (ViewHolder) view.getTag();
        MicroVideoInfo info = holder.info;
        playVideo(activity, info);
    }

    /**
     * Maps the video onto the two serializable objects placed in the player's bundle. The series
     * and its playlist entry share the same id, and the one cover URL fills cover, large cover and
     * remote cover. Counts become strings by concatenation. The bundle keys here are what
     * SsvideoPlayerActivity receives in its extras.
     */
    public static void playVideo(Activity activity, MicroVideoInfo info) {
        VideoSeriesInfo videoSeriesInfo = new VideoSeriesInfo();
        videoSeriesInfo.setSerid(info.getVideodxid() + "");
        videoSeriesInfo.setTitle(info.getVideoName());
        videoSeriesInfo.setCover(info.getCover());
        videoSeriesInfo.setAbstracts(info.getSummary());
        videoSeriesInfo.setCoverLarge(info.getCover());
        videoSeriesInfo.setKeywords(info.getKeyword());
        videoSeriesInfo.setKeySpeaker(info.getAuthor());
        videoSeriesInfo.setSpeakerIntroduction(info.getAuthorIntroductor());
        videoSeriesInfo.setPlaytimes(info.getPlaytimes() + "");

        SSVideoPlayListBean detailInfo = new SSVideoPlayListBean();
        detailInfo.setStrAbstract(info.getSummary());
        detailInfo.setStrM3u8Url(info.getIphoneAddr());
        detailInfo.setStrPlayTimes(info.getPlaytimes() + "");
        detailInfo.setStrRemoteCoverUrl(info.getCover());
        detailInfo.setStrSpeaker(info.getAuthor());
        detailInfo.setStrVideoId(info.getVideodxid());
        detailInfo.setStrVideoName(info.getVideoName());
        detailInfo.setStrVideoRemoteUrl(info.getPath());
        detailInfo.setStrSeriesId(info.getVideodxid());

        Intent intent = new Intent(activity, SsvideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SeriesInfo", videoSeriesInfo);
        bundle.putSerializable("playListBean", detailInfo);
        bundle.putInt("videoType", 1);
        bundle.putBoolean("canTraceAfter", true);
        //来自微视频界面
        bundle.putString("from", "tittlevideo");
        bundle.putInt("moduleId", 2);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

}
