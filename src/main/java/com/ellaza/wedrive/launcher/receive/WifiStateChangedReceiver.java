/*
 * Logs Wi-Fi connect and disconnect events to a text file, together with whether the app is in the
 * foreground. Broadcasts that repeat the last state are skipped.
 */
package com.ellaza.wedrive.launcher.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.util.AppUtils;

/**
 * wifi连接变化广播接收器（"android.net.wifi.STATE_CHANGE"）：记录 wifi 连上和断开。
 */
public class WifiStateChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiStateChanged";

    private final MainActivity mActivity;
    /** 上一次的 wifi 连接状态，只在变化时记录 */
    private Boolean mLastConnected;

    public WifiStateChangedReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, even if the receiver is registered for more.
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            return;
        }
        boolean connected = info.isConnected();
        // mLastConnected is null before the first broadcast, so the first state seen is always
        // logged. After that, connected, connected, disconnected logs two lines.
        if (mLastConnected != null && mLastConnected == connected) {
            return;
        }
        mLastConnected = connected;
        // Uses the activity passed to the constructor; the line is written through
        // AppUtils.writeTxtToFile under TAG.
        AppUtils.writeTxtToFile(TAG, (connected ? "wifi连接" : "wifi断开")
                + ", app foreground = " + mActivity.isAppLifForeground());
    }
}
