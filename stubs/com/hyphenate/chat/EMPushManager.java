// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMPushManager.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.List;

/** Takes which groups the user switches offline push off for: there is no offline push here, so none is kept. */
public class EMPushManager {
    EMPushManager() {
    }

    public void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(201, "not logged in");
        }
    }
}
