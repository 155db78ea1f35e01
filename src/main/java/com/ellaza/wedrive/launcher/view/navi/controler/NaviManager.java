/*
 * Holds the launcher's navigation state in one lazily created singleton: the last location, the
 * map day/night mode, whether the head unit is connected, and a buffer of navigation speech PCM.
 * City lookup goes to the WorldManager world data. appEndSaveNaviData writes the location and mode
 * to the navi_data preferences when the app ends. Disconnecting from the car also empties the PCM
 * buffer.
 */
package com.ellaza.wedrive.launcher.view.navi.controler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.location.Location;

import com.ellaza.mapdal.WorldManager;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻导航管理：最近定位、按坐标查城市（世界数据）、地图昼夜模式、与车机的连接状态和导航播报 PCM 缓冲。
 */
public class NaviManager {

    private static final String TAG = "NaviManager";
    private static final String PREFS = "navi_data";

    private static NaviManager sInstance;

    private Location location;
    /** 地图昼夜模式，-1 表示未设置 */
    private int mapNightMode = -1;
    private boolean carConnected;
    /** 连接车机时等待发往车机的导航播报 PCM */
    private final List<byte[]> naviPcmData = new ArrayList<byte[]>();

    private NaviManager() {
    }

    public static synchronized NaviManager getNaviManager() {
        if (sInstance == null) {
            sInstance = new NaviManager();
        }
        return sInstance;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * 按坐标查城市名
     *
     * @param point 1e-5 度的整数坐标，x 为经度，y 为纬度
     * @return 城市名；世界数据未初始化或附近没有城市时返回 null
     */
    public String getRegionByPoint(Point point) {
        // Converts the 1e-5 degree integers to degrees before asking WorldManager for the city;
        // for example, x 12148000 becomes 121.48 and y 3122000 becomes 31.22.
        return WorldManager.getInstance().getCityName(point.x / 100000.0, point.y / 100000.0);
    }

    /** 退出前保存车机导航信息：最近定位和昼夜模式 */
    public void appEndSaveNaviData() {
        Context context = MainApplication.getInstance();
        // Returns early without an application instance, since the preferences need a context.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Coordinates are written only when a location has been set, so earlier saved values stay
        // otherwise. dayMode is always written and is -1 if it was never set. apply writes in the
        // background.
        if (location != null) {
            editor.putString("longitude", String.valueOf(location.getLongitude()));
            editor.putString("latitude", String.valueOf(location.getLatitude()));
        }
        editor.putInt("dayMode", mapNightMode);
        editor.apply();
        LogManager.d(TAG, "navi data saved");
    }

    /** 地图（世界数据）是否已初始化 */
    public boolean isMapInitFinish() {
        return WorldManager.getInstance().isInited();
    }

    public void setMapNightMode(int dayMode) {
        mapNightMode = dayMode;
        LogManager.d(TAG, "map day mode " + dayMode);
    }

    public void connectCar() {
        carConnected = true;
        LogManager.d(TAG, "car connected");
    }

    public void disconnectCar() {
        carConnected = false;
        naviPcmData.clear();
        LogManager.d(TAG, "car disconnected");
    }

    /** 清除缓冲的导航播报 PCM */
    public void clearNaviPcmData() {
        LogManager.d(TAG, "clear navi pcm: " + naviPcmData.size() + (carConnected ? " (connected)" : ""));
        naviPcmData.clear();
    }
}
