/*
 * Holds the client side of a Messenger link with UpdateService. Binding with connection fills
 * mServiceMessenger, and messages sent to it can carry mClientMessenger as replyTo. Replies are
 * handled on the main thread, where MSG_QUERY_STATE replies pass arg1 and the data bundle to
 * CarUpdateManager.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.ellaza.wedrive.launcher.service.UpdateService;

/**
 * 与升级服务（UpdateService）通信的一端。
 * connection 绑定服务后得到 mServiceMessenger；发给服务的消息把 mClientMessenger 作为 replyTo，
 * 服务对 what 5 的回复在这里交给 CarUpdateManager（红点和下载信息）。
 */
public class UpdateProcessManager {
    private static final String TAG = "UpdateProcessManager";
    private static UpdateProcessManager sInstance;

    private final Context mContext;

    /** 服务端 Messenger，服务连接上之后才有值 */
    public Messenger mServiceMessenger;

    /** 接收服务回复的 Messenger（主线程处理） */
    public Messenger mClientMessenger;

    /** 绑定 UpdateService 用的连接 */
    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "update service connected: " + name);
            // Null until the service connects and cleared again on disconnect, so senders have to
            // check it before use.
            mServiceMessenger = service != null ? new Messenger(service) : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "update service disconnected: " + name);
            mServiceMessenger = null;
        }
    };

    private UpdateProcessManager(Context context) {
        // Keeps the application context, or the given context when that is null, so the singleton
        // does not hold an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mClientMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UpdateService.MSG_QUERY_STATE) {
                    CarUpdateManager.getInstance(mContext).onUpdateState(msg.arg1, msg.getData());
                } else {
                    // Other codes go to the base Handler, which ignores them.
                    super.handleMessage(msg);
                }
            }
        });
    }

    public static synchronized UpdateProcessManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateProcessManager(context);
        }
        return sInstance;
    }
}
