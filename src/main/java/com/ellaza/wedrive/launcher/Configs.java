/*
 * Holds process-wide runtime state as public static mutable fields that other modules read and
 * write directly, with no accessors. Because they are static, their values last for the life of
 * the process and go back to these initial values only when the process restarts. The only logic
 * is the adapter-phone check. It tests a device model against a set that starts empty, so until
 * models are added it returns false for every phone.
 */
package com.ellaza.wedrive.launcher;

import com.ellaza.wedrive.launcher.util.AppUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 全局运行状态：链接、前后台、语音、限行等标志。所有成员都是静态可写的，由各模块读写。
 */
public class Configs {

    /** 车机是否已连接（WeLink 链路） */
    public static boolean isConnectCar = false;
    /** 车机蓝牙是否已连接 */
    public static boolean isConnectCarBT = false;
    /** 是否已提示过连接车机蓝牙 */
    public static boolean isConnectCarBTPrompted = false;
    /** 应用是否在后台（onStop 后为 true） */
    public static boolean isBackground = false;
    /** 车机端是否把本应用切到了后台 */
    public static boolean isCarBackground = false;
    /** 是否锁屏/灭屏 */
    public static boolean isScreenOff = false;
    /** 用户的语音唤醒开关，启动时从偏好 "isOpenArouse" 读取 */
    public static boolean isOpenArouse = true;
    /** 车机麦克风是否可用 */
    public static boolean huMicState = false;
    /** 导航引擎是否已初始化（每个进程只做一次） */
    public static boolean isInitNivaEngine = false;
    /** 倒车影像状态 */
    public static boolean isRvcState = false;
    /** 车机本地语音识别状态 */
    public static boolean isLocalVRState = false;
    /** 车机是否要求退出音频 */
    public static boolean isOnExitAudio = false;
    /** 行车限制（限行）状态，以消息 56 发给每个页面 */
    public static boolean IS_LIMIT = false;
    /**
     * Each flag from here on starts false and has no behaviour in this class; its meaning comes
     * only from the code that sets and reads it.
     */
    public static boolean IS_COMMUNICATION_OK = false;
    public static boolean isSettingExit = false;
    public static boolean isStreamMute = false;
    public static boolean navi_Brocast = false;
    public static boolean whitelockState = false;
    public static boolean isShowWeChatQRcode = false;
    /** 首次使用的引导图是否在显示 */
    public static boolean isShowGuide = false;
    /** 全屏提示图是否显示在车机上 */
    public static boolean isShowFSPrompt = false;
    public static boolean isVideoRecord = false;
    public static boolean isCarMicOpen = false;

    /** 语音对话界面是否显示 */
    public static boolean isShowAitalkView = false;
    /** 微信发送对话框是否显示 */
    public static boolean isShowWXSendView = false;
    /** 车机端是否在通话中（蓝牙电话） */
    public static boolean isTelphoneState = false;
    /** 免责声明是否已关闭；本版本没有免责声明对话框，所以默认已关闭 */
    public static boolean isHideDisclaimer = true;
    /** 更多页的"全部应用"对话框是否显示 */
    public static boolean isShowMoreAllApp = false;
    /** 路况看板是否绘制实时路况 */
    public static boolean isDrawTMC = true;
    /** 界面语言：true 中文，false 英文 */
    public static boolean isZh = true;

    /** 微信在线时每秒加一，1200 约为 20 分钟 */
    public static int wechat_logout_time_stamp = 0;
    /** 白天/黑夜模式，来自车机的 "dayMode" */
    public static int dayNightMode = 0;
    /** 当前录音方式，断开时回到手机录音 */
    public static AppUtils.RecordType recordingType = AppUtils.RecordType.phoneRecording;

    /**
     * 需要用 adb 启动命令打开页面的手机型号（Build.MODEL）。这一版本没有列出型号，
     * 需要走 adb 路径时把型号加进来。
     */
    public static final Set<String> ADAPTER_PHONE_MODELS = new HashSet<String>();

    /**
     * 是否为需要适配的手机型号：这些手机通过 adb 启动命令打开页面，其他手机走 PageChangedService。
     */
    public static boolean isAdapterPhone(String model) {
        // A null model returns false before the set is touched. The lookup uses exact,
        // case-sensitive string equality, so "abc" and "ABC" differ. While the set is empty, any
        // model such as "X1" returns false and takes the PageChangedService path.
        return model != null && ADAPTER_PHONE_MODELS.contains(model);
    }
}
