/*
 * Requests Android runtime permissions one request at a time, and asks the system only for the
 * permissions that are not yet held. requestPermissions adds a Request to mPending. startPending
 * then takes requests off the queue in order until it reaches one that needs the system dialog.
 * That request becomes mCurrent and holds back the rest. The activity passes results to
 * onRequestPermissionsResult, which clears mCurrent, works out which permissions were denied,
 * reports to that request's listener and then drains the queue again. The single instance uses the
 * last activity it was given for checks, dialogs, strings and the settings page.
 */
package com.ellaza.wedrive.launcher.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.saic.android.launcher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 运行时权限申请。
 * <p>
 * requestPermissions 只申请缺少的权限（全部已授予时直接回调 onPermissionGranted），通过 Activity.requestPermissions
 * 弹出系统授权框；申请前后各回调一次 onShowTips(requestCode, true/false)。结果由 MainActivity.onRequestPermissionsResult
 * 转给 onRequestPermissionsResult：全部授予回调 onPermissionGranted，否则回调 onPermissionDenied（只含被拒绝的权限、
 * 是否永久拒绝、给弹框用的说明文字）。系统一次只处理一个申请，申请未完成时新的申请排队，等前一个结束再发出。
 */
public class XPermissionManager {
    private static final String TAG = "XPermissionManager";
    /** 没有进行中的申请 */
    public static final int NO_REQUEST = -1;

    /**
     * The shared instance is created by the first getInstance call. The queue and the current
     * request live in it, so all callers share one order of requests.
     */
    private static XPermissionManager sInstance;

    /**
     * The first getInstance call must pass a non-null activity, because every permission check,
     * dialog and string lookup goes through this field.
     */
    private Activity mActivity;
    /** 进行中的申请（系统一次只处理一个） */
    private Request mCurrent;
    /** 等待发出的申请 */
    private final LinkedList<Request> mPending = new LinkedList<>();

    private XPermissionManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * A null activity on a later call keeps the previous one. A different non-null activity
     * replaces it, so the next dialog is shown from that activity.
     */
    public static synchronized XPermissionManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new XPermissionManager(activity);
        } else if (activity != null && sInstance.mActivity != activity) {
            // 总是用最新的 Activity 申请
            sInstance.mActivity = activity;
        }
        return sInstance;
    }

    /**
     * 申请权限；已全部授予时立即回调 onPermissionGranted。
     */
    public void requestPermissions(int requestCode, String[] permissions, OnPermissionListener listener) {
        // Every request goes through the queue, so a request whose permissions are all held still
        // waits behind one in progress. Its onPermissionGranted runs only after that request
        // finishes.
        Request request = new Request(requestCode, permissions, listener);
        mPending.add(request);
        startPending();
    }

    // 没有进行中的申请时依次发出排队的申请（已全部授予的直接回调）
    private void startPending() {
        // A request that needs no dialog finishes inside start without setting mCurrent, so the
        // loop moves on. It stops at the first request that opens a dialog.
        while (mCurrent == null && !mPending.isEmpty()) {
            start(mPending.removeFirst());
        }
    }

    private void start(Request request) {
        // Permissions are checked when the request starts, not when it was queued, so a permission
        // granted in the meantime is not asked for again.
        String[] missing = getPermissions(request.permissions);
        // Null or empty permissions give an empty missing list, which counts as all granted.
        if (missing.length == 0) {
            if (request.listener != null) {
                request.listener.onPermissionGranted();
            }
            return;
        }
        // Set before asking the system, so the result can be matched by its code and startPending
        // holds the queue until that result arrives.
        mCurrent = request;
        if (request.listener != null) {
            request.listener.onShowTips(request.requestCode, true);
        }
        Log.d(TAG, "requestPermissions " + request.requestCode + " " + Arrays.toString(missing));
        // Only the missing subset is passed under the caller's code. For example, asking for
        // CAMERA and RECORD_AUDIO while CAMERA is already held sends just RECORD_AUDIO.
        mActivity.requestPermissions(missing, request.requestCode);
    }

    /**
     * 所有权限都已授予时返回 true；不会发起申请。
     */
    public boolean checkPermissions(String[] permissions) {
        // Uses the same test as start, so true here means a request for these permissions would
        // report granted without opening a dialog.
        return getPermissions(permissions).length == 0;
    }

    /**
     * 返回其中尚未授予的权限。
     */
    public String[] getPermissions(String[] permissions) {
        // Keeps the order of the input, and a duplicate in the input stays a duplicate in the
        // result.
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    private boolean isGranted(String permission) {
        // Before Android 6.0 permissions are granted at install time, so every permission counts
        // as held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // WRITE_SETTINGS counts as held if the system setting allows writing or if a normal check
        // says it is granted.
        if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
            // 修改系统设置是特殊权限，由用户在系统设置里授予
            return Settings.System.canWrite(mActivity)
                    || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 进行中的申请的请求码，没有时为 NO_REQUEST（-1）。
     */
    public int getCurrentRequestCode() {
        return mCurrent != null ? mCurrent.requestCode : NO_REQUEST;
    }

    /**
     * 处理权限结果（由 MainActivity.onRequestPermissionsResult 转来）。
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result for any other code, or one that arrives while nothing is in progress, is
        // ignored and leaves the queue as it is.
        Request request = mCurrent;
        if (request == null || request.requestCode != requestCode) {
            return;
        }
        // Cleared before the listener runs, so a request made from inside the listener can start
        // straight away instead of waiting behind this one.
        mCurrent = null;
        // 有结果的按结果，没有结果的（申请被打断）按当前状态
        List<String> denied = new ArrayList<>();
        // Loops over what is still missing now rather than over the returned arrays. A permission
        // that is held by now counts as granted even if the arrays leave it out.
        for (String permission : getPermissions(request.permissions)) {
            int index = indexOf(permissions, permission);
            // A missing permission counts as granted only if the arrays list it with
            // PERMISSION_GRANTED. For example, permissions {A, B} with grantResults {GRANTED,
            // DENIED} and both still missing leaves denied = {B}. A permission absent from the
            // arrays counts as denied.
            boolean granted = index >= 0 && grantResults != null && index < grantResults.length
                    && grantResults[index] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permission);
            }
        }
        OnPermissionListener listener = request.listener;
        if (listener != null) {
            // The tips shown by start are hidden before the outcome is reported, whether it is
            // granted or denied.
            listener.onShowTips(requestCode, false);
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                // Becomes true if even one denied permission no longer needs a rationale.
                boolean alwaysDenied = false;
                for (String permission : denied) {
                    // 拒绝后不再需要解释的，是用户选了“不再询问”
                    if (!mActivity.shouldShowRequestPermissionRationale(permission)) {
                        alwaysDenied = true;
                    }
                }
                String[] deniedArr = denied.toArray(new String[0]);
                listener.onPermissionDenied(deniedArr, alwaysDenied, getPermissionNames(deniedArr));
            }
        }
        // 发出排队的下一个申请
        startPending();
    }

    /**
     * Linear search for an exact string match. Returns -1 when the array is null or does not
     * contain the permission.
     */
    private static int indexOf(String[] permissions, String permission) {
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (permission.equals(permissions[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 弹框用的说明：标题一行，加上每个被拒权限的用途（同类权限只写一行）。
     */
    private String getPermissionNames(String[] denied) {
        // The LinkedHashSet drops repeated descriptions but keeps first-seen order, so READ and
        // WRITE_EXTERNAL_STORAGE, which share one string, give a single line.
        Set<String> lines = new LinkedHashSet<>();
        for (String permission : denied) {
            lines.add(describe(permission));
        }
        StringBuilder sb = new StringBuilder(mActivity.getString(R.string.str_pop_permission_authorize_title));
        for (String line : lines) {
            sb.append("\n").append(line);
        }
        return sb.toString();
    }

    /**
     * Paired permissions, such as fine and coarse location or read and write call log, map to one
     * shared string.
     */
    private String describe(String permission) {
        int resId;
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resId = R.string.str_pop_permission_authorize_content;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                resId = R.string.str_pop_permission_phone_state_content;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                resId = R.string.pop_permission_location_content;
                break;
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
                resId = R.string.pop_permission_call_log_content;
                break;
            case Manifest.permission.READ_CONTACTS:
                resId = R.string.pop_permission_contacts_content;
                break;
            case Manifest.permission.CALL_PHONE:
                resId = R.string.pop_permission_call_phone_content;
                break;
            case Manifest.permission.RECORD_AUDIO:
                resId = R.string.pop_permission_record_audio_content;
                break;
            default:
                // An unknown permission falls back to the text after its last dot, so
                // android.permission.CAMERA gives CAMERA. A name with no dot is returned whole,
                // because lastIndexOf gives -1.
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
        return mActivity.getString(resId);
    }

    /**
     * 打开本应用的系统设置页（应用详情），让用户手动开启权限。
     */
    public void openSettingsPage() {
        // The package URI points the details page at this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    /**
     * Holds the arguments of one call until it starts and, if a dialog was shown, until its result
     * comes back. The permissions array is the caller's own, not a copy.
     */
    private static class Request {
        final int requestCode;
        final String[] permissions;
        final OnPermissionListener listener;

        Request(int requestCode, String[] permissions, OnPermissionListener listener) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.listener = listener;
        }
    }

    /**
     * 权限申请的回调。
     */
    public interface OnPermissionListener {
        /** 申请的权限全部授予 */
        void onPermissionGranted();

        /**
         * 有权限被拒绝。
         *
         * @param deniedPermissions 被拒绝的权限
         * @param isAlwaysDenied    是否被永久拒绝（不再询问）
         * @param permissionNames   给弹框用的说明文字
         */
        void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied, String permissionNames);

        /** 显示（true）或隐藏（false）权限提示，requestCode 原样传回 */
        void onShowTips(int requestCode, boolean isShowTips);
    }
}
