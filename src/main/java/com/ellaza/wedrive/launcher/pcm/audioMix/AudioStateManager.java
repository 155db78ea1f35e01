/*
 * Keeps the shared state that decides whether PCM may be sent to the car unit and which source
 * types are playing there. Before sending, BasePcmTransportImpl asks isPcmBlocked. When a stream
 * opens, it marks its type as playing and registers itself. When the car unit reports a stopped
 * source through parsePcmPlayCallback, that type is cleared and each registered transport of that
 * type gets onPlayStopped. The instance lock guards all of this state.
 */
package com.ellaza.wedrive.launcher.pcm.audioMix;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 发往车机的 PCM 音频状态：倒车（或本地语音识别）时屏蔽声音，语音助手静音其他声音，
 * 记录车机正在播放的音源，车机播完（parsePcmPlayCallback）时通知对应的 PCM 通道。
 */
public class AudioStateManager {

    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialization makes that creation happen once.
     */
    public static class InstanceHolder {
        public static final AudioStateManager AUDIO_STATE_MANAGER = new AudioStateManager();
    }

    public static AudioStateManager getInstance() {
        return InstanceHolder.AUDIO_STATE_MANAGER;
    }

    private boolean isRvcState = false;
    private boolean isAitalkMute = false;
    /** 车机正在播放的音源类型 */
    private final HashSet<Integer> mPlayingTypes = new HashSet<Integer>();
    /** 等待播放结束通知的 PCM 通道 */
    private final List<BasePcmTransportImpl> mListeners = new ArrayList<BasePcmTransportImpl>();

    private AudioStateManager() {
    }

    public synchronized void registerAudioStateListener(BasePcmTransportImpl transport) {
        // A transport is listed at most once, however many streams it opens.
        if (!mListeners.contains(transport)) {
            mListeners.add(transport);
        }
    }

    /**
     * 断开连接或退出时清除所有监听，车机上也不再有声音在播放
     */
    public synchronized void unRegisterAllAudioStateListener() {
        mListeners.clear();
        mPlayingTypes.clear();
    }

    /**
     * 倒车或本地语音识别状态，true 时屏蔽所有声音
     */
    public synchronized void setIsRvcState(boolean isRvcState) {
        this.isRvcState = isRvcState;
    }

    /**
     * 语音助手静音（startMute / cancelMute），静音时只有语音播报的声音能发出
     */
    public synchronized void setAitalkMute(boolean isMute) {
        this.isAitalkMute = isMute;
    }

    /**
     * 该音源的 PCM 现在是否不能发往车机
     */
    public synchronized boolean isPcmBlocked(int sourceType) {
        // Reversing blocks every type. Assistant mute blocks every type except VR (4), so with
        // mute on, music (1) is blocked and VR is not.
        return isRvcState || (isAitalkMute && sourceType != VoiceSourceRequestManager.SOURCE_TYPE_VR);
    }

    public synchronized void setPcmPlaying(int sourceType, boolean playing) {
        if (playing) {
            mPlayingTypes.add(sourceType);
        } else {
            mPlayingTypes.remove(sourceType);
        }
    }

    /**
     * 语音播报是否在后台播放（车机正在播放语音音源，而语音界面没有显示）
     */
    public boolean checkBackgroundVRPlaying() {
        // Only the set check is done under the lock. Configs.isShowAitalkView is read outside it.
        synchronized (this) {
            if (!mPlayingTypes.contains(VoiceSourceRequestManager.SOURCE_TYPE_VR)) {
                return false;
            }
        }
        return !Configs.isShowAitalkView;
    }

    /**
     * 播放数据回调：车机停止播放某一路 PCM，data[0] 为音源类型
     */
    public void parsePcmPlayCallback(byte[] data) {
        // A null or empty payload carries no source type and is ignored.
        if (data == null || data.length == 0) {
            return;
        }
        // The byte is read as unsigned, so 0x80 to 0xFF give 128 to 255 rather than negative
        // numbers.
        int sourceType = data[0] & 0xff;
        // Transports are collected under the lock and called after it is released, so
        // onPlayStopped runs without this instance's lock held.
        List<BasePcmTransportImpl> stopped = new ArrayList<BasePcmTransportImpl>();
        synchronized (this) {
            mPlayingTypes.remove(sourceType);
            for (BasePcmTransportImpl transport : mListeners) {
                if (transport.getSourceType() == sourceType) {
                    stopped.add(transport);
                }
            }
        }
        for (BasePcmTransportImpl transport : stopped) {
            transport.onPlayStopped();
        }
    }
}
