/*
 * Singleton wrapper over one private SharedPreferences file, opened from the application context
 * on first use. The generic get and commit methods take any key. The named accessors fix both key
 * and default: brightness and limit hints read true until false is stored, while the voice hint
 * reads false. Writes use commit, which blocks the calling thread until the value is written.
 */
package com.ellaza.wedrive.launcher.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取（SharedPreferences）。commit 同步写入，写完马上能读到新值。
 */
public class MyPreferenceManager {
    private static final String PREF_NAME = "wedrive_launcher";

    /** 连接车机时手机是否暗屏显示（默认开启） */
    public static final String KEY_BRIGHTNESS_SHOW = "brightnessShow";
    /** 是否开启尾号限行提示（默认开启） */
    public static final String KEY_HINT_LIMIT_MODE = "hintLimitMode";
    /** 消息提示音模式（默认关闭） */
    public static final String KEY_HINT_VOICE_MODE = "hintVoiceMode";

    private static MyPreferenceManager sInstance;
    private final SharedPreferences mPreferences;

    private MyPreferenceManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MyPreferenceManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyPreferenceManager(context);
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void commitBoolean(String key, boolean value) {
        // Each call opens its own editor for one key, so storing several keys means one commit,
        // and one disk write, per key.
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void commitInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    /** 判断是否是暗屏显示状态 */
    public boolean getBrightnessShow() {
        // With no stored value, as on a fresh install, dimmed display counts as on.
        return getBoolean(KEY_BRIGHTNESS_SHOW, true);
    }

    /** 是否开启限行提示 */
    public boolean getHintLimitMode() {
        return getBoolean(KEY_HINT_LIMIT_MODE, true);
    }

    public boolean getHintVoiceMode() {
        return getBoolean(KEY_HINT_VOICE_MODE, false);
    }

    public void setHintVoiceMode(boolean hintVoiceMode) {
        commitBoolean(KEY_HINT_VOICE_MODE, hintVoiceMode);
    }
}
