/*
 * A lazily created singleton with no other state that turns a wake-word id into an action.
 * Previous, next, pause and play/continue become page codes sent to page 1 of the main activity.
 * The two zoom ids call the navigation manager's static zoom methods. Any other id, including
 * null, is only logged.
 */
package com.ellaza.wedrive.launcher.view.aitalkpage.service;

import android.content.Context;
import android.util.Log;

import com.ellaza.android.control.AppActivity;
import com.ellaza.wedrive.launcher.view.navi.controler.OutCallNaviManager;

/**
 * 处理快捷唤醒词（"0" 召唤语音由 SoundRecordManager 处理，这里处理 "1"~"7"）
 * 音乐命令发给首页（page 1）：22 下一首, 23 上一首, 24 播放/继续, 30 暂停；地图命令交给导航。
 */
public class WakeParseData {
    private static final String TAG = "WakeParseData";
    private static WakeParseData sInstance;

    private WakeParseData() {
    }

    public static synchronized WakeParseData getInstance() {
        if (sInstance == null) {
            sInstance = new WakeParseData();
        }
        return sInstance;
    }

    /**
     * 解析唤醒词 id
     *
     * @param context 主界面（AppActivity）
     * @param wakeWordId  唤醒词 id，见 AitalkConstants.AWAEUP*
     */
    public void parseWeakUpData(Context context, String wakeWordId) {
        Log.d(TAG, "唤醒词 id: " + wakeWordId);
        // Each check is constant.equals(id), so a null id matches nothing and falls through every
        // branch.
        if (AitalkConstants.AWAEUPPRE.equals(wakeWordId)) {
            sendToHome(context, 23);
        } else if (AitalkConstants.AWAEUPNEXT.equals(wakeWordId)) {
            sendToHome(context, 22);
        } else if (AitalkConstants.AWAEUPPAUSE.equals(wakeWordId)) {
            sendToHome(context, 30);
        } else if (AitalkConstants.AWAEUPCONTITUE.equals(wakeWordId) || AitalkConstants.AWAEUPPLAY.equals(wakeWordId)) {
            sendToHome(context, 24);
        } else if (AitalkConstants.AWAEUPZOOMOUT.equals(wakeWordId)) {
            // Zoom commands do not use the context, so they work even when sendToHome would drop a
            // music command.
            OutCallNaviManager.zoomOutMap();
        } else if (AitalkConstants.AWAEUPZOOMIN.equals(wakeWordId)) {
            OutCallNaviManager.zoomInMap();
        }
    }

    private void sendToHome(Context context, int code) {
        // A context that is not an AppActivity silently drops the music command.
        if (context instanceof AppActivity) {
            ((AppActivity) context).sendToPage(1, code, null);
        }
    }
}
