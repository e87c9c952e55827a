/*
 * Shows a list of subjects. Each row has a cover image, a name, a collection count, a shortened
 * creation date and, optionally, a subscribe toggle. getView binds rows through a cached
 * ViewHolder. When showSubscribe is set, each bind asks ResourceStore whether the logged-in user
 * already subscribes to the subject's mooc course id, and wires the button to the matching
 * listener callback. The adapter never changes subscription state itself; it only reports the tap.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.resource.SubjectData;
import com.elnoren.mobile.resource.db.ResourceStore;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubjectAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Kept as given and may be null, in which case getCount reports 0.
	 */
	private List<SubjectData>subjects;
	private ImageLoader2 imageLoader;
	/**
	 * Fixed at construction. When false, this adapter never touches the subscribe button, so its
	 * visibility comes from the layout.
	 */
	private boolean showSubscribe;
	private OnSubjectClickListener listener;
	
	public SubjectAdapter(Context context,List<SubjectData>subjects,boolean showSubscribe) {
		this.context=context;
		this.subjects=subjects;
		this.showSubscribe=showSubscribe;
		imageLoader = ImageLoader2.getInstance();
	}

	@Override
	public int getCount() {
		if(subjects!=null){
			return subjects.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change whenever items move in the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view=convertView;
		if(view==null){
			holder=new ViewHolder();
			view=LayoutInflater.from(context).inflate(R.layout.myandhis_subject_item, null);
			holder.logo=(CircleImageView)view.findViewById(R.id.ivLogo);
            holder.title = (TextView) view.findViewById(R.id.tvTitle);
            holder.subCount = (TextView) view.findViewById(R.id.tvSubCount);
            holder.createDate = (TextView) view.findViewById(R.id.tvCreateDate);
            holder.subscribeButton=(ImageView)view.findViewById(R.id.ibtnSubscri);
            view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		final SubjectData subject = subjects.get(position);
		loadCover(holder.logo, subject.getCover());
        holder.title.setText(subject.getName());
        // The label is built inline from a literal and the count rather than from a string
        // resource.
        holder.subCount.setText("收藏量:"+subject.getSubCount());
        String day=formatDate(subject.getCreatetime());
        holder.createDate.setText(day);
        // The button is bound only when showSubscribe is true, so recycled rows in a non-subscribe
        // list keep the layout's button untouched.
        if(showSubscribe)
        	bindSubscribeButton(subject, holder.subscribeButton);
		return view;
	}

	
	private void loadCover(CircleImageView imageView, String url) {
		ActivityUtils.loadImage(context, url, imageView, R.drawable.ic_elnoren_default);
    }
	
	private void bindSubscribeButton(final SubjectData subject, ImageView subscribeButton) {
		subscribeButton.setVisibility(View.VISIBLE);
		UserInfo userInfo = getCurrentUser();
		// Subscription state is read from the local store on every bind, using the user id, the
		// fixed type "100000001" and the subject's course id.
		boolean isSubscribed = ResourceStore.getInstance(context).isSubscribed(userInfo.getId(), "100000001", subject.getMooc_courseId());
	    // Subscribed rows show the remove icon and call onUnsubscribeClicked; the others show the
	    // add icon and call onSubscribeClicked. A row's icon changes only after the store changes
	    // and the row is bound again.
	    if (isSubscribed) {
	    	subscribeButton.setImageResource(R.drawable.channel_btn_unadd);
	    	subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onUnsubscribeClicked(subject);
					}
				}
			});
	    } else {
	    	subscribeButton.setImageResource(R.drawable.channel_btn_add);
	    	subscribeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null){
						listener.onSubscribeClicked(subject);
					}
				}
			});
	    }
    }
	/**
	 * Non-positive times return an empty string. Otherwise a yyyy-MM-dd date is shortened to MM-dd
	 * when it falls in the current year.
	 */
	private String formatDate(long timeMillis){

        if(timeMillis<=0){
            return "";
        }

        // The full date and the current-year test both use the device's default time zone and
        // locale.
        String text=new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis)).toString();
        Calendar now=Calendar.getInstance();
        int year= now.get(Calendar.YEAR);
        String yearString=year+"";
        // A prefix test on the formatted text, which works because the year is the first field of
        // the pattern.
        if(text.startsWith(yearString)){
            text=new SimpleDateFormat("MM-dd").format(new Date(timeMillis)).toString();
        }
        return text;
    }
	
    private UserInfo getCurrentUser() {
        return LoginSession.getInstance(context).getUser();
    }
    
    public void setOnSubjectClickListener(OnSubjectClickListener listener){
    	this.listener=listener;
    }
    
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public CircleImageView logo;
		public TextView title;
		public TextView subCount;
		public TextView createDate;
		public ImageView subscribeButton;
	}

	/**
	 * Both callbacks receive the row's SubjectData; updating the store and refreshing the list is
	 * left to the implementer.
	 */
	public interface OnSubjectClickListener {
		public void onSubscribeClicked(SubjectData subject);
		
		public void onUnsubscribeClicked(SubjectData subject);
		
	}
}
