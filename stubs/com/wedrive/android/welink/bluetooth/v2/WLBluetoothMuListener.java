/*
 * Stand-in for the WeLink Bluetooth SDK (not the real SDK): Bluetooth link state to the car.
 */
package com.wedrive.android.welink.bluetooth.v2;

public interface WLBluetoothMuListener {

    /** 0 or 1 disconnected, 2 connected. */
    void onStateBTChanged(int state);
}
