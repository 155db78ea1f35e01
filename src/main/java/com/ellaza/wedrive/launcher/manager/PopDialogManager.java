/*
 * Manages the launcher's pop-up dialogs, all built by show from one layout with a title, a content
 * line and one or two buttons. Queued dialogs wait in mQueue, and refreshDialog shows them one at
 * a time. Every dialog's dismiss listener posts another refresh, so the queue drains as each
 * dialog closes. Directly shown dialogs are grouped by kind, and show first dismisses any dialog
 * of the same kind, so mShown holds at most one entry per kind. Nothing is shown unless the stored
 * context is an Activity that is neither finishing nor destroyed.
 */
package com.ellaza.wedrive.launcher.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.android.model.OnDialogListener;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.LogManager;
import com.saic.android.launcher.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 弹框管理。
 * <p>
 * 按 id 排队的弹框（addDialogID）一次只显示一个：没有弹框、引导页也没在显示时才显示下一个，当前弹框关闭后接着显示。
 * id：2 断网，14 蓝牙已连接，15 蓝牙已断开，45 继续导航，59 车机提示（车机状态 41），61 限行提醒，62 导航结束，
 * 65 微信消息免打扰。45 和 61 的按钮回调 addDialogID 之前用 setNavDialogDialogListener 设置的监听。
 * <p>
 * 另有直接显示的弹框（权限、退出等两按钮、蓝牙、充电、记录仪），同一种再次显示时替换旧的。
 * 按钮先关闭弹框再回调 OnDialogListener。
 */
public class PopDialogManager {
    private static final String TAG = "PopDialogManager";

    private static final int ID_OFFLINE = 2;
    private static final int ID_BT_CONNECTED = 14;
    private static final int ID_BT_DISCONNECTED = 15;
    private static final int ID_CONTINUE_NAVI = 45;
    private static final int ID_HU_NOTICE = 59;
    private static final int ID_CAR_LIMIT = 61;
    private static final int ID_NAVI_END = 62;
    private static final int ID_WECHAT_BREAK = 65;

    // 弹框种类：同一种同时只有一个
    private static final int KIND_QUEUE = 0;
    private static final int KIND_PERMISSION = 1;
    private static final int KIND_NAV = 2;
    private static final int KIND_BT = 3;
    private static final int KIND_CHARGING = 4;
    private static final int KIND_RECORDER = 5;
    private static final int KIND_WX_LOCATION = 6;
    private static final int KIND_WX = 7;

    private static PopDialogManager sInstance;

    /**
     * Used for strings, inflation and dialog windows; canShow refuses every dialog while this is
     * not an Activity.
     */
    private Context mContext;
    /**
     * Carries only mRefreshRunnable, so removing its callbacks cancels any pending refresh.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 排队中的弹框 */
    private final LinkedList<QueuedDialog> mQueue = new LinkedList<>();
    /** 正在显示的弹框，按显示先后 */
    private final List<ShownDialog> mShown = new ArrayList<>();
    /** 下一个排队的 45/61 弹框用的监听和内容 */
    private OnDialogListener mNavListener;
    private String mNavContent;
    /** 微信位置共享弹框被 onStopWXLocation 暂时隐藏 */
    private boolean mWXLocationPaused;
    /** 微信位置共享弹框处于倒计时状态 */
    private boolean mWXLocationTiming;

    /**
     * Posted from each dialog's dismiss listener, so the refresh runs on a later pass of the main
     * loop rather than inside the dismiss callback.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshDialog();
        }
    };

    private PopDialogManager(Context context) {
        mContext = context;
    }

    public static synchronized PopDialogManager getInstance(Context context) {
        if (sInstance == null) {
            // If the first caller passed a non-Activity context, it stays until some later call
            // passes an Activity, and nothing can be shown until then.
            sInstance = new PopDialogManager(context);
        } else if (context instanceof Activity && sInstance.mContext != context) {
            // 弹框需要 Activity 的窗口，总是用最新给的 Activity
            sInstance.mContext = context;
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- 排队

    /**
     * 加入排队；45 和 61 带上之前设置的监听。已在排队的同一 id 不再重复加入。
     */
    public void addDialogID(int id) {
        OnDialogListener listener = null;
        String content = null;
        // The stored nav listener and content are consumed here, so one setNavDialogDialogListener
        // call applies to a single 45 or 61 entry; other ids queue with no listener.
        if (id == ID_CONTINUE_NAVI || id == ID_CAR_LIMIT) {
            listener = mNavListener;
            content = mNavContent;
            mNavListener = null;
            mNavContent = null;
        }
        // A duplicate id keeps its place in the queue but takes the new listener and content,
        // which are null for ids other than 45 and 61; no refresh runs in that case.
        for (QueuedDialog queued : mQueue) {
            if (queued.id == id) {
                queued.listener = listener;
                queued.content = content;
                return;
            }
        }
        mQueue.add(new QueuedDialog(id, listener, content));
        LogManager.d(TAG, "addDialogID " + id + ", queue size " + mQueue.size());
        refreshDialog();
    }

    /**
     * 设置下一个排队的导航类弹框（45 继续导航、61 限行提醒）的按钮监听；content 为 null 时用该 id 的默认文字。
     */
    public void setNavDialogDialogListener(OnDialogListener listener, String content) {
        mNavListener = listener;
        mNavContent = content;
    }

    /**
     * 没有弹框、引导页也没在显示时，显示排队的下一个。
     */
    public void refreshDialog() {
        // Drops a pending posted refresh, since this call does the same work now.
        mHandler.removeCallbacks(mRefreshRunnable);
        // Loops so that an entry that cannot be shown, such as an unknown id, is dropped and the
        // next one is tried. It stops after the first dialog that appears, or as soon as any
        // dialog is showing, the guide flag is set or the Activity is unusable.
        while (!mQueue.isEmpty() && !isShowing() && !Configs.isShowGuide && canShow()) {
            QueuedDialog next = mQueue.removeFirst();
            if (showQueued(next)) {
                return;
            }
        }
    }

    private boolean showQueued(final QueuedDialog queued) {
        String title;
        String content;
        String okText = getString(R.string.pop_dialog_know);
        String cancelText = null;
        // Each id picks its default texts. Most ids get a single acknowledge button, while 45 and
        // 61 also get a cancel button. Example: id 45 queued with content "A" shows the
        // continue-navigation title, content "A" and two buttons.
        switch (queued.id) {
            case ID_OFFLINE:
                title = getString(R.string.pop_offline_title);
                content = getString(R.string.pop_offline_content);
                break;
            case ID_BT_CONNECTED:
                title = getString(R.string.pop_bt_connected_title);
                content = getString(R.string.pop_bt_connected_content);
                break;
            case ID_BT_DISCONNECTED:
                title = getString(R.string.pop_bt_disconnected_title);
                content = getString(R.string.pop_bt_disconnected_content);
                break;
            case ID_CONTINUE_NAVI:
                title = getString(R.string.pop_continue_navi_title);
                content = getString(R.string.pop_continue_navi_content);
                okText = getString(R.string.pop_continue_navi_ok);
                cancelText = getString(R.string.dialog_cancle);
                break;
            case ID_HU_NOTICE:
                // 车机状态 41 的提示
                title = getString(R.string.pop_hu_notice_title);
                content = getString(R.string.pop_hu_notice_content);
                break;
            case ID_CAR_LIMIT:
                title = getString(R.string.pop_car_limit_title);
                content = getString(R.string.pop_car_limit_content);
                okText = getString(R.string.pop_car_limit_ok);
                cancelText = getString(R.string.pop_car_limit_cancel);
                break;
            case ID_NAVI_END:
                title = getString(R.string.pop_navi_end_title);
                content = getString(R.string.pop_navi_end_content);
                break;
            case ID_WECHAT_BREAK:
                title = getString(R.string.pop_wechat_break_title);
                content = getString(R.string.pop_wechat_break_content);
                break;
            default:
                LogManager.e(TAG, "unknown dialog id " + queued.id);
                return false;
        }
        if (!TextUtils.isEmpty(queued.content)) {
            content = queued.content;
        }
        LogManager.d(TAG, "show dialog " + queued.id);
        // A null from show counts as not shown, which lets refreshDialog move on to the next
        // entry.
        return show(KIND_QUEUE, queued.id, title, content, okText, cancelText, queued.listener) != null;
    }

    /** 排队的弹框是否正在显示 */
    public boolean DialogIsShowing() {
        return isKindShowing(KIND_QUEUE);
    }

    /** 是否有任何弹框在显示（显示时车机按键不处理） */
    public boolean isShowing() {
        // Checks every kind, including directly shown dialogs, so any open dialog also holds back
        // the queue.
        for (ShownDialog shown : mShown) {
            if (shown.dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 横竖屏变化后重新设置正在显示的弹框的大小。
     */
    public void updateDialog() {
        for (ShownDialog shown : mShown) {
            if (shown.dialog.isShowing()) {
                applySize(shown.dialog);
            }
        }
    }

    /**
     * 把焦点移到最上面的弹框（确定按钮），车机按键随后分发给它。
     */
    public void requestFoucs() {
        // Walks from the end because mShown is in display order, so the last showing entry is the
        // one on top.
        for (int i = mShown.size() - 1; i >= 0; i--) {
            Dialog dialog = mShown.get(i).dialog;
            if (dialog.isShowing()) {
                View ok = dialog.findViewById(R.id.btn_pop_ok);
                if (ok != null) {
                    ok.requestFocus();
                }
                return;
            }
        }
    }

    // ---------------------------------------------------------------- 直接显示的弹框

    /**
     * 权限弹框。102 为必要权限（取消由调用方结束应用），103、104 为被永久拒绝的可选权限。确定按钮为“去设置”。
     */
    public void showPermissionDialog(int type, String permissionNames, OnDialogListener listener) {
        String content = permissionNames;
        String cancelText;
        // Example: type 102 with names "A" shows content "A" and an exit button. Type 103 shows
        // "A", a newline and the always-denied text, with a cancel button.
        if (type == 102) {
            cancelText = getString(R.string.pop_permission_exit);
        } else {
            content = permissionNames + "\n" + getString(R.string.pop_permission_always_denied);
            cancelText = getString(R.string.dialog_cancle);
        }
        show(KIND_PERMISSION, type, getString(R.string.pop_permission_title), content,
                getString(R.string.dialog_to_set), cancelText, listener);
    }

    public void dismissPermissionDialog() {
        dismissKind(KIND_PERMISSION);
    }

    /** 两按钮弹框（如退出确认，id 60） */
    public void showNavTwoButtonDialog(int dialogId, String title, String content, String okText, String cancelText,
                                       OnDialogListener listener) {
        show(KIND_NAV, dialogId, title, content, okText, cancelText, listener);
    }

    /** 充电站搜索提示 */
    public void showChargingSearchDialog(String content, String okText, String cancelText, OnDialogListener listener) {
        show(KIND_CHARGING, 0, getString(R.string.pop_dialog_tips), content, okText, cancelText, listener);
    }

    /** 蓝牙提示（文字均为资源 id） */
    public void showTwoButtonDialog(int titleRes, int descRes, int okRes, int cancelRes, OnDialogListener listener) {
        show(KIND_BT, 0, getString(titleRes), getString(descRes), getString(okRes), getString(cancelRes), listener);
    }

    /** 车机断开时关闭蓝牙提示 */
    public void closeBTDialog() {
        dismissKind(KIND_BT);
    }

    /** 记录仪未连接，抓拍失败：确定去连接 */
    public void showRecorderNoConnectCaptureDialog(String message, OnDialogListener listener) {
        show(KIND_RECORDER, 0, getString(R.string.pop_dialog_tips), message,
                getString(R.string.pop_recorder_to_connect), getString(R.string.dialog_cancle), listener);
    }

    // ---------------------------------------------------------------- 微信弹框
    // 微信位置共享弹框和微信弹框由消息模块打开；这里负责暂停、恢复和关闭。

    /** 暂停微信位置共享弹框（离开车互联页面、通话等） */
    public void onStopWXLocation() {
        ShownDialog shown = find(KIND_WX_LOCATION);
        if (shown != null && shown.dialog.isShowing()) {
            // hide keeps the dialog and its mShown entry, so onResumeWXLocation can show the same
            // instance again; dismiss would drop it.
            shown.dialog.hide();
            mWXLocationPaused = true;
        }
    }

    /** 恢复微信位置共享弹框，刷新定位图标 */
    public void onResumeWXLocation() {
        ShownDialog shown = find(KIND_WX_LOCATION);
        // Resumes only a dialog paused here, and only while the Activity is usable. Otherwise the
        // paused flag stays set for a later try.
        if (shown != null && mWXLocationPaused && canShow()) {
            mWXLocationPaused = false;
            shown.dialog.show();
        }
    }

    public boolean isWXLocationShowing() {
        return isKindShowing(KIND_WX_LOCATION);
    }

    /** 微信位置共享弹框是否在倒计时状态 */
    public boolean isWXLocationShowingTiming() {
        return isKindShowing(KIND_WX_LOCATION) && mWXLocationTiming;
    }

    public void dismissLocationDialog() {
        mWXLocationPaused = false;
        mWXLocationTiming = false;
        dismissKind(KIND_WX_LOCATION);
    }

    public void closeWXDialog() {
        dismissKind(KIND_WX);
    }

    /** 微信弹框显示录音失败 */
    public void setRecordFailWx() {
        ShownDialog shown = find(KIND_WX);
        if (shown != null && shown.dialog.isShowing()) {
            TextView content = (TextView) shown.dialog.findViewById(R.id.tv_pop_content);
            if (content != null) {
                content.setText(R.string.pop_wx_record_fail);
            }
        }
    }

    /**
     * 退出时关闭所有弹框，清空队列。
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        mQueue.clear();
        mNavListener = null;
        mNavContent = null;
        // Works on a copy after clearing mShown, because dismiss listeners also remove entries
        // from mShown.
        List<ShownDialog> shown = new ArrayList<>(mShown);
        mShown.clear();
        for (ShownDialog s : shown) {
            if (s.dialog.isShowing()) {
                s.dialog.dismiss();
            }
        }
        // Clearing the singleton makes the dismiss listeners of these dialogs skip the queue
        // refresh, and the next getInstance builds a fresh manager.
        synchronized (PopDialogManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    // ---------------------------------------------------------------- 内部

    private boolean canShow() {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return false;
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    private ShownDialog find(int kind) {
        for (ShownDialog shown : mShown) {
            if (shown.kind == kind) {
                return shown;
            }
        }
        return null;
    }

    private boolean isKindShowing(int kind) {
        ShownDialog shown = find(kind);
        return shown != null && shown.dialog.isShowing();
    }

    // 关闭某种弹框，不回调监听
    private void dismissKind(int kind) {
        Iterator<ShownDialog> it = mShown.iterator();
        while (it.hasNext()) {
            ShownDialog shown = it.next();
            if (shown.kind == kind) {
                // The entry is removed before dismiss, so the list no longer holds it when the
                // dismiss listener runs; OnDialogListener is not called.
                it.remove();
                if (shown.dialog.isShowing()) {
                    shown.dialog.dismiss();
                }
            }
        }
    }

    /**
     * 显示一个弹框，替换同种的旧弹框。cancelText 为空时只有确定按钮。没有可用的 Activity 时不显示，返回 null。
     */
    private Dialog show(int kind, int id, String title, String content, String okText, String cancelText,
                        final OnDialogListener listener) {
        if (!canShow()) {
            LogManager.e(TAG, "no activity window, dialog not shown: kind " + kind + ", id " + id);
            return null;
        }
        // Dismissing the older dialog of this kind keeps at most one per kind in mShown.
        dismissKind(kind);
        final Dialog dialog = new Dialog(mContext, R.style.MyDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_dialog, null);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_pop_title);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) view.findViewById(R.id.tv_pop_content)).setText(content);
        TextView btnOk = (TextView) view.findViewById(R.id.btn_pop_ok);
        // An empty okText falls back to the generic OK string, so there is always a confirm
        // button.
        btnOk.setText(TextUtils.isEmpty(okText) ? getString(R.string.pop_dialog_ok) : okText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button dismisses before calling the listener, so the listener may open a new
                // dialog of the same kind without it being replaced by this one.
                dialog.dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        TextView btnCancel = (TextView) view.findViewById(R.id.btn_pop_cancel);
        // Without cancel text the cancel button is hidden, and onCancel is never called.
        if (TextUtils.isEmpty(cancelText)) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setText(cancelText);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        // 只能用按钮关闭
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Removes by identity, so a dialog already removed by dismissKind or onDestroy is
                // simply not found.
                Iterator<ShownDialog> it = mShown.iterator();
                while (it.hasNext()) {
                    if (it.next().dialog == dialog) {
                        it.remove();
                    }
                }
                // 当前弹框关闭后显示排队的下一个
                if (sInstance == PopDialogManager.this) {
                    mHandler.post(mRefreshRunnable);
                }
            }
        });
        // Registered before show so that isShowing and find already see it; the size is set after
        // show, as updateDialog does for dialogs already on screen.
        mShown.add(new ShownDialog(kind, id, dialog));
        dialog.show();
        applySize(dialog);
        return dialog;
    }

    // 横屏时宽度为屏幕的一半，竖屏时为屏幕的 9/10
    private void applySize(Dialog dialog) {
        if (dialog.getWindow() == null) {
            return;
        }
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The screen also counts as landscape when it is wider than tall, whatever the
        // configuration says. Example: 1920 by 720 gives a width of 960, and a 1080 by 1920
        // portrait screen gives 972.
        boolean landscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || dm.widthPixels > dm.heightPixels;
        int width = landscape ? dm.widthPixels / 2 : dm.widthPixels * 9 / 10;
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * listener and content are mutable so that a repeated addDialogID can replace them in place.
     */
    private static class QueuedDialog {
        final int id;
        OnDialogListener listener;
        String content;

        QueuedDialog(int id, OnDialogListener listener, String content) {
            this.id = id;
            this.listener = listener;
            this.content = content;
        }
    }

    /**
     * Entry in mShown, tagged with its kind for find and dismissKind.
     */
    private static class ShownDialog {
        final int kind;
        final int id;
        final Dialog dialog;

        ShownDialog(int kind, int id, Dialog dialog) {
            this.kind = kind;
            this.id = id;
            this.dialog = dialog;
        }
    }
}
