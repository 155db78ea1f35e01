/*
 * Stand-in for the QPlay Auto engine (com.tencent.qplayauto; not the real JNI library, which plays
 * QQ music from the phone's QQ music app). It keeps the engine's state: started or stopped, a small
 * built-in song list, the song that plays, play/pause/stop and the played time (from the uptime
 * clock); at the end of a song it goes on to the next. Every request is logged (tag QPlayAutoJNI).
 */
package com.tencent.qplayauto.device;

import android.os.SystemClock;
import android.util.Log;

public class QPlayAutoJNI {

    private static final String TAG = "QPlayAutoJNI";

    /** Play states reported by GetPlayState. */
    public static final int PLAY_STATE_STOP = 0;
    public static final int PLAY_STATE_PLAY = 1;
    public static final int PLAY_STATE_PAUSE = 2;

    /** Results of the requests. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = -1;

    private static final String[] SONG_NAMES = {"稻香 - 周杰伦", "后来 - 刘若英", "平凡之路 - 朴树"};
    private static final int[] SONG_TIMES = {223000, 341000, 302000};

    private static boolean sStarted;
    private static boolean sConnected;
    private static int sState = PLAY_STATE_STOP;
    private static int sIndex;
    /** Played time up to the last start or pause, in ms. */
    private static long sPlayed;
    /** Uptime of the last start, while playing. */
    private static long sStartedAt;

    /** Starts the engine and connects to the phone's QQ music. */
    public static synchronized int Start() {
        Log.i(TAG, "Start");
        sStarted = true;
        sConnected = true;
        return RESULT_OK;
    }

    /** Stops the engine (and the song that plays). */
    public static synchronized int Stop() {
        Log.i(TAG, "Stop");
        stopPlay();
        sStarted = false;
        sConnected = false;
        return RESULT_OK;
    }

    /** Ends the QPlay session with the phone's QQ music. */
    public static synchronized int RequestDisconnect() {
        Log.i(TAG, "RequestDisconnect");
        stopPlay();
        sConnected = false;
        return RESULT_OK;
    }

    public static synchronized boolean IsConnected() {
        return sStarted && sConnected;
    }

    /** Plays the song at this index from its start. */
    public static synchronized int PlayIndex(int index) {
        Log.i(TAG, "PlayIndex " + index);
        if (!IsConnected() || index < 0 || index >= SONG_NAMES.length) {
            return RESULT_FAIL;
        }
        sIndex = index;
        sPlayed = 0;
        sStartedAt = SystemClock.uptimeMillis();
        sState = PLAY_STATE_PLAY;
        return RESULT_OK;
    }

    /** Resumes the paused song, or plays the current one from its start when stopped. */
    public static synchronized int Play() {
        Log.i(TAG, "Play");
        update();
        if (!IsConnected()) {
            return RESULT_FAIL;
        }
        if (sState == PLAY_STATE_PAUSE) {
            sStartedAt = SystemClock.uptimeMillis();
            sState = PLAY_STATE_PLAY;
            return RESULT_OK;
        }
        if (sState == PLAY_STATE_STOP) {
            return PlayIndex(sIndex);
        }
        return RESULT_OK;
    }

    public static synchronized int Pause() {
        Log.i(TAG, "Pause");
        update();
        if (sState != PLAY_STATE_PLAY) {
            return RESULT_FAIL;
        }
        sPlayed += SystemClock.uptimeMillis() - sStartedAt;
        sState = PLAY_STATE_PAUSE;
        return RESULT_OK;
    }

    /** Stops the song; the song index is kept. */
    public static synchronized int StopPlay() {
        Log.i(TAG, "StopPlay");
        stopPlay();
        return RESULT_OK;
    }

    public static synchronized int PlayNext() {
        Log.i(TAG, "PlayNext");
        return IsConnected() ? PlayIndex((sIndex + 1) % SONG_NAMES.length) : RESULT_FAIL;
    }

    public static synchronized int PlayPre() {
        Log.i(TAG, "PlayPre");
        return IsConnected() ? PlayIndex((sIndex + SONG_NAMES.length - 1) % SONG_NAMES.length) : RESULT_FAIL;
    }

    /** PLAY_STATE_STOP, PLAY_STATE_PLAY or PLAY_STATE_PAUSE. */
    public static synchronized int GetPlayState() {
        update();
        return sState;
    }

    /** Played time of the current song, in ms. */
    public static synchronized int GetCurrentPosition() {
        update();
        return (int) playedTime();
    }

    /** Length of the current song, in ms. */
    public static synchronized int GetTotalTime() {
        return SONG_TIMES[sIndex];
    }

    public static synchronized int GetPlayIndex() {
        update();
        return sIndex;
    }

    public static synchronized String GetSongName() {
        update();
        return SONG_NAMES[sIndex];
    }

    private static void stopPlay() {
        sState = PLAY_STATE_STOP;
        sPlayed = 0;
    }

    private static long playedTime() {
        if (sState == PLAY_STATE_PLAY) {
            return sPlayed + SystemClock.uptimeMillis() - sStartedAt;
        }
        return sState == PLAY_STATE_PAUSE ? sPlayed : 0;
    }

    /** Goes on to the next songs when the current one has ended. */
    private static void update() {
        while (sState == PLAY_STATE_PLAY && playedTime() >= SONG_TIMES[sIndex]) {
            long over = playedTime() - SONG_TIMES[sIndex];
            sIndex = (sIndex + 1) % SONG_NAMES.length;
            sPlayed = over;
            sStartedAt = SystemClock.uptimeMillis();
        }
    }
}
