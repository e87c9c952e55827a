// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.EMCallBack.
package com.hyphenate;

/** Result callback of an IM operation (sending a message, signing in). */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
