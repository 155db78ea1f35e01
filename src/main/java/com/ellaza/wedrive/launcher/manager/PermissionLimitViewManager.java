/*
 * Shows a tip bar at the top of the main screen that names the missing permissions; tapping it
 * asks XPermissionManager to open the settings page. Every public call goes through runOnMain, so
 * all view work happens on the main thread, either at once or posted. The singleton remembers the
 * last Activity given to getInstance and falls back to MainActivity.getInstance(). It keeps one
 * inflated bar, re-adds it on later shows and rebuilds it only when the Activity changes.
 * Dismissing detaches the bar but keeps it for reuse.
 */
package com.ellaza.wedrive.launcher.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellaza.wedrive.launcher.MainActivity;
import com.saic.android.launcher.R;

/**
 * 权限缺失提示条：在主界面顶部告诉用户缺少哪些权限，点击打开本应用的系统设置页。
 * <p>
 * The bar lives in the activity's main container, the same parent as the guide overlay, so
 * {@link #bringToFornt()} keeps it above a newly added guide.
 */
public class PermissionLimitViewManager {
    private static final String TAG = "PermissionLimitView";

    private static PermissionLimitViewManager sInstance;

    /**
     * Last Activity passed to getInstance; a non-Activity context leaves it as it is.
     */
    private Activity mActivity;
    private View mTipsView;

    private PermissionLimitViewManager() {
    }

    public static synchronized PermissionLimitViewManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PermissionLimitViewManager();
        }
        if (context instanceof Activity) {
            sInstance.mActivity = (Activity) context;
        }
        return sInstance;
    }

    /**
     * 显示权限提示
     *
     * @param requestCode 缺少的权限申请（XPermissionManager 的请求码）
     */
    public void showPermissonTips(final int requestCode) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = activity();
                if (activity == null || activity.isFinishing()) {
                    Log.w(TAG, "no activity for tips " + requestCode);
                    return;
                }
                ViewGroup parent = container(activity);
                if (parent == null) {
                    return;
                }
                // A view built for another Activity belongs to that old window, so it is detached
                // and a new one is built for the current Activity.
                if (mTipsView == null || mTipsView.getContext() != activity) {
                    removeTips();
                    mTipsView = createTipsView(activity, parent);
                }
                ((TextView) mTipsView.findViewById(R.id.permission_limit_tips)).setText(tipsText(requestCode));
                // The text is refreshed on every call, but addView runs only when the view has no
                // parent, since adding an attached view throws.
                if (mTipsView.getParent() == null) {
                    parent.addView(mTipsView);
                }
                mTipsView.bringToFront();
            }
        });
    }

    /**
     * 关闭权限提示
     */
    public void dismissPermissionTips() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                removeTips();
            }
        });
    }

    /**
     * 提示条显示时移到最上层（在引导图之上）
     */
    public void bringToFornt() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Only an attached bar is moved; invalidating the parent makes it redraw in the
                // new child order.
                if (mTipsView != null && mTipsView.getParent() != null) {
                    mTipsView.bringToFront();
                    ((View) mTipsView.getParent()).invalidate();
                }
            }
        });
    }

    private View createTipsView(final Activity activity, ViewGroup parent) {
        // attachToRoot false gives the view the parent's layout params without adding it;
        // showPermissonTips adds it later.
        View view = LayoutInflater.from(activity).inflate(R.layout.permission_limit_view, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XPermissionManager.getInstance(activity).openSettingsPage();
            }
        });
        return view;
    }

    private void removeTips() {
        if (mTipsView != null && mTipsView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mTipsView.getParent()).removeView(mTipsView);
        }
    }

    /**
     * 106 and 108 share the contacts text; any unlisted code, for example 104, gets the default
     * text.
     */
    private static int tipsText(int requestCode) {
        switch (requestCode) {
            case 101:
                return R.string.permission_limit_storage_phone;
            case 102:
                return R.string.permission_limit_record;
            case 103:
                return R.string.permission_limit_call;
            case 105:
                return R.string.permission_limit_location;
            case 106:
            case 108:
                return R.string.permission_limit_contacts;
            default:
                return R.string.permission_limit_default;
        }
    }

    /**
     * If main_container is missing or is not a ViewGroup, the window's content view is used
     * instead.
     */
    private static ViewGroup container(Activity activity) {
        View main = activity.findViewById(R.id.main_container);
        if (main instanceof ViewGroup) {
            return (ViewGroup) main;
        }
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private Activity activity() {
        return mActivity != null ? mActivity : MainActivity.getInstance();
    }

    /**
     * Runs inline on the main thread, so the change is visible on return; calls from other threads
     * are posted and applied later.
     */
    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
