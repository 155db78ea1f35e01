/*
 * Started only so it is told when the app's task is removed; it then cancels the QPlay
 * notification by QPlayService.NOTIFICATION_ID and stops itself.
 */
package com.ellaza.wedrive.launcher.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.wedrive.launcher.LogManager;

/**
 * 在绑定 QPlayService 之前启动。应用的任务被移除（从最近任务中划掉）时清除 QPlay 的通知并停止自己。
 */
public class KillQPlayServiceNotification extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service; binding is refused by returning null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart it if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogManager.d("KillQPlayServiceNotification", "task removed, cancel the QPlay notification");
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Uses the same id QPlayService posts under, so that notification is removed.
            manager.cancel(QPlayService.NOTIFICATION_ID);
        }
        stopSelf();
    }
}
