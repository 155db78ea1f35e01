/*
 * Stand-in for the Goluk dash-cam (IPC) SDK (com.goluk.ipcsdk; not the real SDK, and no camera).
 * It logs what it is asked (tag GolukIPCSdk). The camera is not connected until a test or run
 * connects it with setConnected(true); a capture succeeds only while it is connected. The
 * recorder pages it would show are only recorded (getCurrentPage).
 */
package com.goluk.ipcsdk.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.goluk.ipcsdk.listener.IPCInitListener;

public class GolukIPCSdk {

    private static final String TAG = "GolukIPCSdk";

    /** The recorder pages. */
    public static final int PAGE_NONE = 0;
    public static final int PAGE_HOME_STATUS = 1;
    public static final int PAGE_REAL_TIME_VIDEO = 2;
    /** SD card videos; the type says which list (1, 2 or 3). */
    public static final int PAGE_SD_VIDEO = 3;
    public static final int PAGE_LOCAL_VIDEO = 4;
    public static final int PAGE_SETTING = 5;

    private static GolukIPCSdk sInstance;

    private boolean mInited;
    private boolean mConnected;
    private int mCurrentPage = PAGE_NONE;

    private GolukIPCSdk() {
    }

    public static synchronized GolukIPCSdk getInstance() {
        if (sInstance == null) {
            sInstance = new GolukIPCSdk();
        }
        return sInstance;
    }

    /** Initialises the SDK; the result goes to the listener on the main thread. */
    public void initSDK(Context context, String appId, final IPCInitListener listener) {
        Log.i(TAG, "initSDK appId=" + appId);
        synchronized (this) {
            mInited = true;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.initCallback(true, "init success");
                }
            });
        }
    }

    public synchronized boolean isInited() {
        return mInited;
    }

    /** Whether the phone is connected to the camera (its Wi-Fi). */
    public synchronized boolean isConnected() {
        return mConnected;
    }

    /** Connects or disconnects the camera (there is no device: a test or run sets it). */
    public synchronized void setConnected(boolean connected) {
        Log.i(TAG, "setConnected " + connected);
        mConnected = connected;
    }

    /** Captures a video clip; true when the camera took it. */
    public synchronized boolean captureVideo() {
        Log.i(TAG, "captureVideo connected=" + mConnected);
        return mConnected;
    }

    /** Shows a recorder page (type: the SD video list, else 0). */
    public synchronized void showPage(Context context, int page, int type) {
        Log.i(TAG, "showPage " + page + " type=" + type);
        mCurrentPage = page;
    }

    /** Closes the page if it is the one showing. */
    public synchronized void closePage(int page) {
        Log.i(TAG, "closePage " + page);
        if (mCurrentPage == page) {
            mCurrentPage = PAGE_NONE;
        }
    }

    /** Leaves all recorder pages. */
    public synchronized void exitPages() {
        Log.i(TAG, "exitPages");
        mCurrentPage = PAGE_NONE;
    }

    public synchronized int getCurrentPage() {
        return mCurrentPage;
    }
}
