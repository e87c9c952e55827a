/*
 * Holds a set of int permission values for one group, plus one string, examEnc, and makes them
 * Parcelable so the set can travel inside Group4Newest's parcel. Each value has a plain getter and
 * setter, and nothing here computes or checks them. writeToParcel writes thirty-six values, all
 * ints except examEnc, and the protected Parcel constructor reads the same sequence back, so both
 * methods must change in step. The parcel order follows neither the field declarations nor the
 * getter order, so the write method is the reference for where a value sits.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 小组权限的实体类
 */
public class GroupAuth implements Parcelable{


    private int showRank;
    private int join;
    private int quit;
    private int addMem;
    private int delMem;

    /**
     * Like the other int values here, parcelled as a plain int with no range check, so whatever
     * value the setter receives is written and read back unchanged.
     */
    private int modifyExpose; //是否可修改曝光对象
    private int modifyName;   //是否可修改小组名称
    private int showBarcode;  //是否显示二维码
    private int dismiss;   //是否可解散小组

    private int addManager;  //是否能添加管理员
    private int modifyVisibleState;//修改小组可见状态
    private int groupChat;  //有小组聊天权限
    private int sendNotice; //有发送公告权限

    /**
     * Declared here but parcelled 31st, right after modifyShowPic, followed by showRank2,
     * showForward and showChatRoomSet.
     */
    private int showActivityManage;//显示活动管理


    private int addTopicFolder;
    private int delTopicFolder;
    private int showActivitySet;
    private int modifyTopicFolder;
    private int showLockAddSet;

    private int addDataFolder;
    private int delDataFolder;
    private int modifyDataFolder;
    private int addData;
    private int delData;
    private int showAnnouncement;
    private int showDataFolder;

    //组长设置页面权限
    private int showCmem;
    private int showGroupChat;
    private int showAttentionSet;
    private int showNotice;
    private int showGroupChatSet;

    //修改小组显示图片的大小
    private int modifyShowPic;  //是否可以修改图片的大小  0表示无更改权限，1表示原始比例图片，2表示小图
    /**
     * Parcelled 32nd, after showActivityManage and before showForward.
     */
    private int showRank2;

    private int showForward;    //是否显示转发到好友按钮

    private int showChatRoomSet;//显示聊天室设置
    /**
     * The only String in the parcel, written 35th with writeString; a null value is written as
     * null and read back as null, and the no-argument constructor leaves it null.
     */
    private String examEnc;


    /**
     * Last value written and read; a new field is easiest to add by appending it after this one in
     * both writeToParcel and the Parcel constructor, which keeps every earlier position unchanged.
     */
    private int showAutoClearStatus;    //能否修改自动清理状态

    /**
     * Getters and setters only store and return values; no range or combination of flags is
     * enforced in this class.
     */
    public int getShowAutoClearStatus() {
        return showAutoClearStatus;
    }

    public void setShowAutoClearStatus(int showAutoClearStatus) {
        this.showAutoClearStatus = showAutoClearStatus;
    }

    public String getExamEnc() {
        return examEnc;
    }

    public void setExamEnc(String examEnc) {
        this.examEnc = examEnc;
    }

    public int getShowChatRoomSet() {
        return showChatRoomSet;
    }

    public void setShowChatRoomSet(int showChatRoomSet) {
        this.showChatRoomSet = showChatRoomSet;
    }

    public int getShowForward() {
        return showForward;
    }

    public void setShowForward(int showForward) {
        this.showForward = showForward;
    }

    public int getShowRank2(){
        return showRank2;
    }

    public void setShowRank2(int showRank2){
        this.showRank2 = showRank2;
    }

    public int getShowActivityManage() {
        return showActivityManage;
    }

    public void setShowActivityManage(int showActivityManage) {
        this.showActivityManage = showActivityManage;
    }

    public int getShowLockAddSet() {
        return showLockAddSet;
    }

    public void setShowLockAddSet(int showLockAddSet) {
        this.showLockAddSet = showLockAddSet;
    }

    public int getModifyTopicFolder() {
        return modifyTopicFolder;
    }

    public void setModifyTopicFolder(int modifyTopicFolder) {
        this.modifyTopicFolder = modifyTopicFolder;
    }

    public int getAddTopicFolder() {
        return addTopicFolder;
    }

    public void setAddTopicFolder(int addTopicFolder) {
        this.addTopicFolder = addTopicFolder;
    }

    public int getDelTopicFolder() {
        return delTopicFolder;
    }

    public void setDelTopicFolder(int delTopicFolder) {
        this.delTopicFolder = delTopicFolder;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public int getQuit() {
        return quit;
    }

    public void setQuit(int quit) {
        this.quit = quit;
    }

    public int getAddMem() {
        return addMem;
    }

    public void setAddMem(int addMem) {
        this.addMem = addMem;
    }

    public int getDelMem() {
        return delMem;
    }

    public void setDelMem(int delMem) {
        this.delMem = delMem;
    }

    public int getModifyExpose() {
        return modifyExpose;
    }

    public void setModifyExpose(int modifyExpose) {
        this.modifyExpose = modifyExpose;
    }

    public int getModifyName() {
        return modifyName;
    }

    public void setModifyName(int modifyName) {
        this.modifyName = modifyName;
    }

    public int getShowBarcode() {
        return showBarcode;
    }

    public void setShowBarcode(int showBarcode) {
        this.showBarcode = showBarcode;
    }

    public int getDismiss() {
        return dismiss;
    }

    public void setDismiss(int dismiss) {
        this.dismiss = dismiss;
    }

    public int getAddManager() {
        return addManager;
    }

    public void setAddManager(int addManager) {
        this.addManager = addManager;
    }

    public int getModifyVisibleState() {
        return modifyVisibleState;
    }

    public void setModifyVisibleState(int modifyVisibleState) {
        this.modifyVisibleState = modifyVisibleState;
    }

    public int getGroupChat() {
        return groupChat;
    }

    public void setGroupChat(int groupChat) {
        this.groupChat = groupChat;
    }

    public int getSendNotice() {
        return sendNotice;
    }

    public void setSendNotice(int sendNotice) {
        this.sendNotice = sendNotice;
    }

    public int getShowActivitySet() {
        return showActivitySet;
    }

    public void setShowActivitySet(int showActivitySet) {
        this.showActivitySet = showActivitySet;
    }

    public int getAddData() {
        return addData;
    }

    public void setAddData(int addData) {
        this.addData = addData;
    }

    public int getAddDataFolder() {
        return addDataFolder;
    }

    public void setAddDataFolder(int addDataFolder) {
        this.addDataFolder = addDataFolder;
    }

    public int getDelData() {
        return delData;
    }

    public void setDelData(int delData) {
        this.delData = delData;
    }

    public int getDelDataFolder() {
        return delDataFolder;
    }

    public void setDelDataFolder(int delDataFolder) {
        this.delDataFolder = delDataFolder;
    }

    public int getModifyDataFolder() {
        return modifyDataFolder;
    }

    public void setModifyDataFolder(int modifyDataFolder) {
        this.modifyDataFolder = modifyDataFolder;
    }

    public int getShowAnnouncement() {
        return showAnnouncement;
    }

    public void setShowAnnouncement(int showAnnouncement) {
        this.showAnnouncement = showAnnouncement;
    }

    public int getShowDataFolder() {
        return showDataFolder;
    }

    public void setShowDataFolder(int showDataFolder) {
        this.showDataFolder = showDataFolder;
    }

    public int getShowCmem() {
        return showCmem;
    }

    public void setShowCmem(int showCmem) {
        this.showCmem = showCmem;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public int getShowAttentionSet() {
        return showAttentionSet;
    }

    public void setShowAttentionSet(int showAttentionSet) {
        this.showAttentionSet = showAttentionSet;
    }


    public int getShowNotice() {
        return showNotice;
    }

    public void setShowNotice(int showNotice) {
        this.showNotice = showNotice;
    }

    public int getShowGroupChatSet() {
        return showGroupChatSet;
    }

    public void setShowGroupChatSet(int showGroupChatSet) {
        this.showGroupChatSet = showGroupChatSet;
    }

    public int getModifyShowPic() {
        return modifyShowPic;
    }

    public void setModifyShowPic(int modifyShowPic) {
        this.modifyShowPic = modifyShowPic;
    }

    /**
     * Writes the values in a fixed order that the Parcel constructor reads back; flags is not
     * needed because only ints and one string are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.join);
        dest.writeInt(this.quit);
        dest.writeInt(this.addMem);
        dest.writeInt(this.delMem);
        dest.writeInt(this.modifyExpose);
        dest.writeInt(this.modifyName);
        dest.writeInt(this.showBarcode);
        dest.writeInt(this.dismiss);
        dest.writeInt(this.addManager);
        dest.writeInt(this.modifyVisibleState);
        dest.writeInt(this.groupChat);
        dest.writeInt(this.sendNotice);
        dest.writeInt(this.addTopicFolder);
        dest.writeInt(this.delTopicFolder);
        dest.writeInt(this.showActivitySet);
        dest.writeInt(this.modifyTopicFolder);
        dest.writeInt(this.showLockAddSet);
        dest.writeInt(this.addDataFolder);
        dest.writeInt(this.delDataFolder);
        dest.writeInt(this.modifyDataFolder);
        dest.writeInt(this.addData);
        dest.writeInt(this.delData);
        dest.writeInt(this.showAnnouncement);
        dest.writeInt(this.showDataFolder);
        dest.writeInt(this.showCmem);
        dest.writeInt(this.showGroupChat);
        dest.writeInt(this.showAttentionSet);
        dest.writeInt(this.showNotice);
        dest.writeInt(this.showGroupChatSet);
        dest.writeInt(this.modifyShowPic);
        // Written after modifyShowPic, not at its declaration point; the constructor reads it at
        // the same position.
        dest.writeInt(this.showActivityManage);
        dest.writeInt(this.showRank2);
        dest.writeInt(this.showForward);
        dest.writeInt(this.showChatRoomSet);
        // The single writeString call; the matching readString sits at the same position in the
        // constructor, so swapping it with a neighbouring int would misread both.
        dest.writeString(this.examEnc);
        dest.writeInt(this.showAutoClearStatus);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves every int at 0 and examEnc null until setters fill them in.
     */
    public GroupAuth() {
    }

    /**
     * Mirrors writeToParcel read for read; a mismatch in count, order or type would shift every
     * later value and give the wrong permissions.
     */
    protected GroupAuth(Parcel in) {
        this.join = in.readInt();
        this.quit = in.readInt();
        this.addMem = in.readInt();
        this.delMem = in.readInt();
        this.modifyExpose = in.readInt();
        this.modifyName = in.readInt();
        this.showBarcode = in.readInt();
        this.dismiss = in.readInt();
        this.addManager = in.readInt();
        this.modifyVisibleState = in.readInt();
        this.groupChat = in.readInt();
        this.sendNotice = in.readInt();
        this.addTopicFolder = in.readInt();
        this.delTopicFolder = in.readInt();
        this.showActivitySet = in.readInt();
        this.modifyTopicFolder = in.readInt();
        this.showLockAddSet = in.readInt();
        this.addDataFolder = in.readInt();
        this.delDataFolder = in.readInt();
        this.modifyDataFolder = in.readInt();
        this.addData = in.readInt();
        this.delData = in.readInt();
        this.showAnnouncement = in.readInt();
        this.showDataFolder = in.readInt();
        this.showCmem = in.readInt();
        this.showGroupChat = in.readInt();
        this.showAttentionSet = in.readInt();
        this.showNotice = in.readInt();
        this.showGroupChatSet = in.readInt();
        this.modifyShowPic = in.readInt();
        this.showActivityManage = in.readInt();
        this.showRank2 = in.readInt();
        this.showForward = in.readInt();
        this.showChatRoomSet = in.readInt();
        this.examEnc = in.readString();
        this.showAutoClearStatus = in.readInt();
    }

    /**
     * Group4Newest's readParcelable call resolves this field through the GroupAuth class loader
     * and calls createFromParcel, which delegates to the protected constructor; newArray returns
     * an array of nulls.
     */
    public static final Parcelable.Creator<GroupAuth> CREATOR = new Parcelable.Creator<GroupAuth>() {
        @Override
        public GroupAuth createFromParcel(Parcel source) {
            return new GroupAuth(source);
        }

        @Override
        public GroupAuth[] newArray(int size) {
            return new GroupAuth[size];
        }
    };
}
