/*
 * Stand-in for the WeLink codec SDK (not the real SDK): callbacks of WLCodecController.
 */
package com.wedrive.android.welink.codecapi;

public interface WLCodecListener {

    /** An encoded buffer (a video frame) ready for the head unit. */
    void onCallBack(int code, byte[] buffer);

    /** Encoder status; 2 means the video stream has started. */
    void onCodecStatusCallBack(int code, Object info);

    /** The screen has not changed since the last frame. */
    void onScreenNoUpdate();
}
