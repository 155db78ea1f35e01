/*
 * Working replacement for the WeLink music module's helper (com.wedrive.welink.music; not the real
 * module): the playback progress callback and the time format used for progress and lyric keys.
 */
package com.wedrive.welink.music;

import java.util.Locale;

public class MusicHelper {

    /** Playback progress of the current track, reported about once a second while it plays. */
    public interface OnProgressListener {
        /**
         * @param position played time in ms
         * @param total    length of the track in ms
         */
        void onProgress(int position, int total);
    }

    /** "mm:ss" for a time in ms (also the key of a lyric line). */
    public static String formatTime(int ms) {
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
