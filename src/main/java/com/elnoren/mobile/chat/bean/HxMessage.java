/*
 * Holds one chat message record and passes it through Android Parcels. The record has a numeric
 * id, sender id and name, content, two message-id strings, icon, ext, status, time, type, name,
 * tuid, and voice and image URLs. writeToParcel and the Parcel constructor handle all fifteen
 * fields in the same order with matching int, long and string calls. Other instances come from the
 * no-arg constructor plus setters, and no field is validated or derived.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HxMessage implements Parcelable {
    /**
     * Rebuilds messages through the protected Parcel constructor; newArray allocates a typed array
     * of the requested size.
     */
    public static final Parcelable.Creator<HxMessage> CREATOR =
            new Parcelable.Creator<HxMessage>() {
                @Override
                public HxMessage createFromParcel(Parcel source) {
                    return createItem(source);
                }

                @Override
                public HxMessage[] newArray(int size) {
                    return createItemArray(size);
                }

                public HxMessage createItem(Parcel parcel) {
                    return new HxMessage(parcel);
                }

                public HxMessage[] createItemArray(int size) {
                    return new HxMessage[size];
                }
            };

    /**
     * id is an int, while hx_msg_id and msg_id are strings and are parcelled with writeString.
     */
    private int id;
    private int chat_man_id;
    private String chat_man_name;
    private String content;
    private String hx_msg_id;
    private String msg_id;
    private String icon;
    private String ext;
    private int msg_status;
    /**
     * msg_time is a long and is written with writeLong, so the reader must use readLong or every
     * later field comes out misaligned.
     */
    private long msg_time;
    private int msg_type;
    private String name;
    private int tuid;
    private String voice_url;//语音
    private String img_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_man_id() {
        return chat_man_id;
    }

    public void setChat_man_id(int chat_man_id) {
        this.chat_man_id = chat_man_id;
    }

    public String getChat_man_name() {
        return chat_man_name;
    }

    public void setChat_man_name(String chat_man_name) {
        this.chat_man_name = chat_man_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHx_msg_id() {
        return hx_msg_id;
    }

    public void setHx_msg_id(String hx_msg_id) {
        this.hx_msg_id = hx_msg_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(int msg_status) {
        this.msg_status = msg_status;
    }

    public long getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(long msg_time) {
        this.msg_time = msg_time;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTuid() {
        return tuid;
    }

    public void setTuid(int tuid) {
        this.tuid = tuid;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.chat_man_id);
        dest.writeString(this.chat_man_name);
        dest.writeString(this.content);
        dest.writeString(this.hx_msg_id);
        dest.writeString(this.msg_id);
        dest.writeString(this.icon);
        dest.writeString(this.ext);
        dest.writeInt(this.msg_status);
        dest.writeLong(this.msg_time);
        dest.writeInt(this.msg_type);
        dest.writeString(this.name);
        dest.writeInt(this.tuid);
        dest.writeString(this.voice_url);
        dest.writeString(this.img_url);
    }

    /**
     * Until setters run, ints and the time stay 0 and strings stay null.
     */
    public HxMessage() {
    }

    /**
     * Reads back exactly what writeToParcel wrote. A new field must be added at the same position,
     * with the same type, in both methods.
     */
    protected HxMessage(Parcel in) {
        this.id = in.readInt();
        this.chat_man_id = in.readInt();
        this.chat_man_name = in.readString();
        this.content = in.readString();
        this.hx_msg_id = in.readString();
        this.msg_id = in.readString();
        this.icon = in.readString();
        this.ext = in.readString();
        this.msg_status = in.readInt();
        this.msg_time = in.readLong();
        this.msg_type = in.readInt();
        this.name = in.readString();
        this.tuid = in.readInt();
        this.voice_url = in.readString();
        this.img_url = in.readString();
    }
}
