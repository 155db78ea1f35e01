package com.ellaza.wedrive.launcher.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 应用相关的工具：调试日志文件、启动其他应用、任务前置、随机引导语、PCM 文件读取。
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    /** 调试日志文件名（在应用的 files 目录下） */
    public static final String LOG_FILE_NAME = "launcher_log.txt";
    /** readFormFile 每块的字节数 */
    public static final int PCM_CHUNK_SIZE = 2048;

    private static final Random RANDOM = new Random();

    /**
     * 录音方式。断开车机时总是回到手机录音。
     */
    public enum RecordType {
        /** 手机麦克风录音 */
        phoneRecording,
        /** 车机麦克风录音（经 WeLink 传回） */
        carRecording,
        /** 蓝牙麦克风录音 */
        btRecording
    }

    public static void writeTxtToFile(String text) {
        writeTxtToFile(TAG, text);
    }

    /** 把一行调试信息追加到日志文件，同时打印到 logcat */
    public static synchronized void writeTxtToFile(String tag, String text) {
        Log.d(tag, String.valueOf(text));
        MainApplication app = MainApplication.getInstance();
        if (app == null) {
            return;
        }
        File file = new File(app.getFilesDir(), LOG_FILE_NAME);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(time + " " + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.e(TAG, "writeTxtToFile failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 打开其他应用（MU 按钮 12）：有 uri 时按 uri 打开该包，否则打开它的启动页；index 作为附加参数。
     */
    public static void startAppUriAndExtra(Context context, String packageName, String uri, int index) {
        if (TextUtils.isEmpty(packageName)) {
            writeTxtToFile(TAG, "startAppUriAndExtra: no package");
            return;
        }
        Intent intent;
        if (!TextUtils.isEmpty(uri)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setPackage(packageName);
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null) {
            writeTxtToFile(TAG, "startAppUriAndExtra: not installed " + packageName);
            return;
        }
        intent.putExtra("index", index);
        startActivitySafely(context, intent);
    }

    /** 打开应用商店中该包的详情页（MU 按钮 13） */
    public static void startAppStore(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            writeTxtToFile(TAG, "startAppStore: no package");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        startActivitySafely(context, intent);
    }

    /** 按包名启动应用（全屏投屏的目标应用） */
    public static void startApp4PackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            writeTxtToFile(TAG, "startApp4PackageName: no package");
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            writeTxtToFile(TAG, "startApp4PackageName: not installed " + packageName);
            return;
        }
        startActivitySafely(context, intent);
    }

    private static void startActivitySafely(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            writeTxtToFile(TAG, "no activity for " + intent);
        }
    }

    /**
     * 把本应用的任务移到前台：优先用本应用的任务，没有时用启动 Intent（不会新建实例）。
     */
    public static void moveTaskToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty()) {
                tasks.get(0).moveToFront();
                return;
            }
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivitySafely(context, intent);
    }

    /** 本应用的主界面是否在最上面（已显示且未停止） */
    public static boolean isCurrTop(Context context) {
        MainActivity activity = MainActivity.getInstance();
        return activity != null && !activity.isFinishing() && activity.isAppLifForeground();
    }

    /** 本应用的包名 */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** 随机取一句引导语，空数组返回 "" */
    public static String getRandomData(String[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        return data[RANDOM.nextInt(data.length)];
    }

    /** 记录打开某个模块（如 "com.ellaza.android.carnavi"）的统计事件 */
    public static void setMapbarMobStat(Context context, String packageName) {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("PackageName", packageName);
        MapbarMobStat.onEventKv(context, "A_Module_Open", kv);
    }

    /**
     * 把 PCM 文件读成若干块（每块最多 PCM_CHUNK_SIZE 字节）。文件不存在或读取失败时返回已读到的块。
     */
    public static ArrayList<byte[]> readFormFile(String filePath) {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        if (TextUtils.isEmpty(filePath)) {
            return list;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return list;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[PCM_CHUNK_SIZE];
            int len;
            while ((len = in.read(buffer)) > 0) {
                list.add(Arrays.copyOf(buffer, len));
            }
        } catch (IOException e) {
            Log.e(TAG, "readFormFile failed: " + filePath, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return list;
    }
}
