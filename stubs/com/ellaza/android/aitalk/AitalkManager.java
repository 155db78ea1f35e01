/**
 * Stand-in for the speech (TTS) engine behind com.ellaza.android.aitalk (not the real SDK): no
 * voice is synthesised. playAitalkText writes the text to the log (tag "AitalkManager") and reports
 * to the caller's listener, on the main looper, onSoundChanged(0) (speech started) and then
 * onSoundChanged(1) (speech ended). stop() ends the text being spoken early, which also reports 1.
 */
package com.ellaza.android.aitalk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ellaza.wedrive.launcher.view.aitalkpage.service.OnAitalkTTSListener;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;

public class AitalkManager {
    private static final String TAG = "AitalkManager";
    private static AitalkManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The text being spoken, null when silent. */
    private Utterance current;

    /** Losing the audio focus stops the speech, as the real engine does. */
    public AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        stop();
                    }
                }
            };

    private AitalkManager() {
    }

    public static synchronized AitalkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AitalkManager();
        }
        return sInstance;
    }

    /**
     * Speaks the text: logs it, then posts onSoundChanged(0) and onSoundChanged(1) to the listener.
     * A text still being spoken is ended first (its listener gets 1).
     *
     * @param type the audio source type (4 prompts, 6 notices)
     */
    public void playAitalkText(String text, int type, OnAitalkTTSListener listener) {
        stop();
        Log.i(TAG, "speak(type " + type + "): " + text);
        final Utterance u = new Utterance(listener);
        current = u;
        handler.post(u.start);
        handler.post(u.end);
    }

    /** Raises the TTS volume before speaking. */
    public void setHeighVoice() {
        Log.d(TAG, "setHeighVoice");
    }

    public boolean isPlaying() {
        return current != null;
    }

    /** Stops the text being spoken; its listener gets onSoundChanged(1). */
    public void stop() {
        Utterance u = current;
        if (u != null) {
            Log.i(TAG, "stop");
            // Re-posting the end keeps it after a start that is still pending.
            handler.removeCallbacks(u.end);
            handler.post(u.end);
            current = null;
        }
    }

    /** Stops the speech; the callback's guidanceDone() runs once stopping has finished. */
    public void stop(final SoundRecordManager.GuidanceCallback callback) {
        stop();
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.guidanceDone();
                }
            });
        }
    }

    public void release() {
        stop();
        Log.i(TAG, "release");
    }

    public void onConnectStateChanged(boolean connected) {
        Log.i(TAG, "onConnectStateChanged: " + connected);
    }

    /** One spoken text and its two reports. */
    private class Utterance {
        final OnAitalkTTSListener listener;
        boolean ended;

        final Runnable start = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSoundChanged(0);
                }
            }
        };

        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (ended) {
                    return;
                }
                ended = true;
                if (current == Utterance.this) {
                    current = null;
                }
                if (listener != null) {
                    listener.onSoundChanged(1);
                }
            }
        };

        Utterance(OnAitalkTTSListener listener) {
            this.listener = listener;
        }
    }
}
