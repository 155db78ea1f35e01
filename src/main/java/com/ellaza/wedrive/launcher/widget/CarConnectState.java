/*
 * Lazily created singleton whose notify only writes the connection state to the log; it keeps no
 * state of its own.
 */
package com.ellaza.wedrive.launcher.widget;

import com.ellaza.wedrive.launcher.LogManager;

/**
 * 车机连接状态（单例）：连接完成时通知 true，断开清理完成时通知 false。
 */
public class CarConnectState {

    private static CarConnectState sInstance;

    private CarConnectState() {
    }

    public static synchronized CarConnectState getInstance() {
        if (sInstance == null) {
            sInstance = new CarConnectState();
        }
        return sInstance;
    }

    public void notify(boolean connected) {
        LogManager.d("CarConnectState", "car connected = " + connected);
    }
}
