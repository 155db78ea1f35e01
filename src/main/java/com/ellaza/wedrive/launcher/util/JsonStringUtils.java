package com.ellaza.wedrive.launcher.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼装发给车机的 JSON 指令。每条消息的格式：
 * {"command":{"method":…,"extData":{…}},"platform":"android","version":0,"moduleName":"WeLink"}
 * 结果交给 WLMuManager.sendData。
 */
public class JsonStringUtils {

    /**
     * 组装一条指令
     *
     * @param method  指令名
     * @param extData 参数，可为空
     */
    private static String toCommand(String method, JSONObject extData) {
        JSONObject json = new JSONObject();
        try {
            JSONObject command = new JSONObject();
            command.put("method", method);
            command.put("extData", extData != null ? extData : new JSONObject());
            json.put("command", command);
            json.put("platform", "android");
            json.put("version", 0);
            json.put("moduleName", "WeLink");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** 只有一个参数的指令 */
    private static String toCommand(String method, String key, Object value) {
        JSONObject extData = new JSONObject();
        try {
            extData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toCommand(method, extData);
    }

    /** 蓝牙状态：1 断开，2 连接 */
    public static String onBluetoothState(int state) {
        return toCommand("onBluetoothState", "state", state);
    }

    /** 行车记录仪抓拍结果：0 未连接，1 成功，2 失败 */
    public static String toCaptureState(int state) {
        return toCommand("onCaptureState", "captureState", state);
    }

    /** 限制/恢复车机画面，method 为 "onLimitWelink" 或 "onResumeWelink" */
    public static String toCarIsLimit(String method) {
        return toCommand(method, null);
    }

    /** 通知车机 WeLink 退出；isSettingExit 表示是否从设置里退出 */
    public static String toExitWelink(boolean isSettingExit) {
        return toCommand("onExitWelink", "isSettingExit", isSettingExit);
    }

    /** 当前频道：1 首页，2 导航，3 电话，4 音乐，5 消息，6 更多 */
    public static String onMuChannel(int channel) {
        return toCommand("onMuChannel", "channel", channel);
    }

    /** 车机定位文件校验结果，"true" 表示可以删除车机上的文件 */
    public static String toDeleteLocation(String isDelete) {
        return toCommand("onDeleteLocation", "isDelete", isDelete);
    }

    /** 音乐能否播放：1 播放，2 不能播放 */
    public static String onMusicPlaySuccess(int state) {
        return toCommand("onMusicPlaySuccess", "playState", state);
    }

    /** 导航状态，1 表示正在导航 */
    public static String toNaviState(int state) {
        return toCommand("onNaviState", "naviState", state);
    }

    /** 手机蓝牙地址和名称 */
    public static String toBluetoothAddressJson(String address, String name) {
        JSONObject extData = new JSONObject();
        try {
            extData.put("btmacInfo", address != null ? address : "");
            extData.put("btName", name != null ? name : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toCommand("onBluetoothAddress", extData);
    }

    /** 手机品牌和型号 */
    public static String toPhoneDeviceInfo(String brand, String model) {
        JSONObject extData = new JSONObject();
        try {
            extData.put("brand", brand);
            extData.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toCommand("onPhoneDeviceInfo", extData);
    }

    /** 录音方式：1 或 2 */
    public static String toRecordMode(int mode) {
        return toCommand("onRecordMode", "recordMode", mode);
    }

    /** 手机端版本信息（应用的 versionName） */
    public static String toWelinkVersion(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return toCommand("onWelinkVersion", "versionName", versionName != null ? versionName : "");
    }

    /** 向车机申请音频通道（pcmState 为音源类型：1 音乐，4 语音播报） */
    public static String toRequestPcmSource(int sourceType) {
        return toCommand("onMuRequestPcm", "pcmState", sourceType);
    }

    /** PCM 流的格式，在每段 PCM 开始前发给车机 */
    public static String toPcmHeadInfo(int sourceType, int sampleRate, int bitsPerSample, int channels, int frameSize) {
        JSONObject extData = new JSONObject();
        try {
            extData.put("pcmState", sourceType);
            extData.put("sampleRate", sampleRate);
            extData.put("bitsPerSample", bitsPerSample);
            extData.put("channels", channels);
            extData.put("frameSize", frameSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return toCommand("onMuPcmHeadInfo", extData);
    }
}
