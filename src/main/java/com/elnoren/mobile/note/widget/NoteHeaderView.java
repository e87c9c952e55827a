/*
 * Displays a note header: author, creation time, a title with clickable links and a sharing-state
 * icon, read count, praise control and edit/delete actions. User actions go to the
 * NoteBodyView.NoteBodyListener set through setNoteBodyListener; the handlers read that field when
 * clicked, so it may be set after setData. setData binds a NoteInfo and looks up the local Note
 * through NoteDao to decide canEdit. canEdit decides whether a title tap requests editing or only
 * reports a header click. A long press on a titled header offers a one-button popup that copies
 * the title.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.common.Constants;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.CountFormatUtil;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.db.NoteDao;
import com.elnoren.mobile.note.ui.NoteReadListFragment;
import com.elnoren.mobile.util.LinkUtil;
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.StringUtils3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteHeaderView extends LinearLayout implements View.OnClickListener{
	private Context context;
	private TextView authorView;
	private TextView publishTimeView;
	public TextView readCountView;
	public TextView deleteView;
	public TextView editView;
	private TextView titleView;
	protected LayoutInflater inflater;
	private Button praiseButton;
	private TextView praiseCountView;
	protected NoteBodyView.NoteBodyListener listener;
	private boolean showSign = true;
	
	private NoteInfo noteInfo;
	private Note note;
	private ContactManager contactsManager;
	private boolean canEdit = false;
	private NoteDao noteManager;
	/**
	 * Defaults to 0; setData compares it with Constants.CODE_6 to decide whether to bind the
	 * praise state.
	 */
	private int from;
	
	
	public NoteHeaderView(Context context) {
		super(context);
        initWithContext(context);
	}
	
	public NoteHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }
	
	private void initWithContext(Context context) {
        this.context = context;
        initViews();
    }
	
	protected void initViews(){
	    setOrientation(LinearLayout.VERTICAL);
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_note_body_new_header, this);
        authorView = (TextView)findViewById(R.id.tvAuthor);
        publishTimeView = (TextView)findViewById(R.id.tvPublishTime);
        readCountView = (TextView)findViewById(R.id.tv_read_count);
        deleteView = (TextView)findViewById(R.id.tv_delete);
        editView = (TextView)findViewById(R.id.tv_edit);
        titleView = (TextView)findViewById(R.id.tvTitle);
        praiseButton = (Button) findViewById(R.id.btnPraise);
        praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
        
        contactsManager = ContactManager.getInstance(context);
		noteManager = NoteDao.getInstance(context);
        praiseButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onPraise();
                }
            }
        });
        
		editView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The edit action passes -1 as pagenum, while a title tap goes through
				// notifyOperation with -2.
				notifyEdit(-1);
			}
		});
		titleView.setOnClickListener(this);
       

		// Returning true consumes the long press even when no popup is shown, so no click follows
		// it.
		titleView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if (noteInfo!=null && !TextUtils.isEmpty(noteInfo.getTitle())) {
					showCopyPopup();
				}
				return true;
			}
		});
        deleteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        
	}
	
	private void notifyEdit(int pagenum){
		if (listener != null) {
			listener.onEdit(pagenum);
		}
	}

	private void copyTitleToClipboard(){
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		String noteTitle = titleView.getText().toString().trim();
		// toString drops the image span and trim removes the spaces appended for the sign icon; an
		// empty result is stored as "".
		clipboard.setText(StringUtils3.isEmpty(noteTitle) ? "" : noteTitle);				
	}
	//定义一个是否处理标题点击处理事件的标志  点击了标题中的超链接  就不用响应标题的点击事件了
	private boolean titleClickSuppressed = false;
	/**
	 * The author and read-count listeners are replaced on each call, so a reused header never acts
	 * on an earlier note.
	 */
	public void setData(final NoteInfo data){
		noteInfo = data;
		String creater = data.getCreaterName();
		if (contactsManager != null) {
			creater = contactsManager.getDisplayName(data.getCreaterId() + "", data.getCreaterName());
		}
        authorView.setText(creater);
        authorView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAuthorClick();
                }
            }
        });
        publishTimeView.setText(formatTime(data.getCreateTime()));
        // LinkMovementMethod must be installed for the link spans that setLinkText creates to
        // receive taps.
        titleView.setMovementMethod(LinkMovementMethod.getInstance());
        LinkUtil.setLinkText(getContext(), titleView, data.getTitle(),new LinkUtil.LinkClickListener() {
            @Override
            public void onLinkClick(String link) {
            	titleClickSuppressed = true;
            }
        });
        
    	//判断是否需要在标题后面加小图片标记
    	if(showSign){
    	    // For states 0, 2 and 1 a separating space is added if the title has text, then a
    	    // one-space span showing ic_private, ic_part_share or ic_friend_share. An empty title
    	    // gets a trailing space instead. Example: "Plan" with state 2 becomes "Plan", " ",
    	    // then the icon span; other states add nothing.
    	    int openState = data.getOpenedState();
            if(openState == 0 || openState == 1|| openState == 2){
                if(!TextUtils.isEmpty(data.getTitle())){
                	titleView.append(" ");
                }
                SpannableString strSpace = new SpannableString(" ");
                Drawable drawable =null;
                if(openState == 0){
                	drawable = getResources().getDrawable(R.drawable.ic_private);
                }else if(openState == 2){
                	drawable = getResources().getDrawable(R.drawable.ic_part_share);
                }else if(openState == 1){
                	drawable = getResources().getDrawable(R.drawable.ic_friend_share);
                }
                if(drawable != null){
	                // ImageSpan draws within the drawable's bounds, so they are set to its
	                // intrinsic size; without them the icon would take no space.
	                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	                ImageSpan imgspan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
	                String emptyText = " ";
	                strSpace.setSpan(imgspan, 0, emptyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	                titleView.append(strSpace);
	                if(TextUtils.isEmpty(data.getTitle())){
	                	titleView.append(" ");
	                }
                }
            }
    	}
        
		note = noteManager.getByCid(noteInfo.getCid());
        // canEdit is recomputed for each note, so reusing this view for a note that cannot be
        // edited does not keep the edit and delete actions from the previous note.
        canEdit = note != null && note.getEditStatus() != 2;
        if(canEdit){
            deleteView.setVisibility(VISIBLE);
            editView.setVisibility(VISIBLE);
        }else{
            deleteView.setVisibility(GONE);
            editView.setVisibility(GONE);
        }

        // A delete permission of 1 can show the delete action even when canEdit is false; it never
        // hides it and never touches editView.
        UserAuth userAuth = noteInfo.getUserAuth();
        if(userAuth != null){
            OperationAuth operationAuth = userAuth.getOperationAuth();
            if(operationAuth != null && operationAuth.getDelete() == 1){
                deleteView.setVisibility(VISIBLE);
            }
        }
        
		// Above zero the text turns blue and a tap opens the reader list with the note cid and
		// count. At zero it turns grey and the handler is removed, so a recycled header cannot
		// open an earlier list.
		readCountView.setText(context.getString(R.string.topiclist_code_Read)+CountFormatUtil.format(data.getReadPersonCount()));
		if(data.getReadPersonCount()>0){
			readCountView.setTextColor(0xFF0099FF);
		}else{
			readCountView.setTextColor(0xFF999999);
		}
		if(data.getReadPersonCount()>0){
			readCountView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context,NoteReadListFragment.class);
					intent.putExtra("noteId", data.getCid());
					intent.putExtra("readCount", data.getReadPersonCount());
					ActivityLauncher.startActivity(context, intent);
				}
			});
		}else{
		    readCountView.setOnClickListener(null);
		}
        
        // The praise icon and count are left untouched when from equals Constants.CODE_6, so
        // setFrom has to run before setData to have an effect.
        if(from != Constants.CODE_6){
            if (data.getIsPraise() == 0) {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
            } else {
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
            }
            setPraiseCount(data.getPraise_count());
        }

	}
	
	/**
	 * Updates only the icon after a praise action without rebinding; 0 means not praised and any
	 * other value means praised, as in setData.
	 */
	public void setPraiseState(int isPraise) {
        if(isPraise==0){
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praise), null, null, null);
        }else{
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_do_praised), null, null, null);
        }
    }
    
    /**
     * The text is refreshed only for a positive count; zero or a negative value leaves the
     * previous text.
     */
    public void setPraiseCount(int praiseCount) {
        if (praiseCount > 0) {
            praiseCountView.setText(CountFormatUtil.format(praiseCount));
            praiseCountView.setVisibility(GONE);
        } else {
        	praiseCountView.setVisibility(GONE);
        }
    }
	
	/**
	 * onHeaderClick fires before any check, so the listener hears about the long press even when
	 * the popup is then not shown.
	 */
	private void showCopyPopup(){
		if (listener != null) {
			listener.onHeaderClick();
		}
		if(noteInfo == null) return;

		if(StringUtils3.isEmpty(titleView.getText().toString())){
			return;
		}
		// The title is greyed while the popup is open and set to white on dismiss, whatever colour
		// it had before.
		titleView.setBackgroundColor(Color.parseColor("#FF999999"));
		final View popupView = inflater.inflate(R.layout.pw_toolbar_1, null);
		LinearLayout llItems = (LinearLayout) popupView.findViewById(R.id.llItems);
		final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				titleView.setBackgroundColor(Color.WHITE);
			}
		});
		Button btn = (Button)popupView.findViewById(R.id.btn);
		btn.setText("复制");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(popup != null && popup.isShowing()){
					popup.dismiss();
				}
				copyTitleToClipboard();		
			}
		});

		// Measuring with unspecified specs gives the popup's size before it is shown, so it can
		// sit just above the title. If the title is not visible, the rect stays all zero and
		// yValue starts at -popupHeight.
		popupView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),  MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));		
		int popupWidth = popupView.getMeasuredWidth();	
		final int popupHeight = popupView.getMeasuredHeight();		
		Rect location = new Rect();		
		if(titleView.getVisibility() == View.VISIBLE)
		{
			titleView.getGlobalVisibleRect(location);	
		}
		int yValue = location.top - popupHeight;
		//保证复制弹窗不超出屏幕顶部
		int tvStatusBarHeight = DisplayUtils.dp2px(getContext(), 30.0F);
		// Example: a title top of 300 px with an 80 px popup gives 220, while a title top of 60 px
		// gives -20, which is raised to dp2px(30).
		if(yValue < tvStatusBarHeight){
			yValue = tvStatusBarHeight;
		}
		popup.showAtLocation((View)this, Gravity.TOP,0, yValue);
		DialogManager.getInstance().addPopup(popup);
	}

    /**
     * time is epoch milliseconds. If its year in the default time zone equals the current year the
     * result is "MM-dd HH:mm", otherwise "yyyy-MM-dd HH:mm".
     */
    private String formatTime(long time) {
		DateFormat df = new SimpleDateFormat("yyyy");
		String todayDf = df.format(new Date()).toString();
		if (todayDf.equals(df.format(new Date(time)).toString())) {
			DateFormat df1 = new SimpleDateFormat("MM-dd HH:mm");
			return df1.format(new Date(time)).toString();
		} else {
			DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return df1.format(new Date(time)).toString();
		}
	}

    /**
     * setData reads this once per call, so it must be set before binding to add or omit the sign
     * icon.
     */
    public void setShowSign(boolean showSign) {
    	this.showSign = showSign;
    }
    
    public void setNoteBodyListener(NoteBodyView.NoteBodyListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tvTitle){
			// A tap that isFastClick flags returns before the suppression flag is read, so a
			// pending flag survives until the next accepted tap.
			if (CommonUtils.isFastClick(500L)) {
				return;
			}
			if (titleClickSuppressed) {
				titleClickSuppressed = false;
				return;
			}
        	// With edit rights this calls onEdit(-2), otherwise onHeaderClick; onHeaderClick runs
        	// below only with edit rights, so each tap notifies it once.
        	notifyOperation(-2);
			if (canEdit && listener != null) {
				listener.onHeaderClick();
			}
        }
        
    }
    
    /**
     * With edit rights the given page number goes to onEdit; without them the page number is
     * ignored and only onHeaderClick fires.
     */
    public void notifyOperation(int pagenum) {
		if(canEdit){
			notifyEdit(pagenum);
		}else{
			if (listener != null) {
				listener.onHeaderClick();
			}
		}
	}

	public void setFrom(int from) {
		this.from = from; 
	}
    
}
