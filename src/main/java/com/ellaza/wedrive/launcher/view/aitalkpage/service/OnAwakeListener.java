/*
 * A callback that passes raw car-microphone bytes on for wake-word detection.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

/**
 * 车机录音数据（唤醒用）
 */
public interface OnAwakeListener {
    void onReceiveAwakeChange(byte[] data);
}
