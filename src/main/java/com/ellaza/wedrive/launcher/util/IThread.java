package com.ellaza.wedrive.launcher.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用线程池：主界面创建时建立（20 个线程），销毁时退出。
 */
public class IThread {

    private static ExecutorService sPool;

    /** 建立指定大小的线程池；已有未退出的线程池时沿用 */
    public static synchronized void initThreadPool(int size) {
        if (sPool == null || sPool.isShutdown()) {
            sPool = Executors.newFixedThreadPool(Math.max(1, size));
        }
    }

    /** 线程池退出：不再接受新任务，已提交的任务执行完 */
    public static synchronized void shutdown() {
        if (sPool != null) {
            sPool.shutdown();
            sPool = null;
        }
    }
}
