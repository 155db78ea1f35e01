/*
 * Creates a BasePcmTransportImpl for a source type. Every type gets the same class.
 */
package com.ellaza.wedrive.launcher.pcm.pcmTransport;

import android.content.Context;

import com.ellaza.wedrive.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;

/**
 * 创建 PCM 通道
 */
public class PcmTransportFactory {

    /**
     * @param type 音源类型（4 语音播报）
     */
    public static BasePcmTransportImpl cratePcmTransport(int type, Context context) {
        return new BasePcmTransportImpl(type, context);
    }
}
