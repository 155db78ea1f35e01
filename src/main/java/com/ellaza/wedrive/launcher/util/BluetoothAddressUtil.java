package com.ellaza.wedrive.launcher.util;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

/**
 * 手机蓝牙的地址和名称（连接车机时发给车机）。没有蓝牙或没有权限时返回空字符串。
 */
public class BluetoothAddressUtil {

    private static final String TAG = "BluetoothAddressUtil";

    public static String getBluetoothAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return "";
        }
        try {
            String address = adapter.getAddress();
            return address == null ? "" : address;
        } catch (SecurityException e) {
            Log.w(TAG, "no permission for the Bluetooth address", e);
            return "";
        }
    }

    public static String getBtName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return "";
        }
        try {
            String name = adapter.getName();
            return name == null ? "" : name;
        } catch (SecurityException e) {
            Log.w(TAG, "no permission for the Bluetooth name", e);
            return "";
        }
    }
}
