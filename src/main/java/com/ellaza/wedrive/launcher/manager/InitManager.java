/*
 * Lazily created singleton holding the application context for start-up work. Each method is
 * synchronized on the instance, so calls through it cannot interleave their check-then-set.
 * Vehicle data collection is guarded by a private flag and starts once per instance. The
 * statistics SDK uses the shared MainApplication.isInitMobstat flag, so init and kill alternate: a
 * second initMobstat before killMobstat is ignored, and after killMobstat init can run again.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.Context;

import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.mobstat.MobstatInterface;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainApplication;
import com.ellaza.wedrive.launcher.ReleaseChannel;

/**
 * 启动时的初始化：车辆数据采集（需要定位权限，由调用方检查）和统计 SDK（用车机 SN 初始化，退出时结束）。
 */
public class InitManager {

    private static final String TAG = "InitManager";
    /** 统计 SDK 的应用 key */
    private static final String MOBSTAT_APP_KEY = "wedrive_launcher";

    private static InitManager sInstance;

    private final Context mContext;
    private boolean mCollectionInited;

    private InitManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized InitManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InitManager(context);
        }
        return sInstance;
    }

    /** 开始采集车辆数据（只初始化一次） */
    public synchronized void initCollection() {
        if (mCollectionInited) {
            return;
        }
        MobstatInterface.initCollection(mContext);
        mCollectionInited = true;
        LogManager.d(TAG, "initCollection");
    }

    /** 用车机 SN 初始化统计 SDK，之后 MainApplication.isInitMobstat 为 true */
    public synchronized void initMobstat(String sn) {
        if (MainApplication.isInitMobstat) {
            return;
        }
        // Only the SN of the call that actually initializes is used; later calls with another SN
        // return early until killMobstat clears the flag.
        MapbarMobStat.init(mContext, MOBSTAT_APP_KEY, ReleaseChannel.channel, sn);
        MainApplication.isInitMobstat = true;
        LogManager.d(TAG, "initMobstat sn=" + sn);
    }

    /** 退出时结束统计 SDK */
    public synchronized void killMobstat() {
        if (!MainApplication.isInitMobstat) {
            return;
        }
        MapbarMobStat.onKillProcess(mContext);
        MainApplication.isInitMobstat = false;
        LogManager.d(TAG, "killMobstat");
    }
}
