/*
 * Stand-in for the WeLink Bluetooth SDK (not the real SDK): connects the phone to the car's
 * Bluetooth. There is no car here: connect() checks the address, logs it and reports the link as
 * connected (2). Once connecting, it also follows the system's ACL connect/disconnect broadcasts for
 * that address (2 / 1). Listener calls arrive on the main thread.
 */
package com.wedrive.android.welink.bluetooth.v2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class BluetoothManager {

    private static final String TAG = "BluetoothManager";

    private final Context mContext;
    private final WLBluetoothMuListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAddress;
    private boolean mReceiverRegistered = false;

    private final BroadcastReceiver mAclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null || mAddress == null || !mAddress.equalsIgnoreCase(device.getAddress())) {
                return;
            }
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                report(2);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                report(1);
            }
        }
    };

    public BluetoothManager(Context context, WLBluetoothMuListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mListener = listener;
    }

    /**
     * Connects to the car's Bluetooth address.
     *
     * @throws IllegalArgumentException if the address is not a valid Bluetooth address
     */
    public void connect(String btMacAddress, Context context, String platform, int type) {
        if (btMacAddress == null || !BluetoothAdapter.checkBluetoothAddress(btMacAddress.toUpperCase())) {
            throw new IllegalArgumentException(btMacAddress + " is not a valid Bluetooth address");
        }
        mAddress = btMacAddress.toUpperCase();
        Log.i(TAG, "connect " + mAddress + " platform=" + platform + " type=" + type);
        synchronized (this) {
            if (!mReceiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(mAclReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    mContext.registerReceiver(mAclReceiver, filter);
                }
                mReceiverRegistered = true;
            }
        }
        // the simulated car accepts the connection
        report(2);
    }

    public synchronized void unregisterReceivers() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mAclReceiver);
            mReceiverRegistered = false;
        }
        Log.i(TAG, "unregisterReceivers");
    }

    private void report(final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStateBTChanged(state);
                }
            }
        });
    }
}
