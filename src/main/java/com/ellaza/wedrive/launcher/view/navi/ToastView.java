/*
 * Shows a message in place and hides it after SHOW_TIME milliseconds by posting one shared
 * Runnable on the view's own message queue.
 */
package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 页面内的吐司：显示一段文字，两秒后自动隐藏。
 */
public class ToastView extends TextView {
    private static final long SHOW_TIME = 2000;

    /**
     * A single instance is kept so that removeCallbacks in showToast can cancel the pending hide
     * before a new one is posted.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public ToastView(Context context) {
        this(context, null);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showToast(String msg) {
        // A new message replaces the one showing and restarts the timer.
        removeCallbacks(mHideRunnable);
        setText(msg);
        setVisibility(View.VISIBLE);
        postDelayed(mHideRunnable, SHOW_TIME);
    }
}
