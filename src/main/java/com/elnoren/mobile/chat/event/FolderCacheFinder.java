/*
 * Finds a folder cache by folder id across root caches registered with addFolderCache.
 * findFolderCache tries the roots in the order they were added and returns the first match from
 * findFolderCacheIn. findFolderCacheIn checks the cache itself and then recurses into each
 * folder-type conversation, taking the nested cache from its tag object. A null or empty id gives
 * null without any search.
 */
package com.elnoren.mobile.chat.event;

import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager.FolderCache;

import java.util.ArrayList;
import java.util.List;

public class FolderCacheFinder {
  private List<FolderCache> folderCaches = new ArrayList<>();

  public void addFolderCache(FolderCache folderCache) {
    this.folderCaches.add(folderCache);
  }

  public FolderCache findFolderCache(String folderId) {
    if (TextUtils.isEmpty(folderId)) {
      return null;
    }
    for (int i = 0; i < folderCaches.size(); i++) {
      FolderCache folderCache = folderCaches.get(i);
      FolderCache temp = findFolderCacheIn(folderCache, folderId);
      if (temp != null) {
        return temp;
      }
    }
    return null;
  }

  // Searches the folder and its nested folders recursively
  public FolderCache findFolderCacheIn(FolderCache folderCache, String folderId) {
    if (folderCache == null || TextUtils.isEmpty(folderId)) {
      return null;
    }
    if (folderId.equals(folderCache.folder.getId())) {
      return folderCache;
    }
    ArrayList<ConversationInfo> list = folderCache.conversionInfoList;
    if (list != null) {
      for (ConversationInfo info : list) {
        // Only folder-type conversations are searched further. The cast expects their tag object
        // to be a FolderCache, and a null tag ends that branch through the null check at the top.
        switch (info.getType()) {
          case ConversationInfo.TYPE_CONVERSATION_FOLDER: {
            FolderCache temp = (FolderCache) info.getTagObj();
            FolderCache found = findFolderCacheIn(temp, folderId);
            if (found != null) {
              return found;
            }
          }
        }
      }
    }
    return null;
  }
}
