/*
 * Stand-in for the car-data statistics SDK (com.ellaza.mobstat; not the real SDK): it uploads
 * nothing, it only logs what it gets (tag MobstatInterface).
 */
package com.ellaza.mobstat;

import android.content.Context;
import android.util.Log;

public class MobstatInterface {

    private static final String TAG = "MobstatInterface";

    /** Starts the collection of the car's data (GPS). */
    public static void initCollection(Context context) {
        Log.i(TAG, "initCollection");
    }

    /** Live car GPS data (the head unit's extData JSON). */
    public static void sendCarGPSOnLine(String extDataJson) {
        Log.i(TAG, "sendCarGPSOnLine " + extDataJson);
    }

    /** A location file the head unit wrote. */
    public static void sendCarGPSOffLine(String filePath) {
        Log.i(TAG, "sendCarGPSOffLine " + filePath);
    }

    /** The head unit's serial number. */
    public static void sendCarDeviceSN(String sn) {
        Log.i(TAG, "sendCarDeviceSN " + sn);
    }
}
