/*
 * Wraps the system ConnectivityManager in a process-wide singleton that initInstance creates once.
 * isNetworkAvailable reports whether the active network is connected.
 */
package com.ellaza.wedrive.launcher.view.navi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具，启动时初始化一次
 */
public class NetInfoUtil {
    private static NetInfoUtil sInstance;

    private final ConnectivityManager connectivityManager;

    private NetInfoUtil(Context context) {
        // The application context lets the static instance outlive the caller's activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** 初始化；只有第一次调用生效 */
    public static synchronized void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetInfoUtil(context);
        }
    }

    /** initInstance 之前为 null */
    public static NetInfoUtil getInstance() {
        return sInstance;
    }

    /** 当前是否有可用网络 */
    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // No active network, or no connectivity service, counts as unavailable.
        return info != null && info.isConnected();
    }
}
