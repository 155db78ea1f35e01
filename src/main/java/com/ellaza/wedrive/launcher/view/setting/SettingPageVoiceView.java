/*
 * Settings page for voice wake-up. The switch mirrors Configs.isOpenArouse; flipping it sets that
 * flag, commits it under KEY_OPEN_AROUSE, and starts or cancels wake-up through
 * SoundRecordManager. updateButton is the one method that redraws the switch and the hint. It
 * combines the wake-up support check with two flags that soundRecordAvailable and isAwake set from
 * outside. The listener is detached while it redraws, so showing the state never repeats the
 * wake-up calls.
 */
package com.ellaza.wedrive.launcher.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.GlobalConfig;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.userpage.base.BasePageView;
import com.saic.android.launcher.R;

/**
 * 语音设置：语音唤醒开关（pref "isOpenArouse"，同步到 Configs.isOpenArouse）。
 * The switch can be used only when wake-up is supported, recording is allowed and wake-up is
 * available; otherwise a hint says why.
 */
public class SettingPageVoiceView extends BasePageView {
    private static final String KEY_OPEN_AROUSE = "isOpenArouse";
    private Switch mArouseSwitch;
    private View mRecordHint;
    /** 录音权限返回值 */
    private boolean isRecordAvailable = true;
    /**
     * Set only through isAwake(); starts true, so only the other two conditions can disable the
     * switch until that is called.
     */
    private boolean isAwake = true;

    private final CompoundButton.OnCheckedChangeListener mArouseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Here the flag and stored value are set before awakeUp, the reverse of the off
                // branch, where cancelAwakeUp runs before they are cleared.
                Configs.isOpenArouse = true;
                MyPreferenceManager.getInstance(mContext).commitBoolean(KEY_OPEN_AROUSE, true);
                SoundRecordManager.getSoundRecordManager().awakeUp();
            } else {
                // cancelAwakeUp only acts while the setting is still on, so it runs first.
                SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
                Configs.isOpenArouse = false;
                MyPreferenceManager.getInstance(mContext).commitBoolean(KEY_OPEN_AROUSE, false);
            }
        }
    };

    public SettingPageVoiceView(Context context, ActivityInterface aif, MainActivity activity) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_page_voice_view, null);
        mArouseSwitch = (Switch) view.findViewById(R.id.sw_arouse);
        mRecordHint = view.findViewById(R.id.tv_record_unavailable);
        return view;
    }

    @Override
    protected void onLoadData() {
        // loadingPageData sets isLoaded before calling onLoadData, so updateButton already
        // reattaches the listener on this path.
        updateButton();
        mArouseSwitch.setOnCheckedChangeListener(mArouseListener);
    }

    @Override
    protected void onReleaseData() {
        mArouseSwitch.setOnCheckedChangeListener(null);
    }

    /** 录音权限返回值：false 时语音不可用 */
    public void soundRecordAvailable(boolean isAvailable) {
        // A refusal greys out the switch and shows the hint but leaves the stored wake-up setting
        // unchanged.
        isRecordAvailable = isAvailable;
        updateButton();
    }

    /** Wake-up is available again (the car link is up). */
    public void isAwake(boolean awake) {
        // Only the enabled state depends on this flag; the shown value and the hint do not.
        isAwake = awake;
        updateButton();
    }

    /** Shows the stored wake-up setting and whether it can be changed now. */
    public void updateButton() {
        // Builds the views if needed, so the outside setters can run before the page is ever
        // shown.
        getBaseView();
        CompoundButton.OnCheckedChangeListener listener = isLoaded() ? mArouseListener : null;
        mArouseSwitch.setOnCheckedChangeListener(null);
        // Reads the in-memory flag, not the preference, so the display follows
        // Configs.isOpenArouse.
        mArouseSwitch.setChecked(Configs.isOpenArouse);
        // A disabled switch still shows the saved value; e.g. with recording refused, the switch
        // can show on, greyed out, with the hint visible.
        mArouseSwitch.setEnabled(GlobalConfig.isAwakeSupport() && isRecordAvailable && isAwake);
        mArouseSwitch.setOnCheckedChangeListener(listener);
        // The hint depends only on recording permission, not on wake-up support or isAwake.
        mRecordHint.setVisibility(isRecordAvailable ? View.GONE : View.VISIBLE);
    }
}
