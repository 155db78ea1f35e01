package com.ellaza.wedrive.launcher.view.navi;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.saic.android.launcher.R;

/**
 * 附近加油站浮窗（单例）。MainActivity closes it on every head-unit button except navigation and
 * voice.
 */
public class NearGasView {
    private static NearGasView sNearGasView;
    private Context mContext;
    private PopupWindow mPopupWindow;

    private NearGasView(Context context) {
        mContext = context;
    }

    public static synchronized NearGasView getNearGasView(Context context) {
        if (sNearGasView == null) {
            sNearGasView = new NearGasView(context);
        }
        return sNearGasView;
    }

    /** Shows the floating window over the given view's window. */
    public void show(View parent) {
        if (isShowing()) {
            return;
        }
        View content = LayoutInflater.from(mContext).inflate(R.layout.view_near_gas, null);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        content.findViewById(R.id.iv_near_gas_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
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
