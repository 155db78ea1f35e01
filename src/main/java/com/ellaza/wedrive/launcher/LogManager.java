/*
 * Thin static wrappers over android.util.Log at debug, info and error levels. String.valueOf turns
 * a null message into the text "null".
 */
package com.ellaza.wedrive.launcher;

import android.util.Log;

/**
 * 日志封装，与 android.util.Log 的同级别方法一致。
 */
public class LogManager {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
