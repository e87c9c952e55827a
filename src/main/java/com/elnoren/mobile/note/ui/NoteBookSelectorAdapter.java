/*
 * Binds notebook rows for a selection list: each row shows the name, an optional sharing icon, a
 * one-line sharing summary and a drill-down button. getView derives the summary from the
 * notebook's opened state; for state 2 it calls parseSubGroups to refill the shared subGroups list
 * before asking ContactManager for group names. The row whose cid matches selectedCid is drawn in
 * gray. The drill-down button reports its notebook through the OnSubNoteBookClickListener set by
 * the owner. The owner sets selectedCid and the listener before the list draws, because rows read
 * both while binding.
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
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookSelectorAdapter extends BaseListAdapter<NoteBook> {

    private OnSubNoteBookClickListener listener;
    /**
     * Cid of the current notebook, whose row is drawn in gray. It is compared through isSameCid,
     * so null and empty values match each other.
     */
    private String selectedCid = "-1";
    private int selectedMode;
    /**
     * Scratch list shared by all rows: parseSubGroups clears and refills it for each state-2 row
     * being bound, so it holds only the groups of the row bound last.
     */
    private List<Group> subGroups = new ArrayList<>();
    private ContactManager contactHelper;

    protected Context context;

    public NoteBookSelectorAdapter(Context context, List<NoteBook> books) {
        super(context, books);
        this.context = context;
        contactHelper = ContactManager.getInstance(context);
    }

    public void setSelectedCid(String cid) {
        this.selectedCid = cid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a view is inflated and its child views cached in a ViewHolder tag
        // only when convertView is null, otherwise the cached holder is reused, so every view
        // state below must be set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.note_book_selector_item_layout, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.next = (Button) convertView.findViewById(R.id.btnNext);
            holder.introduction = (TextView) convertView.findViewById(R.id.tvIntroduction);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NoteBook noteBook = items.get(position);

        holder.name.setText(noteBook.getName());
        // Summary and icon follow the opened state. States 1 and 3 get fixed share labels and
        // state 2 gets a group summary. Negative values get no icon and no summary. State 0 or
        // anything above 3 gets the private label and the 36dp private icon. States 1 to 3 keep
        // the default private folder icon.
        String introduction = null;
        String private_ = context.getString(R.string.note_private);
        int iconId = R.drawable.ic_folder_private;
        if (noteBook.getOpenedState() == 1) {
            introduction = context.getString(R.string.note_SharewithFriends);
        } else if (noteBook.getOpenedState() == 2) {
            String simpleIntroduction = context.getString(R.string.note_SharewithsomeFriends);
            String intro = noteBook.getIntroduce();
            // A stored introduction wins. Otherwise the summary is built from the comma-separated
            // friend group cids plus the groups parsed from getGroupInfos: "a,b" gives cids {a,
            // b}, and cids stay null when the string is empty. If no names resolve, the generic
            // share label is used.
            if (TextUtils.isEmpty(intro)) {
                String groupCids = noteBook.getFriendsGroupIds();
                parseSubGroups(noteBook.getGroupInfos());
                String[] cids = null;
                if (groupCids != null && !TextUtils.isEmpty(groupCids)) {
                    cids = groupCids.split(",");
                }
                String groupNames = contactHelper.getGroupNames(cids, subGroups);
                if (!TextUtils.isEmpty(groupNames)) {
                    // Resolved names get the same fixed prefix as a stored introduction below.
                    introduction = "共享给" + groupNames;
                } else {
                    introduction = simpleIntroduction;
                }
            } else {
                introduction = "共享给" + intro;
            }
        } else if (noteBook.getOpenedState() == 3) {
            introduction = context.getString(R.string.note_SharewithPublic);
        } else if (noteBook.getOpenedState() < 0) {
            iconId = 0;
        } else {
            introduction = private_;
            iconId = R.drawable.ic_folder_private_36dp;
        }

        // Rows with showIcon false get no icon, and their introduction is hidden below as well.
        // Negative states also end up with no icon because iconId is 0.
        final int tmId = noteBook.isShowIcon() ? iconId : 0;

        if (noteBook.getSubNoteBookCount() > 0) {
            holder.next.setVisibility(View.VISIBLE);
            // The listener is set again on every bind because the view may be recycled from
            // another notebook; the captured final noteBook is the one this row now shows.
            holder.next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSubNoteBookClick(noteBook);
                    }
                }
            });
        } else {
            holder.next.setVisibility(View.GONE);
        }
        if (tmId > 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(tmId);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(introduction) && noteBook.isShowIcon()) {
            holder.introduction.setVisibility(View.VISIBLE);
            holder.introduction.setText(introduction);
        } else {
            holder.introduction.setVisibility(View.GONE);
        }

        // The current notebook's row is grayed; all other rows are reset to the normal color so
        // recycled views do not keep the gray.
        if (isSameCid(selectedCid, noteBook.getCid())) {
            holder.name.setTextColor(context.getResources().getColor(R.color.gray_999999));
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.color_333333));
        }
        return convertView;
    }

    /**
     * Parses a JSON object shaped like {"circleGroup":[{"groupId":..,"groupName":..}]} into
     * subGroups, replacing the previous contents. Empty input or a missing array leaves the list
     * empty. Missing keys become empty strings through optString. On a JSONException the error is
     * printed, and groups parsed before the failing element stay in the list.
     */
    public void parseSubGroups(String groupInfos) {
        subGroups.clear();
        if (!TextUtils.isEmpty(groupInfos)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(groupInfos);
                JSONArray array = obj.optJSONArray("circleGroup");
                if (array != null) {
                    Group circleGroup;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject gobj = array.getJSONObject(i);
                        if (gobj != null) {
                            circleGroup = new Group();
                            String strG1Uuid = gobj.optString("groupId");
                            String strG1Nm = gobj.optString("groupName");
                            circleGroup.setId(strG1Uuid);
                            circleGroup.setName(strG1Nm);
                            subGroups.add(circleGroup);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when both cids are null or empty, or when they are equal strings; null compared with
     * "-1" gives false.
     */
    private boolean isSameCid(String cid1, String cid2) {
        if (TextUtils.isEmpty(cid1) && TextUtils.isEmpty(cid2)) {
            return true;
        } else if (TextUtils.equals(cid1, cid2)) {
            return true;
        } else
            return false;
    }

    /**
     * Only stored and returned; getView does not read it.
     */
    public void setSelectedMode(int selectedMode) {
        this.selectedMode = selectedMode;
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    public void setOnSubNoteBookClickListener(
        OnSubNoteBookClickListener listener) {
        this.listener = listener;
    }

    /**
     * Cached child views of one row, kept as the row view's tag.
     */
    public class ViewHolder {

        public ImageView icon;
        public TextView name;
        public Button next;
        public TextView introduction;
    }

    /**
     * Callback for the drill-down button, which is shown only on rows whose sub-notebook count is
     * above zero.
     */
    public interface OnSubNoteBookClickListener {

        void onSubNoteBookClick(NoteBook noteBook);
    }

}
