/*
 * Shows one row per playlist video with its download state. When a row is drawn, it reads the
 * video's stored record from the local-video DAO and its byte progress from the download-data DAO.
 * getView keeps one DownloadItemHolder per row view, and bindDownloadState sets the arrow and
 * progress bar from the stored status. For status 1 it restarts downloads the listener is not
 * running, and it binds the holder so the listener can push later progress. The inner holder
 * writes the finish, the file length and removal back to the DAO and asks the list to redraw. Both
 * DAOs must be set through their setters before the list is drawn, because getView and
 * bindDownloadState use them without checks.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.R;
import com.elnoren.video.database.DownloadDataDao;
import com.elnoren.video.database.LocalVideoDao;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.download.DownloadItemHolder;
import com.elnoren.video.download.FileDownloadService;

import java.util.HashMap;
import java.util.List;

/**
 * 视频下载列表的adapter
 */
public class DownloadListAdapter extends BaseAdapter {

	// 数据结构变量
	private List<SSVideoPlayListBean> videoList;
	private LayoutInflater inflater = null;
	private int layoutRes;
	private int displayMode = 1;
	// 记录选中的文件所在的位置
	private HashMap<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();
	// 记录选中数目
	private int checkedCount = 0;
	// 操作数据实体的类
	private LocalVideoDao videoDao;
	/**
	 * Summed thread positions from this DAO are used as the downloaded length of a video when
	 * drawing its progress.
	 */
	private DownloadDataDao progressDao;
	// 下载项所属的id
	private String ownerId;
	// 下载listener
	private FileDownloadService.DownloadListener downloadListener;

	/**
	 * Uses the default video_download_list_item row layout; the other constructor lets the caller
	 * pick any layout that holds the same three view ids.
	 */
	public DownloadListAdapter(Context context,
			List<SSVideoPlayListBean> videos) {
		this.videoList = videos;
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = R.layout.video_download_list_item;
	}

	public DownloadListAdapter(Context context,
			List<SSVideoPlayListBean> videos, int layoutRes) {
		this.videoList = videos;
		this.inflater = LayoutInflater.from(context);
		this.layoutRes = layoutRes;
	}

	@Override
	public int getCount() {
		return this.videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row may carry a holder still tied to a different video; that holder is first
	 * unbound from the download listener and replaced by one for this video; otherwise progress
	 * for that video would keep updating this row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = convertView;
		SSVideoPlayListBean videoItem = this.videoList.get(position);
		// May be null when the video has no local record yet; bindDownloadState treats that the
		// same as status -1.
		SSVideoLocalVideoBean localBean = videoDao.getByVideoId(videoItem
				.getStrVideoId());
		if (resultView == null) {
			// viewHolder
			DownloadItemHolder holder = new ListDownloadHolder(ownerId,
					videoItem.getStrVideoId());
			// view, inflate
			resultView = inflater.inflate(layoutRes, null);
			holder.tvName = (TextView) resultView
					.findViewById(R.id.tvNum);
			holder.pbDownloadSize = (ProgressBar) resultView
					.findViewById(R.id.pbDownloadSize);
			holder.ivDownloadArrow = (ImageView) resultView
					.findViewById(R.id.ivDownloadArrow);
			// The holder travels with the row view, so a recycled view can be matched against this
			// position's video id in the else branch.
			resultView.setTag(holder);
		} else {
			DownloadItemHolder holder = (DownloadItemHolder) convertView.getTag();
			// holder原先绑定的是别的视频时解除绑定
			if (!holder.getVideoId().equals(
					videoItem.getStrVideoId())) {
				downloadListener.unbindHolder(holder.getVideoId(), holder);
				DownloadItemHolder newHolder = new ListDownloadHolder(ownerId,
						videoItem.getStrVideoId());
				// The replacement holder reuses the child views already found, so a recycled row
				// needs no new findViewById calls.
				newHolder.tvName = holder.tvName;
				newHolder.pbDownloadSize = holder.pbDownloadSize;
				newHolder.ivDownloadArrow = holder.ivDownloadArrow;
				convertView.setTag(newHolder);
			}
		}

		// Read back from the tag so that both branches, including a freshly replaced holder, take
		// the same path below.
		DownloadItemHolder holder = (DownloadItemHolder) resultView
				.getTag();
		// Binding runs on every draw, so the arrow's visibility is set afresh for this position
		// even on a recycled row.
		bindDownloadState(videoItem, localBean, holder, position);
		// video item data
		holder.tvName.setText(videoItem.getStrVideoFileName());

		return resultView;
	}

	/**
	 * 状态绑定
	 */
	public void bindDownloadState(SSVideoPlayListBean bean,
			SSVideoLocalVideoBean localBean, DownloadItemHolder holder,
			int position) {
		// No record, or status -1 (the value onRemoved writes before deleting), means not
		// downloaded, and only the checked state decides the arrow.
		if (localBean == null
				|| localBean.getDownloadStatus().intValue() == -1) {
			if (this.isChecked(position)) {
				holder.ivDownloadArrow.setVisibility(View.VISIBLE);
				holder.ivDownloadArrow.setImageResource(R.drawable.video_download_arrow);
			} else {
				holder.ivDownloadArrow.setVisibility(View.GONE);
			}

			holder.pbDownloadSize.setProgress(0);
			holder.setStatus(-1);
		} else {
			holder.setStatus(localBean.getDownloadStatus().intValue());
			// Status 0 is what onDownloadFinished stores, so the bar is filled to its maximum
			// without reading any progress.
			if (localBean.getDownloadStatus().intValue() == 0) {
				holder.ivDownloadArrow.setVisibility(View.GONE);
				holder.pbDownloadSize.setProgress(holder.pbDownloadSize
						.getMax());
			} else {
				// 状态为下载中但尚未在下载时重新开始下载
				if (localBean.getDownloadStatus().intValue() == 1) {
					// Restarts a video still marked 1 in storage that the listener is not running;
					// with no listener set, the row only shows the stored state.
					if (this.downloadListener != null) {
						if (!this.downloadListener.isDownloading(localBean
								.getVideoId())) {
							// 设置downloading状态
							downloadListener.startDownload(localBean, holder);
						}
					}
				}
				int dataLength = progressDao.getThreadPosSum(bean
						.getStrVideoId());
				int fileLength = localBean.getFileLength();
				// Both lengths must be non-negative before the holder is bound and updated;
				// otherwise the bar keeps whatever value the view already had.
				if (dataLength > -1 && fileLength > -1) {
					if (this.downloadListener != null) {
						downloadListener.bindHolder(
								bean.getStrVideoId(), holder);
					}
					holder.updateProgress(bean.getStrVideoId(), dataLength,
							fileLength);
				}
				holder.ivDownloadArrow.setVisibility(View.VISIBLE);
				// A status outside 1 to 3 leaves the arrow visible with the image it already
				// showed.
				if (holder.getStatus() == 1) {
					holder.ivDownloadArrow
							.setImageResource(R.drawable.video_downloading);
				} else if (holder.getStatus() == 2) {
					holder.ivDownloadArrow
							.setImageResource(R.drawable.video_download_pause);
				} else if (holder.getStatus() == 3) {
					holder.ivDownloadArrow
							.setImageResource(R.drawable.video_download_wait);
				}
			}
		}
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public FileDownloadService.DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(
			FileDownloadService.DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public DownloadDataDao getProgressDao() {
		return progressDao;
	}

	public void setProgressDao(DownloadDataDao progressDao) {
		this.progressDao = progressDao;
	}

	public LocalVideoDao getVideoDao() {
		return videoDao;
	}

	public void setVideoDao(LocalVideoDao videoDao) {
		this.videoDao = videoDao;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * 获取当前项是否被选中
	 */
	public boolean isChecked(int position) {
		// A position that was never set counts as unchecked.
		Boolean checked = this.checkedMap.get(Integer.valueOf(position));

		return checked != null && checked.booleanValue();
	}

	/**
	 * 设置当前项的选中状态
	 */
	public void setChecked(int position, boolean checked) {
		if (checked) {
			// The count moves by one on each call, independent of the value the position held in
			// the map before.
			checkedCount++;
		} else {
			checkedCount--;
		}

		// Keys are list positions, so a check stays with the index, not with the video, if the
		// list changes.
		this.checkedMap.put(position, checked);

		// The redraw lets bindDownloadState show or hide the arrow on undownloaded rows according
		// to the new check.
		this.notifyDataSetChanged();
	}

	/**
	 * 获取选中文件的数目
	 */
	public int getCheckedCount() {
		return this.checkedCount;
	}

	/**
	 * 清空选中信息
	 */
	public void clearChecked() {
		this.checkedMap.clear();

		this.checkedCount = 0;

		this.notifyDataSetChanged();
	}

	/**
	 * List ViewHolder
	 */
	class ListDownloadHolder extends DownloadItemHolder {

		/**
		 * Each holder is tied to one owner and one video id; getView replaces the holder instead
		 * of changing its id.
		 */
		public ListDownloadHolder(String ownerId, String videoId) {
			super(ownerId, videoId);
		}

		@Override
		protected void onDownloadFinished() {
			super.onDownloadFinished();
			// video downloaded=0
			videoDao.updateDownloadStatus(videoId, 0);
			// The row redraws as finished (no downloading arrow), as onRemoved redraws it.
			notifyDataSetChanged();
		}

		@Override
		protected void onFileLengthReceived() {
			super.onFileLengthReceived();
			// Storing the length lets later draws pass it as fileLength to updateProgress.
			videoDao.updateFileLength(videoId, fileLength);
		}

		@Override
		protected void onRemoved() {
			super.onRemoved();
			// The record is reloaded by this holder's id and passed to removeDownload before it is
			// deleted, so afterwards the video has no record and its row draws as not downloaded.
			SSVideoLocalVideoBean bean = videoDao
					.getByVideoId(this.videoId);
			downloadListener.removeDownload(bean);
			// change status
			bean.setDownloadStatus(-1);
			setStatus(-1);
			// delete video
			videoDao.deleteByVideoId(this.videoId);
			notifyDataSetChanged();
		}

	}

}
