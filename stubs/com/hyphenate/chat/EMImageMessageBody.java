// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMImageMessageBody.
package com.hyphenate.chat;

import java.io.File;

/** An image message: the picture is the local file; the local client keeps no remote copy. */
public class EMImageMessageBody extends EMMessageBody {
    private String localUrl;

    public EMImageMessageBody(File imageFile) {
        this.localUrl = imageFile.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
