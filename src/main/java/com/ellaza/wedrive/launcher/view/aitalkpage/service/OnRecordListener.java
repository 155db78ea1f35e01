/*
 * A callback that passes raw car-microphone PCM bytes on for recognition and recording.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

/**
 * 车机录音 PCM 数据（语音识别、微信录音用）
 */
public interface OnRecordListener {
    void onReceiveRecordChange(byte[] data);
}
