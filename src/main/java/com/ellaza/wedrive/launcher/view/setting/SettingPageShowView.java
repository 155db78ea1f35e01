/*
 * Settings page with one switch for dimming the phone screen while it is linked to the car.
 * Flipping it commits the value under KEY_BRIGHTNESS_SHOW. When a car is connected, it also starts
 * or stops MainActivity's brightness task at once. Loading the page shows the stored value while
 * the listener is detached.
 */
package com.ellaza.wedrive.launcher.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.view.userpage.base.BasePageView;
import com.saic.android.launcher.R;

/**
 * 显示设置：连接车机时手机暗屏显示。
 */
public class SettingPageShowView extends BasePageView {
    private Switch mBrightnessSwitch;

    private final CompoundButton.OnCheckedChangeListener mBrightnessListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The value is committed first, so it is stored even when no car is connected or the
            // context is not MainActivity.
            MyPreferenceManager.getInstance(mContext).commitBoolean(MyPreferenceManager.KEY_BRIGHTNESS_SHOW, isChecked);
            // While connected the dimming follows the switch at once.
            if (Configs.isConnectCar && mContext instanceof MainActivity) {
                // Outside that case only the stored value changes, and the task is left as it was.
                if (isChecked) {
                    ((MainActivity) mContext).startBrightnessTask();
                } else {
                    ((MainActivity) mContext).stopBrightnessTask();
                }
            }
        }
    };

    public SettingPageShowView(Context context) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_page_show_view, null);
        mBrightnessSwitch = (Switch) view.findViewById(R.id.sw_brightness_show);
        return view;
    }

    @Override
    protected void onLoadData() {
        // Detaching here also keeps a page load or resume from starting or stopping the brightness
        // task.
        mBrightnessSwitch.setOnCheckedChangeListener(null);
        mBrightnessSwitch.setChecked(MyPreferenceManager.getInstance(mContext).getBrightnessShow());
        mBrightnessSwitch.setOnCheckedChangeListener(mBrightnessListener);
    }

    @Override
    protected void onReleaseData() {
        mBrightnessSwitch.setOnCheckedChangeListener(null);
    }
}
