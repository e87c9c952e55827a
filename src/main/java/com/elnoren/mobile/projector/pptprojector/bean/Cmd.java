/*
 * Parcelable holder for a command code and its result. writeToParcel writes cmd then result, and
 * the Parcel constructor reads them back in that order, so a new field must go at the same
 * position in both; the Creator rebuilds instances through that constructor.
 */
package com.elnoren.mobile.projector.pptprojector.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Cmd implements Parcelable{

    private int cmd;
    private int result;//命令执行结果

    public Cmd(){

    }

    public Cmd(int cmd){
        this.cmd = cmd;
    }

    protected Cmd(Parcel in) {
        cmd = in.readInt();
        result = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd);
        dest.writeInt(result);
    }

    @Override
    public int describeContents() {
        return 0;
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
