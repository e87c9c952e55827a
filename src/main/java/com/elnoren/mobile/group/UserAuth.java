/*
 * Parcelable holder for three nullable authorization objects (operation, group, reply) with plain
 * getters and setters. The Parcel constructor reads them in exactly the order writeToParcel writes
 * them, and CREATOR connects the two for the platform.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAuth implements Parcelable {

    private OperationAuth operationAuth;
    private GroupAuth groupAuth;
    private ReplyAuth replyAuth;
    
    public UserAuth() {
        
    }
    
    public UserAuth(Parcel source) {
        // The read order must match writeToParcel: operation, group, reply. Each read uses its own
        // class loader so the nested Parcelable class resolves, and a field written as null reads
        // back as null.
        operationAuth = source.readParcelable(OperationAuth.class.getClassLoader());
        groupAuth = source.readParcelable(GroupAuth.class.getClassLoader());
        replyAuth = source.readParcelable(ReplyAuth.class.getClassLoader());
    }
    
    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(operationAuth, flags);
        dest.writeParcelable(groupAuth, flags);
        dest.writeParcelable(replyAuth, flags);
    }
    
    public static final Creator<UserAuth> CREATOR = new Creator<UserAuth>() {

        @Override
        public UserAuth createFromParcel(Parcel source) {
            return new UserAuth(source);
        }

        @Override
        public UserAuth[] newArray(int size) {
            return new UserAuth[size];
        }
        
    };

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }
}
