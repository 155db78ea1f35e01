package com.ellaza.wedrive.launcher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 车机 SN：连接时车机报告的 SN 保存在 SharedPreferences 中，启动时读回。
 * 只有已知 SN 的车机才显示行车记录仪（页面 10100-10121 和更多页的记录仪图标）。
 */
public class CarDeviceSNUtil {

    public static final String PREFS_NAME = "car_device_sn";
    public static final String KEY_SN = "car_sn";

    private static String sCurSN = "";

    /** 启动时读回上次保存的 SN */
    public static void initCurSN(Context context) {
        sCurSN = getPrefs(context).getString(KEY_SN, "");
    }

    /** 保存车机 SN（为空也保存，表示当前车机没有 SN） */
    public static void saveSN(Context context, String sn) {
        sCurSN = sn == null ? "" : sn;
        getPrefs(context).edit().putString(KEY_SN, sCurSN).commit();
    }

    /** 当前车机是否可以显示行车记录仪 */
    public static boolean canShowRecorder() {
        return !TextUtils.isEmpty(sCurSN);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
