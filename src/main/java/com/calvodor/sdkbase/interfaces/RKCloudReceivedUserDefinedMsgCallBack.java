package com.calvodor.sdkbase.interfaces;

/** Told of a user-defined message another user sent to this account. */
public interface RKCloudReceivedUserDefinedMsgCallBack {
}
