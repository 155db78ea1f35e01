/*
 * Handles start requests carrying a page number, a home screen index and a module index, then
 * stops itself. If MainActivity is not running, it launches it and ignores the extras. Otherwise
 * it brings the task to the front, snaps the home screen if asked, and opens either the voice
 * module or the requested page.
 */
package com.ellaza.wedrive.launcher.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;

/**
 * 其他应用在前台时切换启动器页面：把启动器移到前台，再切到 "PAGE_POSITION" 指定的页面
 * （MU 按钮号，如 1 首页、3 电话、11 QPlay），有 "SNAP_SCREEN" 时再切首页的屏（0 导航、1 路况）。
 * PAGE_POSITION 为 14 时按 "index" 打开语音识别出的模块。
 */
public class PageChangedService extends Service {

    private static final String TAG = "PageChangedService";

    public static final String EXTRA_PAGE_POSITION = "PAGE_POSITION";
    public static final String EXTRA_SNAP_SCREEN = "SNAP_SCREEN";
    public static final String EXTRA_INDEX = "index";
    /** 按语音结果打开模块 */
    public static final int PAGE_MODEL = 14;
    /** 车机按键 8 不切换页面（与 MainActivity.onNewIntent 相同） */
    private static final int PAGE_NONE = 8;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Defaults: a missing PAGE_POSITION becomes 0 and still switches pages; a missing
            // SNAP_SCREEN or index becomes -1 and does nothing.
            changePage(intent.getIntExtra(EXTRA_PAGE_POSITION, 0),
                    intent.getIntExtra(EXTRA_SNAP_SCREEN, -1),
                    intent.getIntExtra(EXTRA_INDEX, -1));
        }
        // stopSelf(startId) stops only if no newer start has arrived, so overlapping requests each
        // finish.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void changePage(int page, int snapScreen, int index) {
        LogManager.d(TAG, "page = " + page + ", snap = " + snapScreen + ", index = " + index);
        MainActivity activity = MainActivity.getInstance();
        if (activity == null || activity.isFinishing()) {
            // 启动器没有运行：启动它（从首页开始）
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }
        AppUtils.moveTaskToFront(this);
        // 与主界面相同的顺序：先切首页的屏，再切页面
        if (snapScreen == 0 || snapScreen == 1) {
            activity.snapToScreen(snapScreen);
        }
        // Example: PAGE_POSITION 3 with SNAP_SCREEN 1 moves to front, snaps to screen 1, then
        // switches to page 3. PAGE_POSITION 14 with index -1 only moves to front.
        if (page == PAGE_MODEL) {
            if (index != -1) {
                OutRecordingManager.showPageByModel(activity, index);
            }
        } else if (page != PAGE_NONE) {
            activity.switchLauncherPage(page);
        }
    }
}
