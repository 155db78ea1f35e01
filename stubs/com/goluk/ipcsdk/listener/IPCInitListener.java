/*
 * Stand-in for the Goluk dash-cam SDK's init callback (com.goluk.ipcsdk; not the real SDK).
 */
package com.goluk.ipcsdk.listener;

public interface IPCInitListener {

    /** The SDK's init result, on the main thread. */
    void initCallback(boolean isSuccess, String msg);
}
