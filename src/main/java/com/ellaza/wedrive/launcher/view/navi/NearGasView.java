/*
 * Holds one lazily created instance, guarded by synchronized, around an optional popup window, so
 * callers anywhere can ask whether it is showing and close it. dismiss also drops the popup
 * reference, so isShowing reports false afterwards.
 */
package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 附近加油站浮窗（单例）。MainActivity closes it on every head-unit button except navigation and
 * voice.
 */
public class NearGasView {
    private static NearGasView sNearGasView;
    private PopupWindow mPopupWindow;

    private NearGasView() {
    }

    public static synchronized NearGasView getNearGasView(Context context) {
        if (sNearGasView == null) {
            sNearGasView = new NearGasView();
        }
        return sNearGasView;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
