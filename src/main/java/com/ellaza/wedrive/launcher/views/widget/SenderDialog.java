/*
 * Shows a full-screen dialog naming the WeChat contact a message will go to, but only once the app
 * may record audio. showFullScreenWithPremission checks RECORD_AUDIO, or requests it, and then
 * calls showFullScreen. showFullScreen builds the dialog through createDialog for the current
 * activity and fills in the contact name. Configs.isShowWXSendView is the shared flag that other
 * code reads: showFullScreen sets it, and stop, the cancel button and the dialog's dismiss
 * listener each clear it. release closes the dialog and drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.ellaza.wedrive.launcher.views.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.PermissionLimitViewManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PlayData;
import com.saic.android.launcher.R;

/**
 * 微信发送对话框（单例）：全屏显示要发给谁，等待用户说出内容。
 * <p>
 * While it shows, Configs.isShowWXSendView is true, so keys and music are held back; any other
 * command closes it through {@link #stop(boolean)}. The window is built on the main thread when
 * it is first shown, so stop/isShowing/release are safe to call from anywhere.
 */
public class SenderDialog {
    private static final String TAG = "SenderDialog";
    /** 录音权限的请求码 */
    private static final int REQUEST_RECORD_AUDIO = 102;

    /**
     * The single instance keeps the Context passed to the first getInstance call; contexts passed
     * to later calls are ignored until release clears it.
     */
    private static SenderDialog sInstance;

    private Context mContext;
    private Dialog mDialog;
    private TextView mNameView;

    private SenderDialog(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that two first callers cannot create two instances; the context argument
     * only counts on the first call after start-up or after release.
     */
    public static synchronized SenderDialog getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SenderDialog(context);
        }
        return sInstance;
    }

    /**
     * 检查录音权限后全屏显示发送界面
     */
    public void showFullScreenWithPremission(final PlayData.ContactInfo contact) {
        if (contact == null) {
            Log.w(TAG, "no contact to send to");
            return;
        }
        final Activity activity = activity();
        if (activity == null) {
            Log.w(TAG, "no activity to show the sender");
            return;
        }
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        XPermissionManager permissionManager = XPermissionManager.getInstance(activity);
        // When the permission is already granted the dialog shows at once, with no request and no
        // tips.
        if (permissionManager.checkPermissions(permissions)) {
            showFullScreen(contact);
            return;
        }
        // Otherwise the dialog can only appear from the grant callback; a denial leaves it closed
        // and just shows a toast.
        permissionManager.requestPermissions(REQUEST_RECORD_AUDIO, permissions,
                new XPermissionManager.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        showFullScreen(contact);
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                   String permissionNames) {
                        Toast.makeText(activity, R.string.wx_sender_no_record_permission, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onShowTips(int requestCode, boolean isShowTips) {
                        // Tips only while connected to the car, dismissed in every case.
                        if (isShowTips) {
                            if (Configs.isConnectCar) {
                                PermissionLimitViewManager.getInstance(activity).showPermissonTips(requestCode);
                            }
                        } else {
                            PermissionLimitViewManager.getInstance(activity).dismissPermissionTips();
                        }
                    }
                });
    }

    /**
     * 关闭对话框
     *
     * @param showCancelTip true 时提示“已取消发送”（用户点取消），被其它指令打断时为 false
     */
    public void stop(boolean showCancelTip) {
        // The flag is cleared before the check, so it is reset even when no dialog was ever built
        // or the dialog is already hidden.
        Configs.isShowWXSendView = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // The cancel toast needs the dialog to have been showing, so stop(true) on a closed
            // dialog shows nothing.
            if (showCancelTip) {
                Toast.makeText(mDialog.getContext(), R.string.wx_sender_canceled, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 释放：关闭对话框并丢弃单例，下次 getInstance 重新创建
     */
    public void release() {
        stop(false);
        mDialog = null;
        mNameView = null;
        mContext = null;
        // The static reference is cleared only if it still points at this object, so releasing an
        // old instance never discards a newer one.
        synchronized (SenderDialog.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    private void showFullScreen(PlayData.ContactInfo contact) {
        Activity activity = activity();
        // Returns silently when activity() finds no activity or the one it finds is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A dialog belongs to the activity it was built with, so a different owner activity gets a
        // new dialog; createDialog is also what sets mNameView, which the next line relies on.
        if (mDialog == null || mDialog.getOwnerActivity() != activity) {
            mDialog = createDialog(activity);
        }
        // This runs even when the dialog is already up, so a second call with another contact only
        // swaps the name.
        mNameView.setText(activity.getString(R.string.wx_sender_to, contact.getName()));
        // The flag is set before show(), so it is already true when the window appears.
        Configs.isShowWXSendView = true;
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private Dialog createDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setOwnerActivity(activity);
        dialog.setContentView(R.layout.wx_sender_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        mNameView = (TextView) dialog.findViewById(R.id.wx_sender_name);
        dialog.findViewById(R.id.wx_sender_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button closes with the cancel toast, unlike closes caused by other
                // commands.
                stop(true);
            }
        });
        // Covers dismissals that do not go through stop, such as the back key, so the flag never
        // stays true after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                Configs.isShowWXSendView = false;
            }
        });
        return dialog;
    }

    /**
     * Uses the context given to getInstance when it is an Activity; for any other context, or
     * after release sets it to null, it falls back to MainActivity.getInstance(), which callers
     * check for null.
     */
    private Activity activity() {
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        }
        return MainActivity.getInstance();
    }
}
