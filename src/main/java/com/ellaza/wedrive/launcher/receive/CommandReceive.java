/*
 * Receives broadcast commands, plus a few system broadcasts, for the main activity. Any action
 * starting with com.wedrive.action. goes to dispatchCommand. That method parses the command JSON,
 * reads method and extData, and picks one of the activity's two onCommandReceive overloads by
 * method and action. Other actions update Configs.isScreenOff, set the stored shutdown flag, or
 * are only logged. dispatchCommand is static so that GeneralReceive can reuse the same routing.
 */
package com.ellaza.wedrive.launcher.receive;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ellaza.android.model.CommandInfo;
import com.ellaza.wedrive.launcher.Configs;
import com.ellaza.wedrive.launcher.LogManager;
import com.ellaza.wedrive.launcher.MainActivity;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 命令广播接收器（主界面以优先级 1000 动态注册）。
 * com.wedrive.action.* 广播的 "com.wedrive.extra.COMMAND_DATA" 中是
 * {"moduleName":..,"version":0,"command":{"method":..,"extData":{..}}}，按方法交给主界面的两个
 * onCommandReceive：
 * <ul>
 * <li>JSON 形式 onCommandReceive(String, boolean)：updateWeather、onStartSpeek、onStartDiscern、
 * notifyGpsInfo、updateRouteTmc，以及用 *_SEND 广播发来的 onDiscernResult（语音控制首页）；</li>
 * <li>CommandInfo 形式 onCommandReceive(Context, CommandInfo)：其他方法，包括用 *_RESULT 广播发来的
 * onDiscernResult（音乐搜索等识别结果）、startMute/cancelMute、callRINGING/callIDLE。</li>
 * </ul>
 * 系统广播中处理灭屏、解锁和关机，其余只记录。
 */
public class CommandReceive extends BroadcastReceiver {

    private static final String TAG = "CommandReceive";

    /**
     * Checked with startsWith before the system actions, so no command action, such as one ending
     * in _RESULT, ever reaches the switch.
     */
    public static final String ACTION_PREFIX = "com.wedrive.action.";
    public static final String ACTION_COMMAND_SEND = "com.wedrive.action.COMMAND_SEND";
    public static final String ACTION_AITALK_COMMAND_SEND = "com.wedrive.action.AITALK_COMMAND_SEND";
    public static final String EXTRA_COMMAND_DATA = "com.wedrive.extra.COMMAND_DATA";

    /**
     * Unlike in GeneralReceive, the activity is not checked for isFinishing before commands are
     * handed to it.
     */
    private final MainActivity mActivity;

    public CommandReceive(MainActivity activity) {
        mActivity = activity;
        // 新的一次运行：清除上次关机留下的标志
        MyPreferenceManager.getInstance(activity).commitBoolean("isShutDown", false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action is ignored here because switching on a null String would throw.
        if (action == null) {
            return;
        }
        if (action.startsWith(ACTION_PREFIX)) {
            dispatchCommand(mActivity, action, intent.getStringExtra(EXTRA_COMMAND_DATA));
            return;
        }
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                // Only an unlock (USER_PRESENT) clears this flag; SCREEN_ON does not.
                Configs.isScreenOff = true;
                break;
            case Intent.ACTION_USER_PRESENT:
                // 解锁后屏幕才算重新可用
                Configs.isScreenOff = false;
                break;
            case Intent.ACTION_SHUTDOWN:
                // Stays true until the next CommandReceive is constructed, which resets it to
                // false.
                MyPreferenceManager.getInstance(context).commitBoolean("isShutDown", true);
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                // 粘性广播，注册时和电量变化时都会来，不处理
                break;
            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                LogManager.d(TAG, "bluetooth acl disconnected");
                break;
            default:
                LogManager.d(TAG, "onReceive " + action);
                break;
        }
    }

    /**
     * 解析命令数据并交给主界面对应的 onCommandReceive。数据为空或不是命令 JSON 时丢弃。
     */
    public static void dispatchCommand(MainActivity activity, String action, String data) {
        // Empty or null data, or a null activity, is logged and dropped.
        if (activity == null || TextUtils.isEmpty(data)) {
            LogManager.d(TAG, "command dropped: " + action + " " + data);
            return;
        }
        String method;
        JSONObject extData;
        try {
            // new JSONObject throws JSONException when data is not a JSON object, e.g. a JSON
            // array; a missing or non-object command gives null.
            JSONObject command = new JSONObject(data).optJSONObject("command");
            if (command == null) {
                LogManager.d(TAG, "no command in " + data);
                return;
            }
            // Falls back to "" when method is absent, and the empty check below then drops the
            // command.
            method = command.optString("method", "");
            // extData may be null; it is passed to CommandInfo as is.
            extData = command.optJSONObject("extData");
        } catch (JSONException e) {
            LogManager.e(TAG, "bad command data: " + data);
            return;
        }
        if (TextUtils.isEmpty(method)) {
            return;
        }
        LogManager.d(TAG, action + " -> " + method);
        // Example: method onDiscernResult with action COMMAND_SEND goes to the JSON form with
        // true. With AITALK_COMMAND_SEND it goes to the JSON form with false. With any other
        // command action it goes to the CommandInfo form.
        if (isJsonFormCommand(action, method)) {
            // The raw data string is passed, not the parsed object; the boolean is true only when
            // the action is exactly COMMAND_SEND.
            activity.onCommandReceive(data, ACTION_COMMAND_SEND.equals(action));
        } else {
            CommandInfo info = new CommandInfo();
            info.setMethod(method);
            info.setExtData(extData);
            // The activity itself serves as the Context argument.
            activity.onCommandReceive(activity, info);
        }
    }

    /**
     * True for the five listed methods, and for onDiscernResult from the two *_SEND actions; false
     * for every other method or action.
     */
    private static boolean isJsonFormCommand(String action, String method) {
        switch (method) {
            case "updateWeather":
            case "onStartSpeek":
            case "onStartDiscern":
            case "notifyGpsInfo":
            case "updateRouteTmc":
                return true;
            case "onDiscernResult":
                return ACTION_COMMAND_SEND.equals(action) || ACTION_AITALK_COMMAND_SEND.equals(action);
            default:
                return false;
        }
    }
}
