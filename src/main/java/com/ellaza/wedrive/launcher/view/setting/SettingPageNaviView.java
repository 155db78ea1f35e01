/*
 * Settings page with one switch for the restriction reminder; flipping it commits the new value
 * under KEY_HINT_LIMIT_MODE. onLoadData reads the stored value while the listener is detached,
 * then attaches the listener; onReleaseData detaches it. Showing the page therefore never writes.
 */
package com.ellaza.wedrive.launcher.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.view.userpage.base.BasePageView;
import com.saic.android.launcher.R;

/**
 * 导航设置：尾号限行提醒。
 */
public class SettingPageNaviView extends BasePageView {
    private Switch mLimitHintSwitch;

    private final CompoundButton.OnCheckedChangeListener mLimitHintListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MyPreferenceManager.getInstance(mContext).commitBoolean(MyPreferenceManager.KEY_HINT_LIMIT_MODE, isChecked);
        }
    };

    public SettingPageNaviView(Context context, ActivityInterface aif, MainActivity activity) {
        super(context);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.setting_page_navi_view, null);
        mLimitHintSwitch = (Switch) view.findViewById(R.id.sw_limit_hint);
        return view;
    }

    @Override
    protected void onLoadData() {
        // setChecked fires the listener when the value changes, so without this the value just
        // read would be committed again on every load or resume.
        mLimitHintSwitch.setOnCheckedChangeListener(null);
        mLimitHintSwitch.setChecked(MyPreferenceManager.getInstance(mContext).getHintLimitMode());
        mLimitHintSwitch.setOnCheckedChangeListener(mLimitHintListener);
    }

    @Override
    protected void onReleaseData() {
        mLimitHintSwitch.setOnCheckedChangeListener(null);
    }
}
