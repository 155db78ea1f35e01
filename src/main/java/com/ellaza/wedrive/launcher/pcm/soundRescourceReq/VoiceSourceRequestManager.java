/*
 * Asks the car unit for an audio source before playback and routes its answer back to the caller.
 * When the car is connected with PCM support, the listener waits in mWaiting under its source type
 * and a request JSON is sent. handleResponse moves a granted listener into mGranted, tells the
 * other granted listeners they were interrupted, and then reports the result. Without a car
 * connection, the listener is told success on the main thread.
 */
package com.ellaza.wedrive.launcher.pcm.soundRescourceReq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.wedrive.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 音源申请：连接车机且走 PCM 时，播放前先向车机申请音源，车机用 "onMuSendPcm" 答复
 * （handleResponse），再回调等待中的监听。未连接车机时声音在手机上播放，直接成功。
 */
public class VoiceSourceRequestManager {
    /** 音乐 */
    public static final int SOURCE_TYPE_MUSIC = 1;
    /** 语音播报（提示音、TTS） */
    public static final int SOURCE_TYPE_VR = 4;

    private static VoiceSourceRequestManager sInstance;

    private final Context mContext;
    /**
     * Used only in the local case, so onResult never runs inside setOnSourceResponseListener
     * itself.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** 等待车机答复的申请，按音源类型 */
    private final HashMap<Integer, OnSourceResponseListener> mWaiting = new HashMap<Integer, OnSourceResponseListener>();
    /** 已获得音源的申请，按音源类型 */
    private final HashMap<Integer, OnSourceResponseListener> mGranted = new HashMap<Integer, OnSourceResponseListener>();

    private VoiceSourceRequestManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VoiceSourceRequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VoiceSourceRequestManager(context);
        }
        return sInstance;
    }

    /**
     * 申请音源，结果异步回调 listener.onResult。同一类型再次申请时，新的监听替换旧的。
     */
    public void setOnSourceResponseListener(final int sourceType, final OnSourceResponseListener listener) {
        if (listener == null) {
            return;
        }
        if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
            synchronized (this) {
                // Stored before sending, so an answer that arrives right away finds the listener.
                // A second request of the same type replaces the waiting listener, and the
                // replaced one gets no answer.
                mWaiting.put(sourceType, listener);
            }
            WLMuManager.getInstance(mContext).sendData(JsonStringUtils.toRequestPcmSource(sourceType));
        } else {
            // 声音在手机上播放，不需要车机的音源
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(sourceType, true);
                }
            });
        }
    }

    /**
     * 车机对音源申请的答复
     *
     * @param pcmState 音源类型
     * @param success  是否获得音源
     */
    public void handleResponse(int pcmState, boolean success) {
        OnSourceResponseListener listener;
        ArrayList<Map.Entry<Integer, OnSourceResponseListener>> interrupted = new ArrayList<Map.Entry<Integer, OnSourceResponseListener>>();
        synchronized (this) {
            // An answer with no waiting listener for its type is dropped, and so is a repeated
            // answer.
            listener = mWaiting.remove(pcmState);
            if (listener == null) {
                return;
            }
            // A refusal leaves mGranted as it is, so the current holders keep their source.
            if (success) {
                // 其他已获得音源的申请被打断
                for (Map.Entry<Integer, OnSourceResponseListener> entry : mGranted.entrySet()) {
                    // getKey() returns an Integer and pcmState is an int, so the comparison
                    // unboxes and compares values.
                    if (entry.getKey() != pcmState) {
                        interrupted.add(entry);
                    }
                }
                // Only one type is held at a time. For example, with music (1) granted, a granted
                // VR (4) answer interrupts music and leaves only VR in mGranted.
                mGranted.clear();
                mGranted.put(pcmState, listener);
            }
        }
        // Callbacks run outside the lock, with interruptions first and then the result.
        for (Map.Entry<Integer, OnSourceResponseListener> entry : interrupted) {
            entry.getValue().onInterrupt(entry.getKey(), true);
        }
        listener.onResult(pcmState, success);
    }

    /**
     * 断开连接或退出时清除所有申请
     */
    public synchronized void removeAllListener() {
        mWaiting.clear();
        mGranted.clear();
    }
}
