/*
 * Stand-in for the statistics SDK (com.ellaza.android.statistics; not the real SDK): it uploads
 * nothing, it only logs what it gets (tag MapbarMobStat).
 */
package com.ellaza.android.statistics.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class MapbarMobStat {

    private static final String TAG = "MapbarMobStat";

    /** Initialises the SDK for this app key, release channel and device (head-unit SN). */
    public static void init(Context context, String appKey, String channel, String deviceId) {
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channel + " deviceId=" + deviceId);
    }

    public static void setLocationInfo(double latitude, double longitude, double accuracy,
                                       double altitude, long time, String city) {
        Log.i(TAG, "setLocationInfo " + latitude + "," + longitude + " accuracy=" + accuracy
                + " altitude=" + altitude + " time=" + time + " city=" + city);
    }

    public static void onEventKv(Context context, String eventId, HashMap<String, String> kv) {
        Log.i(TAG, "onEventKv " + eventId + " " + kv);
    }

    public static void onPageStart(Context context, String pageName) {
        Log.i(TAG, "onPageStart " + pageName);
    }

    public static void onPageEnd(Context context, String pageName) {
        Log.i(TAG, "onPageEnd " + pageName);
    }

    /** Ends the SDK's session (the app exits). */
    public static void onKillProcess(Context context) {
        Log.i(TAG, "onKillProcess");
    }
}
