/*
 * Wraps the GolukIPCSdk singleton to capture video and to show or close recorder pages. The class
 * is itself a process-wide singleton, holding the application context and one shared
 * CaptureListener. catchVideo asks the SDK on the caller's thread; postResult then hands the
 * outcome to the main looper. There, whichever listener is current is told either
 * onConnected(false) or onCaptureResult. captureVideo only swaps in a new listener before running
 * the same capture.
 */
package com.ellaza.wedrive.launcher.recorder.models.operation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaza.wedrive.launcher.LogManager;
import com.goluk.ipcsdk.main.GolukIPCSdk;

/**
 * 行车记录仪（Goluk IPC SDK）的操作：抓拍视频和打开记录仪的页面（语音命令）。
 * 抓拍的结果在主线程交给当前的 CaptureListener：记录仪没有连接时回调 onConnected(false)，
 * 否则回调 onCaptureResult(是否成功)。每次抓拍只回调一次。
 */
public class GolukIPCSdkOperation {

    private static final String TAG = "GolukIPCSdkOperation";

    /**
     * Created once by getInstance, so the Context from the first call decides mContext.
     */
    private static GolukIPCSdkOperation sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's lock; written by setCaptureListener and read in postResult.
     */
    private CaptureListener mCaptureListener;

    private GolukIPCSdkOperation(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so that two threads racing at first use still share one instance.
     */
    public static synchronized GolukIPCSdkOperation getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GolukIPCSdkOperation(context);
        }
        return sInstance;
    }

    /** 设置抓拍结果的监听，null 为清除 */
    public synchronized void setCaptureListener(CaptureListener listener) {
        mCaptureListener = listener;
    }

    /** 抓拍视频（车机的抓拍键） */
    public void catchVideo() {
        GolukIPCSdk sdk = GolukIPCSdk.getInstance();
        // When not connected, no capture is tried, and the listener gets onConnected(false).
        if (!sdk.isConnected()) {
            LogManager.d(TAG, "catchVideo: recorder not connected");
            postResult(false, false);
            return;
        }
        // Runs on the caller's thread; only the delivery of the result moves to the main thread.
        boolean success = sdk.captureVideo();
        LogManager.d(TAG, "catchVideo: " + success);
        postResult(true, success);
    }

    /**
     * 抓拍视频（语音命令）：listener 不为 null 时这次抓拍的结果交给它，为 null 时交给已设置的监听。
     */
    public void captureVideo(CaptureListener listener) {
        // A null listener keeps the current one. A non-null one replaces it for this capture and
        // for later ones, since the previous listener is not restored.
        if (listener != null) {
            setCaptureListener(listener);
        }
        catchVideo();
    }

    /** 记录仪首页（连接状态） */
    public void showHomeStatusPage() {
        // Pages open with the stored context; the last argument is 0 for every page except the SD
        // video list.
        GolukIPCSdk.getInstance().showPage(mContext, GolukIPCSdk.PAGE_HOME_STATUS, 0);
    }

    /** 打开实时视频 */
    public void showRealTimeVideoPage() {
        GolukIPCSdk.getInstance().showPage(mContext, GolukIPCSdk.PAGE_REAL_TIME_VIDEO, 0);
    }

    /** 关闭实时视频 */
    public void colseRealTimeVideoPage() {
        GolukIPCSdk.getInstance().closePage(GolukIPCSdk.PAGE_REAL_TIME_VIDEO);
    }

    /** 记录仪 SD 卡中的视频，type 为列表（1、2、3） */
    public void showSDVideoPage(int type) {
        // type is passed through without a range check.
        GolukIPCSdk.getInstance().showPage(mContext, GolukIPCSdk.PAGE_SD_VIDEO, type);
    }

    /** 手机中保存的视频 */
    public void showLocalVideoPage() {
        GolukIPCSdk.getInstance().showPage(mContext, GolukIPCSdk.PAGE_LOCAL_VIDEO, 0);
    }

    /** 记录仪设置 */
    public void showSettingPage() {
        GolukIPCSdk.getInstance().showPage(mContext, GolukIPCSdk.PAGE_SETTING, 0);
    }

    /** 退出记录仪的页面 */
    public void exitRecorderPage() {
        GolukIPCSdk.getInstance().exitPages();
    }

    /** 在主线程把结果交给当时的监听（监听在回调中会清除自己） */
    private void postResult(final boolean connected, final boolean success) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                CaptureListener listener;
                // The lock pairs with setCaptureListener, so the listener read is the one most
                // recently set, even if it was set from another thread.
                synchronized (GolukIPCSdkOperation.this) {
                    listener = mCaptureListener;
                }
                // With no listener, the result is only logged.
                if (listener == null) {
                    LogManager.d(TAG, "no capture listener, result dropped");
                } else if (connected) {
                    listener.onCaptureResult(success);
                } else {
                    listener.onConnected(false);
                }
            }
        });
    }
}
