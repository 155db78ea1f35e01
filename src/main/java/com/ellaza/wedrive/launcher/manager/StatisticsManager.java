/*
 * Forwards usage events to MapbarMobStat as key-value maps and keeps three kinds of timers in
 * static fields shared by all callers. The launcher timer runs from onStartModuleTime to
 * onStopModuleTime. The shown-module timer follows onShowPageModuleTime and is paused and
 * restarted by those same two calls. The named timers in sModuleStartTimes are independent. Every
 * duration goes out through sendModuleTime under EVENT_MODULE_TIME, and every method that touches
 * the timers is synchronized on the class.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.Context;

import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.wedrive.launcher.MainApplication;

import java.util.HashMap;

/**
 * 统计事件（交给统计 SDK MapbarMobStat）：点击、模块打开、模块使用时长、页面进出、车机链接时长。
 * 时长都以毫秒记录；模块时长在 start 时记下起点，stop 时上报。
 */
public class StatisticsManager {

    /** 点击事件 */
    public static final String EVENT_ON_CLICK = "A_Event_OnClick";
    /** 打开模块 */
    public static final String EVENT_MODULE_OPEN = "A_Module_Open";
    /** 模块使用时长 */
    public static final String EVENT_MODULE_TIME = "A_Module_Time";
    /** 车机链接时长 */
    public static final String EVENT_LINK_TIME = "A_Link_Time";
    /** 启动方式 */
    public static final String EVENT_START_LAUNCHER = "A_Start_Launcher";
    /** 车机终端 id */
    public static final String EVENT_TERMINAL_UID = "A_Terminal_UID";

    /** 启动器（模块总时长）的名字 */
    private static final String MODULE_LAUNCHER = "Launcher";

    /** onEvent_ModuleTime 中正在计时的模块及起点 */
    private static final HashMap<String, Long> sModuleStartTimes = new HashMap<String, Long>();
    /** 启动器在前台的起点，0 为没有在计时 */
    private static long sLauncherStartTime;
    /** 正在显示的模块（onShowPageModuleTime 的 id），0 为不是模块 */
    private static int sShowModuleId;
    /** 正在显示的模块的计时起点，0 为没有在计时 */
    private static long sShowModuleStartTime;

    /** 统计模块总时长 - 起始时间（启动器回到前台），正在显示的模块也重新开始计时 */
    public static synchronized void onStartModuleTime(Context context, long timeMillis) {
        // A second start without a stop just moves the start point and discards the earlier span.
        sLauncherStartTime = timeMillis;
        if (sShowModuleId != 0) {
            sShowModuleStartTime = timeMillis;
        }
    }

    /** 统计模块总时长 - 结束时间（启动器离开前台）：上报启动器和正在显示的模块的时长 */
    public static synchronized void onStopModuleTime(Context context, long timeMillis) {
        // A zero start means no start was recorded, so a stop without a start sends nothing.
        // Example: a start at 1000 and a stop at 61000 send Launcher with 60000.
        if (sLauncherStartTime != 0) {
            sendModuleTime(context, MODULE_LAUNCHER, timeMillis - sLauncherStartTime);
            sLauncherStartTime = 0;
        }
        endShowModule(context, timeMillis);
    }

    /** 车机链接时长（ms） */
    public static void onEvent_LinkTime_Launcher(Context context, long durationMs) {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put(MODULE_LAUNCHER, String.valueOf(durationMs));
        MapbarMobStat.onEventKv(context, EVENT_LINK_TIME, kv);
    }

    /** 点击事件，eventId 如 "Launcher_HomePage_Phone" */
    public static void onEvent_View_OnClick(Context context, String eventId) {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("View_OnClick", eventId);
        MapbarMobStat.onEventKv(context, EVENT_ON_CLICK, kv);
    }

    /**
     * 切换显示的页面：结束上一个模块的计时；isModule 为 true 时开始这个模块（moduleId）的计时。
     */
    public static synchronized void onShowPageModuleTime(Context context, boolean isModule, int moduleId) {
        long now = System.currentTimeMillis();
        // Showing the module that is already current keeps its timer running. Example: module 3
        // shown from 1000, then module 5 at 4000, sends "3" with 3000 and starts 5 at 4000.
        // Passing isModule false sends the same report and leaves no module current.
        if (sShowModuleId == moduleId && isModule) {
            return;
        }
        endShowModule(context, now);
        sShowModuleId = isModule ? moduleId : 0;
        sShowModuleStartTime = isModule ? now : 0;
    }

    /** 打开模块，如 "Local_Music"、"Rescue" */
    public static void onEvent_ModuleOpen(Context context, String moduleName) {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("Module", moduleName);
        MapbarMobStat.onEventKv(context, EVENT_MODULE_OPEN, kv);
    }

    /**
     * 模块使用时长：isStart 为 true 时记下起点，为 false 时上报从起点到 timeMillis 的时长（没有起点时不上报）。
     */
    public static synchronized void onEvent_ModuleTime(Context context, String eventName, boolean isStart,
                                                       long timeMillis) {
        if (isStart) {
            // A second start under the same name overwrites the first, so only the latest start
            // counts.
            sModuleStartTimes.put(eventName, timeMillis);
            return;
        }
        // Removing the start means each start is reported at most once; a repeated stop finds
        // nothing.
        Long start = sModuleStartTimes.remove(eventName);
        if (start != null) {
            sendModuleTime(context, eventName, timeMillis - start);
        }
    }

    /** 启动方式，如 "Automatic"（车辆启动时自动打开） */
    public static void onEvent_StartLauncher(Context context, String startType) {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("Start_Type", startType);
        MapbarMobStat.onEventKv(context, EVENT_START_LAUNCHER, kv);
    }

    /** 车机终端 id（WeLink 的 guid） */
    public static void onEvent_Terminal_UID(String guid) {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("UID", guid);
        // Uses the application instance as the context, since this method takes none.
        MapbarMobStat.onEventKv(MainApplication.getInstance(), EVENT_TERMINAL_UID, kv);
    }

    public static void onStatisticsPageStart(Context context, String pageName) {
        MapbarMobStat.onPageStart(context, pageName);
    }

    public static void onStatisticsPageEnd(Context context, String pageName) {
        MapbarMobStat.onPageEnd(context, pageName);
    }

    /** 结束正在显示的模块的计时（模块不变，下次 onStartModuleTime 继续计时） */
    private static void endShowModule(Context context, long timeMillis) {
        if (sShowModuleId != 0 && sShowModuleStartTime != 0) {
            // The module is reported by its numeric id as a string; for example, 5 becomes "5".
            sendModuleTime(context, String.valueOf(sShowModuleId), timeMillis - sShowModuleStartTime);
        }
        // Only the start is cleared; sShowModuleId stays, so onStartModuleTime can resume the same
        // module.
        sShowModuleStartTime = 0;
    }

    private static void sendModuleTime(Context context, String module, long durationMs) {
        HashMap<String, String> kv = new HashMap<String, String>();
        kv.put("Module", module);
        // A negative span, such as a stop time earlier than its start, is reported as 0.
        kv.put("Time", String.valueOf(Math.max(0, durationMs)));
        MapbarMobStat.onEventKv(context, EVENT_MODULE_TIME, kv);
    }
}
