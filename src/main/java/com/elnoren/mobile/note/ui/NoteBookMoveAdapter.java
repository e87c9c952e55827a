/*
 * Lists notebooks as destinations for a move, with each row showing the name, a pinned marker, a
 * sharing description derived from the notebook's opened state, an icon and a next button. The
 * next button appears for notebooks with sub-notebooks and reports the tap through
 * OnSubNoteBookClickListener. selectedCids marks rows to grey out: a key's presence means
 * selected, and a false value marks the notebook being moved, whose next button is also hidden. A
 * selection setter is expected to run before rows are drawn.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookMoveAdapter extends BaseListAdapter<NoteBook>{

	/**
	 * Keys are notebook cids, with a null cid stored as ""; a true value marks a plain selected
	 * target or the moved notebook's parent.
	 */
	private Map<String,Boolean> selectedCids;	// value 为 false ，说明 当前笔记夹为所选笔记夹本身。
	private ContactManager contactManager ;
	private Context context;
	private List<Group> circleGroups = new ArrayList<Group>();
	private int selectedPosition;

	public NoteBookMoveAdapter(Context context, List<NoteBook> noteBooks) {
		super(context, noteBooks);
		this.context = context;
		contactManager = ContactManager.getInstance(context);
	}

	/**
	 * A null cid becomes "", so it matches rows whose cid is null, which getView also maps to "".
	 */
	public void setSelectedCid(String cid) {
		if(cid == null) cid = "";
		selectedCids = new HashMap<String,Boolean>();
		selectedCids.put(cid, true);
	}

	/**
	 * The moved notebook maps to false and its parent to true. A null notebook leaves an empty
	 * map, so no row is greyed.
	 */
	public void setSelectedNoteBook(NoteBook noteBook) {
		selectedCids = new HashMap<String,Boolean>();
		if(noteBook != null) {
			selectedCids.put(noteBook.getCid(), false);	// 所选笔记夹 as false
			String pcid = noteBook.getPcid();
			if(pcid == null) pcid = "";
			selectedCids.put(pcid, true);	// 父文件夹 as true
		}
	}

	/**
	 * The given map is used as is, and later changes to it by the caller show on the next redraw.
	 */
	public void setSelectedCids(Map<String,Boolean> cids) {
		selectedCids = cids;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		//获取列表项视图
		NoteBookViewHolder viewHolder;
		if (convertView == null) {
			convertView=inflater.inflate(R.layout.move_notebook_item_layout, null);
			viewHolder=new NoteBookViewHolder();
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.nameView=(TextView) convertView.findViewById(R.id.tvName);
			viewHolder.nextButton=(Button) convertView.findViewById(R.id.btnNext);
			viewHolder.topView = (TextView) convertView.findViewById(R.id.tv_top);
			viewHolder.introView = (TextView) convertView.findViewById(R.id.tvIntroduction);
			convertView.setTag(viewHolder);
		} else {
			viewHolder=(NoteBookViewHolder)convertView.getTag();
		}
		final NoteBook noteBook = items.get(position);
		viewHolder.nameView.setText(noteBook.getName());
		viewHolder.icon.setVisibility(View.VISIBLE);
		//置顶的笔记夹显示置顶标识
		if(noteBook.getTop() ==1){
			viewHolder.topView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.topView.setVisibility(View.GONE);
		}
		//文件夹下面显示文件夹描述：被分享者名字
		String introduction = context.getString(R.string.note_private);
		if (noteBook.getOpenedState() == 1) {
			introduction = context.getString(R.string.note_SharewithFriends);
		} else if (noteBook.getOpenedState() == 2) {
			if (!TextUtils.isEmpty(noteBook.getIntroduce())) {
				introduction = "共享给" + noteBook.getIntroduce();
			} else {
				String ids = noteBook.getFriendsGroupIds();
				// This must run before getGroupNames, because it refills the shared circleGroups
				// list for this notebook on every row.
				parseCircleGroups(noteBook.getGroupInfos());
				String[] idArr = null;
				// For example "12,34" splits into ["12","34"]; a null or empty id string passes a
				// null array instead.
				if (ids != null && !TextUtils.isEmpty(ids))
					idArr = ids.split(",");
				String names = contactManager.getGroupNames(idArr, circleGroups);
				introduction = context.getString(R.string.note_SharewithsomeFriends);
				if (!TextUtils.isEmpty(names)) {
					introduction = "共享给" + names;
				}
			}
		} else if (noteBook.getOpenedState() == 3) {
			introduction = context.getString(R.string.note_SharewithPublic);
		} else if (noteBook.getOpenedState() < 0) {
			introduction = null;
		}
		// The description shows only when it is non-empty and the notebook has no creator puid or
		// was created by the logged-in user.
		if (!TextUtils.isEmpty(introduction) && (TextUtils.isEmpty(noteBook.getCreaterPuid()) || TextUtils.equals(LoginSession.getInstance(context).getPuid3(), noteBook.getCreaterPuid())) ) {
			viewHolder.introView.setText(introduction);
			viewHolder.introView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.introView.setVisibility(View.GONE);
		}
		int iconRes = 0;
		// A notebook without an icon also loses its description, overriding the decision above,
		// and iconRes stays 0.
		if(!noteBook.isShowIcon()){
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.introView.setVisibility(View.GONE);
		}else{
			if(noteBook.getOpenedState() == 1 || noteBook.getOpenedState() == 2 || noteBook.getOpenedState() == 3){
				iconRes = R.drawable.ic_folder_private;
			}else {
				iconRes = R.drawable.ic_folder_private_36dp;
			}
		}
		if (noteBook.getSubNoteBookCount() > 0) {
			viewHolder.nextButton.setVisibility(View.VISIBLE);
			// A new listener on each bind captures this row's notebook, so a recycled button
			// reports the right notebook.
			viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (subNoteBookListener != null) {
						subNoteBookListener.onSubNoteBookClick(noteBook);
					}
				}

			});
		} else {
			viewHolder.nextButton.setVisibility(View.GONE);
		}
		viewHolder.icon.setImageResource(iconRes);
		String cid = noteBook.getCid();	// cid可能为null
		if(cid==null) cid = "";
		// Selected rows are greyed. A false map value also hides the next button, so the moved
		// notebook cannot be opened as its own destination.
		boolean isNotSelected = isNotSelected(cid);
		if(isNotSelected) { // 未选中
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_333333));
		}else {
			viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.gray_999999));
			if(!selectedCids.get(cid)) {	// 所选笔记夹本身 消隐 nextButton
				viewHolder.nextButton.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class NoteBookViewHolder{
		public ImageView icon;
		public TextView nameView;
		public Button nextButton; //下一级笔记夹
		private TextView topView;
		private TextView introView;// 介绍：共享文件夹--给***
	}

	private OnSubNoteBookClickListener subNoteBookListener;

	public interface OnSubNoteBookClickListener {
		public void onSubNoteBookClick(NoteBook noteBook);
	}

	public void setOnSubNoteBookClickListener(OnSubNoteBookClickListener listener) {
		this.subNoteBookListener = listener;
	}


	/**
	 * Reads the array under "circleGroup" and makes a Group from each entry's "groupId" and
	 * "groupName", with missing fields becoming empty strings. On malformed JSON the error is
	 * printed, and groups added before the failure stay in the list.
	 */
	public void parseCircleGroups(String data) {
		circleGroups.clear();
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				JSONArray jsonArray = json.optJSONArray("circleGroup");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						if (object == null) {
							continue;
						}
						Group group = new Group();
						String id = object.optString("groupId");
						String name = object.optString("groupName");
						group.setId(id);
						group.setName(name);
						circleGroups.add(group);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when no selection is set or the cid is not a key, mapping null to "" to match
	 * how keys are stored.
	 */
	public boolean isNotSelected(String cid) {
		if(selectedCids == null || selectedCids.isEmpty()) {
			return true;
		}
		if(cid == null) cid = "";
		if(!selectedCids.containsKey(cid)) {
			return true;
		}
		return false;
	}

	/**
	 * Treats null and "" as equal, and otherwise compares with TextUtils.equals.
	 */
	private boolean isEqualOrBothEmpty(String str1, String str2) {
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        }
        if (TextUtils.equals(str1, str2)) {
            return true;
        }
        return false;
    }

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	public int getSelectedPosition() {
		return selectedPosition;
	}
}
