/*
 * Lazily creates one shared cached thread pool and runs submitted tasks on it; threads are created
 * on demand and reused when idle.
 */
package com.ellaza.wedrive.launcher.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池（单例），把工作放到 UI 线程以外执行。
 */
public class ThreadPoolUtil {

    private static ThreadPoolUtil sInstance;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private ThreadPoolUtil() {
    }

    /**
     * The method is synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ThreadPoolUtil getsInstance() {
        if (sInstance == null) {
            sInstance = new ThreadPoolUtil();
        }
        return sInstance;
    }

    /** 在线程池中执行 */
    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
