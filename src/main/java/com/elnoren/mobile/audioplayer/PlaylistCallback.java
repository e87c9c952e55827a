/*
 * Receives playlist actions; PlaylistView calls only onItemSelected, with the tapped row position.
 */
package com.elnoren.mobile.audioplayer;

public interface PlaylistCallback {
    void onPrevious();
    void onItemSelected(int position);
    void onNext();
    void onPlayAt(int position);
    void onClose();
}
