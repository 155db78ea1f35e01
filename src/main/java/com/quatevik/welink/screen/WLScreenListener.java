package com.quatevik.welink.screen;

/**
 * 提供相关的回调
 */
public interface WLScreenListener {

    /**
     * Sent once after a listener appears, then on each switch between landscape and portrait.
     */
    void isHorizontalScreen(boolean isHorizontal);

    /**
     * Package of a foreground window whose class is a declared activity.
     */
    void currentAPPPackageName(String pckName);

}
