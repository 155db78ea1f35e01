package com.ellaza.wedrive.launcher;

/**
 * 发布渠道。渠道只在 {@link #channel} 一处设置，默认基础渠道；测试可改成其他渠道来运行对应分支。
 */
public class ReleaseChannel {

    /** 基础渠道 */
    public static final String BASE = "base";
    /** 上汽 AP31 渠道：不使用车机麦克风，使用 main_disable_saic 图 */
    public static final String AP31 = "ap31";
    /** 21M 渠道：连接时额外同步蓝牙、手机、录音方式和版本信息 */
    public static final String CHANNEL_21M = "21m";

    /** 当前渠道 */
    public static String channel = BASE;

    public static boolean isBaseChannel() {
        return BASE.equals(channel);
    }

    public static boolean isAp31Channel() {
        return AP31.equals(channel);
    }

    public static boolean is21MChannel() {
        return CHANNEL_21M.equals(channel);
    }
}
