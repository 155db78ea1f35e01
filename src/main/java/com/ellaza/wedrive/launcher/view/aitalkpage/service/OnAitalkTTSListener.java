package com.ellaza.wedrive.launcher.view.aitalkpage.service;

/**
 * TTS 播报状态回调
 */
public interface OnAitalkTTSListener {
    /**
     * @param status 0 开始播报, 1 播报结束（包括被停止）
     */
    void onSoundChanged(int status);
}
