/*
 * Settings page with one switch that stores the hint-voice mode through MyPreferenceManager
 * whenever the user flips it. onLoadData shows the stored mode and then attaches the listener, and
 * onReleaseData detaches it. As a result, the switch saves changes only while the page is loaded.
 * setButtonStyle lets outside code show a new value without writing it back.
 */
package com.ellaza.wedrive.launcher.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.view.userpage.base.BasePageView;
import com.saic.android.launcher.R;

/**
 * 消息设置：提示音模式（新消息只响提示音，不播报内容）。
 */
public class SettingPageMessageView extends BasePageView {
    private Switch mHintVoiceSwitch;

    /**
     * A single listener instance so it can be detached and reattached around programmatic
     * setChecked calls.
     */
    private final CompoundButton.OnCheckedChangeListener mHintVoiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MyPreferenceManager.getInstance(mContext).setHintVoiceMode(isChecked);
        }
    };

    public SettingPageMessageView(Context context, ActivityInterface aif) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_page_message_view, null);
        mHintVoiceSwitch = (Switch) view.findViewById(R.id.sw_hint_voice);
        return view;
    }

    @Override
    protected void onLoadData() {
        setButtonStyle(MyPreferenceManager.getInstance(mContext).getHintVoiceMode());
        mHintVoiceSwitch.setOnCheckedChangeListener(mHintVoiceListener);
    }

    @Override
    protected void onReleaseData() {
        mHintVoiceSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Shows the hint-voice switch on or off without saving it again (the caller has already
     * stored the mode).
     */
    public void setButtonStyle(boolean isOn) {
        // Builds the view if needed, so mHintVoiceSwitch is set even when the page was never
        // shown.
        getBaseView();
        // An unloaded page keeps the listener off, as onReleaseData left it. Detaching around
        // setChecked keeps the displayed value from being saved again.
        CompoundButton.OnCheckedChangeListener listener = isLoaded() ? mHintVoiceListener : null;
        mHintVoiceSwitch.setOnCheckedChangeListener(null);
        mHintVoiceSwitch.setChecked(isOn);
        mHintVoiceSwitch.setOnCheckedChangeListener(listener);
    }
}
