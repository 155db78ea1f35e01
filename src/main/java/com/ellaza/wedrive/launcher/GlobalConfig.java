/*
 * Collects the product feature switches as public static fields, all true except DEBUG. Each has a
 * getter that returns the field as it is, so tests can flip a field and every caller sees the
 * change. Three helpers build derived values. getJsonStr serializes the channel and four switches
 * into the WeLink init JSON at call time. getIconResId picks the notification icon by release
 * channel. apiHost lets one system property override every named Web API host.
 */
package com.ellaza.wedrive.launcher;

import com.saic.android.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品功能开关。所有开关都在这里的静态字段中，默认打开；测试可改字段来运行关闭时的分支。
 * is…Support() 只返回对应字段。
 */
public class GlobalConfig {

    /** 发布包（统计上传等只在发布包中进行） */
    public static boolean isReleaseApk = true;
    /** 调试日志 */
    public static boolean DEBUG = false;

    /** 车机蓝牙未连接时弹框提示 */
    public static boolean btPopDialogSupport = true;
    /** 行车记录仪 */
    public static boolean recorderSupport = true;
    /** 新天气接口 */
    public static boolean newWeatherSupport = true;
    /** 蓝牙协议（接收蓝牙断开广播） */
    public static boolean btProtocolSupport = true;
    /** 电话功能 */
    public static boolean phoneSupport = true;
    /** 微信功能 */
    public static boolean wxSupport = true;
    /** 全屏投屏 */
    public static boolean fullScreenSupport = true;
    /** 提示音和 TTS 以 PCM 发给车机 */
    public static boolean pcmSupport = true;
    /** 语音唤醒 */
    public static boolean awakeSupport = true;
    /** 救援 */
    public static boolean rescueSupport = true;
    /** 识别前后播放"滴"声 */
    public static boolean recordDiSupport = true;
    /** 链路 socket 加密；为 false 时还要加载客户端证书 */
    public static boolean socketEncrypt = true;

    /** 所有 Web API 主机的唯一设置：System 属性 launcher.api.server */
    public static final String API_SERVER_PROPERTY = "launcher.api.server";

    public static boolean isBTPopDialogSupport() {
        return btPopDialogSupport;
    }

    public static boolean isRecorderSupport() {
        return recorderSupport;
    }

    public static boolean isNewWeatherSupport() {
        return newWeatherSupport;
    }

    public static boolean isBTProtocolSupport() {
        return btProtocolSupport;
    }

    public static boolean isPhoneSupport() {
        return phoneSupport;
    }

    public static boolean isWXSupport() {
        return wxSupport;
    }

    public static boolean isFullScreenSupport() {
        return fullScreenSupport;
    }

    public static boolean isPcmSupport() {
        return pcmSupport;
    }

    public static boolean isAwakeSupport() {
        return awakeSupport;
    }

    public static boolean isRescueSupport() {
        return rescueSupport;
    }

    public static boolean isRecordDiSupport() {
        return recordDiSupport;
    }

    /**
     * Named unlike the other getters, but it likewise just returns socketEncrypt.
     */
    public static boolean getSOCKET_ENCRYPT() {
        return socketEncrypt;
    }

    /**
     * WeLink 初始化配置（传给 WLMuManager.getInstance(Context, String)）。
     */
    public static String getJsonStr() {
        // Every value is read at call time into a fresh object. Changing a switch field before the
        // call therefore changes the JSON, and nothing is cached between calls.
        JSONObject obj = new JSONObject();
        try {
            obj.put("moduleName", "WeLink");
            obj.put("platform", "android");
            obj.put("channel", ReleaseChannel.channel);
            obj.put("socketEncrypt", socketEncrypt);
            obj.put("pcmSupport", pcmSupport);
            obj.put("fullScreenSupport", fullScreenSupport);
            obj.put("debug", DEBUG);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, and neither is
            // passed here. If it ever did throw, the keys added before the failure would still be
            // serialized.
            e.printStackTrace();
        }
        return obj.toString();
    }

    /** 前台通知的小图标 */
    public static int getIconResId() {
        // Only the AP31 channel gets the SAIC drawable; base, 21M or any other channel string
        // falls through to main_disable.
        return ReleaseChannel.isAp31Channel() ? R.drawable.main_disable_saic : R.drawable.main_disable;
    }

    /**
     * Web API 主机：设置了 System 属性 launcher.api.server（如 "http://127.0.0.1:8099"）时用它，
     * 否则用代码中写的主机。
     */
    public static String apiHost(String namedHost) {
        // The property is read on every call, so setting it at runtime takes effect on the next
        // request.
        String server = System.getProperty(API_SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            return server;
        }
        return namedHost;
    }
}
