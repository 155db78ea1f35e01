/*
 * Runs one background thread that takes tasks from a blocking queue in order and runs each one.
 * Stream headers and PCM chunks from all transports therefore reach the car unit in the order they
 * were queued. startPcmThread must run before sends are accepted. sendHeadInfo and sendPcm only
 * enqueue while the thread is running, and cancelpcmThread stops the loop and drops whatever is
 * still queued.
 */
package com.ellaza.wedrive.launcher.pcm.pcmTransport;

import android.content.Context;

import com.ellaza.wedrive.launcher.LogManager;
import com.wedrive.android.welink.muapi.WLMuManager;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * PCM 发送线程：连接车机后启动，按顺序把各 PCM 通道放入队列的数据发给车机。
 */
public class PCMManager {
    private static final String TAG = "pcm";

    private static PCMManager sInstance;

    private final Context mContext;
    /**
     * The queue is unbounded, so offer succeeds and the send methods return true whenever the
     * thread is running.
     */
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
    private Thread mThread;
    /**
     * Volatile because it is written under the lock but read by the sender thread without it.
     */
    private volatile boolean isRunning = false;

    private PCMManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PCMManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PCMManager(context);
        }
        return sInstance;
    }

    /**
     * 启动发送线程（已在运行时不重复启动）
     */
    public synchronized void startPcmThread() {
        // After cancelpcmThread, mThread is null again, so a later call starts a new thread.
        if (mThread != null) {
            return;
        }
        isRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isRunning) {
                        // take blocks while the queue is empty. The interrupt from cancelpcmThread
                        // wakes it with InterruptedException, which ends the loop.
                        mQueue.take().run();
                    }
                } catch (InterruptedException e) {
                    // cancelpcmThread
                }
                LogManager.d(TAG, "pcm thread end");
            }
        }, "pcm-transport");
        mThread.start();
        LogManager.d(TAG, "pcm thread start");
    }

    /**
     * 停止发送线程，丢弃未发送的数据
     */
    public synchronized void cancelpcmThread() {
        isRunning = false;
        // Clearing the queue drops chunks that have not been sent yet.
        mQueue.clear();
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    /**
     * 把 PCM 流的格式说明（JSON 指令）排入发送队列
     *
     * @return 线程未运行时返回 false，不发送
     */
    public synchronized boolean sendHeadInfo(final String headJson) {
        if (!isRunning) {
            return false;
        }
        return mQueue.offer(new Runnable() {
            @Override
            public void run() {
                WLMuManager.getInstance(mContext).sendData(headJson);
            }
        });
    }

    /**
     * 把一段 PCM 排入发送队列
     *
     * @param flag 1 开始，0 数据，2 结束
     * @return 线程未运行时返回 false，不发送
     */
    public synchronized boolean sendPcm(final int sourceType, final byte[] data, final int flag) {
        if (!isRunning) {
            return false;
        }
        // The caller's array goes into the task unchanged, so it must not be modified before the
        // task runs. BasePcmTransportImpl passes a new copy each time.
        return mQueue.offer(new Runnable() {
            @Override
            public void run() {
                WLMuManager.getInstance(mContext).sendPcmData(sourceType, data, flag);
            }
        });
    }
}
