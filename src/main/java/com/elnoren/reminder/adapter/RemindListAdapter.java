/*
 * Binds a list of RemindBean reminders to the rows of an Android list, building each row in
 * getView from the bean plus two database lookups. For each position it styles the time badge by
 * whether the reminder needs a notification and whether its time has passed, and it shows a red
 * dot from RemindDao. It shows a date header only where the day differs from the previous item,
 * then fills an image strip and an attachment card. The list is held by reference: setReminders
 * swaps it, getCount and getItem read it, and the click listeners read it again when tapped.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.callback.RemindDispatcher;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reminder.storage.ImageLoader2;
import com.elnoren.reminder.storage.RemindDao;
import com.elnoren.reminder.storage.RemindTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 列表适配器
 */
public class RemindListAdapter extends BaseAdapter{

	/**
	 * Returned by getItemViewType for items whose isRead is 1; every other item is type 0, giving
	 * the two types getViewTypeCount reports.
	 */
	private static final int TYPE_READ = 1;

	//数据
	private List<RemindBean> mReminders;
	//上下文
	private Context mContext;
	
	/**
	 * Keeps the given list reference; a null list yields zero rows through getCount.
	 */
	public RemindListAdapter(Context context,List<RemindBean> lists) {
		mContext = context;
		mReminders = lists;
	}
	
	/**
	 * Only swaps the reference; the list redraws from the new data once the adapter is notified or
	 * its rows are rebuilt.
	 */
	public void setReminders(List<RemindBean> lists){
		mReminders = lists;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list never asks getView for a row.
		return mReminders == null ? 0 : mReminders.size();
	}

	@Override
	public Object getItem(int position) {
		return mReminders == null ? null : mReminders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the reminder, when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		// Only new views are inflated and have their child lookups cached in a ViewHolder tag.
		// Reused views keep whatever the previous row set, so every visibility, colour and text
		// below must be set on every path.
		if(convertView == null){
			view = View.inflate(mContext, R.layout.item_search_list, null);
			viewHolder = new ViewHolder();
			viewHolder.header = (LinearLayout) view.findViewById(R.id.item_box_header);
			viewHolder.dateTv = (TextView) view.findViewById(R.id.item_box_date);
			viewHolder.redIcon = (TextView) view.findViewById(R.id.item_box_red_icon);
			viewHolder.clockIcon = (ImageView) view.findViewById(R.id.item_box_clock_icon);
			viewHolder.timeTv = (TextView) view.findViewById(R.id.item_box_time);
			viewHolder.contentTv = (TextView) view.findViewById(R.id.item_remind_content);
			viewHolder.imgContainer = (LinearLayout) view.findViewById(R.id.item_box_img_container);
			viewHolder.attContainer = (LinearLayout) view.findViewById(R.id.item_box_att_container);
			view.setTag(viewHolder);
		}else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		//判断是否需要通知，若需要则判断当前时间是否已经过去，去显示不同颜色
		if (mReminders.get(position).getNeedNoti() == 0){
			//不需要被通知的日程，不显示背景和闹钟图标
			viewHolder.timeTv.setBackgroundResource(0);
			// Grey text replaces the white used on coloured badges, because this view may last
			// have shown a notified reminder.
			viewHolder.timeTv.setTextColor(mContext.getResources().getColor(R.color.timeGrey));
			viewHolder.clockIcon.setVisibility(View.GONE);
		}else {
			// Compares epoch milliseconds with now: a reminder at 09:00 viewed at 10:00 is past
			// and gets the grey badge and clock, while an equal time counts as not yet happened.
			if (mReminders.get(position).getHappenTime() < System.currentTimeMillis()){
				//日程的时间已过
				viewHolder.timeTv.setBackgroundResource(R.drawable.shape_item_time_past_bg);
				viewHolder.clockIcon.setImageResource(R.mipmap.reminder_icon_clock_grey);
			}else {
				//日程的时间未到
				viewHolder.timeTv.setBackgroundResource(R.drawable.shape_item_time_unhappen_bg);
				viewHolder.clockIcon.setImageResource(R.mipmap.reminder_icon_clock_blue);
			}
			// White text suits both coloured badges, and the clock is made visible again because
			// the needNoti 0 branch hides it on reused views.
			viewHolder.timeTv.setTextColor(mContext.getResources().getColor(R.color.timeWhite));
			viewHolder.clockIcon.setVisibility(View.VISIBLE);
		}

		//红点
		RemindDao remindDao = new RemindDao(mContext);
		// Each bind runs a query through a new RemindDao; any nonzero flag shows the dot.
		int redPoint = remindDao.getRedFlag(mReminders.get(position).getId());
		if (redPoint == 0){
			viewHolder.redIcon.setVisibility(View.GONE);
		}else {
			viewHolder.redIcon.setVisibility(View.VISIBLE);
		}

		//第一项始终显示日期头部，其余项与上一项同一天时隐藏
		if(position == 0) {
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.dateTv.setText(RemindTimeUtils.formatDateWithWeekday(mReminders.get(position).getHappenTime()));
			//时钟
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			// Formats the time as 24-hour HH:mm in the default time zone, so 14:05 shows as
			// "14:05".
			viewHolder.timeTv.setText(sdf.format(new Date(mReminders.get(position).getHappenTime())));
			//文本内容显示
			viewHolder.contentTv.setVisibility(TextUtils.isEmpty(mReminders.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
			viewHolder.contentTv.setText(mReminders.get(position).getRemindContent());
		}else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			// Compares calendar-day strings of this and the previous item in the default time
			// zone. Reminders at 23:59 and 00:01 the next day get separate headers. Because only
			// neighbours are compared, an unsorted list can show the same day's header more than
			// once.
			if(sdf.format(new Date(mReminders.get(position).getHappenTime())).equals(sdf.format(new Date(mReminders.get(position-1).getHappenTime())))){
				viewHolder.header.setVisibility(View.GONE);
			}else {
				viewHolder.header.setVisibility(View.VISIBLE);
				viewHolder.dateTv.setText(RemindTimeUtils.formatDateWithWeekday(mReminders.get(position).getHappenTime()));
			}
			//时钟
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			viewHolder.timeTv.setText(sdf2.format(new Date(mReminders.get(position).getHappenTime())));
			//文本内容显示
			viewHolder.contentTv.setVisibility(TextUtils.isEmpty(mReminders.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
			viewHolder.contentTv.setText(mReminders.get(position).getRemindContent());
		}
		//日程图片列表显示
		ImageAttDao imageAttDao = new ImageAttDao(mContext);
		// A second database query per bind, fetching the image attachments stored for this
		// reminder id.
		List<AttImage> images = imageAttDao.queryByReminderId(mReminders.get(position).getId());
		if (images != null && images.size() > 0){
			// Clears thumbnails left from a reused row before new ones are added.
			viewHolder.imgContainer.removeAllViews();
			viewHolder.imgContainer.setVisibility(View.VISIBLE);
			//添加之前判断文本控件是否显示，以调整间距
			int topMargin;
			// With the text hidden there is no gap above the thumbnails; otherwise they sit 9dp
			// below the text.
			if (viewHolder.contentTv.getVisibility() == View.GONE){
				topMargin = DensityUtil.dpToPx(mContext, 0);
			}else {
				topMargin = DensityUtil.dpToPx(mContext, 9);
			}
			//图片最多显示三张
			int imgMaxCount = images.size() <= 3 ? images.size() : 3;
			// Caps thumbnails at three, so five images show three and two images show two.
			for (int i = 0; i < imgMaxCount; i++){
				View imgItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_img, null);
				ImageView imgItem = (ImageView) imgItemView.findViewById(R.id.item_box_img);
				ImageLoader2.loadImage(mContext, imgItem, images.get(i).getLocalUrl());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, topMargin, 0, 0);
				viewHolder.imgContainer.addView(imgItemView, lp);
			}
		}else {
			viewHolder.imgContainer.setVisibility(View.GONE);
		}
		//附件列表
		if (!TextUtils.isEmpty(mReminders.get(position).getNoteJsonString())){
			// Clears attachment cards left from a reused row before the new card is added.
			viewHolder.attContainer.removeAllViews();
			viewHolder.attContainer.setVisibility(View.VISIBLE);
			//添加之前判断图片和文本内容是否显示，以调整间距
			int imgVisibility = viewHolder.imgContainer.getVisibility();
			int contentVisibility = viewHolder.contentTv.getVisibility();
			int topMargin;
			// A 9dp gap is used whenever text or thumbnails sit above the card, and none when the
			// card comes straight after the time.
			if (imgVisibility == View.VISIBLE || contentVisibility == View.VISIBLE){
				topMargin = DensityUtil.dpToPx(mContext, 9);
			}else {
				topMargin = DensityUtil.dpToPx(mContext, 0);
			}
			// Parses the stored JSON and picks a card by type: 1 topic, 2 note, 8 notice, 66 live.
			// Any other type leaves the container visible but empty.
			Attachment attachment = Attachment.getAttachmentFromJson(mReminders.get(position).getNoteJsonString());
			//话题内容
			if (attachment.getAttachmentType() == 1){
				String title = attachment.getAtt_topic().getTitle();
				String content = attachment.getAtt_topic().getContent();
				List<String> imgs = attachment.getAtt_topic().getImages();
				View attItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_att_note, null);
				TextView contentTv = (TextView) attItemView.findViewById(R.id.att_title_tv);
				TextView contentTxt = (TextView) attItemView.findViewById(R.id.att_content_tv);
				TextView fromTv = (TextView) attItemView.findViewById(R.id.att_from_tv);
				ImageView imgIv = (ImageView) attItemView.findViewById(R.id.att_img_iv);
				View delIv = attItemView.findViewById(R.id.att_delete_iv);
				// The shared card layout has a delete icon, which these list cards hide.
				delIv.setVisibility(View.GONE);
				// Only the first image URL is shown, and only when it is non-empty.
				if (imgs != null && imgs.size() > 0 && !TextUtils.isEmpty(imgs.get(0))){
					imgIv.setVisibility(View.VISIBLE);
					ImageLoader2.loadImage(mContext, imgIv, imgs.get(0));
				}else {
					imgIv.setVisibility(View.GONE);
				}
				// An empty title falls back to a fixed topic label.
				contentTv.setText(TextUtils.isEmpty(title) ? "话题" : title);
				contentTxt.setText(content);
				fromTv.setText("来自-" + attachment.getAtt_topic().getAtt_group().getName() + "-小组");
				attItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener captures position and reads mReminders only at click time,
						// passing this reminder's JSON string to RemindDispatcher.removeRemind.
						RemindDispatcher.getInstance().removeRemind(mContext, mReminders.get(position).getNoteJsonString());
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, topMargin, 0, 0);
				viewHolder.attContainer.addView(attItemView, lp);
			}
			//笔记内容
			else if (attachment.getAttachmentType() == 2){
				// Same card as the topic branch, with note fields and the creator's name in the
				// source line.
				String title = attachment.getAtt_note().getTitle();
				String content = attachment.getAtt_note().getContentTxt();
				List<String> imgs = attachment.getAtt_note().getImages();
				View attItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_att_note, null);
				TextView contentTv = (TextView) attItemView.findViewById(R.id.att_title_tv);
				TextView contentTxt = (TextView) attItemView.findViewById(R.id.att_content_tv);
				TextView fromTv = (TextView) attItemView.findViewById(R.id.att_from_tv);
				ImageView imgIv = (ImageView) attItemView.findViewById(R.id.att_img_iv);
				View delIv = attItemView.findViewById(R.id.att_delete_iv);
				delIv.setVisibility(View.GONE);
				if (imgs != null && imgs.size() > 0 && !TextUtils.isEmpty(imgs.get(0))){
					imgIv.setVisibility(View.VISIBLE);
					ImageLoader2.loadImage(mContext, imgIv, imgs.get(0));
				}else {
					imgIv.setVisibility(View.GONE);
				}
				contentTv.setText(TextUtils.isEmpty(title) ? "笔记" : title);
				contentTxt.setText(content);
				fromTv.setText("来自-" + attachment.getAtt_note().getCreatorName() + "-的笔记");
				attItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						RemindDispatcher.getInstance().removeRemind(mContext, mReminders.get(position).getNoteJsonString());
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, topMargin, 0, 0);
				viewHolder.attContainer.addView(attItemView, lp);
			}
			//通知内容
			else if (attachment.getAttachmentType() == 8){
				// Notices carry no images, so the image view is hidden and the source line is
				// fixed text.
				String title = attachment.getAtt_notice().getTitle();
				String content = attachment.getAtt_notice().getContent();
				View attItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_att_note, null);
				TextView contentTv = (TextView) attItemView.findViewById(R.id.att_title_tv);
				TextView contentTxt = (TextView) attItemView.findViewById(R.id.att_content_tv);
				TextView fromTv = (TextView) attItemView.findViewById(R.id.att_from_tv);
				ImageView imgIv = (ImageView) attItemView.findViewById(R.id.att_img_iv);
				View delIv = attItemView.findViewById(R.id.att_delete_iv);
				delIv.setVisibility(View.GONE);
				contentTv.setText(TextUtils.isEmpty(title) ? "通知" : title);
				contentTxt.setText(content);
				fromTv.setText("来自通知");
				imgIv.setVisibility(View.GONE);
				attItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						RemindDispatcher.getInstance().removeRemind(mContext, mReminders.get(position).getNoteJsonString());
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, topMargin, 0, 0);
				viewHolder.attContainer.addView(attItemView, lp);
			}
			//直播信息
			else if (attachment.getAttachmentType() == 66){
				// Live reminders use their own layout, showing only the anchor name, and a click
				// calls showNotification rather than removeRemind.
				String anchorName = attachment.getAtt_live().getUserName();
				View attItemView = LayoutInflater.from(mContext).inflate(R.layout.layout_att_live, null);
				TextView userTv = (TextView) attItemView.findViewById(R.id.att_live_anchor);
				userTv.setText(anchorName);//直播
				attItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						RemindDispatcher.getInstance().showNotification(mContext, mReminders.get(position).getNoteJsonString());
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, topMargin, 0, 0);
				viewHolder.attContainer.addView(attItemView, lp);
			}
		}else {
			// Without attachment JSON the container is hidden, which also hides any card a reused
			// view still holds.
			viewHolder.attContainer.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Caches the row's child views in the view tag so reused rows skip findViewById.
	 */
	class ViewHolder{
		public LinearLayout header;
		public TextView dateTv;
		public TextView redIcon;
		public ImageView clockIcon;
		public TextView timeTv;
		public TextView contentTv;
		public LinearLayout imgContainer;
		public LinearLayout attContainer;
	}

	@Override
	public int getItemViewType(int position) {
		// Only an isRead value of 1 maps to TYPE_READ; any other value is type 0.
		if (mReminders.get(position).getIsRead() == 1){
			return TYPE_READ;
		}else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two types, 0 and TYPE_READ; the list hands a view back to getView only for a row of the
		// same type.
		return 2;
	}
}
