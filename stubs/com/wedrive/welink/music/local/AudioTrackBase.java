/*
 * Working replacement for the WeLink music module's local player (com.wedrive.welink.music.local;
 * not the real module): plays the phone's local tracks (MediaStore, sorted by title) with a
 * MediaPlayer, pauses and resumes them, and goes on to the next track when one ends.
 */
package com.wedrive.welink.music.local;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class AudioTrackBase {

    private static final String TAG = "AudioTrackBase";

    private static AudioTrackBase sInstance;

    private final Context mContext;
    private MediaPlayer mPlayer;
    /** A track is loaded and can be resumed. */
    private boolean mPrepared;
    /** Position of the loaded track in the local list, -1 for a track given by its Uri. */
    private int mPosition = -1;

    private AudioTrackBase(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AudioTrackBase instance(Context context) {
        if (sInstance == null) {
            sInstance = new AudioTrackBase(context);
        }
        return sInstance;
    }

    /** The phone's local tracks in list order (title), or null when there is no media store. */
    public static Cursor queryLocalMusic(Context context) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
    }

    public synchronized boolean isPlaying() {
        try {
            return mPlayer != null && mPrepared && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Position of the loaded track in the local list, -1 when none. */
    public synchronized int getPosition() {
        return mPosition;
    }

    /** Plays the track at this position of the local list; false when there is none. */
    public boolean playPosition(int position) {
        Uri uri = null;
        Cursor cursor = null;
        try {
            cursor = queryLocalMusic(mContext);
            if (cursor != null && position >= 0 && cursor.moveToPosition(position)) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "local music query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (uri == null) {
            Log.d(TAG, "no local track at " + position);
            return false;
        }
        boolean ok = play(uri);
        synchronized (this) {
            mPosition = ok ? position : -1;
        }
        return ok;
    }

    /** Loads and plays this track; false when it cannot be played. */
    public synchronized boolean play(Uri uri) {
        mPosition = -1;
        mPrepared = false;
        try {
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        onTrackEnd();
                    }
                });
            } else {
                mPlayer.reset();
            }
            mPlayer.setDataSource(mContext, uri);
            mPlayer.prepare();
            mPlayer.start();
            mPrepared = true;
            Log.d(TAG, "play " + uri);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "can not play " + uri, e);
            return false;
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            mPlayer.pause();
            Log.d(TAG, "pause");
        }
    }

    /** Resumes the loaded track; false when none is loaded. */
    public synchronized boolean resume() {
        if (!mPrepared) {
            return false;
        }
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
            Log.d(TAG, "resume");
        }
        return true;
    }

    /** Releases the player. */
    public synchronized void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mPosition = -1;
        Log.d(TAG, "onDestroy");
    }

    /** A list track goes on to the next one; a track given by its Uri just ends. */
    private void onTrackEnd() {
        int next;
        synchronized (this) {
            next = mPosition >= 0 ? mPosition + 1 : -1;
        }
        if (next < 0 || !playPosition(next)) {
            synchronized (this) {
                mPrepared = false;
            }
        }
    }
}
