/*
 * Stand-in for the map engine's world data (com.ellaza.mapdal; not the real map engine): init loads
 * a small built-in table of city centres, and getCityName answers the city nearest to a point
 * (within 100 km). The cities and names are the ones the web-API stand-in's data file uses.
 */
package com.ellaza.mapdal;

import android.util.Log;

public class WorldManager {

    private static final String TAG = "WorldManager";
    /** Farthest distance from a city centre that still counts as that city, in metres. */
    private static final double MAX_DISTANCE = 100 * 1000;

    /** name, longitude, latitude */
    private static final Object[][] CITIES = {
            {"北京市", 116.40739, 39.90420},
            {"天津市", 117.20000, 39.13333},
            {"上海市", 121.47370, 31.23037},
            {"广州市", 113.26436, 23.12908},
            {"成都市", 104.06476, 30.57020},
            {"兰州市", 103.83417, 36.06138},
    };

    private static WorldManager sInstance;

    private String[] names;
    private double[][] centres;

    private WorldManager() {
    }

    public static synchronized WorldManager getInstance() {
        if (sInstance == null) {
            sInstance = new WorldManager();
        }
        return sInstance;
    }

    public synchronized boolean isInited() {
        return names != null;
    }

    /** Loads the world data (the city table). */
    public synchronized void init() {
        String[] n = new String[CITIES.length];
        double[][] c = new double[CITIES.length][];
        for (int i = 0; i < CITIES.length; i++) {
            n[i] = (String) CITIES[i][0];
            c[i] = new double[]{(Double) CITIES[i][1], (Double) CITIES[i][2]};
        }
        names = n;
        centres = c;
        Log.i(TAG, "world data loaded: " + n.length + " cities");
    }

    /** The city at the point, or null when the data is not loaded or no city is near. */
    public synchronized String getCityName(double longitude, double latitude) {
        if (names == null) {
            return null;
        }
        String best = null;
        double bestDistance = MAX_DISTANCE;
        for (int i = 0; i < names.length; i++) {
            double d = distance(latitude, longitude, centres[i][1], centres[i][0]);
            if (d <= bestDistance) {
                bestDistance = d;
                best = names[i];
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
