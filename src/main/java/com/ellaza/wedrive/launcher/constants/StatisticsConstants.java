package com.ellaza.wedrive.launcher.constants;

/**
 * 统计用的常量和标志。
 */
public class StatisticsConstants {

    /** 语音发起的电话流程进行中（切到电话页前置 true，"callIDLE" 时置 false） */
    public static boolean ModuleType_Phone_Process = false;
}
