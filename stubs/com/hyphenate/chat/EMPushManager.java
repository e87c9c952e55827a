// Stand-in for the Hyphenate (Easemob) IM SDK: com.hyphenate.chat.EMPushManager.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Keeps which groups the user has switched off offline push for. */
public class EMPushManager {
    private final Set<String> noPushGroups = new LinkedHashSet<String>();

    EMPushManager() {
    }

    public synchronized void updatePushServiceForGroup(List<String> groupIds, boolean noPush) throws HyphenateException {
        if (EMClient.getInstance().getCurrentUser() == null) {
            throw new HyphenateException(201, "not logged in");
        }
        if (noPush) {
            noPushGroups.addAll(groupIds);
        } else {
            noPushGroups.removeAll(groupIds);
        }
    }
}
