package com.ellaza.wedrive.launcher;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.goluk.ipcsdk.listener.IPCInitListener;
import com.goluk.ipcsdk.main.GolukIPCSdk;
import com.iflytek.tts.TtsService.TtsResource;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.android.tools.LogUtil;
import com.ellaza.wedrive.launcher.control.MainController;
import com.ellaza.wedrive.launcher.manager.MyPreferenceManager;
import com.ellaza.wedrive.launcher.manager.PopDialogManager;
import com.ellaza.wedrive.launcher.manager.XPermissionManager;
import com.ellaza.wedrive.launcher.manager.phone.BtPhoneManager;
import com.ellaza.wedrive.launcher.provider.TodayLimtNumProvider;
import com.ellaza.wedrive.launcher.receive.CommandReceive;
import com.ellaza.wedrive.launcher.receive.GeneralReceive;
import com.ellaza.wedrive.launcher.receive.WifiStateChangedReceiver;
import com.ellaza.wedrive.launcher.util.CarDeviceSNUtil;
import com.ellaza.wedrive.launcher.util.CommonUtil;
import com.ellaza.wedrive.launcher.util.IThread;
import com.ellaza.wedrive.launcher.util.OutRecordingManager;
import com.ellaza.wedrive.launcher.util.ThreadPoolUtil;
import com.ellaza.wedrive.launcher.videorecord.VideoRecord;
import com.ellaza.wedrive.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.wedrive.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.wedrive.launcher.view.navi.controler.NaviManager;
import com.ellaza.wedrive.launcher.view.navi.controler.UserMsg;
import com.ellaza.wedrive.launcher.view.navi.utils.NetInfoUtil;
import com.ellaza.wedrive.launcher.view.weather.models.dao.WeatherNewManager;
import com.saic.android.launcher.R;
import com.wedrive.android.welink.codecapi.WLCodecController;
import com.wedrive.android.welink.muapi.WLMuHelperListener;
import com.wedrive.android.welink.muapi.WLMuManager;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class MainActivity extends AppActivity implements WLMuHelperListener, MainApplication.OnActivityListener,
        VideoRecord.VideoRecordListener {
    private boolean isApplyPermission = true; //判断是否申请了权限
    public View mRLKeyboard;

    // 申请定位权限
    private void requestLocaltionPermission() {
        XPermissionManager.getInstance(this).requestPermissions(105,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new XPermissionManager.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Each step of the permission chain (location, then call log and contacts,
                        // then audio) is posted 50 ms later on handler instead of starting inside
                        // this callback. The chain continues whether the request was granted or
                        // denied.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestCallLogPermisson();
                            }
                        }, 50);
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                   String permissionNames) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestCallLogPermisson();
                            }
                        }, 50);
                        // Only a location denial clears isApplyPermission.
                        isApplyPermission = false;
                        // On a permanent denial, the user is offered the settings page. The chain
                        // has already been scheduled regardless of the answer.
                        if (isAlwaysDenied) { // 永久拒绝权限
                            PopDialogManager.getInstance(MainActivity.this).showPermissionDialog(
                                    103, permissionNames, new OnDialogListener() {
                                        @Override
                                        public void onOk() {
                                            XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onShowTips(int requestCode, boolean isShowTips) {
                        showPermissionLimitView(requestCode, isShowTips);
                    }
                });
    }

    private void requestCallLogPermisson() {
        XPermissionManager.getInstance(this).requestPermissions(108, new String[]{
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE}, new XPermissionManager.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                getContentResolver().registerContentObserver(
                        CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
                SoundRecordManager.getSoundRecordManager().uploadContact();
                requestRecordAudioPermission();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied, String permissionNames) {
                // Partial denial: the contact upload and the call log observer each run only if
                // their own permission was not denied. The audio request follows in every case.
                List<String> deniedList = Arrays.asList(deniedPermissions);
                if (!deniedList.contains(Manifest.permission.READ_CONTACTS)) {
                    SoundRecordManager.getSoundRecordManager().uploadContact();
                }
                if (!deniedList.contains(Manifest.permission.READ_CALL_LOG)) {
                    getContentResolver().registerContentObserver(
                            CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
                }
                if (isAlwaysDenied) {
                    PopDialogManager.getInstance(MainActivity.this)
                            .showPermissionDialog(103, permissionNames,
                                    new OnDialogListener() {
                                        @Override
                                        public void onOk() {
                                            XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                }
                requestRecordAudioPermission();
            }

            @Override
            public void onShowTips(int requestCode, boolean isShowTips) {
                showPermissionLimitView(requestCode, isShowTips);
            }
        });
    }

    /**
     * Last step of the chain. A grant starts voice wake-up. A denial changes nothing.
     */
    private void requestRecordAudioPermission() {
        XPermissionManager.getInstance(this).requestPermissions(102,
                new String[]{Manifest.permission.RECORD_AUDIO}, new XPermissionManager.OnPermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        SoundRecordManager.getSoundRecordManager().awakeUp();
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                   String permissionNames) {
                    }

                    @Override
                    public void onShowTips(int requestCode, boolean isShowTips) {
                    }
                });
    }

    private int index;

    public int currBtn = 0; // 默认当前处于第1页面 0：第一页面

    private FrameLayout main_container;

    private TodayLimtNumProvider todayLimtNumProvider; // 限行城市列表

    private VideoRecord mVideoRecord;//视频录制

    public int systemBrightness;//系统亮度

    private boolean isControlBright;//是否控制亮度

    /**
     * Takes control only once. It is skipped while the app is in the background or while the
     * video-record settings dialog is showing. It then sets the app brightness to 0.
     */
    public void startBrightnessTask() {
        if (!isControlBright && !Configs.isBackground && !mVideoRecord.isAccessSettingSystemDialogShowing()) {
            isControlBright = true;
            CommonUtil.changeAppBrightness(MainActivity.this, 0);
        }
    }

    /**
     * Undoes only what startBrightnessTask set. In auto-brightness mode it passes -1. Otherwise it
     * restores the saved systemBrightness.
     */
    public void stopBrightnessTask() {
        if (isControlBright) {
            isControlBright = false;
            if (CommonUtil.isAutoBrightness(MainActivity.this)) {
                CommonUtil.changeAppBrightness(MainActivity.this, -1);
            } else {
                CommonUtil.changeAppBrightness(MainActivity.this, systemBrightness);
            }
        }
    }

    public MainController mMainController;//控制Controller(发命令，收结果)
    public CommandReceive mCommandReceive;//命令接收类

    public boolean mAppLifeForeground = false;
    private BtPhoneManager btPhoneManager;
    private WifiStateChangedReceiver wifiStateChangedReceiver; // wifi连接变化广播接收器

    View m_main_container;

    @Override
    public Location getMyLocation() {
        return super.getMyLocation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralReceive.setActivity(this);
        mAppLifeForeground = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Permissions are requested before the layout is set. Their results arrive later through
        // the listeners, so the rest of onCreate runs without them.
        requestPremissions();
        CarDeviceSNUtil.initCurSN(this);
        setContentView(R.layout.main);
        WLMuManager.getInstance(this, com.ellaza.wedrive.launcher.GlobalConfig.getJsonStr());
        Configs.isOpenArouse = MyPreferenceManager.getInstance(this).getBoolean("isOpenArouse", true);
        // Shared pool for IThread work, sized at 20 threads.
        IThread.initThreadPool(20);
        mMainController = new MainController(this);
        mRLKeyboard = findViewById(R.id.rl_keyboard);
        // Swallows every touch on the keyboard area, so views underneath never receive it.
        mRLKeyboard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //屏蔽软键盘以下的区域的响应操作
                return true;
            }
        });
        initReceiver();
        mVideoRecord = new VideoRecord(this);
        mVideoRecord.setVideoRecrodListener(this);
        getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, mBrightnessObserver);
        getSystemLockScreenTime();
        MainApplication.getInstance().setOnActivityListener(this);
        NetInfoUtil.initInstance(this);
        UserMsg.initUserMsg(this);
        LogUtil.sDebug = true;
        MainApplication.isAitalkTip = false;
        WmAitalkManager.getInstance(MainActivity.this);
        getTextSize();
        main_container = (FrameLayout) findViewById(R.id.main_container);
        // Only landscape sizes are reported, meaning right greater than bottom, and only when
        // either value changed. Right and bottom are sent as width and height. For example,
        // 1280x720 is sent, while 720x1280 is not.
        main_container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 横屏且尺寸变化时上报新的宽高
                if ((right != oldRight || bottom != oldBottom)
                        && right > bottom) {
                    sendScreenLayoutWH(right, bottom);
                }
            }
        });

        // The recorder SDK and the cellular binding are set up only when recorder support is on.
        if (GlobalConfig.isRecorderSupport()) {
            initGoluk();
            bindSimNetwork();
        }

        if (ReleaseChannel.isAp31Channel()) {
            Configs.huMicState = false;
        }

        initTts();

        m_main_container = findViewById(R.id.root_container);
        // Must run after setContentView, because root_container is looked up from the layout.
        WLCodecController.setSwapView(m_main_container);

        if (GlobalConfig.isNewWeatherSupport()) {
            initNewWeather();
        }
    }

    private void initTts() {
        // Loads the TTS resource file on a pool thread, off the UI thread. The result is only
        // logged and not retried.
        ThreadPoolUtil.getsInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = TtsResource.initFile(MainActivity.this);
                LogManager.d("TTS", "MainActivity run : init tts resource file is " + (result ? "success." : "failed."));
            }
        });
    }

    private void initGoluk() {
        // The SDK init result is only logged. Nothing waits on it or retries it.
        GolukIPCSdk.getInstance().initSDK(this, getResources().getString(R.string.recorder_appid), new IPCInitListener() {
            @Override
            public void initCallback(boolean isSuccess, String msg) {
                LogManager.d("goluk", "GolukIPCSdk initCallback --> isSuccess = " + isSuccess + ", msg = " + msg);
            }
        });
    }

    /**
     * Does nothing below API 21. Otherwise it asks for a cellular network with internet. When one
     * becomes available, the whole process is bound to it, so sockets in this process use cellular
     * even when Wi-Fi is up.
     */
    private void bindSimNetwork() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = builder.build();
            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // API 23 and up use bindProcessToNetwork. Android 5.x only has the static
                    // setProcessDefaultNetwork.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(network);
                    } else {//else if Android 5.x
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                }
            };
            connectivityManager.requestNetwork(request, networkCallback); // API level 21
            //registerNetworkCallback() and requestNetwork() both are available after API level 21
            connectivityManager.registerNetworkCallback(request, networkCallback);

        }
    }


    /**
     * These permissions are required. A grant sends message 222 to handler. A denial opens a
     * dialog whose cancel ends the process.
     */
    private void requestPremissions() {
        XPermissionManager.getInstance(this).requestPermissions(101,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CALL_LOG}, new XPermissionManager.OnPermissionListener() {

                    @Override
                    public void onPermissionGranted() {
                        handler.sendEmptyMessage(222);
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAlwaysDenied,
                                                   String permissionNames) {
                        showDinedDialog(permissionNames);
                    }

                    @Override
                    public void onShowTips(int requestCode, boolean isShowTips) {
                        showPermissionLimitView(requestCode, isShowTips);
                    }
                });
    }

    /**
     * 弹出权限确认弹窗.
     */
    private void showDinedDialog(String permissionNames) {
        // Stays true only while the required-permission dialog is open. Either button clears it.
        isShowMustPermissionDialog = true;
        PopDialogManager.getInstance(MainActivity.this)
                .showPermissionDialog(102, permissionNames,
                        new OnDialogListener() {
                            @Override
                            public void onOk() {
                                isShowMustPermissionDialog = false;
                                XPermissionManager.getInstance(MainActivity.this).openSettingsPage();
                            }

                            @Override
                            public void onCancel() {
                                isShowMustPermissionDialog = false;
                                // Cancelling finishes the activity and kills the process, so the
                                // app never runs without the required permissions.
                                MainActivity.getInstance().finish();
                                System.exit(0);
                            }
                        });

    }

    // 获取限行城市列表
    private void getLimitCityInfo() {
        boolean limitHintEnable = MyPreferenceManager.getInstance(this).getHintLimitMode();
        // Runs only when the limit hint is enabled and the time is outside the update period. The
        // provider is created once and reused.
        if (limitHintEnable && !inupdateperiod()) { // 提示开启 并且在更新时间外
            if (todayLimtNumProvider == null) {
                todayLimtNumProvider = new TodayLimtNumProvider(MainActivity.this);
            }
            todayLimtNumProvider.getLimitCityList();// 获取当前限行城市
            todayLimtNumProvider.setOnProviderListener(todayLimtNumListener);
        }
    }

    public OnProviderListener todayLimtNumListener; // 获取限行城市列表的 回调

    private void updateLimitInfo() {
        getLimitCityInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The AOA start is handed the new intent before any page switching.
        WLMuManager.getInstance(this).startAoa(intent);
        // A missing PAGE_POSITION means page 0. The value is stored even when it is 8, but 8 does
        // not switch pages.
        currBtn = intent.getIntExtra("PAGE_POSITION", 0);
        if (currBtn != 8) {
            showPageByMuChannel(currBtn);
        }
        super.onNewIntent(intent);
        if (intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", -1);
            // A missing or -1 index is ignored.
            if (index != -1) {
                OutRecordingManager.showPageByModel(MainActivity.this, index);
            }
        }
    }

    private void initReceiver() {
        mCommandReceive = new CommandReceive(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wedrive.action.COMMAND_SEND");
        filter.addAction("com.wedrive.action.COMMAND_RESULT");
        filter.addAction("com.wedrive.action.NAVI_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.MUSIC_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.OBD_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.NEWS_COMMAND_RESULT");
        filter.addAction("com.wedrive.action.AITALK_COMMAND_SEND");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // Priority 1000 is the top of the allowed range, so ordered broadcasts reach this receiver
        // before lower-priority ones.
        filter.setPriority(1000);
        // Bluetooth ACL disconnects are received only when the Bluetooth protocol is supported.
        if (com.ellaza.wedrive.launcher.GlobalConfig.isBTProtocolSupport()) {
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }
        // The Bluetooth phone and Wi-Fi receivers are registered after the command receiver.
        registerReceiver(mCommandReceive, filter);
        btPhoneManager = new BtPhoneManager(this);
        btPhoneManager.registerPhoneReceiver();
        registerWifiStateChangedReceiver();
    }

    private void registerWifiStateChangedReceiver() {
        wifiStateChangedReceiver = new WifiStateChangedReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(wifiStateChangedReceiver, filter);
    }

    private long getTMCTime;
    private double tmc_Longitude, tmc_Latitude, loc_Longitude, loc_Latitude, sogou_Longitude, sogou_Latitude;

    /**
     * 获取实时路况的判断是否可以请求路况
     *
     * @param location
     */
    private void updateTMCByLocation(Location location) {
        // Traffic is requested only on page index 1 and only while Configs.isDrawTMC is set.
        if (mMainController.getPageIndex() == 1 && Configs.isDrawTMC) {
            // Converts m/s to km/h and truncates. For example, 12 m/s becomes 43.2, which is
            // stored as 43.
            int speed = (int) (location.getSpeed() * 3.6f);
            int distance = (int) CommonUtil
                    .getDistance(location.getLatitude(), location.getLongitude(), tmc_Latitude, tmc_Longitude);
            // Whole seconds since getTMCTime. While getTMCTime is still 0 this counts from the
            // epoch, so every timed tier passes.
            long time = (System.currentTimeMillis() - getTMCTime) / 1000l;
            // Speed tiers choose the refresh rule. Below 40 km/h a refresh needs more than 50 m
            // from the last traffic point, whatever the time. From 40 to 60 it needs more than 30
            // s, from 61 to 79 more than 60 s, and from 80 up more than 120 s. For example, 43
            // km/h with 20 s elapsed does not refresh.
            if (speed < 40 && distance > 50) { // 注意这里的大于 小于，定要想清除，不然会有逻辑漏洞
                getLoctionTMC(location);
            } else if ((speed >= 40 && 60 >= speed)) {
                if (time > 30) { // 30s更新一次
                    getLoctionTMC(location);
                }
            } else if (speed > 60 && speed < 80) {
                if (time > 60) { // 60s更新一次
                    getLoctionTMC(location);
                }
            } else if (speed >= 80) {
                if (time > 120) { // 120s更新一次
                    getLoctionTMC(location);
                }
            }
        }
    }

    /**
     * 实时位置更新
     *
     * @param location
     */
    private void updateLocalByLocation(Location location) {
        if ("gps".equals(location.getProvider())) { // GPS
            int distance = (int) CommonUtil.getDistance(location.getLatitude(), location.getLongitude(), loc_Latitude,
                    loc_Longitude);
            // A GPS fix is forwarded only after moving at least 1000 m from the last forwarded
            // point. Fixes from other providers are always forwarded. The stored point starts at
            // 0,0, so the first GPS fix is forwarded unless it lies within 1 km of that point.
            if (distance >= 1000) {
                loc_Longitude = location.getLongitude();
                loc_Latitude = location.getLatitude();
                sendToPage(1, 47, location);
            }
        } else {
            sendToPage(1, 47, location);
        }
    }

    private void updateSoGouCity(Location location) {
        if ("gps".equals(location.getProvider())) { // GPS
            int distance = (int) CommonUtil.getDistance(location.getLatitude(), location.getLongitude(), sogou_Latitude,
                    sogou_Longitude);
            // Same 1000 m rule as the location update, but it keeps its own last point, so the two
            // reset independently.
            if (distance >= 1000) {
                sogou_Longitude = location.getLongitude();
                sogou_Latitude = location.getLatitude();
                setSogouCity(location);
            }
        } else {
            setSogouCity(location);
        }

    }

    @Override
    public boolean isUseLocation() {
        return true;
    }

    private String cityName = null;
    private String cityNameTemp = null;
    private boolean locationFirst = true;
    private boolean iswaiteUpWeather = false;
    private boolean locationMobStat = true;

    private boolean isHasGps;

    @Override
    public void onLocationChanged(final Location location) {
        super.onLocationChanged(location);
        // A fix without extras is dropped before navigation, voice, weather and traffic see it,
        // because the city is read from the extras. The base class has already received it.
        if (location == null || location.getExtras() == null) {
            return;
        }
        NaviManager.getNaviManager().setLocation(location);
        SoundRecordManager.getSoundRecordManager().setLocation(location);
        if (GlobalConfig.isNewWeatherSupport()) {
            WeatherNewManager.getInstance().update(location);
        }
        // The first usable fix always asks for weather, even when it has no city. In that case
        // cityName stays null.
        if (locationFirst) {
            if (!TextUtils.isEmpty(location.getExtras().getString("city"))) {
                cityName = location.getExtras().getString("city");
            }
            updateWeather(location);
            locationFirst = false;
        } else if (!iswaiteUpWeather && hasWeather) {
            cityNameTemp = location.getExtras().getString("city");
            if (!TextUtils.isEmpty(cityNameTemp)) {
                if (TextUtils.isEmpty(cityName) || !cityName.equals(cityNameTemp)) {
                    //发生了城市变化 更新天气
                    cityName = cityNameTemp;
                    hasUpdateWeather = false;
                    updateWeather(location);
                } else {
                    // 超过更新间隔后刷新天气
                    if (System.currentTimeMillis() - lastUpdateWeather > updateWeatherTime) {
                        cityName = cityNameTemp;
                        hasUpdateWeather = false;
                        updateWeather(location);
                    }
                }
            }
        } else if (!iswaiteUpWeather) {
            updateWeather(location);
        }
        // Location statistics are sent once, with the first fix whose extras hold a "city" key.
        // Fixes without it keep the flag set.
        if (locationMobStat && GlobalConfig.isReleaseApk && MainApplication.isInitMobstat) {
            if (location.getExtras().containsKey("city")) {
                double Latitude = location.getLatitude();// 纬度
                double Longitude = location.getLongitude(); // 经度
                double Accuracy = location.getAccuracy(); // 精度
                double Altitude = location.getAltitude(); // 海拔
                long LocationTime = location.getTime(); // 定位时间
                String city = location.getExtras().getString("city"); //城市
                MapbarMobStat.setLocationInfo(Latitude, Longitude, Accuracy, Altitude, LocationTime, city);
                locationMobStat = false;
            }
        }
        //实时路况跟新
        if (isHasGps) {
            if ("gps".equals(location.getProvider())) {
                isHasGps = true;
                mhandler.removeMessages(2);
                mhandler.sendEmptyMessageDelayed(2, 1000 * 15);
                updateTMCByLocation(location);
            }
        } else {
            if ("gps".equals(location.getProvider())) {
                isHasGps = true;
                mhandler.removeMessages(2);
                mhandler.sendEmptyMessageDelayed(2, 1000 * 15);
            }
            updateTMCByLocation(location);
        }
        //真实位置更新
        updateLocalByLocation(location);
        // 搜狗城市更新：环境噪声
        updateSoGouCity(location);
    }


    private long lastUpdateWeather;
    private long updateWeatherTime;
    private boolean hasUpdateWeather; // 是否更新过天气
    private boolean hasWeather; // 是否已经显示了天气

    private ContentObserver mCallLogObserver;

    private Handler mhandler;
    private boolean isShowMustPermissionDialog = false;

    private ContentObserver mBrightnessObserver;

    @SuppressLint("HandlerLeak")
    private Handler handler;

    public okhttp3.Callback callback;

}
