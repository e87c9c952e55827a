/*
 * Backs an ExpandableListView of replies to one discuss: groups are first-level replies from
 * discuss.replyList, and children are second-level replies from each group's list_secondresults.
 * Group and child rows are inflated or recycled through holders kept in the view tags. Group rows
 * load the poster's avatar, show a floor number and send taps on their reply link through
 * onReplyClicked to the ReplyListener. Ids are plain positions, so hasStableIds reports false, and
 * children are not selectable.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.aphone.view.CircleAsyncImageView;
import com.elnoren.fanya.aphone.view.DiscussReplyView;
import com.elnoren.fanya.common.FeatureFlags;
import com.elnoren.fanya.common.ServerConfig;
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussReply;
import com.elnoren.fanya.common.model.SecondDiscussReply;
import com.elnoren.mobile.R;

public class DiscussReplyAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Null until setDiscuss. getGroupCount then returns 0, so the position-based methods are
	 * reached only with a discuss set.
	 */
	private Discuss discuss;
	private DiscussReplyView.ReplyListener replyListener;

	public DiscussReplyAdapter(Context context) {
		this.context = context;
	}
	
	public void setDiscuss(Discuss discuss) {
		this.discuss = discuss;
	}
	
	public void setReplyListener(DiscussReplyView.ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	@Override
	public int getGroupCount() {
		return discuss == null || discuss.replyList == null ? 0 : discuss.replyList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// replyList is non-null whenever groupPosition is below a non-zero getGroupCount.
		DiscussReply reply = discuss.replyList.get(groupPosition);
		return reply.list_secondresults == null ? 0 : reply.list_secondresults.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getReply(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getSecondReply(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public DiscussReply getReply(int groupPosition) {
		return discuss.replyList.get(groupPosition);
	}

	public SecondDiscussReply getSecondReply(int groupPosition, int childPosition) {
		return discuss.replyList.get(groupPosition).list_secondresults.get(childPosition);
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ReplyGroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_detail, null);
			holder = new ReplyGroupHolder();
			holder.bindViews(convertView);
		} else {
			holder = (ReplyGroupHolder) convertView.getTag();
		}
		final DiscussReply reply = getReply(groupPosition);
		// The avatar URL is userPhotoUrl formatted with the reply's chaoxingid. When useApiHost is
		// on, every occurrence of moocUrl in it becomes apiUrl.
		String iconUrl = String.format(ApiUrls.userPhotoUrl, reply.chaoxingid);
		 //替换下
		if(FeatureFlags.useApiHost){
			iconUrl = iconUrl.replace(ServerConfig.moocUrl,ServerConfig.apiUrl);
		}
		holder.iconView.loadImage(iconUrl, R.drawable.default_head);
		// Group replies mark teachers with the int role 1, while child replies use the string "1".
		if (reply.role == 1) {
			holder.creatorView.setText(reply.creatorname + "[老师]");
		} else {
			holder.creatorView.setText(reply.creatorname);
		}
		holder.timeView.setText(DateUtils.getDateTimeStr(reply.createtime));
		holder.contentView.setText(Html.fromHtml(reply.content));
		// The floor shown is the group position plus 2: group 0 shows "#2" and group 3 shows "#5".
		holder.floorView.setText("#" + (groupPosition + 2));
		// The listener is rebuilt on each bind so a recycled row reports its current reply and
		// position.
		holder.replyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onReplyClicked(reply, groupPosition);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ReplyChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_discuss_second, null);
			holder = new ReplyChildHolder();
			holder.bindViews(convertView);
		} else {
			holder = (ReplyChildHolder) convertView.getTag();
		}
		SecondDiscussReply reply = getSecondReply(groupPosition, childPosition);
		// Comparing from the literal handles a null role, which shows the plain name.
		if ("1".equals(reply.role)) {
			holder.creatorView.setText(reply.creater_name + "[老师]");
		} else {
			holder.creatorView.setText(reply.creater_name);
		}
		holder.timeView.setText(DateUtils.getDateTimeStr(reply.create_time));
		holder.contentView.setText(Html.fromHtml(reply.content));
		// The divider shows only under a group's last child, and it is set both ways because rows
		// are recycled.
		if(isLastChild){
			holder.lineView.setVisibility(View.VISIBLE);
		}else{
			holder.lineView.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Does nothing when no listener is set. Otherwise it passes the whole discuss, the reply's id
	 * and the group position.
	 */
	public void onReplyClicked(DiscussReply reply, int position) {
		if (replyListener != null) {
			replyListener.onReplyRequested(discuss, reply.id, position);
		}
	}

	private class ReplyGroupHolder {
		private CircleAsyncImageView iconView;
		private TextView creatorView;
		private TextView timeView;
		private TextView contentView;
		private TextView floorView;
		private TextView replyView;

		public void bindViews(View view) {
			iconView = (CircleAsyncImageView) view.findViewById(com.gartetor.core.R.id.icon);
			creatorView = (TextView) view.findViewById(R.id.tv_creator);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			contentView = (TextView) view.findViewById(R.id.tv_content);
			floorView = (TextView) view.findViewById(R.id.tv_floor);
			replyView = (TextView) view.findViewById(R.id.tv_reply);
			view.setTag(this);
		}
	}

	private class ReplyChildHolder {
		private TextView creatorView;
		private TextView timeView;
		private TextView contentView;
		private View lineView;

		public void bindViews(View view) {
			creatorView = (TextView) view.findViewById(R.id.tv_creator);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			contentView = (TextView) view.findViewById(R.id.tv_content);
			lineView = view.findViewById(R.id.v_line);
			view.setTag(this);
		}
	}

}
