/*
 * Wraps an Android Toast built from text or a string resource, maps a duration in milliseconds
 * onto one of the two toast lengths, and shows the toast on the main thread whichever thread calls
 * it.
 */
package com.ellaza.wedrive.launcher.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示 Toast。手机画面会投到车机上，所以这条提示在车机屏幕上同样可见。
 * 时长按毫秒给出：不超过 2000 ms 用短提示，更长的用长提示。
 */
public class AOAToast {
    private final Context mContext;
    private final String mText;
    private final int mDuration;

    private AOAToast(Context context, String text, int durationMs) {
        // Keeps the application context when there is one, so the toast holds no reference to an
        // Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mText = text;
        // For example, 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG; zero or negative values
        // also fall into the short case.
        mDuration = durationMs <= 2000 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
    }

    public static AOAToast makeText(Context context, String text, int durationMs) {
        return new AOAToast(context, text, durationMs);
    }

    public static AOAToast makeText(Context context, int resId, int durationMs) {
        // The resource is resolved here with the caller's context, before the constructor swaps in
        // the application context.
        return new AOAToast(context, context.getString(resId), durationMs);
    }

    /** 显示提示；不在主线程时转到主线程 */
    public void show() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, mText, mDuration).show();
        } else {
            // Each off-thread call posts a fresh Toast to the main looper, so show can be called
            // again to repeat it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, mText, mDuration).show();
                }
            });
        }
    }
}
