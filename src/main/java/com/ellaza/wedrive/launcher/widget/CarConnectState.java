package com.ellaza.wedrive.launcher.widget;

import android.content.Intent;

import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainApplication;

/**
 * 车机连接状态（单例）：连接完成时通知 true，断开清理完成时通知 false，以广播告诉其他模块。
 */
public class CarConnectState {

    /** 连接状态广播 */
    public static final String ACTION_CAR_CONNECT_STATE = "com.wedrive.action.CAR_CONNECT_STATE";
    /** 广播中的 boolean：是否已连接 */
    public static final String EXTRA_CONNECTED = "com.wedrive.extra.CAR_CONNECTED";

    private static CarConnectState sInstance;

    private CarConnectState() {
    }

    public static synchronized CarConnectState getInstance() {
        if (sInstance == null) {
            sInstance = new CarConnectState();
        }
        return sInstance;
    }

    /** 广播车机连接状态 */
    public void notify(boolean connected) {
        LogManager.d("CarConnectState", "car connected = " + connected);
        MainApplication app = MainApplication.getInstance();
        if (app != null) {
            Intent intent = new Intent(ACTION_CAR_CONNECT_STATE);
            intent.putExtra(EXTRA_CONNECTED, connected);
            app.sendBroadcast(intent);
        }
    }
}
