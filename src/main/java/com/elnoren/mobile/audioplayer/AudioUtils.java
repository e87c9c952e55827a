/*
 * Static helpers for the audio player. scanAudioFiles asks the media scanner to scan external
 * storage, then queries the MediaStore on a new thread and hands the list of music entries, sorted
 * by title, to a ScanCallback. The remaining methods turn millisecond durations into "HH:MM:SS"
 * text and can drop a leading "00:" hour field.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioUtils {
    /**
     * onStart runs on the caller's thread before scanning begins. onLoaded runs later on a worker
     * thread, so a callback that touches views must post back to the UI thread itself.
     */
    public static void scanAudioFiles(final Context context, final ScanCallback callback) {
        if (callback != null) callback.onStart();
        // The worker thread resolves the query through the application context rather than the
        // context that was passed in.
        final Context appContext = context.getApplicationContext();
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()}, new String[]{"audio/mpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                // The content query runs on its own thread so that the cursor walk stays off the
                // scanner's completion thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only rows whose IS_MUSIC column is non-zero are returned, ordered by
                        // title ascending, so the list is already sorted when it reaches onLoaded.
                        Cursor cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Audio.Media.IS_MUSIC + "!= 0", null, MediaStore.Audio.Media.TITLE + " ASC");
                        List<Audio> datum = new ArrayList<Audio>();
                        // If the query returns a null cursor, onLoaded still fires, with an empty
                        // list.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                                datum.add(new Audio(path, title, album, artist));
                            }
                            cursor.close();
                        }
                        if (callback != null) callback.onLoaded(datum);
                    }
                }).start();
            }
        });
    }

    /**
     * Each field is the remainder after the larger units are removed. For 3725000 ms: 1 hour; 62
     * total minutes minus 60 gives 2; 3725 total seconds minus 62*60 gives 5. The result is
     * "01:02:05".
     */
    public static String formatDuration(long milliseconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        );
    }

    /**
     * Removes the first occurrence of "00:", so "00:03:15" becomes "03:15".
     */
    public static String stripHourPrefix(String paramTime) {
        return paramTime.replaceFirst("00:", "");
    }

    /**
     * Strips the hour field only when every entry starts with "00:", so all times keep the same
     * format. For example, {"00:03:15", "00:10:02"} becomes {"03:15", "10:02"}. An empty input
     * leaves prefixed true and returns an empty array.
     */
    public static String[] stripHourPrefixes(String... paramTimes) {
        String[] result = new String[paramTimes.length];
        boolean prefixed = true;
        for (String time : paramTimes) {
            prefixed = time.indexOf("00:") == 0;
            if (!prefixed) break;
        }
        if (prefixed) {
            for (int i = 0; i < paramTimes.length; i++) {
                result[i] = stripHourPrefix(paramTimes[i]);
            }
        }
        return result;
    }

    public interface ScanCallback {
        void onStart();
        void onLoaded(List<Audio> datum);
    }
}
