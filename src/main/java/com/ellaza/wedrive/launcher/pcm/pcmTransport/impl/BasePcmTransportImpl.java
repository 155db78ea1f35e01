/*
 * Sends one source type's audio to the car unit in segments: flag 1 opens a segment, flag 0 adds
 * data and flag 2 closes it. Opening checks AudioStateManager, then queues a format header and the
 * start chunk on PCMManager. It then registers with AudioStateManager and marks the type as
 * playing. After that, isStreamOpen decides whether later data and the close are sent.
 * AudioStateManager calls onPlayStopped when the car unit reports that this type has stopped.
 */
package com.ellaza.wedrive.launcher.pcm.pcmTransport.impl;

import android.content.Context;

import com.ellaza.wedrive.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.wedrive.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.wedrive.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;

import java.util.Arrays;

/**
 * 一路 PCM 通道：把一段声音（空数据 flag 1 开始，数据 flag 0，空数据 flag 2 结束）
 * 经 PCMManager 的发送线程发给车机，车机播完后 onPlayStopped。
 */
public class BasePcmTransportImpl {

    private final Context mContext;
    private final int mSourceType;
    /**
     * The defaults describe 16 kHz, 16-bit mono, so a frame is 16 / 8 * 1 = 2 bytes.
     * setVoiceHeadInfo replaces all four values without checking them against each other.
     */
    private int mSampleRate = 16000;
    private int mBitsPerSample = 16;
    private int mChannels = 1;
    private int mFrameSize = 2;
    /** 当前这段声音是否已开始发送 */
    private boolean isStreamOpen = false;

    public BasePcmTransportImpl(int sourceType, Context context) {
        mSourceType = sourceType;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int getSourceType() {
        return mSourceType;
    }

    /**
     * PCM 格式
     *
     * @param frameSize 每帧字节数（位数 / 8 * 声道数）
     */
    public void setVoiceHeadInfo(int sampleRate, int bitsPerSample, int channels, int frameSize) {
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mChannels = channels;
        mFrameSize = frameSize;
    }

    /**
     * 发送一段 PCM
     *
     * @param data   数据，开始和结束时为空
     * @param flag   1 开始，0 数据，2 结束
     * @param offset 数据从 data 的这个位置开始
     */
    public synchronized void producePcm(byte[] data, int flag, int offset) {
        AudioStateManager audioState = AudioStateManager.getInstance();
        PCMManager pcmManager = PCMManager.getInstance(mContext);
        // 复制一份：数据在发送线程上才发出
        byte[] bytes = (data == null || offset >= data.length) ? new byte[0]
                : Arrays.copyOfRange(data, Math.max(offset, 0), data.length);
        if (flag == 1) {
            // 倒车等屏蔽声音时整段不发
            isStreamOpen = false;
            if (audioState.isPcmBlocked(mSourceType)) {
                return;
            }
            // The start chunk is queued only if the header was queued, and the segment counts as
            // open only if both were.
            if (pcmManager.sendHeadInfo(JsonStringUtils.toPcmHeadInfo(mSourceType, mSampleRate, mBitsPerSample, mChannels, mFrameSize))
                    && pcmManager.sendPcm(mSourceType, bytes, 1)) {
                isStreamOpen = true;
                audioState.registerAudioStateListener(this);
                audioState.setPcmPlaying(mSourceType, true);
            }
        } else if (flag == 2) {
            // The close does not check blocking, so an open segment is still closed if blocking
            // began after it opened.
            if (isStreamOpen) {
                isStreamOpen = false;
                pcmManager.sendPcm(mSourceType, bytes, 2);
            }
        } else {
            // Data that arrives while blocked is dropped, but the segment stays open, so sending
            // resumes once blocking ends.
            if (isStreamOpen && !audioState.isPcmBlocked(mSourceType)) {
                pcmManager.sendPcm(mSourceType, bytes, 0);
            }
        }
    }

    /**
     * 车机播完这一路声音。语音播报播完后交给语音助手处理提示音之后的动作
     */
    public void onPlayStopped() {
        // Only the VR type (4) reports back. Other types do nothing here.
        if (mSourceType == VoiceSourceRequestManager.SOURCE_TYPE_VR) {
            SoundRecordManager.getSoundRecordManager().dealPlayed();
        }
    }
}
