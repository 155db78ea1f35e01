/*
 * Stand-in for the WeLink head-unit SDK (not the real SDK). There is no car here: every message the
 * phone sends is written to the log (tag "WLMuManager", Log.i) so a run shows what the car would
 * receive. The listener the app registers is kept and handed out by {@link #getListener()}, so a test
 * or a head-unit simulation can drive the app as the car would. Like a willing head unit, it grants
 * every audio-source request ("onMuRequestPcm" is answered with "onMuSendPcm") and reports the end of
 * every PCM stream it was sent (onStopPlayVoice), both on the main thread.
 */
package com.wedrive.android.welink.muapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyStore;
import java.util.UUID;

public class WLMuManager {

    private static final String TAG = "WLMuManager";

    private static WLMuManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WLMuHelperListener mListener;

    // link set-up
    private String mJsonConfig;
    private KeyStore mServerCert;
    private KeyStore mClientCert;
    private boolean mLinkStarted = false;
    private boolean mBluetoothEnabled = false;
    private int mPhoneWidth;
    private int mPhoneHeight;
    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;
    private boolean mVideoStarted = false;
    private boolean mRecording = false;
    private int mPcmBytes = 0;

    // what the simulated head unit reports about itself
    private String mTopAppPackageName = null; // null: this launcher is on top
    private final boolean mHuSupportRecording = true;
    private final int mRecordDefault = 0;
    private final String mHuSnCode = "WLHU-STANDIN-0001";
    private final String mGuid = UUID.randomUUID().toString();

    private WLMuManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized WLMuManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WLMuManager(context);
        }
        return sInstance;
    }

    /** Same singleton; keeps the link configuration JSON. */
    public static WLMuManager getInstance(Context context, String jsonConfig) {
        WLMuManager manager = getInstance(context);
        manager.mJsonConfig = jsonConfig;
        Log.i(TAG, "config " + jsonConfig);
        return manager;
    }

    // ---- link set-up

    public void setServerCertInfo(KeyStore keyStore, String password) {
        mServerCert = keyStore;
        Log.i(TAG, "setServerCertInfo " + (keyStore != null ? keyStore.getType() : null));
    }

    public void setClientCertInfo(KeyStore keyStore, String password) {
        mClientCert = keyStore;
        Log.i(TAG, "setClientCertInfo " + (keyStore != null ? keyStore.getType() : null));
    }

    public void setOnWLMuHelperListener(WLMuHelperListener listener) {
        mListener = listener;
    }

    /** The listener the app registered: the head unit's way into the app. */
    public WLMuHelperListener getListener() {
        return mListener;
    }

    public void setPhoneWH(int width, int height) {
        mPhoneWidth = width;
        mPhoneHeight = height;
        Log.i(TAG, "setPhoneWH " + width + "x" + height);
    }

    public void startWeLink() {
        mLinkStarted = true;
        Log.i(TAG, "startWeLink (waiting for a head unit)");
    }

    public void enableBluetooth() {
        mBluetoothEnabled = true;
        Log.i(TAG, "enableBluetooth");
    }

    public void startAoa(Intent intent) {
        Log.i(TAG, "startAoa " + (intent != null ? intent.getAction() : null));
    }

    // ---- commands and queries

    /** Sends a JSON command to the head unit. */
    public void sendData(String json) {
        Log.i(TAG, json);
        try {
            JSONObject command = new JSONObject(json).optJSONObject("command");
            if (command != null && "onMuRequestPcm".equals(command.optString("method"))) {
                // The simulated head unit grants the audio source at once.
                int pcmState = command.getJSONObject("extData").getInt("pcmState");
                final String reply = "{\"command\":{\"method\":\"onMuSendPcm\",\"extData\":{\"pcmState\":"
                        + pcmState + ",\"isSuccess\":1}}}";
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onDataReceive(reply);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON command: " + e.getMessage());
        }
    }

    /**
     * PCM audio for the head unit to play. flag 1 opens a stream, 0 carries data, 2 closes it; when
     * a stream is closed the head unit reports the end of playback with onStopPlayVoice([sourceType]).
     */
    public void sendPcmData(final int sourceType, byte[] data, int flag) {
        int length = data != null ? data.length : 0;
        if (flag == 1) {
            mPcmBytes = 0;
            Log.i(TAG, "pcm start type=" + sourceType);
        } else if (flag == 2) {
            Log.i(TAG, "pcm end type=" + sourceType + " bytes=" + mPcmBytes);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onStopPlayVoice(new byte[]{(byte) sourceType});
                    }
                }
            });
        } else {
            mPcmBytes += length;
            Log.d(TAG, "pcm data type=" + sourceType + " len=" + length);
        }
    }

    public String getTopAppPackageName() {
        return mTopAppPackageName;
    }

    public boolean isHuSupportRecording() {
        return mHuSupportRecording;
    }

    public int getRecordDefault() {
        return mRecordDefault;
    }

    public void startRecord() {
        mRecording = true;
        Log.i(TAG, "startRecord");
    }

    public void stopRecord() {
        mRecording = false;
        Log.i(TAG, "stopRecord");
    }

    public String getHuSnCode() {
        return mHuSnCode;
    }

    public String getGuid() {
        return mGuid;
    }

    /**
     * Starts an activity from an am-style argument string, e.g.
     * "-n pkg/cls --ei index 3" (--ei int, --es string, --ez boolean extras).
     */
    public void adbStartApp(String amArgs) {
        Log.i(TAG, "adbStartApp " + amArgs);
        if (amArgs == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String[] parts = amArgs.trim().split("\\s+");
        for (int i = 0; i < parts.length; i++) {
            if ("-n".equals(parts[i]) && i + 1 < parts.length) {
                ComponentName component = ComponentName.unflattenFromString(parts[++i]);
                intent.setComponent(component);
            } else if ("--ei".equals(parts[i]) && i + 2 < parts.length) {
                intent.putExtra(parts[i + 1], Integer.parseInt(parts[i + 2]));
                i += 2;
            } else if ("--es".equals(parts[i]) && i + 2 < parts.length) {
                intent.putExtra(parts[i + 1], parts[i + 2]);
                i += 2;
            } else if ("--ez".equals(parts[i]) && i + 2 < parts.length) {
                intent.putExtra(parts[i + 1], Boolean.parseBoolean(parts[i + 2]));
                i += 2;
            }
        }
        if (intent.getComponent() == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "adbStartApp: no such activity " + intent.getComponent());
        }
    }

    /** Ends the link; the next getInstance starts a fresh one. */
    public void destroy() {
        Log.i(TAG, "destroy");
        mLinkStarted = false;
        mVideoStarted = false;
        mRecording = false;
        mListener = null;
        synchronized (WLMuManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    // ---- forwarded from the video recorder

    /** An encoded video buffer for the head unit. */
    public void onCallBack(int code, byte[] buffer) {
        Log.d(TAG, "video code=" + code + " len=" + (buffer != null ? buffer.length : 0));
    }

    public void isStartVideo(boolean started) {
        mVideoStarted = started;
        Log.i(TAG, "isStartVideo " + started);
    }

    /** "No screen update" heartbeat (once a second while encoding is paused or stopped). */
    public void onScreenNoUpdate() {
        Log.v(TAG, "onScreenNoUpdate");
    }

    public void setH264WH(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        Log.i(TAG, "setH264WH " + width + "x" + height);
    }
}
