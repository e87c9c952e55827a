/*
 * Backs a ListView of discussion topics: setDiscusses stores the list, getCount reports its size
 * (zero while no list is set), and getView inflates or recycles a row through DiscussItemHolder,
 * which caches the row's child views in the row's tag. Each bind works out once whether the
 * signed-in user is among the praisers, builds a styled title, and shows the related knowledge
 * label when the static course holder can resolve it. A row click goes to openDetail, which starts
 * DiscussDetailActivity with the discuss as an extra. setDiscusses does not refresh the list, so
 * callers must follow it with notifyDataSetChanged.
 */
package com.elnoren.fanya.aphone.ui.discuss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.DateUtils;
import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.fanya.common.model.DiscussPraisePerson;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.ArrayList;

public class DiscussListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list reference as given; null until setDiscusses is called.
	 */
	private ArrayList<Discuss> discusses;

	public DiscussListAdapter(Context context) {
		this.context = context;
	}

	public void setDiscusses(ArrayList<Discuss> discusses) {
		this.discusses = discusses;
	}

	@Override
	public int getCount() {
		return discusses == null ? 0 : discusses.size();
	}

	@Override
	public Object getItem(int position) {
		return getDiscuss(position);
	}

	public Discuss getDiscuss(int position) {
		// Throws if no list is set, so it is only valid for positions below getCount.
		return discusses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id string is parsed as a long, so a non-numeric id throws NumberFormatException.
		return Long.parseLong(discusses.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DiscussItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myclass_discuss, null);
			holder = new DiscussItemHolder();
			holder.bindViews(convertView);
		} else {
			// Recycled rows always come from this adapter, so their tag holds the holder set by
			// bindViews.
			holder = (DiscussItemHolder) convertView.getTag();
		}
		
		final Discuss discuss = discusses.get(position);
		
		 // -1 means the praise state has not been computed yet. It is set to 0 first, so a discuss
		 // with no praise list, or no match, is not scanned again on later binds. A cxid equal to
		 // the current user id sets it to 1.
		 if(discuss.getCurUserPraise()==-1){
			 discuss.setCurUserPraise(0);
			 if(discuss.praisePersonList!=null){
				 final String cxid = AccountStore.getUserId(context);
		    		for(DiscussPraisePerson person : discuss.praisePersonList){
		    			if(cxid.equals(person.cxid)){
		    				discuss.setCurUserPraise(1);
		    				break;
		    			}
		    		}
			 }
		 }
		
		// Visibility is set in both branches because a recycled row may still be GONE from an
		// earlier item.
		if (discuss.lastreplytime > 0l) {
			holder.lastReplyView.setText(DateUtils.getDateToNow(discuss.lastreplytime));
			holder.lastReplyView.setVisibility(View.VISIBLE);
		} else {
			holder.lastReplyView.setVisibility(View.GONE);
		}
		// end marks the end of the title and end1 the end of the optional delicate tag. For
		// example, title "Hi" with both flags set gives black 15dp on [0,2), orange 10dp on
		// [2,end1) and grey 10dp on [end1,length). If a flag is off, its range is empty.
		String content = discuss.title;
		int end = content.length();
		if(discuss.isdelicate){
			content =  content+"   "+context.getString(R.string.delicate);
		}
		int end1 = content.length();
		if(discuss.top==1){
			content =  content+" "+context.getString(R.string.is_top);
		}
		SpannableString ss = new SpannableString(content);
		ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(15,true), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ss.setSpan(new ForegroundColorSpan(Color.rgb(244, 97, 40)), end, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(10,true), end, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.grey_top)), end1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(10,true), end1, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.titleView.setText(ss);
		// When no course is held or the knowledge id is unknown, the from label is hidden.
		// Otherwise the creator name gets a " - " suffix so it reads as a prefix to the from
		// label.
		Knowledge knowledge = null;
		if(CourseClazzHolder.course != null){
			knowledge = CourseClazzHolder.course.getKnowledgeById(discuss.knowledgeid);
		}
		if(knowledge == null){
			holder.fromView.setVisibility(View.GONE);
			if (discuss.role == 1) {
				holder.creatorView.setText(discuss.creatorname + "[老师]");	
			} else {
				holder.creatorView.setText(discuss.creatorname);
			}
		} else {
			holder.fromView.setVisibility(View.VISIBLE);
			holder.fromView.setText(context.getString(R.string.from_knowledge,knowledge.label));
			if (discuss.role == 1) {
				holder.creatorView.setText(discuss.creatorname + "[老师] - ");	
			} else {
				holder.creatorView.setText(discuss.creatorname + " - ");
			}	
		}
		holder.supportButton.setText("" + discuss.praisecount);
		holder.replyButton.setText("" + discuss.replycount);
		// The buttons only display counts. Making them non-clickable leaves the row's click
		// listener to handle taps.
		holder.supportButton.setClickable(false);
		holder.replyButton.setClickable(false);
		// A new listener is made on each bind and captures this position's discuss, so a recycled
		// row opens its current item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(discuss);
			}
		});
		return convertView;
	}
	
	public void openDetail(Discuss discuss) {
		Intent intent = new Intent(context, DiscussDetailActivity.class);
		intent.putExtra("discuss", discuss);
		context.startActivity(intent);
	}

	private class DiscussItemHolder {
		private TextView creatorView;
		private TextView lastReplyView;
		private TextView titleView;
		private TextView fromView;
		private Button supportButton;
		private Button replyButton;

		public void bindViews(View view) {
			creatorView = (TextView) view.findViewById(R.id.tv_creator);
			lastReplyView = (TextView) view.findViewById(R.id.tv_last_reply);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			fromView = (TextView) view.findViewById(R.id.tv_from);
			supportButton = (Button) view.findViewById(R.id.btn_support);
			replyButton = (Button) view.findViewById(R.id.btn_reply);
			view.setTag(this);
		}
	}

}
