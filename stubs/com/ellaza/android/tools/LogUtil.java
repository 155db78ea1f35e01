/*
 * Replacement for the maker's framework log switch (not the original source). When sDebug is true,
 * AppActivity logs its page switches.
 */
package com.ellaza.android.tools;

public class LogUtil {

    /** The framework's debug-log switch. */
    public static boolean sDebug = false;
}
