package com.ellaza.wedrive.launcher.recorder.models.operation;

/**
 * 行车记录仪抓拍的结果（在主线程回调）。
 */
public interface CaptureListener {

    /** 连接记录仪的结果；false 表示没有连上，不会抓拍 */
    void onConnected(boolean conn);

    /** 抓拍结果 */
    void onCaptureResult(boolean success);
}
