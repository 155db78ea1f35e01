package com.ellaza.wedrive.launcher.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * 升级服务。MainActivity 启动（extra "isMain" = true）后用 UpdateProcessManager.connection 绑定，
 * 双方通过 Messenger 通信：
 * <ul>
 * <li>what 1（退出下载）：携带下载信息的 Bundle 时保存下来，供下次启动继续；不带数据时不改动已保存的信息。</li>
 * <li>what 5（查询状态）：回复 replyTo 一条 what 5，arg1 为 1 表示有待完成的升级包（已保存下载信息），0 表示没有；
 * 有下载信息时放在回复的 data 里。</li>
 * </ul>
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    public static final int MSG_EXIT_DOWNLOAD = 1;
    public static final int MSG_QUERY_STATE = 5;

    private static final String PREF_NAME = "update_service";
    private static final String KEY_URL = "downloadUrl";

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXIT_DOWNLOAD:
                    saveDownload(msg.getData());
                    break;
                case MSG_QUERY_STATE:
                    replyState(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    });

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isMain = intent != null && intent.getBooleanExtra("isMain", false);
        Log.d(TAG, "onStartCommand isMain = " + isMain);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // 保存退出时未完成的下载
    private void saveDownload(Bundle data) {
        if (data == null || data.getString(KEY_URL) == null) {
            Log.d(TAG, "exit download: no download info");
            return;
        }
        prefs().edit()
                .putLong("id", data.getLong("id"))
                .putString(KEY_URL, data.getString(KEY_URL))
                .putString("fileName", data.getString("fileName"))
                .putString("fileSavePath", data.getString("fileSavePath"))
                .putLong("progress", data.getLong("progress"))
                .putLong("fileLength", data.getLong("fileLength"))
                .putBoolean("autoResume", data.getBoolean("autoResume"))
                .putBoolean("autoRename", data.getBoolean("autoRename"))
                .commit();
        Log.d(TAG, "exit download: saved " + data.getString("fileName"));
    }

    private Bundle loadDownload() {
        SharedPreferences sp = prefs();
        if (!sp.contains(KEY_URL)) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", sp.getLong("id", 0));
        bundle.putString(KEY_URL, sp.getString(KEY_URL, null));
        bundle.putString("fileName", sp.getString("fileName", null));
        bundle.putString("fileSavePath", sp.getString("fileSavePath", null));
        bundle.putLong("progress", sp.getLong("progress", 0));
        bundle.putLong("fileLength", sp.getLong("fileLength", 0));
        bundle.putBoolean("autoResume", sp.getBoolean("autoResume", false));
        bundle.putBoolean("autoRename", sp.getBoolean("autoRename", false));
        return bundle;
    }

    // 回复升级状态
    private void replyState(Messenger replyTo) {
        if (replyTo == null) {
            return;
        }
        Bundle download = loadDownload();
        Message reply = Message.obtain(null, MSG_QUERY_STATE, download != null ? 1 : 0, 0);
        if (download != null) {
            reply.setData(download);
        }
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            Log.e(TAG, "reply state failed", e);
        }
    }
}
