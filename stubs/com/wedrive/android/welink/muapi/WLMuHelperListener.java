/*
 * Stand-in for the WeLink head-unit SDK (not the real SDK): the callbacks through which the head
 * unit (MU link) talks to the phone app. Registered with WLMuManager.setOnWLMuHelperListener.
 */
package com.wedrive.android.welink.muapi;

public interface WLMuHelperListener {

    /** A JSON command from the head unit: {"command":{"method":"…","extData":{…}}}. */
    void onDataReceive(String result);

    /** Debug text from the link. */
    void onDebugText(String txt);

    /** A link error. */
    void onError(int errorCode, Object obj);

    /** A link state change (2 connected, 7 disconnected, 38 SN available, 51/52 touches, …). */
    void onStateChanged(int state, Object args);

    /** Raw car data. */
    void receiveCarDataFromHu(byte[] data, Object result);

    /** A touch on the car screen. */
    void onTouchReceive(int x, int y, int action);

    /** Data on the data channel. */
    void onReceiveDataChanncel(byte[] bytes, int length);

    /** Microphone data recorded by the head unit. */
    void onReceiveRecordDataChanncel(byte[] data);

    /** 播放数据回调: the head unit reports that it stopped playing PCM sent by the phone. */
    void onStopPlayVoice(byte[] bs);
}
