package com.elnoren.mobile.note.widget;

import com.elnoren.mobile.group.Attachment;

import java.util.List;

/**
 * An attachment view that plays its attachment as part of a list (voice attachments, type 26):
 * the layout holding the attachments gives it the current playlist through the callback, so
 * playback can go on to the next item.
 */
public interface AttachmentPlaylistView {

    void setPlaylistCallback(PlaylistCallback callback);

    interface PlaylistCallback {
        List<Attachment> getPlaylist();
    }
}
