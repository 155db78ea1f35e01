/*
 * Simulates the speech front end for a voice page. It tracks recording, wake-listening and
 * microphone-choice flags, and turns start and stop calls into state and error callbacks on one
 * listener. Every callback goes through a main-looper Handler, so listeners run on the main thread
 * in the order they were posted, even when the caller is already on that thread. A single timeout
 * Runnable is armed by startRecording and cancelled by stopRecording, a later startRecording or
 * destroy. init publishes the instance through a static field, and destroy clears that link only
 * for the instance that holds it.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ellaza.android.aitalk.ISpeechUserListener;
import com.ellaza.wedrive.launcher.view.navi.utils.NetInfoUtil;

/**
 * 语音识别前端（录音开始/结束、唤醒、状态和结果回调给 ISpeechUserListener）
 * <p>
 * 本版本没有识别引擎：startRecording 报告 onSpeechState(0)，没人应答的录音在 {@link #NO_SPEECH_TIMEOUT_MS}
 * 后以 onSpeechState(4) 和 onError(5)（没有说话）结束；没有网络时报告 onError(20001)（网络不给力）。
 * 识别结果、唤醒词由车机或测试直接交给监听器：
 * {@code WelinkAiuiSpeechImpl.getCurrent().getSpeechUserListener().onResult(new SpeechResult("..."))}
 * 或 {@code .awakeUp("0")}。所有回调都在主线程。
 */
public class WelinkAiuiSpeechImpl {
    private static final String TAG = "WelinkAiuiSpeech";
    /** 没有识别结果时录音的最长时间 */
    public static final long NO_SPEECH_TIMEOUT_MS = 5000;
    /** 没有说话 */
    public static final int ERROR_NO_SPEECH = 5;
    /** 网络不给力 */
    public static final int ERROR_NETWORK = 20001;

    /**
     * Set by init and cleared by destroy of the same instance; null before any init or after that
     * destroy.
     */
    private static WelinkAiuiSpeechImpl sCurrent;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ISpeechUserListener listener;
    private boolean recording;
    private boolean awake;
    /** true：用车机麦克风录音（"isUsbRecord"），false：手机麦克风 */
    private boolean usbRecord;

    /**
     * Ends a recording that is still open when the timeout fires: state 4 first, then error 5. If
     * stopRecording ran first, recording is false and nothing is reported.
     */
    private final Runnable noSpeechTimeout = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                recording = false;
                Log.d(TAG, "录音超时，没有说话");
                if (listener != null) {
                    listener.onSpeechState(4);
                }
                // Checked again because the state-4 callback may itself clear or replace the
                // listener, for example by calling destroy.
                if (listener != null) {
                    listener.onError(ERROR_NO_SPEECH);
                }
            }
        }
    };

    public WelinkAiuiSpeechImpl() {
    }

    /** 最近一次 init 的识别前端（SoundRecordManager 持有的那一个），用于交入识别结果 */
    public static WelinkAiuiSpeechImpl getCurrent() {
        return sCurrent;
    }

    public void init(Context context) {
        sCurrent = this;
        Log.d(TAG, "init");
    }

    public void setSpeechUserListener(ISpeechUserListener listener) {
        this.listener = listener;
    }

    /** 交入识别结果、错误和唤醒词的监听器 */
    public ISpeechUserListener getSpeechUserListener() {
        return listener;
    }

    /** 开始录音识别 */
    public void startRecording() {
        // Cancels a timeout left from an earlier start, so a restart gets the full 5000 ms instead
        // of ending early.
        handler.removeCallbacks(noSpeechTimeout);
        recording = true;
        Log.d(TAG, "开始录音（" + (usbRecord ? "车机" : "手机") + "麦克风）");
        // Posted rather than called directly, so the listener hears state 0 after startRecording
        // returns. The network-error post below is queued after it, giving 0, then 4, then error
        // 20001.
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeechState(0);
                }
            }
        });
        NetInfoUtil netInfo = NetInfoUtil.getInstance();
        // A null NetInfoUtil instance counts as having network, so the timeout is armed as usual.
        if (netInfo != null && !netInfo.isNetworkAvailable()) {
            // 在线识别没有网络：录音结束并报告网络错误
            recording = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeechState(4);
                    }
                    if (listener != null) {
                        listener.onError(ERROR_NETWORK);
                    }
                }
            });
            return;
        }
        // Example: start at t=0 with no stop; at t=5000 ms the listener gets state 4 and then
        // error 5.
        handler.postDelayed(noSpeechTimeout, NO_SPEECH_TIMEOUT_MS);
    }

    /** 结束录音 */
    public void stopRecording() {
        handler.removeCallbacks(noSpeechTimeout);
        // Stopping while not recording reports nothing, so a second stop, or a stop after the
        // timeout, gives no extra state 4.
        if (recording) {
            recording = false;
            Log.d(TAG, "结束录音");
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeechState(4);
                    }
                }
            });
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** 开启唤醒词监听 */
    public void awakeUp() {
        awake = true;
        Log.d(TAG, "开启唤醒");
    }

    /** 取消唤醒词监听 */
    public void cancalAwakeUp() {
        awake = false;
        Log.d(TAG, "取消唤醒");
    }

    public boolean isAwake() {
        return awake;
    }

    /** 清除多轮对话历史（没有引擎，无历史可清） */
    public void cleanHistory() {
        Log.d(TAG, "清除历史记录");
    }

    /** 进入睡眠：结束正在进行的录音 */
    public void eventSleep() {
        Log.d(TAG, "进入睡眠");
        // Leaves the wake flag as it is; only an open recording is ended.
        stopRecording();
    }

    /**
     * Runnables already posted still run afterwards, but they find the listener null and report
     * nothing.
     */
    public void destroy() {
        handler.removeCallbacks(noSpeechTimeout);
        recording = false;
        awake = false;
        listener = null;
        // Destroying an older instance after a newer init leaves the newer one reachable through
        // getCurrent.
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    /** "isUsbRecord"：true 用车机麦克风录音 */
    public void setParameters(String key, boolean value) {
        Log.d(TAG, "setParameters " + key + " = " + value);
        // Any other key is only logged.
        if ("isUsbRecord".equals(key)) {
            usbRecord = value;
        }
    }

    /**
     * Always posts, even from the main thread, so callbacks never run inside the caller's stack.
     */
    private void post(Runnable r) {
        handler.post(r);
    }
}
