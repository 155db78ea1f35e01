package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.google.gson.Gson;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.manager.InitManager;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.WeatherManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.model.CarLimitInfo;
import com.ellaza.wedrive.launcher.model.LimitCityInfo;
import com.ellaza.wedrive.launcher.model.WeatherInfo;
import com.ellaza.wedrive.launcher.recorder.models.operation.CaptureListener;
import com.ellaza.wedrive.launcher.recorder.models.operation.GolukIPCSdkOperation;
import com.ellaza.wedrive.launcher.service.PageChangedService;
import com.ellaza.wedrive.launcher.service.QPlayService;
import com.ellaza.wedrive.launcher.util.AppUtils;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.JsonStringUtils;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.MapPage;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.message.PlatformManager;
import com.ellaza.wedrive.launcher.view.message.VoiceBroadcast;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.bluetooth.v2.WLBluetoothMuListener;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入口
 */
@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener, VideoRecord.VideoRecordListener {
    private String cityCode;
    private LimitCityInfo limitCityInfo;

    private boolean isAwakeup = false;//第一次初始化唤醒

    public MainController mMainController;//控制view主体

    private boolean isShowMustPermissionDialog = false;
    private boolean locationFirst = true;// 是否看板天气优先进入界面
    /**
     * 城市名字
     */
    private String cityName = null;//城市

    private boolean iswaiteUpWeather = false;    //是否等待上传天气
    private final int upWeatherDelayTime = 60;    //上传天气延迟时间
    private final int waiteGpsDataTime = 15;

    public int systemBrightness;//系统亮度

    private double tmc_Longitude = 0;
    private double tmc_Latitude = 0;

    //gps数据
    private double loc_Longitude = 0;
    private double loc_Latitude = 0;

    private double sogou_Longitude = 0;
    private double sogou_Latitude = 0;

    private long getTMCTime = 0;
    private final int TMCTimeInterval1 = 30;
    private final int TMCTimeInterval2 = 60;
    private final int TMCTimeInterval3 = 120;

    private boolean isHasGps = false;
    private boolean isMsgRePly = false;

    private QPlayService qPlaySerice;
    private View guideImage = null;

    //当前的view
    private int mainPageCurrentItem = 0;

    private int QQ_MUSIC_PAUSE = 1;
    private int LOCAL_MUSIC_PAUSE = 2;
    private int XIMA_MUSIC_PAUSE = 3;
    private int musicPauseFrom = -1;
    boolean isInitNewsTTS = false;//新闻只初始化一遍音频

    private WeatherInfo wi;


    public boolean hasUpdateFunction = false;

    private boolean isOpenButton = true;

    private boolean hasRequestLocationPermission = false;//是否申请过权限

    private long recordUserClickBegin = 0;

    private final int ONKEYSTATEINFO_VOICE_START = 1;
    private final int ONKEYSTATEINFO_VOICE_END = 2;
    private final int ONKEYSTATEINFO_RECORDER_CAPTURE = 3;

    private boolean isOnPower = true;

    /**
     * Created with no looper argument, so messages run on the thread that builds the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    sendToPage(1, 30, null);
                    break;
                case 10:
                    sendToPage(1, 22, null);
                    break;
                case 11:
                    sendToPage(1, 23, null);
                    break;
                case 222:
                    // Several first-run actions here are guarded by flags, so repeated 222
                    // messages request location permission, wake voice and init the Niva engine at
                    // most once each.
                    if (isShowMustPermissionDialog) {
                        isShowMustPermissionDialog = false;
                        PopDialogManager.getInstance(MainActivity.this).dismissPermissionDialog();
                    }
                    if (Configs.isConnectCar) {
                        if (MyPreferenceManager.getInstance(MainActivity.this).getBrightnessShow()) {//判断是否是暗屏显示状态
                            startBrightnessTask();
                        }
                    }

                    if (!hasRequestLocationPermission) {
                        hasRequestLocationPermission = true;
                        requestLocaltionPermission();
                    }
                    if (!isAwakeup) {//第一次初始化
                        isAwakeup = true;
                        Log.e("message", "第一次初始化唤醒===");
                        if(!Configs.isShowAitalkView){
                            SoundRecordManager.getSoundRecordManager().awakeUp();
                        }
                    }
                    // The guard is a static in Configs, so the engine init runs once per process,
                    // not once per activity.
                    if (!Configs.isInitNivaEngine) {
                        Configs.isInitNivaEngine = true;
                        MapPage.initNivaEngine(MainActivity.this);
                    }
                    break;
                case 107://导航主页
                    // For arg1 50001 the map page is shown without checking which activity is in
                    // front.
                    if (msg.arg1 == 50001) {
                        mMainController.snapToScreen(0);
                    } else {
                        if (WmAitalkManager.getInstance(MainActivity.this).checkCurrentActivity(getPackageName(), true)) {
                            // The reply is spoken only for arg1 66 when the page is already in
                            // front. Otherwise the view is just switched.
                            if (getCurrentPagePosition() == 1) {
                                if (mMainController.getPageIndex() == 0) {
                                    if (msg.arg1 == 66) {
                                        mMainController.sendPlayTextBroadcast("轻导航已经打开，请问您是否需要别的服务？");
                                    }
                                } else {
                                    mMainController.snapToScreen(0);
                                }
                            } else {
                                mMainController.snapToScreen(0);
                                showPageByMuChannel(1);
                            }
                        } else {
                            // When another activity is in front, the switch is delegated to
                            // PageChangedService with page 1 and screen 0 instead of touching the
                            // views directly.
                            Intent intentToAipageChangedService = new Intent(MainActivity.this, PageChangedService.class);
                            intentToAipageChangedService.putExtra("PAGE_POSITION", 1);
                            intentToAipageChangedService.putExtra("SNAP_SCREEN", 0);
                            intentToAipageChangedService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MainActivity.this.startService(intentToAipageChangedService);
                        }
                    }
                    break;
                case 108://路况主页
                    if (WmAitalkManager.getInstance(MainActivity.this).checkCurrentActivity(getPackageName(), true)) {
                        if (getCurrentPagePosition() == 1) {
                            if (mMainController.getPageIndex() == 1) {
                                mMainController.sendPlayTextBroadcast("路况看板已经打开，请问您是否需要别的服务？");
                            } else {
                                mMainController.snapToScreen(1);
                            }
                        } else {
                            mMainController.snapToScreen(1);
                            showPageByMuChannel(1);
                        }
                    } else {
                        // Same hand-off as case 107, but asking for screen 1.
                        Intent intentToAipageChangedService = new Intent(MainActivity.this, PageChangedService.class);
                        intentToAipageChangedService.putExtra("PAGE_POSITION", 1);
                        intentToAipageChangedService.putExtra("SNAP_SCREEN", 1);
                        intentToAipageChangedService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity.this.startService(intentToAipageChangedService);
                    }
                    break;

                case 110:
                    // Refreshes only when no dialog is up, so a visible dialog is never replaced.
                    if (!PopDialogManager.getInstance(MainActivity.this).DialogIsShowing()) {
                        PopDialogManager.getInstance(MainActivity.this).refreshDialog();
                    }
                    break;
                case 109://微信在线记数
                    // Counts one tick per second while WeChat is online. 1200 ticks is about 20
                    // minutes, after which the platform is released and a null sign status is
                    // reported.
                    Configs.wechat_logout_time_stamp++;
                    if (Configs.wechat_logout_time_stamp >= 1200) {
                        Configs.wechat_logout_time_stamp = 0;
                        PlatformManager.getInstance(MainActivity.this).getWebWXPlatform().release();
                        PlatformManager.getInstance(MainActivity.this).getMessageListenerManager().onSignStatus(null);
                    } else {
                        // Reposts only below the threshold, so the count stops once the release
                        // has happened until something posts 109 again.
                        handler.sendEmptyMessageDelayed(109, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 观察者监听
     */
    private ContentObserver mBrightnessObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // With a null handler, onChange is delivered on a binder thread, so systemBrightness
            // is written off the main thread.
            systemBrightness = CommonUtil.getSystemBrightness(MainActivity.this);
        }
    };

    /**
     * 通话记录观察者内容
     */
    private ContentObserver mCallLogObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any call log change makes page 1 refresh through code 203.
            sendToPage(1, 203, null);
        }
    };

    View m_main_container = null;


    public okhttp3.Callback callback = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response != null) {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int status = jsonObject.getInt("status");
                    // Any status other than 200 ends the handler silently. A body that fails to
                    // parse as JSON is only logged and still falls through to the Gson parse
                    // below.
                    if (status != 200) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                CarLimitInfo carLimitInfo = gson.fromJson(string, CarLimitInfo.class);
                // Only the first entry of the info list is used. An empty or missing list throws
                // here, so nothing is broadcast.
                CarLimitInfo.InfoBean infoBean = carLimitInfo.getInfo().get(0);
                //开始拼接数据
                String number = infoBean.getNumber();
                // Takes the last two characters of the plate as the tail digits, e.g. "沪A12345"
                // gives "您尾号4 5". A number shorter than two characters throws
                // StringIndexOutOfBoundsException.
                StringBuffer stringBuffer = new StringBuffer("您尾号" + number.substring(number.length() - 2, number.length() - 1));
                stringBuffer.append(" " + number.substring(number.length() - 1));
                // The both-days check must stay first, otherwise the single-day branches would
                // catch it and drop half the warning.
                if (infoBean.getTodayLimit().equals("限行") && infoBean.getTomorrowLimit().equals("限行")) {
                    stringBuffer.append("的爱车今明两天限行，请您留意");
                } else if (infoBean.getTodayLimit().equals("限行")) {
                    stringBuffer.append("的爱车今天限行，请您留意");
                } else if (infoBean.getTomorrowLimit().equals("限行")) {
                    stringBuffer.append("的爱车明天限行，请您留意");
                } else {
                    // With no limit today or tomorrow, only the weather text is spoken and the
                    // plate text is discarded.
                    playWeatherStr();
                    return;
                }
                String montageTTSStr = null;
                if (wi != null) {
                    montageTTSStr = WeatherManager.getInstance(MainActivity.this).montageTTSStr(wi);
                }
                // When weather text is available it is spoken first, with the limit sentence
                // appended directly after it in one broadcast.
                if (!TextUtils.isEmpty(montageTTSStr)) {
                    VoiceBroadcast.getInstance(MainActivity.this).addWeather(montageTTSStr + stringBuffer.toString(), true);
                } else {
                    VoiceBroadcast.getInstance(MainActivity.this).addWeather(stringBuffer.toString(), true);
                }
            }
        }
    };
    private WLBluetoothMuListener listener = new WLBluetoothMuListener() {
        /**
         * 蓝牙状态变化
         * 1  为断开
         * 2  为连接
         */
        @Override
        public void onStateBTChanged(int state) {
            AppUtils.writeTxtToFile("蓝牙", "蓝牙地址==" + state);
            // States 0 and 1 both clear the flag, but only 1 and 2 are sent to the car and may
            // raise a dialog. Other values are ignored.
            switch (state) {
                case 0:
                    Configs.isConnectCarBT = false;
                    break;
                case 1://断开
                    Configs.isConnectCarBT = false;
                    WLMuManager.getInstance(MainActivity.this).sendData(JsonStringUtils.onBluetoothState(state));
                    if (GlobalConfig.isBTPopDialogSupport()) {
                        PopDialogManager.getInstance(MainActivity.this).addDialogID(15);
                    }
                    break;
                case 2://连接
                    Configs.isConnectCarBT = true;
                    WLMuManager.getInstance(MainActivity.this).sendData(JsonStringUtils.onBluetoothState(state));
                    if (GlobalConfig.isBTPopDialogSupport()) {
                        PopDialogManager.getInstance(MainActivity.this).addDialogID(14);
                    }
                    break;
            }
        }
    };
    /**
     * QPlaySerice服务连接状态
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to QPlayBinder, so this connection only works with QPlayService.
            qPlaySerice = ((QPlayService.QPlayBinder) service).getService();
        }
    };
    public int TEXT_SIZE = 16;

    public OnProviderListener weatherListener = new OnProviderListener() {
        @Override
        public void onReadResponse(int requestCode, int result) {

        }

        @Override
        public void onProviderResponse(int requestCode, int resultType, ProviderResult body) {
            if (body != null) {
                // The timestamp moves only on a successful response, so failures do not delay the
                // hourly refresh.
                lastUpdateWeather = System.currentTimeMillis();
                resolveWeatherData(body.getResponseStr());
            } else {
                sendToPage(1, 219, null);
                updateLimitInfo();
                // On a failed weather read with no weather yet, flags are reset so the next
                // location fix retries at once.
                if (!hasWeather) {
                    locationFirst = true;
                    hasUpdateWeather = false;
                } else {
                    iswaiteUpWeather = true;
                    // With weather already shown, the retry is held back 60 s (60 * 1000 = 60000
                    // ms). Case 1 of mhandler then clears cityName and hasUpdateWeather.
                    mhandler.sendEmptyMessageDelayed(1, upWeatherDelayTime * 1000);
                }
            }

        }
    };//解析天气数据
    public OnProviderListener todayLimtNumListener = new OnProviderListener() {
        @Override
        public void onReadResponse(int requestCode, int result) {

        }

        @Override
        public void onProviderResponse(int requestCode, int resultType, ProviderResult body) {

            // Responses with a non-zero resultType are ignored for both request codes.
            if (resultType == 0) {
                switch (requestCode) {
                    case 200:
                        if (body != null && body.getResponseStr() != null) {
                            // The pipe must be escaped because split takes a regex. Index 9 needs
                            // at least ten fields, so shorter responses send nothing.
                            String[] weatherArr = body.getResponseStr().split("\\|");
                            if (weatherArr != null && weatherArr.length > 9) {
                                String limtNum = weatherArr[9];
                                // A value like "3和8" is passed unchanged. "单" or "双" gets "号"
                                // appended, and anything else is passed as is.
                                if (limtNum.matches("\\d和\\d")) {

                                    sendToPage(1, 2, limtNum);
                                } else if ("单".equals(limtNum) || "双".equals(limtNum)) {
                                    sendToPage(1, 2, limtNum + "号");
                                } else {
                                    sendToPage(1, 2, limtNum);
                                }
                            }
                        }
                        break;
                    case 201://获取限行城市详细信息
                        if (body != null && body.getResponseStr() != null) {
                            Gson gson = new Gson();
                            limitCityInfo = gson.fromJson(body.getResponseStr(), LimitCityInfo.class);
                            // The city info is stored with the time it was received, before it is
                            // resolved for display.
                            saveLimitCityInfo(limitCityInfo, System.currentTimeMillis());
                            resolveLimitCityData(body.getResponseStr());
                        }
                        break;
                }
            }
        }
    };

    private boolean isFinishInit = false;

    private boolean isCanExit = true;
    private OnProviderListener onProviderListener = new OnProviderListener() {
        @Override
        public void onReadResponse(int i, int i1) {

        }

        @Override
        public void onProviderResponse(int requestCode, int resultType, ProviderResult body) {
            switch (requestCode) {
                case 21://获取车辆信息
                    if (resultType == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(body.getResponseStr());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("carInfo");
                                // No registered car leads to the limit dialog instead of a lookup.
                                // A car with an empty licence gets the plain weather broadcast.
                                if (jsonArray == null || jsonArray.length() == 0) {
                                    showCarLimitDialog();
                                    return;
                                }
                                String carLisenceNo = new JSONObject(jsonArray.get(0).toString()).getString("lisenceNo");
                                if (TextUtils.isEmpty(carLisenceNo)) {
                                    playWeatherStr();
                                    return;
                                }
                                OkHttpClient client = new OkHttpClient();
                                StringBuffer apiUrl = new StringBuffer("https://api.example/limitline/p1/getlimitInfoList");
                                apiUrl.append("?limitInfoReuest=");
                                // The query carries a one-element JSON array built by
                                // concatenation from cityCode and the first car's licence.
                                apiUrl.append("[{\"cityCode\":\"" + cityCode + "\",\"number\":\"" + carLisenceNo + "\"}]");
                                apiUrl.append("&apiKey=YOUR_API_KEY");
                                Request request = new Request.Builder().url(apiUrl.toString()).build();
                                // The request runs asynchronously, so the callback above runs on
                                // an OkHttp worker thread, not the main thread.
                                client.newCall(request).enqueue(callback);
                            } else {
                                // Any response code other than 200 falls back to the weather
                                // broadcast alone.
                                playWeatherStr();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    private boolean hasUpdateWeather = false;

    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //等待天气
                case 1:
                    iswaiteUpWeather = false;
                    hasUpdateWeather = false;
                    cityName = null;
                    break;
                //gps数据
                case 2:
                    isHasGps = false;
                    break;
                //初始化
                case 3:
                    // Collection starts only when fine location is granted. The QPlay service is
                    // bound either way.
                    if (XPermissionManager.getInstance(MainActivity.this).checkPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
                            ) {
                        InitManager.getInstance(MainActivity.this).initCollection();
                    }
                    bindQPlayService();
                    break;
                default:
                    break;
            }
        }
    };

    private long lastUpdateWeather = System.currentTimeMillis();
    /**
     * 60 * 60 * 1000 = 3600000 ms, one hour.
     */
    private long updateWeatherTime = 60 * 60 * 1000;//1个小时更新一次天气
    private boolean hasWeather = false;
    private boolean mHuEvent = false;
    private CaptureListener captureListener = new CaptureListener() {
        @Override
        public void onConnected(boolean conn) {

            // On a failed camera connection the failure is spoken, a dialog offers a jump, and
            // capture state 0 is sent to the car.
            if (!conn) {

                AitalkManager.getInstance(getContext()).playAitalkText(getContext().getString(R.string.recorder_dialog_recorder_capture_fail_txt), 6, null);
                PopDialogManager.getInstance(MainActivity.this).showRecorderNoConnectCaptureDialog(getContext().getString(R.string.recorder_dialog_recorder_capture_fail_txt), new OnDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        showJumpFirstPage(-1, 10100, null);
                    }
                });
                WLMuManager.getInstance(MainActivity.this).sendData(JsonStringUtils.toCaptureState(0));
            }
            // The listener is cleared after either callback, so each capture request gets at most
            // one result.
            GolukIPCSdkOperation.getInstance(MainActivity.this).setCaptureListener(null);
        }

        @Override
        public void onCaptureResult(boolean success) {
            // Capture state 1 means success and 2 means failure; 0 is sent only when there is no
            // connection.
            WLMuManager.getInstance(MainActivity.this)
                    .sendData(
                            JsonStringUtils
                                    .toCaptureState(success ? 1
                                            : 2));
            GolukIPCSdkOperation.getInstance(MainActivity.this).setCaptureListener(null);
        }

    };//截屏监听

}
