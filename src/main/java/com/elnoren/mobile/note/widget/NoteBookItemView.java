/*
 * Renders one notebook row: a front area with icon, highlighted name, item count, pin tag and a
 * sharing description, with stick, edit, move and delete action views beside it. The constructor
 * inflates the layout and caches the child views. Callers then bind data through one of the
 * setNoteBook overloads. They choose which actions exist with setShowEditAndDelete or hideActions,
 * which also shift the container's right margin. parseCircleGroups fills the groups list that
 * setNoteBook uses to describe a notebook shared with some friends.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.util.TextHighlighter;
import com.gartetor.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookItemView extends LinearLayout {
    
    /**
     * Child views are looked up once in initViews and left public, so the owning list can attach
     * listeners and toggle them directly.
     */
    public CheckBox checkBox;
    public View frontView;
    public ImageView iconView;
    public TextView introView;
    protected TextView nameView;
    public TextView tagView;
    public TextView countView;
    public ImageView nextIcon;
	public TextView editView;
	public TextView deleteView;
    public TextView moveView;
    public TextView stickView;
    public ImageView sortIcon;
    public View container;

	/**
	 * Only the NoteBook overload of setNoteBook sets this field, so after binding a ShareNoteBook
	 * getNoteBook still returns the last NoteBook bound, or null.
	 */
	private NoteBook noteBook;
    public View checkArea;
    /**
     * Cleared and rebuilt by each parseCircleGroups call, then handed to
     * ContactManager.getGroupNames; it only reflects the most recently bound notebook.
     */
    private List<Group> groups = new ArrayList<Group>();
    private ContactManager contactsManager;
    private Context context;
    public View divider;
    
    public NoteBookItemView(Context context) {
        this(context, null);
    }
    
    public NoteBookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;
		contactsManager = ContactManager.getInstance(context);
        initViews();
    }
    
    /**
     * The layout is inflated with this view as root, so its children become children of this
     * LinearLayout; every other method uses these fields without null checks, so each id must
     * exist in item_notebook.
     */
    protected void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.item_notebook, this);
        container = findViewById(R.id.itemContainer);
        frontView = findViewById(R.id.viewFront);
        iconView = (ImageView) findViewById(R.id.ivIcon);
        introView = (TextView) findViewById(R.id.tvIntroduction);
        nameView = (TextView) findViewById(R.id.tvName);
        moveView = (TextView)findViewById(R.id.tvMove);
        stickView = (TextView)findViewById(R.id.tvStick);
		editView = (TextView)findViewById(R.id.tvEdit);
        tagView = (TextView) findViewById(R.id.tvTag);
        countView = (TextView) findViewById(R.id.tv_num_count);
        nextIcon = (ImageView) findViewById(R.id.icon_next);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        divider = findViewById(R.id.line1);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        checkArea = findViewById(R.id.vCheckArea);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
    }

    /**
     * setNoteBook later sets frontView's background to selector_list_note_item, so whichever of
     * the two runs last decides that background.
     */
    public void applyTheme() {
        container.setBackgroundResource(NightModeManager.getNightResourceId(context, R.drawable.background));
        frontView.setBackgroundResource(NightModeManager.getNightResourceId(context, R.drawable.selector_list_item));
        countView.setTextColor(NightModeManager.getNightColor(context, R.color.CommentTextColor2));
        nameView.setTextColor(NightModeManager.getNightColor(context, R.color.CommentTextColor));
        introView.setTextColor(NightModeManager.getNightColor(context, R.color.CommentTextColor2));
    }
    
    /**
     * Sums the dp taken by the visible actions and gives the container a negative right margin of
     * that size plus one pixel. The stick view counts 70 dp unless the context implements Labeled,
     * and the edit, delete and move group counts 150 dp when isShow is true. Example: a
     * non-Labeled context with isShow true gives 70 + 100 + 50 = 220, so rightMargin = -dp2px(220)
     * - 1.
     */
    public void setShowEditAndDelete(boolean isShow) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		int dis=0;
		if (getContext() instanceof Labeled){
			stickView.setVisibility(GONE);
		}else{
			dis=dis+70;
			stickView.setVisibility(VISIBLE);
		}
		if (isShow) {
			dis=dis+100;
			editView.setVisibility(View.VISIBLE);
			deleteView.setVisibility(View.VISIBLE);
			moveView.setVisibility(View.VISIBLE);
			dis=dis+50;
		} else {
			editView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			moveView.setVisibility(View.GONE);
		}
		params.rightMargin = -DisplayUtils.dp2px(getContext(), (float) dis) - 1;
		container.setLayoutParams(params);
	}
    
    /**
     * The same margin rule as setShowEditAndDelete with every action hidden, so dis is 0 whatever
     * the context type.
     */
    public void hideActions() {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		stickView.setVisibility(View.GONE);
		editView.setVisibility(View.GONE);
		deleteView.setVisibility(View.GONE);
		moveView.setVisibility(View.GONE);
		params.rightMargin = -DisplayUtils.dp2px(getContext(), 0.0F) - 1;
		container.setLayoutParams(params);
	}
	
	/**
	 * noteBook must be non-null, since its getters run before any null check. A pinned notebook
	 * (top == 1) shows the tag, gets the Unpin label, and gets 34 dp instead of 2 dp of right
	 * padding on the name.
	 */
	public void setNoteBook(NoteBook noteBook) {
		this.noteBook = noteBook;
		TextHighlighter.setHighlightedText(nameView, noteBook.getName());
		countView.setText(noteBook.getNumCount()+"");
		tagView.setVisibility(noteBook.getTop() == 1 ? VISIBLE : GONE);
		stickView.setText(noteBook.getTop() == 1 ? context.getString(R.string.grouplist_Unpin) : context.getString(R.string.grouplist_Top));
		
		if(noteBook.getTop() == 1)
		{
			nameView.setPadding(0, 0, DisplayUtils.dp2px(getContext(), 34.0F), 0);
		}else{
			nameView.setPadding(0, 0, DisplayUtils.dp2px(getContext(), 2.0F), 0);
		}
		frontView.setBackgroundResource(R.drawable.selector_list_note_item);

		// States 1 to 3 keep this icon. Below 0 and any other value (0, or above 3) switch to the
		// 36 dp folder icon, and below 0 also clears the description so it is hidden.
		String intro = context.getString(R.string.note_private);
		int icon =R.drawable.ic_folder_private;
		if(noteBook.getOpenedState() == 1){
			intro = context.getString(R.string.note_SharewithFriends);
		}else if(noteBook.getOpenedState() == 2){
			intro = context.getString(R.string.note_SharewithsomeFriends);
			// A non-empty introduce text wins. Otherwise friendsGroupIds such as "12,34" is split
			// into ["12", "34"] and passed, with the parsed groupInfos, to getGroupNames. If no
			// names come back, the generic share string stays.
			String s = noteBook.getIntroduce();
			if(TextUtils.isEmpty(s)) {
				String friendGroupId = noteBook.getFriendsGroupIds();
				parseCircleGroups(noteBook.getGroupInfos());
				String[] group = null;
				if (friendGroupId != null && !TextUtils.isEmpty(friendGroupId)) {
					group = friendGroupId.split(",");
				}
				String friendString = contactsManager.getGroupNames(group, groups);
				if (!TextUtils.isEmpty(friendString)) {
					intro = "共享给"+ friendString;
				}
			} else {
				intro = "共享给"+ s;
			}
		}else if(noteBook.getOpenedState() == 3){
			intro = context.getString(R.string.note_SharewithPublic);
		}else if(noteBook.getOpenedState() < 0){	
			icon =R.drawable.ic_folder_private_36dp;
			intro = null;
		}else{
			icon =R.drawable.ic_folder_private_36dp;
		}

		// A cid of "-2" selects the draft icon whatever the sharing state, and the check below
		// also hides the description for it.
		if(noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")){
			icon =R.drawable.ic_folder_draft;
		}
		
		if(!noteBook.isShowIcon()){
			iconView.setVisibility(GONE);
		}else{
			iconView.setVisibility(VISIBLE);
			iconView.setImageResource(icon);
		}
		
		//只对自己创建的笔记本显示说明
		if(!TextUtils.isEmpty(intro) && (TextUtils.isEmpty(noteBook.getCreaterPuid()) || TextUtils.equals(LoginSession.getInstance(context).getPuid3(), noteBook.getCreaterPuid()))
				&& !TextUtils.equals(noteBook.getCid(), "-2")){
			introView.setText(intro);
			introView.setVisibility(VISIBLE);
		}else{
			introView.setVisibility(GONE);
		}
		
	}

    /**
     * Uses a fixed private-folder icon with no count, tag or description; the padding and
     * background match the unpinned case, so recycled rows reset cleanly.
     */
    public void setNoteBook(ShareNoteBook noteBook) {
        TextHighlighter.setHighlightedText(nameView, noteBook.getName());
        countView.setVisibility(View.GONE);
        tagView.setVisibility(View.GONE);
        nameView.setPadding(0, 0, DisplayUtils.dp2px(getContext(), 2.0F), 0);
        frontView.setBackgroundResource(R.drawable.selector_list_note_item);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(R.drawable.ic_folder_private);
        introView.setVisibility(GONE);
    }

    /**
     * Expects {"circleGroup":[{"groupId":...,"groupName":...}]}. Null or empty input, or a missing
     * array, leaves groups empty, and missing keys become empty strings via optString. On a parse
     * error the stack trace is printed, and groups keeps any entries added before the failure.
     */
    public void parseCircleGroups(String str) {
        groups.clear();
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                JSONArray jsonArray = jsonObject.optJSONArray("circleGroup");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object != null) {
                            Group group = new Group();
                            String groupId = object.optString("groupId");
                            String groupName = object.optString("groupName");
                            group.setId(groupId);
                            group.setName(groupName);
                            groups.add(group);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The count and the next arrow are always shown or hidden together.
     */
    public void setCountVisible(boolean visible) {
        countView.setVisibility(visible ? VISIBLE : GONE);
        nextIcon.setVisibility(visible ? VISIBLE : GONE);
    }
    
    public void setSortVisible(boolean visible) {
        sortIcon.setVisibility(visible ? VISIBLE : GONE);
    }
    
    public NoteBook getNoteBook(){
		return noteBook;
	}

}
