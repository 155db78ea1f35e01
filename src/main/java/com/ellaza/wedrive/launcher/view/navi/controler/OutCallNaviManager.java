/*
 * Turns launcher actions into commands for the navigation app and keeps the launcher's view of
 * navigation state. Commands build an intent through commandIntent and then either start the app's
 * activity through startNaviApp, which reports whether that worked, or fire a broadcast, which
 * gives no feedback. A navigation start that succeeds sets sNaving, and a start made from a Poi
 * also saves it as the last destination. stopNavi and exitNavi clear the saved destination, the
 * group contact and sNaving, and each change of sNaving is reported to the head unit while
 * connected. Calls that need a context share the one cached by appContext.
 */
package com.ellaza.wedrive.launcher.view.navi.controler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ellaza.android.model.PageObject;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.view.MyTripPage;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.wedrive.launcher.view.aitalkpage.model.Poi;
import com.google.gson.Gson;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.muapi.WLMuManager;

/**
 * 外部导航控制：把导航命令交给导航应用（com.ellaza.android.carnavi）。
 * <p>
 * Commands that bring the map to the front (navigate, search, data update) start the navigation
 * app's activity; commands that only change its state (sound, TMC, map modes, zoom, stop) go to it
 * as a broadcast. Both carry the action {@link #ACTION_NAVI_COMMAND}, the command name in
 * {@link #EXTRA_COMMAND} and the command's values as extras. The navigation state seen by the
 * launcher (navigating, group-navigation contact) is kept here as static
 * state; TMC on/off is Configs.isDrawTMC, which the home page's traffic board reads too. The
 * last destination is kept in SharedPreferences as the JSON of a Poi until navigation ends, so
 * an interrupted navigation can be continued on the next start.
 */
public class OutCallNaviManager {
    private static final String TAG = "OutCallNaviManager";

    /** 导航应用包名 */
    public static final String NAVI_PACKAGE = "com.ellaza.android.carnavi";
    public static final String ACTION_NAVI_COMMAND = "com.ellaza.android.carnavi.action.NAVI_COMMAND";
    public static final String EXTRA_COMMAND = "command";

    // 命令名
    public static final String CMD_NAVI = "navi";
    public static final String CMD_WX_GROUP_NAVI = "wxGroupNavi";
    public static final String CMD_STOP_WX_GROUP_NAVI = "stopWxGroupNavi";
    public static final String CMD_SEARCH_NEARBY = "searchNearby";
    public static final String CMD_MY_POSITION = "myPosition";
    public static final String CMD_SELECT_POI = "selectPoi";
    public static final String CMD_SKIM_ROUTE = "skimRoute";
    public static final String CMD_START_NAVI = "startNavi";
    public static final String CMD_START_SIM_NAVI = "startSimNavi";
    public static final String CMD_STOP_NAVI = "stopNavi";
    public static final String CMD_EXIT_NAVI = "exitNavi";
    public static final String CMD_SOUND = "naviSound";
    public static final String CMD_TMC = "tmc";
    public static final String CMD_DATA_UPDATE = "dataUpdate";
    public static final String CMD_DEST_HISTORY = "destHistory";
    public static final String CMD_FAVORITE = "favorite";
    public static final String CMD_NIGHT_MODE = "nightMode";
    public static final String CMD_MAP_MODE = "mapMode";
    public static final String CMD_AUTO_ZOOM = "autoZoom";
    public static final String CMD_CAMERA_BROADCAST = "cameraBroadcast";
    public static final String CMD_TRAFFIC_BROADCAST = "trafficBroadcast";
    public static final String CMD_ZOOM = "zoom";

    // 地图模式
    public static final int MAP_MODE_3D = 1;
    public static final int MAP_MODE_2D_HEAD_UP = 2;
    public static final int MAP_MODE_HEAD_UP = 3;
    public static final int MAP_MODE_NORTH_UP = 4;

    /** 我的行程页 */
    private static final int PAGE_MY_TRIP = 102;

    private static final String PREF_NAME = "out_call_navi";
    /**
     * Holds the Gson JSON of the last Poi navigated to; saveLastDes writes it, and it is removed
     * when navigation ends or is cancelled.
     */
    private static final String KEY_LAST_DES = "last_history_des";

    /**
     * Cached application context shared by all calls; it is refreshed whenever a caller passes a
     * context.
     */
    private static Context sAppContext;

    // 导航状态
    private static boolean sNaving = false;
    /** 微信群导航的联系人，没有群导航时为null */
    private static PlayData.ContactInfo sWxGroupContact;

    private OutCallNaviManager() {
    }

    /**
     * 是否正在导航
     */
    public static boolean isNaving() {
        // True from a successful navigation start until stopNavi or exitNavi. startNavi and
        // startSimNavi set it after a broadcast, which cannot report whether the app received it.
        return sNaving;
    }

    /**
     * 导航声音开关：false 静音，true 恢复
     */
    public static void naviSoundEnable(boolean enable) {
        Bundle extras = new Bundle();
        extras.putBoolean("enable", enable);
        broadcast(null, CMD_SOUND, extras);
    }

    /**
     * 停止导航（车机导航结束、语音"停止导航"）
     */
    public static void stopNavi() {
        // The stop is broadcast first, then the local state is reset whether or not the app
        // received it.
        broadcast(null, CMD_STOP_NAVI, null);
        onNaviEnded();
    }

    /**
     * 退出导航
     */
    public static void exitNavi() {
        broadcast(null, CMD_EXIT_NAVI, null);
        onNaviEnded();
    }

    /**
     * 开始导航（按已规划的路线）
     */
    public static void startNavi() {
        broadcast(null, CMD_START_NAVI, null);
        setNaving(true);
    }

    /**
     * 开始模拟导航
     */
    public static void startSimNavi() {
        broadcast(null, CMD_START_SIM_NAVI, null);
        setNaving(true);
    }

    /**
     * 上次未结束导航的目的地，没有时返回null
     */
    public static Poi getLastHistoryDes() {
        // Returns null when no context is known, when nothing is saved or the saved string is
        // empty, or when the JSON does not parse. Gson reports parse errors as runtime exceptions,
        // which are logged and swallowed here.
        SharedPreferences sp = prefs();
        if (sp == null) {
            return null;
        }
        String json = sp.getString(KEY_LAST_DES, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, Poi.class);
        } catch (RuntimeException e) {
            Log.w(TAG, "bad last destination: " + json, e);
            return null;
        }
    }

    /**
     * 取消接续导航，清除上次的目的地
     */
    public static void cancleLastHistoryDes() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // commit writes synchronously, so a getLastHistoryDes right after this returns null.
            sp.edit().remove(KEY_LAST_DES).commit();
        }
    }

    /**
     * 导航到指定地点
     *
     * @param pagePosition 发起导航时的页面
     */
    public static void goNaviByPoi(Context context, Poi poi, int pagePosition) {
        // Differs from goAiltakNaviByPoi only in the source extra: launcher here, aitalk there.
        naviTo(context, poi, pagePosition, "launcher");
    }

    /**
     * 语音发起的导航
     */
    public static void goAiltakNaviByPoi(Context context, Poi poi, int pagePosition) {
        naviTo(context, poi, pagePosition, "aitalk");
    }

    /**
     * 微信群导航：导航到群里分享的位置，并记住该联系人（用于语音回复）
     */
    public static void wxGroupNavi(Context context, Poi poi, PlayData.ContactInfo contactInfo) {
        if (poi == null) {
            Log.w(TAG, "wxGroupNavi without poi");
            return;
        }
        // The contact is kept for getWxGroupNaviContactInfo. Its name and id also go to the app
        // when present; a null contact sends the place alone.
        sWxGroupContact = contactInfo;
        Bundle extras = poiExtras(poi);
        if (contactInfo != null) {
            extras.putString("contactName", contactInfo.getName());
            extras.putString("contactId", contactInfo.getId());
        }
        // State and the saved destination change only when the app was actually started.
        if (startNaviApp(context, CMD_WX_GROUP_NAVI, extras)) {
            saveLastDes(poi);
            setNaving(true);
        }
    }

    /**
     * 当前微信群导航的联系人，没有时为null
     */
    public static PlayData.ContactInfo getWxGroupNaviContactInfo() {
        return sWxGroupContact;
    }

    /**
     * 结束微信群导航
     */
    public static void stopWxGroupNavi(Context context) {
        // Without a remembered contact nothing is sent. This ends only the group part and leaves
        // sNaving and the saved destination as they are.
        if (sWxGroupContact == null) {
            return;
        }
        sWxGroupContact = null;
        broadcast(context, CMD_STOP_WX_GROUP_NAVI, null);
    }

    /**
     * 导航查询周边
     */
    public static void nearBySerach(Context context, int pagePosition, String typeName) {
        // A null or empty type is rejected before the app is started; fromPage records which page
        // asked.
        if (TextUtils.isEmpty(typeName)) {
            Log.w(TAG, "nearby search without a type");
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("keyword", typeName);
        extras.putInt("fromPage", pagePosition);
        startNaviApp(context, CMD_SEARCH_NEARBY, extras);
    }

    /**
     * 回家
     */
    public static void goHome(Context context, int currentPagePosition) {
        // The address is read at call time, so a null or empty one leads to the no-home-address
        // toast instead of navigation.
        goToAddress(context, UserMsg.getHomeAddress(), currentPagePosition, R.string.outnavi_no_home_address);
    }

    /**
     * 去公司
     */
    public static void goCom(Context context, int currentPagePosition) {
        goToAddress(context, UserMsg.getComAddress(), currentPagePosition, R.string.outnavi_no_company_address);
    }

    /**
     * 显示我的位置
     */
    public static void goMyPosition(Context context) {
        startNaviApp(context, CMD_MY_POSITION, null);
    }

    /**
     * 选择搜索结果中的第几个（从0开始）
     */
    public static void selectPoisByIndex(int index) {
        // Indices count from 0, so 2 selects the third result; negative values are logged and
        // dropped.
        if (index < 0) {
            Log.w(TAG, "selectPoisByIndex: " + index);
            return;
        }
        Bundle extras = new Bundle();
        extras.putInt("index", index);
        broadcast(null, CMD_SELECT_POI, extras);
    }

    /**
     * 全览路线
     */
    public static void skimRoute() {
        broadcast(null, CMD_SKIM_ROUTE, null);
    }

    /**
     * 打开路况
     */
    public static void openTmc() {
        setTmc(true);
    }

    /**
     * 关闭路况
     */
    public static void closeTmc() {
        setTmc(false);
    }

    /**
     * 离线数据更新：城市列表
     */
    public static void openDataUpdatePageCityList(Context context) {
        // Both data-update entries send the same command and differ only in the page extra,
        // cityList or downList.
        Bundle extras = new Bundle();
        extras.putString("page", "cityList");
        startNaviApp(context, CMD_DATA_UPDATE, extras);
    }

    /**
     * 离线数据更新：下载列表
     */
    public static void openDataUpdatePageDownList(Context context) {
        Bundle extras = new Bundle();
        extras.putString("page", "downList");
        startNaviApp(context, CMD_DATA_UPDATE, extras);
    }

    /**
     * 历史目的地：我的行程页的历史记录
     */
    public static void showDestHistory(Context context) {
        // 2 is the history content of the my-trip page; showFavoriteView uses 3.
        showMyTripContent(context, 2, CMD_DEST_HISTORY);
    }

    /**
     * 收藏夹：我的行程页的收藏
     */
    public static void showFavoriteView(Context context) {
        showMyTripContent(context, 3, CMD_FAVORITE);
    }

    /**
     * 打开我的行程页
     */
    public static void openMyTripPage(MainActivity activity) {
        if (activity == null) {
            return;
        }
        // Switches only when the current page is not already the my-trip page, so a page already
        // showing is not opened again.
        if (activity.getCurrentPagePosition() != PAGE_MY_TRIP) {
            activity.showPage(activity.getMainPosition(), PAGE_MY_TRIP, null, true, null, null);
        }
    }

    /**
     * 白天/黑夜模式
     */
    public static void changMapNightMode(boolean night) {
        Bundle extras = new Bundle();
        extras.putBoolean("night", night);
        broadcast(null, CMD_NIGHT_MODE, extras);
    }

    public static void changMap3DMode() {
        // Each map-mode call sends one of the MAP_MODE constants, 1 to 4, as the mode extra.
        setMapMode(MAP_MODE_3D);
    }

    public static void changMap2DHeadUpMode() {
        setMapMode(MAP_MODE_2D_HEAD_UP);
    }

    public static void changMapHeadUpMode() {
        setMapMode(MAP_MODE_HEAD_UP);
    }

    public static void changMapNorthUpMode() {
        setMapMode(MAP_MODE_NORTH_UP);
    }

    /**
     * 导航自动缩放
     */
    public static void changNaviAutoZoom(boolean autoZoom) {
        Bundle extras = new Bundle();
        extras.putBoolean("enable", autoZoom);
        broadcast(null, CMD_AUTO_ZOOM, extras);
    }

    /**
     * 电子眼播报
     */
    public static void openCameraBroadcast() {
        setCameraBroadcast(true);
    }

    public static void closeCameraBroadcast() {
        setCameraBroadcast(false);
    }

    /**
     * 路况播报
     */
    public static void openTrafficBroadcast() {
        setTrafficBroadcast(true);
    }

    public static void closeTrafficBroadcast() {
        setTrafficBroadcast(false);
    }

    public static void zoomInMap() {
        Bundle extras = new Bundle();
        // step is 1 to zoom in and -1 to zoom out; both use the same zoom command.
        extras.putInt("step", 1);
        broadcast(null, CMD_ZOOM, extras);
    }

    public static void zoomOutMap() {
        Bundle extras = new Bundle();
        extras.putInt("step", -1);
        broadcast(null, CMD_ZOOM, extras);
    }

    // ---------------------------------------------------------------- internals

    private static void naviTo(Context context, Poi poi, int pagePosition, String source) {
        // A null poi is logged and ignored, and the state is left untouched.
        if (poi == null) {
            Log.w(TAG, "navigation without poi");
            return;
        }
        Bundle extras = poiExtras(poi);
        extras.putInt("fromPage", pagePosition);
        extras.putString("source", source);
        if (startNaviApp(context, CMD_NAVI, extras)) {
            saveLastDes(poi);
            setNaving(true);
        }
    }

    /**
     * The stored address (a place name) is handed to the navigation app, which looks it up.
     * Without an address the user is told to set one.
     */
    private static void goToAddress(Context context, String address, int pagePosition, int noAddressTip) {
        // The empty check covers null too. The address string is sent as it is, without
        // coordinates, and success sets sNaving but, unlike naviTo, saves no last destination.
        if (!TextUtils.isEmpty(address)) {
            Bundle extras = new Bundle();
            extras.putString("address", address);
            extras.putInt("fromPage", pagePosition);
            if (startNaviApp(context, CMD_NAVI, extras)) {
                setNaving(true);
            }
        } else {
            // The toast uses the cached context, so it shows only when some context is known.
            Context ctx = appContext(context);
            if (ctx != null) {
                Toast.makeText(ctx, noAddressTip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Bundle poiExtras(Poi poi) {
        Bundle extras = new Bundle();
        extras.putString("name", poi.getName());
        extras.putString("address", poi.getAddress());
        // Besides the separate fields, the whole poi also goes as JSON in the poi extra.
        extras.putString("poi", new Gson().toJson(poi));
        extras.putDouble("lat", poi.getLat());
        extras.putDouble("lon", poi.getLon());
        return extras;
    }

    private static void showMyTripContent(Context context, int type, String command) {
        // The in-launcher list is preferred. With a MainActivity, the my-trip page is opened; if
        // it is then the current page, it is told it came from outside and switched to the wanted
        // content.
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            openMyTripPage(activity);
            PageObject pageObject = activity.getCurrentPageObj();
            if (pageObject != null && pageObject.getPage() instanceof MyTripPage) {
                MyTripPage page = (MyTripPage) pageObject.getPage();
                page.setFromOutPage(true);
                page.showContentView(type, true);
                return;
            }
        }
        // No launcher page at hand: the navigation app shows its own list.
        startNaviApp(context, command, null);
    }

    private static void setTmc(boolean open) {
        // The shared flag is set before the broadcast, so the launcher's traffic board follows the
        // choice even if the app never receives it.
        Configs.isDrawTMC = open;
        Bundle extras = new Bundle();
        extras.putBoolean("open", open);
        broadcast(null, CMD_TMC, extras);
    }

    private static void setMapMode(int mode) {
        Bundle extras = new Bundle();
        extras.putInt("mode", mode);
        broadcast(null, CMD_MAP_MODE, extras);
    }

    private static void setCameraBroadcast(boolean open) {
        Bundle extras = new Bundle();
        extras.putBoolean("open", open);
        broadcast(null, CMD_CAMERA_BROADCAST, extras);
    }

    private static void setTrafficBroadcast(boolean open) {
        Bundle extras = new Bundle();
        extras.putBoolean("open", open);
        broadcast(null, CMD_TRAFFIC_BROADCAST, extras);
    }

    private static void onNaviEnded() {
        // Clears the group contact and the saved destination before dropping sNaving, so nothing
        // is left for a later continuation.
        sWxGroupContact = null;
        cancleLastHistoryDes();
        setNaving(false);
    }

    /**
     * A change of the navigation state is told to the head unit while connected.
     */
    private static void setNaving(boolean naving) {
        // Repeated calls with the same value send nothing, so the head unit gets one message per
        // real change: 1 for navigating and 0 for stopped.
        if (sNaving == naving) {
            return;
        }
        sNaving = naving;
        Context ctx = appContext(null);
        // Sent only while the car is connected and a context is known; otherwise only the local
        // flag changes.
        if (Configs.isConnectCar && ctx != null) {
            WLMuManager.getInstance(ctx).sendData(JsonStringUtils.toNaviState(naving ? 1 : 0));
        }
    }

    private static void saveLastDes(Poi poi) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // commit writes at once, so the destination survives if the process ends right after
            // navigation starts.
            sp.edit().putString(KEY_LAST_DES, new Gson().toJson(poi)).commit();
        }
    }

    private static Intent commandIntent(String command, Bundle extras) {
        Intent intent = new Intent(ACTION_NAVI_COMMAND);
        // The package limits the intent to the navigation app. Extras are merged after the
        // command, so an extras key named command would replace it.
        intent.setPackage(NAVI_PACKAGE);
        intent.putExtra(EXTRA_COMMAND, command);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /**
     * Starts the navigation app with the command; false when it is not installed.
     */
    private static boolean startNaviApp(Context context, String command, Bundle extras) {
        Context ctx = appContext(context);
        if (ctx == null) {
            Log.w(TAG, "no context for " + command);
            return false;
        }
        Intent intent = commandIntent(command, extras);
        // The context here is an application context, and starting an activity from outside an
        // activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            Log.i(TAG, "navi command " + command + " " + intent.getExtras());
            return true;
        } catch (ActivityNotFoundException e) {
            // A missing navigation app is shown to the user and reported as false, so callers keep
            // their state unchanged.
            Log.w(TAG, "navigation app not installed: " + command);
            Toast.makeText(ctx, R.string.outnavi_app_not_installed, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Sends a state command to the navigation app without bringing it to the front.
     */
    private static void broadcast(Context context, String command, Bundle extras) {
        Context ctx = appContext(context);
        if (ctx == null) {
            Log.w(TAG, "no context for " + command);
            return;
        }
        Intent intent = commandIntent(command, extras);
        // A broadcast has no receipt, so callers of broadcast never learn whether the app got the
        // command.
        ctx.sendBroadcast(intent);
        Log.i(TAG, "navi command " + command + " " + intent.getExtras());
    }

    private static SharedPreferences prefs() {
        Context ctx = appContext(null);
        // Returns null without a context; every caller checks for that before reading or writing.
        return ctx == null ? null : ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The application context: from the caller when given, else the running activity's.
     */
    private static Context appContext(Context context) {
        // A given context always replaces the cache, using its application context when there is
        // one. Without one, the MainActivity instance fills an empty cache once. For example,
        // broadcast(null, ...) before any context has been seen and before MainActivity exists
        // gets null, so the command is only logged.
        if (context != null) {
            Context app = context.getApplicationContext();
            sAppContext = app != null ? app : context;
        } else if (sAppContext == null && MainActivity.getInstance() != null) {
            sAppContext = MainActivity.getInstance().getApplicationContext();
        }
        return sAppContext;
    }
}
