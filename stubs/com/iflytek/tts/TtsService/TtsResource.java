/**
 * Stand-in for the iFlytek TTS resource loader (not the real SDK). The real one unpacks the TTS
 * voice files; the stand-in speech engine (com.ellaza.android.aitalk.AitalkManager) speaks to the
 * log and needs no file, so this only logs the request and reports success.
 */
package com.iflytek.tts.TtsService;

import android.content.Context;
import android.util.Log;

public class TtsResource {
    private static final String TAG = "TtsResource";

    private TtsResource() {
    }

    /** Loads the TTS resource files. Called off the UI thread; the result is only logged. */
    public static boolean initFile(Context context) {
        Log.i(TAG, "initFile: stand-in, no iFlytek resource files to load");
        return true;
    }
}
