/*
 * Watches the phone's call state through the phone-state broadcast. Each change between idle and
 * not idle becomes a command passed to the activity's onCommandReceive. mLastCallState holds the
 * previous state, so only these edges are reported. Separately, onControlPhoneState takes the car
 * unit's Bluetooth call state and updates the shared Configs.isTelphoneState flag.
 */
package com.ellaza.wedrive.launcher.manager.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ellaza.android.model.CommandInfo;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;

/**
 * 电话状态：获取手机通话状态（来电/挂断转成 "callRINGING"/"callIDLE" 命令交给主界面），
 * 并处理车机报告的蓝牙电话状态（onHuBTPhone）。
 */
public class BtPhoneManager {

    private static final String TAG = "BtPhoneManager";
    /** 车机蓝牙电话状态：通话中 */
    public static final int BT_PHONE_STATE_CALLING = 1;
    /** 车机蓝牙电话状态：空闲 */
    public static final int BT_PHONE_STATE_IDLE = 2;

    private final MainActivity mActivity;
    /**
     * Prevents registering twice and prevents unregistering a receiver that was never registered,
     * which would throw.
     */
    private boolean mRegistered = false;
    /** 手机上一次的通话状态 */
    private String mLastCallState = TelephonyManager.EXTRA_STATE_IDLE;

    private final BroadcastReceiver mPhoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                return;
            }
            onPhoneState(state);
        }
    };

    public BtPhoneManager(MainActivity activity) {
        mActivity = activity;
    }

    /** 注册手机通话状态广播 */
    public void registerPhoneReceiver() {
        if (mRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Android 13 and later require the caller to say whether a runtime receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mPhoneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mPhoneReceiver, filter);
        }
        mRegistered = true;
    }

    public void unRegisterPhoneReceiver() {
        if (mRegistered) {
            mActivity.unregisterReceiver(mPhoneReceiver);
            mRegistered = false;
        }
    }

    /**
     * 手机通话开始（离开空闲，来电或去电）发 "callRINGING"，回到空闲发 "callIDLE"。
     */
    private void onPhoneState(String state) {
        // For example, IDLE to RINGING sends callRINGING, RINGING to OFFHOOK sends nothing, and
        // OFFHOOK to IDLE sends callIDLE.
        boolean wasIdle = TelephonyManager.EXTRA_STATE_IDLE.equals(mLastCallState);
        boolean isIdle = TelephonyManager.EXTRA_STATE_IDLE.equals(state);
        mLastCallState = state;
        LogManager.d(TAG, "phone state " + state);
        if (wasIdle && !isIdle) {
            sendCommand("callRINGING");
        } else if (!wasIdle && isIdle) {
            sendCommand("callIDLE");
        }
    }

    private void sendCommand(String method) {
        CommandInfo command = new CommandInfo();
        command.setMethod(method);
        // The command carries only a method name and is handed over on the thread that delivered
        // the broadcast. For a receiver registered without a handler, that is the main thread.
        mActivity.onCommandReceive(mActivity, command);
    }

    /**
     * 处理车机的蓝牙电话状态：1 通话中，2 空闲，其他值不改变状态。通话开始时关闭语音界面。
     */
    public void onControlPhoneState(int btPhoneState) {
        LogManager.d(TAG, "onControlPhoneState " + btPhoneState);
        // Only exactly 1 and 2 change the flag. Any other value leaves Configs.isTelphoneState as
        // it was.
        if (btPhoneState == BT_PHONE_STATE_CALLING) {
            Configs.isTelphoneState = true;
            if (Configs.isShowAitalkView) {
                // The voice view is closed only when a call starts and only if the view is
                // showing.
                SoundRecordManager.getSoundRecordManager().dismissWithoutWXControl();
            }
        } else if (btPhoneState == BT_PHONE_STATE_IDLE) {
            Configs.isTelphoneState = false;
        }
    }
}
