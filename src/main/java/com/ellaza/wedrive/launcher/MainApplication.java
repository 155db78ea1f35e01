/*
 * Application subclass that publishes itself through a static instance in onCreate and keeps one
 * replaceable OnActivityListener. Voice commands passed in are forwarded to that listener on the
 * main thread: directly when already there, otherwise by posting. When there is no listener or the
 * command is null, the command is logged and dropped. The static flags are shared process-wide
 * state with no logic here.
 */
package com.ellaza.wedrive.launcher;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.android.model.CommandInfo;

/**
 * 应用入口。保存应用实例和当前的主界面监听器，把应用内的语音命令转给主界面。
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    /** 语音提示标志，主界面创建和销毁时清除 */
    public static boolean isAitalkTip = false;
    /** 统计 SDK 是否已初始化（InitManager.initMobstat 之后为 true） */
    public static boolean isInitMobstat = false;
    /** 车机链接开始的时间（ms），0 表示没有在计时 */
    public static long connectTime = 0;
    /** 有非关联活动时为 true，首页收到消息 51 */
    public static boolean notRelatedActivity = false;
    /** 有关联活动时为 true，首页收到消息 51 */
    public static boolean relatedActivity = false;

    private OnActivityListener mOnActivityListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /** 主界面在 onCreate 中注册自己 */
    public void setOnActivityListener(OnActivityListener listener) {
        mOnActivityListener = listener;
    }

    /**
     * 处理应用内的语音命令（如 "startMute"、"cancelMute"），交给注册的主界面。
     * 在主线程中直接处理，在其他线程中转到主线程。
     */
    public void onCommandReceiveVoice(final Context context, final CommandInfo command) {
        // Copying the field into a final local pins the listener that passed the null check. A
        // later setOnActivityListener call, even with null, cannot change which listener runs,
        // including inside the posted Runnable.
        final OnActivityListener listener = mOnActivityListener;
        if (listener == null || command == null) {
            LogManager.d("MainApplication", "onCommandReceiveVoice dropped: " + command);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onCommandReceive(context, command);
        } else {
            // Posting only needs the main Looper, so a new Handler per call is enough. The caller
            // returns before the command is handled.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCommandReceive(context, command);
                }
            });
        }
    }

    /**
     * 主界面（MainActivity）实现的回调。
     */
    public interface OnActivityListener {

        /** 处理来自 WeLink 的命令 */
        void onCommandReceive(Context context, CommandInfo command);

        /** 获取页面状态 */
        void onPageActivity();

        int getScreenIndex();

        void setScreenIndex(int screenIndex);

        /** 是否可以退出：第一次提示并拒绝，之后允许 */
        boolean canExit();

        void requestData(Intent intent, int requestCode);
    }
}
