/*
 * In-memory store for the car-unit update state. Upgrade-service replies come in through
 * onUpdateState and disconnection through onDisConnect; each one pushes the red-dot state to at
 * most one listener. The new-version flag is recomputed on every reply. The pending DownloadInfo
 * is replaced only by a reply that carries one, so it outlives disconnects and listener removal.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.Context;
import android.os.Bundle;

import com.ellaza.wedrive.launcher.download.DownloadInfo;

/**
 * 车机升级管理：保存升级服务报告的状态（是否有车机新版本、未完成的升级包下载），
 * 并通过 OnRedDotListener 通知设置页显示或隐藏红点。
 */
public class CarUpdateManager {
    private static CarUpdateManager sInstance;

    /** 是否连接车机：连接时置 true，断开时置 false */
    public static boolean isConnect = false;

    private boolean mCarHasNewVersion = false;
    private DownloadInfo mDownloadInfo;
    private OnRedDotListener mOnRedDotListener;

    private CarUpdateManager() {
    }

    /**
     * The Context argument is not used; every caller gets the same instance whatever context it
     * passes.
     */
    public static synchronized CarUpdateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CarUpdateManager();
        }
        return sInstance;
    }

    /**
     * 设置红点监听。这里不立即回调：设置页在建好列表之前就注册，等升级服务回复（what 5）后才回调。
     */
    public void setOnRedDotListener(OnRedDotListener listener) {
        mOnRedDotListener = listener;
    }

    /** 车机是否有新版本 */
    public boolean getCarHasNewVersion() {
        return mCarHasNewVersion;
    }

    /** 未完成的升级包下载，没有时为 null */
    public DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * 升级服务对 what 5 的回复：state 1 表示有升级（带下载信息），0 表示没有。
     */
    public void onUpdateState(int state, Bundle data) {
        mCarHasNewVersion = state == 1;
        DownloadInfo info = DownloadInfo.fromBundle(data);
        // A reply without download data keeps the earlier DownloadInfo. For example, state 1 with
        // a URL, then state 0 with an empty Bundle, leaves the first download in place while the
        // flag becomes false.
        if (info != null) {
            mDownloadInfo = info;
        }
        notifyRedDot();
    }

    /**
     * 车机断开：车机的版本状态不再可知，红点熄灭；下载信息保留，退出时交给升级服务。
     */
    public void onDisConnect() {
        mCarHasNewVersion = false;
        notifyRedDot();
    }

    /**
     * 退出时调用：页面随之销毁，去掉监听。下载信息保留（MainActivity 随后读取它交给升级服务）。
     */
    public void onDestroy() {
        mOnRedDotListener = null;
    }

    private void notifyRedDot() {
        // With no listener the state is only stored; nothing replays it when a listener registers
        // later.
        if (mOnRedDotListener == null) {
            return;
        }
        if (mCarHasNewVersion) {
            mOnRedDotListener.onHaveUpdate();
        } else {
            mOnRedDotListener.onNoUpdate();
        }
    }

    /** 红点监听 */
    public interface OnRedDotListener {
        void onNoUpdate();

        void onHaveUpdate();
    }

    /** 把升级数据传给车机的监听（由 MainActivity.setmTransDataToHuListener 保存） */
    public interface TransDataToHuListener {
    }
}
