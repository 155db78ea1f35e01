/*
 * Holds two static values shared across the music pages: whether playback was running before voice
 * muting, and the music dialog on screen, whose back() only dismisses it.
 */
package com.ellaza.wedrive.launcher.view.qplaypage;

import android.app.Dialog;
import android.content.Context;

/**
 * QQ音乐（QPlay）页面共用的状态：静音前是否在播放音乐，以及正在显示的音乐对话框。
 */
public class QPlayUtil {

    /** 语音静音（startMute）前本地音乐、QPlay 或喜马拉雅是否在播放 */
    public static boolean isBeforePlaying = false;

    /** 正在显示的音乐对话框，没有时为 null */
    public static MusicDialog musicDialog;

    /**
     * 音乐页面的对话框。back() 关闭它。
     */
    public static class MusicDialog extends Dialog {

        public MusicDialog(Context context) {
            super(context);
        }

        /** 返回：关闭对话框 */
        public void back() {
            dismiss();
        }
    }
}
