/*
 * Holds one command sent from the screen-casting client to the server: a command code, a result
 * code and an optional JSON body. It can be passed between Android components as a Parcelable. Its
 * fields are read back from a Parcel in the same order they were written.
 */
package com.elnoren.mobile.fanya.coursescreen;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 投屏客户端向服务器发送命令实例
 */
public class Cmd implements Parcelable {
    private int cmd;
    private int result;
    private String json;

    public Cmd() {
    }

    public Cmd(int cmd) {
        this.cmd = cmd;
    }

    /**
     * Reads cmd, result and then json, in the exact order writeToParcel writes them. Changing
     * either method alone would shift every field read after it.
     */
    protected Cmd(Parcel in) {
        cmd = in.readInt();
        result = in.readInt();
        json = in.readString();
    }

    public static final Creator<Cmd> CREATOR = new Creator<Cmd>() {
        @Override
        public Cmd createFromParcel(Parcel in) {
            return new Cmd(in);
        }

        @Override
        public Cmd[] newArray(int size) {
            return new Cmd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd);
        dest.writeInt(result);
        dest.writeString(json);
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
