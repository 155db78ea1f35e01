/*
 * Working replacement for the WeLink music module's shared state (com.wedrive.welink.music; not the
 * real module): the last music source, the car link flag, the QQ album cover, and the voice search
 * over the phone's local tracks (MediaStore, in the local player's list order).
 */
package com.wedrive.welink.music;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.wedrive.welink.music.local.AudioTrackBase;

public class MusicConfigs {

    private static final String TAG = "MusicConfigs";

    /** Album cover of the QQ (QPlay) song that plays; recycled and cleared on exit. */
    public static Bitmap qqSongAlbumIcon;
    /** True while the car is connected and the music goes to it (PCM). */
    public static boolean isConnectCar;
    /** Last music source: 0 none, 1 QQ music (QPlay), 2 local music, 3 XiMa. */
    public static int recordMusicPlay;

    /**
     * Searches the phone's local tracks for the song (title) and singer (artist); either may be
     * empty, not both. Returns the track's position in the local list, -1 when none matches.
     */
    public static int getSearchLocalMusicListPosition(String song, String singer, Context context) {
        if (context == null || (TextUtils.isEmpty(song) && TextUtils.isEmpty(singer))) {
            return -1;
        }
        Cursor cursor = null;
        try {
            cursor = AudioTrackBase.queryLocalMusic(context);
            if (cursor == null) {
                Log.d(TAG, "no local music");
                return -1;
            }
            int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int position = 0;
            while (cursor.moveToNext()) {
                if (matches(cursor.getString(titleColumn), song)
                        && matches(cursor.getString(artistColumn), singer)) {
                    Log.d(TAG, "found " + song + "/" + singer + " at " + position);
                    return position;
                }
                position++;
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "local music search failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** An empty wanted text matches anything; otherwise the value must contain it (any case). */
    private static boolean matches(String value, String wanted) {
        if (TextUtils.isEmpty(wanted)) {
            return true;
        }
        return value != null && value.toLowerCase().contains(wanted.toLowerCase());
    }
}
