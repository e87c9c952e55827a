/*
 * Describes a system tip shown in a chat (red packet, entering or leaving a course, or an
 * invitation to chat) and builds its display text on demand. createMsg picks the text by type,
 * looking up names in the local contact store through the getShowName helpers and falling back to
 * the names carried in the tip. It writes the built text back into msg, so later getMsg calls and
 * parceling see the latest result.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.BaseUser;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.gartetor.util.ResourceUtil;

import java.util.List;

public class ChatMessageTip implements Parcelable {
    public static final Creator<ChatMessageTip> CREATOR = new Creator<ChatMessageTip>() {
        public ChatMessageTip createFromParcel(Parcel in) {
            return new ChatMessageTip(in);
        }

        public ChatMessageTip[] newArray(int size) {
            return new ChatMessageTip[size];
        }
    };
    private String msg;//已经拼好的消息文字
    private int type;//类型：1.红包 2.进入课堂 3.退出课堂 4.邀请聊天
    private String id;
    private String showUserId;
    private String showDefaultUserName;
    /**
     * Not written to the parcel, so a tip rebuilt from a Parcel has listUser null and createMsg
     * returns an empty string for TYPE_JOIN_CHAT.
     */
    private List<BaseUser> listUser;//被邀请聊天的用户
    public static final int TYPE_RED_PACKET = 1;
    public static final int TYPE_ENTER_COURSE = 2;
    public static final int TYPE_EXIT_COURSE = 3;
    public static final int TYPE_JOIN_CHAT = 4;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShowUserId() {
        return showUserId;
    }

    public void setShowUserId(String showUserId) {
        this.showUserId = showUserId;
    }

    public String getShowDefaultUserName() {
        return showDefaultUserName;
    }

    public void setShowDefaultUserName(String showDefaultUserName) {
        this.showDefaultUserName = showDefaultUserName;
    }

    public List<BaseUser> getListUser() {
        return listUser;
    }

    public void setListUser(List<BaseUser> listUser) {
        this.listUser = listUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns a plain String for entering a course, a red Spannable for leaving it, and the built
     * invitation text for TYPE_JOIN_CHAT. Every other type, including TYPE_RED_PACKET, gets the
     * stored msg unchanged.
     */
    public CharSequence createMsg(Context context) {
        if (type == TYPE_ENTER_COURSE) {
            msg = getShowName(context) + "加入了课堂";
        } else if (type == TYPE_EXIT_COURSE) {
            msg = getShowName(context) + "退出了课堂";
            // Only the exit case is colored; returning here hands the caller the Spannable instead
            // of the plain msg string.
            return getColorText(msg, Color.RED);
        } else if (type == TYPE_JOIN_CHAT) {
            if (listUser != null && !listUser.isEmpty()) {
                // Example with users A and B: the loop builds "A、B、, the last 、 is deleted, and a
                // closing quote gives "A、B". The inviter's name and invite text are then prefixed
                // when showUserId is set.
                StringBuilder ids = new StringBuilder();
                ids.append("\"");
                for (BaseUser user : listUser) {
                    CharSequence dealName = getShowName3(context, user.getUid(), user.getName());
                    ids.append(dealName);
                    ids.append("、");
                }
                // Drops the separator the loop left at the end; the list is non-empty here, so one
                // always exists.
                ids.deleteCharAt(ids.length() - 1);
                ids.append("\"");
                boolean addJoin = false;
                if (!TextUtils.isEmpty(showUserId)) {
                    addJoin = true;
                    ids.insert(0, getShowName2(context, showUserId, showDefaultUserName) + context.getString(R.string.pcenter_wechat_invate));
                }
                if (addJoin) {
                    ids.append(context.getString(R.string.pcenter_wechat_join));
                } else {
                    ids.append(context.getString(R.string.pcenter_wechat_invate_tag2));
                }
                msg = ids.toString();
            } else {
                // An empty or null user list yields empty text and leaves msg as it was.
                return "";
            }
        }
        return msg;
    }

    private Spannable getColorText(String msg, int color) {
        Spannable result = new SpannableString(msg);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_INCLUSIVE makes text later appended at the end take the color too, while
        // text inserted at the start does not.
        result.setSpan(colorSpan, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return result;
    }


    private String getShowName(Context context) {
        String nickName = null;
        ContactPersonInfo info = ContactPersonInfoDao.getInstance(context).getPersonByUid(showUserId);
        if (info != null) {
            nickName = info.getName();
        }
        if (TextUtils.isEmpty(nickName)) {
            nickName = showDefaultUserName;
        }
        return nickName;
    }

    /**
     * For the signed-in user, returns a fixed resource string without quotes. For anyone else,
     * returns the contact-store name, or the given nickname, wrapped in double quotes. An empty
     * uid gives null.
     */
    private String getShowName2(Context context, String uid, String nickname) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (uid.equals(ApiUrls.getUid(context))) {
            String showName;
            showName = ResourceUtil.getString(R.string.pcenter_wechat_invate_tag1);
            return showName;
        } else {
            String nickName = null;
            ContactPersonInfo info = ContactPersonInfoDao.getInstance(context).getPersonByUid(uid);
            if (info != null) {
                nickName = info.getName();
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = nickname;
            }
            nickName = "\"" + nickName + "\"";
            return nickName;
        }

    }

    /**
     * Same lookup as getShowName2, but with a different resource string for the signed-in user and
     * no quotes, since createMsg quotes the whole joined list.
     */
    private String getShowName3(Context context, String uid, String nickname) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        if (uid.equals(ApiUrls.getUid(context))) {
            String showName;
            showName = ResourceUtil.getString(R.string.pcenter_wechat_invate_tag3);
            return showName;
        } else {
            String nickName = null;
            ContactPersonInfo info = ContactPersonInfoDao.getInstance(context).getPersonByUid(uid);
            if (info != null) {
                nickName = info.getName();
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = nickname;
            }
            return nickName;
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.showUserId);
        dest.writeString(this.showDefaultUserName);
    }

    public ChatMessageTip() {
    }

    protected ChatMessageTip(Parcel in) {
        this.msg = in.readString();
        this.type = in.readInt();
        this.id = in.readString();
        this.showUserId = in.readString();
        this.showDefaultUserName = in.readString();
    }
}
