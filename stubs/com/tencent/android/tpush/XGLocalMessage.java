// Stand-in for the Tencent XG push SDK: com.tencent.android.tpush.XGLocalMessage.
package com.tencent.android.tpush;

import java.util.HashMap;

/** A notification that the app shows itself through XGPushManager.addLocalNotification. */
public class XGLocalMessage {
    private String title;
    private String content;
    private HashMap<Object, Object> customContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public HashMap<Object, Object> getCustomContent() {
        return customContent;
    }

    @SuppressWarnings("unchecked")
    public void setCustomContent(HashMap customContent) {
        this.customContent = customContent;
    }

    /** The activity a tap opens: here a tap goes to the app's push listener instead, so the value is not kept. */
    public void setActivity(String activity) {
    }
}
