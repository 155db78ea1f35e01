/*
 * Lets a receiver that the system creates without arguments route command broadcasts to the main
 * activity. setActivity stores the activity in a static weak reference. onReceive reads that
 * reference and, if the activity is present and not finishing, passes the action and command data
 * to CommandReceive.dispatchCommand.
 */
package com.ellaza.wedrive.launcher.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainActivity;

import java.lang.ref.WeakReference;

/**
 * 通用广播接收器（可在清单中声明，没有构造参数）。主界面在 onCreate 中用 setActivity 登记自己；
 * 收到带 "com.wedrive.extra.COMMAND_DATA" 的 com.wedrive.action.* 命令时交给该主界面，
 * 处理方式与 CommandReceive 相同。没有主界面时丢弃。
 */
public class GeneralReceive extends BroadcastReceiver {

    private static final String TAG = "GeneralReceive";
    /**
     * Static so every receiver instance sees the same activity. Weak so a destroyed activity can
     * be collected, after which get returns null and broadcasts are dropped.
     */
    private static WeakReference<MainActivity> sActivity;

    /** 登记当前主界面 */
    public static void setActivity(MainActivity activity) {
        sActivity = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Null until setActivity is first called, so commands arriving before then are dropped.
        MainActivity activity = sActivity == null ? null : sActivity.get();
        if (action == null || !action.startsWith(CommandReceive.ACTION_PREFIX)
                || activity == null || activity.isFinishing()) {
            LogManager.d(TAG, "dropped " + action);
            return;
        }
        CommandReceive.dispatchCommand(activity, action,
                intent.getStringExtra(CommandReceive.EXTRA_COMMAND_DATA));
    }
}
