/*
 * Contact record holding ids, names, pinyin, contact details, an avatar URL and display state; it
 * is parcelable, sortable and convertible to UserInfo. getShowName falls back through name, nick,
 * phone, email and uid, and its Context overload first asks ContactManager for an alias. compareTo
 * sorts on a key that interleaves each pinyin syllable with the matching character of the name, so
 * order follows pronunciation first and characters second. equals identifies contacts by puid or
 * uid, and hashCode is constant to stay consistent with that. getPic rewrites a fixed avatar size
 * parameter in place when read.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.core.CoreApplication;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.user.UserInfo;
import com.gartetor.util.DisplayUtils;

public class ContactPersonInfo implements Parcelable, Comparable {
    /**
     * The CATA values are distinct single bits (1, 2, 4, 8, 16, 32), so several can be OR-ed into
     * one mask and tested separately. cata starts at 1, which is CATA_INNER_USERS.
     */
    public static final int CATA_INNER_USERS = 0x1;//内部人员
    public static final int CATA_OWNER_USERS = 0x2;
    public static final int CATA_OTHER_USERS = 0x4;
    public static final int CATA_IM_USERS = 0x8;
    public static final int CATA_MY_FRIEND = 0x10;//我的好友
    public static final int CATA_ATTENTION = 0x20;//我关注的人


    /**
     * The TYPE values are plain sequential codes rather than bits, and 16 is not assigned.
     */
    public static final int TYPE_INNER_CONTACT = 0;//内部人员
    public static final int TYPE_DEPTMENT = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_SYS_CONTACT = 4;
    public static final int TYPE_GROUP = 5;
    public static final int TYPE_GROUP_PERSON = 6;
    public static final int TYPE_CLAZZ_PERSON = 7;
    public static final int TYPE_SELF_DEPTMENT = 8;
    public static final int TYPE_SELF_PERSON = 9;
    public static final int TYPE_SUBJECT = 10;
    public static final int TYPE_ALL_SEARCH = 11;//全局搜索对象
    public static final int TYPE_MY_FRIEND = 12;//我的好友
    public static final int TYPE_PERSON_GROUP = 13;
    public static final int TYPE_MY_ATTENTION = 14;//我关注的人
    public static final int TYPE_ATTENTION_MY = 15;//关注我的人
    public static final int TYPE_CHAT_GOURP = 17;


    private int id;
    private String uid;
    private String puid;
    private String fid;
    private String dxfid;
    private String ppfid;
    private String name;
    private String uname;//姓名
    private String nick;
    private String phone;
    private String email;
    private String fullpinyin;
    private String simplepinyin;
    private String dept;
    private String deptID;//部门id
    private String rights;
    private String pic;
    /**
     * Starts at -1 rather than 0, as resCount does. The no-arg constructor and fromPraiseUser
     * leave both at -1.
     */
    private int sex = -1;
    private String schoolname;
    private int status;//为2时不显示昵称
    private int cata = 1;//类型内部或者外部
    private int type = 0;
    private int showType = 0;//展示类型
    private boolean canDel;
    private int resCount = -1;
    private long readerTime;//阅读时间

    private UserFlowerData userFlowerData;//用于表示送花人的信息和数量
    private long insertTime;//时间（通知人数列表、点赞与评论列表中用于展示时间）
    private long attentionTime;//添加关注的时间
    private long lastReadTime;
    private int topsign;//是否置顶
    private String alias;//设置的备注名称
    private int gid;//群组的gid
    private int eachother;//1为好友

    private int memberType;
    private int manager;

    private String showDesc;
    private String classId;


    public ContactPersonInfo() {
    }

    /**
     * Reads every field in exactly the order writeToParcel writes them, and canDel travels as one
     * byte where non-zero means true. A field added to only one side shifts every later read to
     * the wrong value.
     */
    protected ContactPersonInfo(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        puid = in.readString();
        fid = in.readString();
        dxfid = in.readString();
        ppfid = in.readString();
        name = in.readString();
        uname = in.readString();
        nick = in.readString();
        phone = in.readString();
        email = in.readString();
        fullpinyin = in.readString();
        simplepinyin = in.readString();
        dept = in.readString();
        deptID = in.readString();
        rights = in.readString();
        pic = in.readString();
        sex = in.readInt();
        schoolname = in.readString();
        status = in.readInt();
        cata = in.readInt();
        type = in.readInt();
        showType = in.readInt();
        canDel = in.readByte() != 0;
        resCount = in.readInt();
        readerTime = in.readLong();
        userFlowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
        insertTime = in.readLong();
        attentionTime = in.readLong();
        lastReadTime = in.readLong();
        topsign = in.readInt();
        alias = in.readString();
        gid = in.readInt();
        eachother = in.readInt();
        memberType = in.readInt();
        manager = in.readInt();
        showDesc = in.readString();
        classId = in.readString();
    }



    public String getDeptID() {
        return deptID;
    }

    public void setDeptID(String deptID) {
        this.deptID = deptID;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getDxfid() {
        return dxfid;
    }

    public void setDxfid(String dxfid) {
        this.dxfid = dxfid;
    }

    public String getPpfid() {
        return ppfid;
    }

    public void setPpfid(String ppfid) {
        this.ppfid = ppfid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getAttentionTime() {
        return attentionTime;
    }

    public void setAttentionTime(long attentionTime) {
        this.attentionTime = attentionTime;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public int getManager() {
        return manager;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getShowName() {
        return !TextUtils.isEmpty(name) ? name : (status != 2 && !TextUtils.isEmpty(nick)) ? nick
                : (!TextUtils.isEmpty(phone) ? phone : (!TextUtils.isEmpty(email) ? email : (!TextUtils.isEmpty(uid) ? uid : "")));
    }

    /**
     * When puid is set, only the puid alias is tried; uid is consulted only when puid is empty. If
     * no alias is found, the result is the same as getShowName().
     */
    public String getShowName(Context context){
        if(!TextUtils.isEmpty(puid)){
            String alias = ContactManager.getInstance(context).getAliasByPuid(puid);
            if(!TextUtils.isEmpty(alias)){
                return alias;
            }
        }else if(!TextUtils.isEmpty(uid)){
            String alias = ContactManager.getInstance(context).getAliasByUid(uid);
            if(!TextUtils.isEmpty(alias)){
                return alias;
            }
        }
        return getShowName();
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public int getCata() {
        return cata;
    }

    public void setCata(int cata) {
        this.cata = cata;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    /**
     * A URL containing "psize=100_100c" is rewritten to a square of the pixel value
     * DisplayUtils.dpToPx returns for 60 and stored back into pic, so the replacement happens
     * once. If that value is 120, the parameter becomes "psize=120_120c". writeToParcel sends pic
     * as stored, so the parcel carries the rewritten URL only if getPic ran first.
     */
    public String getPic() {
        if (null != pic && !TextUtils.isEmpty(pic)) {
            if ((pic.contains("psize=100_100c"))) {
                int dw = DisplayUtils.dpToPx(CoreApplication.application, 60.0F);//头像用60
                int dh = DisplayUtils.dpToPx(CoreApplication.application, 60.0F);

                pic = pic.replace("psize=100_100c", "psize=" + dw + "_" + dh + "c");
            }
        }
        return pic;
    }

    public void setPic(String pic) {
           this.pic = pic;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public UserFlowerData getUserFlowerData() {
        return userFlowerData;
    }

    public void setUserFlowerData(UserFlowerData userFlowerData) {
        this.userFlowerData = userFlowerData;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getResCount() {
        return resCount;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public long getReaderTime() {
        return readerTime;
    }

    public void setReaderTime(long readerTime) {
        this.readerTime = readerTime;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }


    /**
     * 设置备注名称
     * @return
     */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
    /**
     * 是否互为好友
     */
    public int getEachother() {
        return eachother;
    }

    public void setEachother(int eachother) {
        this.eachother = eachother;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }


    /**
     * Returns "#" when name is empty, even if fullpinyin exists, so a nick-only contact still gets
     * "#". Otherwise it returns the first pinyin character upper-cased, or "#" when there is no
     * pinyin. Example: name "张三" with fullpinyin "zhang san" gives "Z", which
     * ContactPersonGroup.isLetter counts as a letter.
     */
    public String getHeadPinyin(){
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        if(!TextUtils.isEmpty(fullpinyin)){
            return fullpinyin.substring(0, 1).toUpperCase();
        }
        return "#";
    }

    /**
     * Contacts without fullpinyin sort before those with it. If this one has pinyin and the other
     * does not, the other's key is "" and the string compare puts this one after it. Passing an
     * object of another class throws ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object object) {
        ContactPersonInfo other = (ContactPersonInfo) object;
        if(TextUtils.isEmpty(this.fullpinyin)){
            return TextUtils.isEmpty(other.getCompareString()) ? 0 : -1;
        }
        return getCompareString().compareTo(other.getCompareString());
    }

    /**
     * 排序用字符串：拼音的每个音节后依次接上名字（或昵称）中对应的字
     * @return
     */
    private String getCompareString(){
        // Without pinyin the key is "", which is why compareTo puts pinyin-less contacts first.
        if(TextUtils.isEmpty(this.fullpinyin)){
            return "";
        }

        // Name wins over nick as the source of characters. With neither, fullpinyin is returned
        // unchanged, not lower-cased.
        String originName = !TextUtils.isEmpty(name) ? name : nick;

        if(TextUtils.isEmpty(originName)){
            return fullpinyin;
        }else{
            StringBuilder builder = new StringBuilder();
            // Example: fullpinyin "Zhang San" and name "张三" split into "zhang" and "san" and build
            // "zhang张san三". Empty tokens from repeated spaces are skipped without using a
            // character. Syllables beyond the name's length are appended alone, and name
            // characters beyond the syllable count are dropped.
            String[] pinyinArray = fullpinyin.toLowerCase().split(" ");
            if(pinyinArray == null || pinyinArray.length == 0){
                return fullpinyin;
            }
            int length = originName.length();
            int index = 0;
            for(String pinyin : pinyinArray){
                if(!TextUtils.isEmpty(pinyin)){
                    builder.append(pinyin);
                    if(index < length){
                        builder.append(originName.charAt(index));
                        index ++;
                    }
                }
            }
            return builder.toString();
        }
    }


    /**
     * Copies the shared fields into a new UserInfo, with uid becoming its id. Calling getPic here
     * also applies the avatar size rewrite to this object. rights is parsed only when non-empty,
     * and a non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public UserInfo toUserInfo(){
        UserInfo userInfo = new UserInfo();
        userInfo.setId(getUid());
        userInfo.setPuid(getPuid());
        userInfo.setRealName(getName());
        userInfo.setNickName(getNick());
        userInfo.setSex(getSex());
        userInfo.setPhone(getPhone());
        userInfo.setEmail(getEmail());
        userInfo.setDepartment(getDept());
        userInfo.setAvatarUrl(getPic());
        if(!TextUtils.isEmpty(getRights())){
            userInfo.setRights(Integer.parseInt(getRights()));
        }
        return userInfo;
    }

    /**
     * Returns null for a null user. Only name, uid, avatar, fid and insertTime are copied, with
     * uid and fid turned into text by string concatenation. Every other field keeps its default,
     * such as cata 1 and sex -1.
     */
    public static ContactPersonInfo fromPraiseUser(PraiseUser user){
        if(user == null){
            return null;
        }
        ContactPersonInfo info = new ContactPersonInfo();
        info.setName(user.getUname());
        info.setUid(user.getUid() + "");
        info.setPic(user.getUphoto());
        info.setFid(user.getFid() + "");
        info.setInsertTime(user.getInsertTime());
        return info;
    }

    /**
     * After the identity check, puid decides when both sides have one, otherwise uid decides when
     * both have one, otherwise the objects are equal only if they are the same instance. Example:
     * A with puid "p1" and uid "u1", and B with an empty puid and uid "u1", are equal through uid.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        ContactPersonInfo other = (ContactPersonInfo) obj;
        if (!TextUtils.isEmpty(this.puid) && !TextUtils.isEmpty(other.puid)) {
            return TextUtils.equals(this.puid, other.puid);
        }
        if (!TextUtils.isEmpty(this.uid) && !TextUtils.isEmpty(other.uid)) {
            return TextUtils.equals(this.uid, other.uid);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // equals may compare puid or uid depending on which ids both sides have, so no single id
        // can be hashed; a constant keeps equal objects on equal hashes.
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the parcel constructor field for field. userFlowerData goes
     * through writeParcelable, so a null value round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(dxfid);
        dest.writeString(ppfid);
        dest.writeString(name);
        dest.writeString(uname);
        dest.writeString(nick);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(fullpinyin);
        dest.writeString(simplepinyin);
        dest.writeString(dept);
        dest.writeString(deptID);
        dest.writeString(rights);
        dest.writeString(pic);
        dest.writeInt(sex);
        dest.writeString(schoolname);
        dest.writeInt(status);
        dest.writeInt(cata);
        dest.writeInt(type);
        dest.writeInt(showType);
        dest.writeByte((byte) (canDel ? 1 : 0));
        dest.writeInt(resCount);
        dest.writeLong(readerTime);
        dest.writeParcelable(userFlowerData, flags);
        dest.writeLong(insertTime);
        dest.writeLong(attentionTime);
        dest.writeLong(lastReadTime);
        dest.writeInt(topsign);
        dest.writeString(alias);
        dest.writeInt(gid);
        dest.writeInt(eachother);
        dest.writeInt(memberType);
        dest.writeInt(manager);
        dest.writeString(showDesc);
        dest.writeString(classId);
    }

    /**
     * ContactPersonGroup also uses this to rebuild its typed list of persons from a parcel.
     */
    public static final Parcelable.Creator<ContactPersonInfo> CREATOR = new Parcelable.Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };
}
