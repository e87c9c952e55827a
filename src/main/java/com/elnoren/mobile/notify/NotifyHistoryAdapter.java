/*
 * Renders stored notification-history entries as list rows. For each position, getView either
 * reuses a recycled row through its ViewHolder or inflates a new one. It then runs restoreTarget,
 * bindAvatar, bindTitle and bindTag in that order. restoreTarget turns the entry's JSON into a
 * typed object chosen by target type (1 to 6) and stores it on the entry, so the binders that
 * follow read that object instead of the JSON. bindAvatar first resets the icon views to a default
 * and then changes them for the row's type.
 */
package com.elnoren.mobile.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.gartetor.common.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotifyHistoryAdapter extends ArrayAdapter<NotifyHistory> {

    /**
     * The same layout is given to ArrayAdapter's constructor and inflated by getView for new rows.
     */
    private static int itemLayoutId = R.layout.item_notify_history;
    private LayoutInflater inflater;
    private Context context;

    public NotifyHistoryAdapter(Context context, List<NotifyHistory> datas) {
        // The list goes to ArrayAdapter, and getItem in getView reads entries from it by position.
        super(context, itemLayoutId, datas);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // It is inflated with no parent, so layout_ attributes on the item layout's root are
            // not turned into layout parameters here.
            convertView = inflater.inflate(itemLayoutId, null);
            viewHolder = new ViewHolder();
            viewHolder.noteIcon = (ImageView) convertView.findViewById(R.id.ivNote);
            viewHolder.iconLayout = (ViewGroup) convertView.findViewById(R.id.flIcon);
            viewHolder.groupAvatar = (GroupAvatar) convertView.findViewById(R.id.ivGroup);
            viewHolder.historyText = (TextView) convertView.findViewById(R.id.tvHistory);
            viewHolder.tagText = (TextView) convertView.findViewById(R.id.tvTag);
            // The holder is kept in the row's tag, so a recycled row in the else branch gets its
            // child views back without calling findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NotifyHistory history = getItem(position);
        // restoreTarget must run before bindAvatar, which reads the group, person or chat-group
        // object that restoreTarget fills in from the JSON.
        restoreTarget(history);
        bindAvatar(viewHolder, history);
        bindTitle(viewHolder, history);
        bindTag(viewHolder, history);

        return convertView;
    }

    /**
     * Holds the child views of one inflated row; one instance is created per new row and reused
     * along with it.
     */
    static class ViewHolder {
        ImageView noteIcon;
        GroupAvatar groupAvatar;
        TextView historyText;
        TextView tagText;
        ViewGroup iconLayout;
    }

    // Parses the stored JSON into the target object matching the target type, if not already parsed.
    private void restoreTarget(NotifyHistory history) {
        int targetType = history.getTargetType();
        // Each branch keeps an object already set on the entry and parses the JSON only while that
        // object is null, then writes the result back, so redrawing the row while scrolling does
        // not parse again. For example, a type 3 entry with no person parses its JSON as
        // ContactPersonInfo and stores it. Types outside 1 to 6 leave the entry as it is.
        if (targetType == 1) {
            Group group = history.getGroup();
            if (group == null) {
                group = GsonHelper.getInstance().fromJson(history.getJson(), Group.class);
            }
            history.setGroup(group);
        } else if (targetType == 2) {
            ContactsDepartmentInfo department = history.getContactsDepartmentInfo();
            if (department == null) {
                department = GsonHelper.getInstance().fromJson(history.getJson(), ContactsDepartmentInfo.class);
            }
            history.setContactsDepartmentInfo(department);
        } else if (targetType == 3) {
            ContactPersonInfo person = history.getContactPersonInfo();
            if (person == null) {
                person = GsonHelper.getInstance().fromJson(history.getJson(), ContactPersonInfo.class);
            }
            history.setContactPersonInfo(person);
        } else if (targetType == 4) {
            Clazz clazz = history.getClazz();
            if (clazz == null) {
                clazz = GsonHelper.getInstance().fromJson(history.getJson(), Clazz.class);
            }
            history.setClazz(clazz);
        } else if (targetType == 5) {
            AttChatGroup attChatGroup = history.getAttChatGroup();
            if (attChatGroup == null) {
                attChatGroup = GsonHelper.getInstance().fromJson(history.getJson(), AttChatGroup.class);
            }
            history.setAttChatGroup(attChatGroup);
        } else if (targetType == 6) {
            if (history.getListReceverGroup() == null) {
                // The anonymous TypeToken keeps the generic element type, so Gson builds
                // NotifyHistory elements; the raw List cast lets the result be passed to the
                // setter.
                Type listType = new com.google.gson.reflect.TypeToken<ArrayList<NotifyHistory>>() {
                }.getType();
                history.setListReceverGroup((List) GsonHelper.getInstance().fromJson(history.getJson(), listType));
            }
        }
    }

    private void bindAvatar(ViewHolder viewHolder, NotifyHistory history) {
        int targetType = history.getTargetType();
        // These are the defaults for a recycled row: frame and group avatar shown, note icon
        // hidden. Each branch below changes only what differs for its type.
        viewHolder.iconLayout.setVisibility(View.VISIBLE);
        viewHolder.noteIcon.setVisibility(View.GONE);
        viewHolder.groupAvatar.setVisibility(View.VISIBLE);

        if (targetType == 1) {
            Group group = history.getGroup();
            // A group with no logo image shows its photo list instead of the logo thumbnail.
            if(group.getLogo_img()==null){
                viewHolder.groupAvatar.setImage(group.getPhotoList());
            }else{
                viewHolder.groupAvatar.setImage(group.getLogo_img().getLitimg());
            }
            viewHolder.groupAvatar.setVisibility(View.VISIBLE);
        } else if (targetType == 2) {
            viewHolder.iconLayout.setVisibility(View.VISIBLE);
            viewHolder.noteIcon.setVisibility(View.VISIBLE);
            viewHolder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            viewHolder.groupAvatar.setVisibility(View.GONE);
        } else if (targetType == 3) {
            ContactPersonInfo person = history.getContactPersonInfo();
            if (person != null) {
                String url = person.getPic();
                viewHolder.groupAvatar.setImage(url);
            }
        } else if (targetType == 4) {
            // Hiding the whole icon frame removes both the note icon and the avatar for this type.
            viewHolder.iconLayout.setVisibility(View.GONE);
        } else if (targetType == 5) {
            AttChatGroup attChatGroup = history.getAttChatGroup();
            if (attChatGroup != null) {
                // With no list picture the avatar is hidden so a recycled row's image is not shown.
                if(attChatGroup.getListPic()!=null){
                    viewHolder.groupAvatar.setImage(attChatGroup.getListPic());
                    viewHolder.groupAvatar.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.groupAvatar.setVisibility(View.GONE);
                }
            }
        } else if (targetType == 6) {
            // Type 6 shows the same fixed notice drawable as type 2 in place of an avatar.
            viewHolder.noteIcon.setVisibility(View.VISIBLE);
            viewHolder.noteIcon.setImageResource(R.drawable.icon_notice_group);
            viewHolder.groupAvatar.setVisibility(View.GONE);
        }
    }

    private void bindTitle(ViewHolder viewHolder, NotifyHistory history) {
        viewHolder.historyText.setText(history.getName());
    }

    private void bindTag(ViewHolder viewHolder, NotifyHistory history) {
        int targetType = history.getTargetType();
        // Types 1, 3, 4 and 5 get fixed literal labels, type 2 gets a string resource and type 6
        // gets an empty label. Any other type leaves the text the row already had.
        if (targetType == 1) {
            viewHolder.tagText.setText("小组");
        } else if (targetType == 2) {
            viewHolder.tagText.setText(context.getString(R.string.pcenter_contents_Department));
        } else if (targetType == 3) {
            viewHolder.tagText.setText("个人");
        } else if (targetType == 4) {
            viewHolder.tagText.setText("课程");
        } else if (targetType == 5) {
            viewHolder.tagText.setText("群聊");
        } else if (targetType == 6) {
            viewHolder.tagText.setText("");
        }
    }
}
