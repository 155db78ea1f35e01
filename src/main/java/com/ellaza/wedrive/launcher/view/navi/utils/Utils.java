package com.ellaza.wedrive.launcher.view.navi.utils;

/**
 * 导航界面的小工具
 */
public class Utils {

    /** True for null or empty (blank) text. */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0;
    }
}
