package com.ellaza.wedrive.launcher.pcm.soundRescourceReq;

/**
 * 音源申请结果回调
 */
public interface OnSourceResponseListener {

    /**
     * 申请结果
     *
     * @param sourceType 音源类型（1 音乐，4 语音播报）
     * @param isSuccess  true 表示获得了音源
     */
    void onResult(int sourceType, boolean isSuccess);

    /**
     * 已获得的音源被其他音源抢占
     */
    void onInterrupt(int sourceType, boolean isInterrupt);
}
