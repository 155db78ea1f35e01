package com.ellaza.wedrive.launcher.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.saic.android.launcher.R;

/**
 * 以全屏（镜像）模式打开第三方应用。The app is started through the activity's VideoRecord, which
 * asks for screen capture when full screen is not running yet and then brings the app up.
 */
public class FullScreenUtil {
    private static final String TAG = "FullScreenUtil";
    private static FullScreenUtil sInstance;

    private FullScreenUtil() {
    }

    public static synchronized FullScreenUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FullScreenUtil();
        }
        return sInstance;
    }

    /**
     * Opens packageName in full-screen mode. An app that is not installed only gets a toast.
     * Without full-screen support (no WLScreen in VideoRecord) the app is started normally.
     */
    public void startThirdApp(MainActivity activity, String packageName) {
        if (activity == null || packageName == null) {
            return;
        }
        if (!isAppInstalled(activity, packageName)) {
            Toast.makeText(activity, R.string.pages_app_not_installed, Toast.LENGTH_SHORT).show();
            return;
        }
        VideoRecord videoRecord = activity.getVideoRecord();
        if (GlobalConfig.isFullScreenSupport() && videoRecord != null) {
            Log.d(TAG, "startFullScreen " + packageName);
            videoRecord.startFullScreen(packageName);
        } else {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        }
    }

    /** 应用是否已安装 */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
